/*
 * Holds an area's name, its own key, its city key and the keys of its venues. An Area is built
 * from a backend model or from a database snapshot, and it is passed between components as a
 * Parcelable. Writing and reading the parcel use the same field order plus a flag byte, so a null
 * venue list comes back as null rather than empty.
 */
package com.quabevik.app.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.DataSnapshot;
import com.quabevik.app.custombackend.models.AreaModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Area implements Parcelable {
    private String name;
    private List<String> venueKeys;
    private String key;
    private String cityKey;

    /**
     * Keeps the model's venue id list reference as it is given.
     */
    public Area(AreaModel areaModel){
        name = areaModel.getName();
        key = areaModel.getId();
        cityKey = areaModel.getCityId();
        venueKeys = areaModel.getVenueIds();
    }

    public Area(DataSnapshot area) {
        // Children with any other name are ignored, and a missing child leaves its field null.
        for (DataSnapshot d : area.getChildren()) {
            switch (d.getKey()) {
                case "name":
                    name = d.getValue(String.class);
                    break;
                case "venues":
                    venueKeys = new ArrayList<>();
                    for (DataSnapshot venueKey : d.getChildren()) {
                        venueKeys.add(venueKey.getValue(String.class));
                    }
                    break;
                case "key":
                    key = d.getValue(String.class);
                    break;
                case "city":
                    cityKey = d.getValue(String.class);
                    break;
            }
        }
        // When the snapshot has no "key" child, the snapshot's own key is used instead.
        if(key == null){
            key = area.getKey();
        }
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public String getCityKey() {
        return cityKey;
    }

    public List<String> getVenueKeys() {
        // Returns a read-only view, empty when the snapshot had no "venues" child.
        return venueKeys == null ? Collections.<String>emptyList() : Collections.unmodifiableList(venueKeys);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one method requires
     * changing the other.
     */
    protected Area(Parcel in) {
        name = in.readString();
        key = in.readString();
        cityKey = in.readString();
        // Flag 0x01 means a list follows, while 0x00 means the list was null, which stays distinct
        // from an empty list.
        if (in.readByte() == 0x01) {
            venueKeys = new ArrayList<String>();
            in.readList(venueKeys, String.class.getClassLoader());
        } else {
            venueKeys = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(key);
        dest.writeString(cityKey);
        if (venueKeys == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(venueKeys);
        }
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
