package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' BitmapDescriptor: a marker image, here the hue of a default marker.
 */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "marker hue " + hue;
    }
}
