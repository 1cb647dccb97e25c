/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms.maps.model.BitmapDescriptorFactory):
 * the default marker pin in a colour (hue in degrees, 0 = red, 60 = yellow).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * No initialisation is needed here, unlike Google's, which throws until the map is
     * initialised.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (hue < 0f || hue >= 360f) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor(hue);
    }
}
