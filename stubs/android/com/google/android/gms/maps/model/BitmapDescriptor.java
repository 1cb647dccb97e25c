/*
 * Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms.maps.model.BitmapDescriptor): a marker
 * icon. Nothing is drawn here; it keeps what BitmapDescriptorFactory was asked for, for tests.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    /** Not in Google's API: the hue of a BitmapDescriptorFactory.defaultMarker(hue) icon */
    public float getHue() {
        return hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{defaultMarker(" + hue + ")}";
    }
}
