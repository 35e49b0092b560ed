/*
 * remove only logs here, whereas Google Maps takes the line off the map.
 */
package com.google.android.gms.maps.model;

import android.util.Log;

/**
 * Stand-in for Google Maps' Polyline.
 */
public final class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void remove() {
        Log.d("GoogleMapStandIn", "removePolyline " + options);
    }
}
