/*
 * Nothing is drawn here: setIcon and setVisible only log, and showInfoWindow only sets a flag.
 */
package com.google.android.gms.maps.model;

import android.util.Log;

/**
 * Stand-in for Google Maps' Marker. Changes are logged under the map's tag.
 */
public final class Marker {
    private static final String TAG = "GoogleMapStandIn";
    private final LatLng position;
    private String title;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        Log.d(TAG, "setIcon '" + title + "' " + icon);
    }

    public void setVisible(boolean visible) {
        Log.d(TAG, "setVisible '" + title + "' " + visible);
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        Log.d(TAG, "showInfoWindow '" + title + "'");
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
