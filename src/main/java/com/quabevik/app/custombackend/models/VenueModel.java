/*
 * Holds one venue as Gson builds it from backend JSON, with its areas and deals nested as
 * AreaModel and DealModel. isValid is the gate: the coordinate getters and the list getters are
 * only dependable after it returns true. sendBadVenueError reports a venue that fails the gate.
 */
package com.quabevik.app.custombackend.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quabevik.app.Analytics;

import java.util.List;

/**
 * A venue as the backend sends it, with its areas and deals.
 */
public class VenueModel {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("latitude")
    private Double latitude;

    @Expose
    @SerializedName("longitude")
    private Double longitude;

    @Expose
    @SerializedName("placeId")
    private String placeId;

    /**
     * An int, so a missing sponsorTier reads as 0 rather than null.
     */
    @Expose
    @SerializedName("sponsorTier")
    private int sponsorTier;

    @Expose
    @SerializedName("stripeId")
    private String stripeId;

    @Expose
    @SerializedName("areas")
    private List<AreaModel> areas;

    @Expose
    @SerializedName("deals")
    private List<DealModel> deals;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Unboxes the Double, so it throws NullPointerException when latitude was absent; isValid
     * rules that out first.
     */
    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPlaceId() {
        return placeId;
    }

    public int getSponsorTier() {
        return sponsorTier;
    }

    public String getStripeId() {
        return stripeId;
    }

    public List<AreaModel> getAreas() {
        return areas;
    }

    public List<DealModel> getDeals() {
        return deals;
    }

    /**
     * True when Venue can be built and searched without a check: a name, an address, coordinates,
     * named areas and a deal list.
     */
    public boolean isValid() {
        // Any one of these missing makes the venue unusable; description, placeId, stripeId and id
        // are not checked and may be null.
        if (name == null || address == null || latitude == null || longitude == null || areas == null || deals == null) {
            return false;
        }
        // An empty area list passes; a null entry or an area without a name fails.
        for (AreaModel area : areas) {
            if (area == null || area.getName() == null) {
                return false;
            }
        }
        // An empty deal list is valid; only null entries are rejected, and the deals' own fields
        // are left to DealModel.isValid.
        return !deals.contains(null);
    }

    /**
     * The message names the id and name as stored, so either can print as null.
     */
    public void sendBadVenueError() {
        Analytics.sendErrorEvent("Bad Venue", "Venue " + id + " (" + name + ") is missing a name, an address, coordinates, areas or deals");
    }
}
