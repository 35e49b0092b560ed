package com.quabevik.app.custombackend.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A mood tile as the backend sends it: its name, place among the tiles, image and icon URLs and
 * its venues.
 */
public class MoodModel {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("position")
    private int position;

    @Expose
    @SerializedName("image")
    private String image;

    @Expose
    @SerializedName("icon")
    private String icon;

    @Expose
    @SerializedName("venues")
    private List<VenueModel> venues;

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public List<VenueModel> getVenues() {
        return venues;
    }
}
