/*
 * Stand-in for Google Maps' CameraUpdateFactory (com.google.android.gms.maps.CameraUpdateFactory): the camera
 * moves the app makes, to a CameraPosition or to fit LatLngBounds.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * No initialisation is needed here, unlike Google's, which throws until the map is
     * initialised.
     */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("CameraPosition must not be null");
        }
        return new CameraUpdate(cameraPosition, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) {
            throw new NullPointerException("LatLngBounds must not be null");
        }
        return new CameraUpdate(null, bounds, padding);
    }
}
