package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Stand-in for Google Maps' GoogleMap. Nothing is rendered here: the map logs what it is given
 * under the tag GoogleMapStandIn, so a run can see the markers, circles and routes.
 */
public class GoogleMap {
    public static final String TAG = "GoogleMapStandIn";

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Log.d(TAG, "addMarker " + options);
        return new Marker(options);
    }

    public Circle addCircle(CircleOptions options) {
        Log.d(TAG, "addCircle " + options);
        return new Circle(options);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Log.d(TAG, "addPolyline " + options);
        return new Polyline(options);
    }

    public void moveCamera(CameraUpdate update) {
        Log.d(TAG, "moveCamera " + update);
    }

    public void animateCamera(CameraUpdate update) {
        Log.d(TAG, "animateCamera " + update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        Log.d(TAG, "setMyLocationEnabled " + enabled);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Nobody taps a map here, so the listener is never called.
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        // Nobody taps a map here, so the listener is never called.
    }
}
