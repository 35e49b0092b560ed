package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' PlacePhotoMetadataBuffer: the photos listed for a place.
 */
public class PlacePhotoMetadataBuffer {
    private final List<PlacePhotoMetadata> photos = new ArrayList<>();

    void add(PlacePhotoMetadata photo) {
        photos.add(photo);
    }

    public int getCount() {
        return photos.size();
    }

    public PlacePhotoMetadata get(int index) {
        return photos.get(index);
    }

    public void release() {
        photos.clear();
    }
}
