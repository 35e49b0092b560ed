/*
 * Holds one city area as Gson builds it from backend JSON; each field takes the key named in its
 * @SerializedName, and a key that is absent leaves the field null.
 */
package com.quabevik.app.custombackend.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An area of the city as the backend sends it.
 */
public class AreaModel {

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("cityId")
    private String cityId;

    /**
     * VenueModel.isValid checks only that each area has a name, so this list and the ids may still
     * be null.
     */
    @Expose
    @SerializedName("venueIds")
    private List<String> venueIds;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCityId() {
        return cityId;
    }

    public List<String> getVenueIds() {
        return venueIds;
    }
}
