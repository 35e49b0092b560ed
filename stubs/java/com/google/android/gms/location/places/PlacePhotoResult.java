package com.google.android.gms.location.places;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Play services' PlacePhotoResult: the bitmap, or null when none came.
 */
public class PlacePhotoResult {
    private final Bitmap bitmap;

    PlacePhotoResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
