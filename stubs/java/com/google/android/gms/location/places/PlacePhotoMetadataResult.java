/*
 * Unlike Play services' result, this one carries no Status.
 */
package com.google.android.gms.location.places;

/**
 * Stand-in for Google Play services' PlacePhotoMetadataResult.
 */
public class PlacePhotoMetadataResult {
    private final PlacePhotoMetadataBuffer buffer;

    PlacePhotoMetadataResult(PlacePhotoMetadataBuffer buffer) {
        this.buffer = buffer;
    }

    public PlacePhotoMetadataBuffer getPhotoMetadata() {
        return buffer;
    }
}
