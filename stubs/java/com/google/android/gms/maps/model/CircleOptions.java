package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' CircleOptions.
 */
public final class CircleOptions {
    private LatLng center;
    private double radius;
    /**
     * Both colours stay 0, which is transparent, unless they are set. Google Maps instead defaults
     * the stroke to black.
     */
    private int strokeColor;
    private int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    @Override
    public String toString() {
        return "center " + center + " radius " + radius + "m stroke " + Integer.toHexString(strokeColor)
                + " fill " + Integer.toHexString(fillColor);
    }
}
