/*
 * setVisible only logs here, whereas Google Maps shows or hides the circle.
 */
package com.google.android.gms.maps.model;

import android.util.Log;

/**
 * Stand-in for Google Maps' Circle.
 */
public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public void setVisible(boolean visible) {
        Log.d("GoogleMapStandIn", "circle " + options + " visible " + visible);
    }
}
