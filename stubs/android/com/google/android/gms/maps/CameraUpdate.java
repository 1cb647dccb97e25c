/*
 * Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps.CameraUpdate): a camera move made by
 * CameraUpdateFactory, either to a CameraPosition or to fit LatLngBounds with a padding. Google's class is
 * opaque; the getters here are for GoogleMap and tests.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition cameraPosition;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition cameraPosition, LatLngBounds bounds, int padding) {
        this.cameraPosition = cameraPosition;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** Not in Google's API: where the camera looks after the update (the centre of the bounds) */
    public LatLng getTarget() {
        return cameraPosition != null ? cameraPosition.target : bounds.getCenter();
    }

    /** Not in Google's API: the position of newCameraPosition(..), else null */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Not in Google's API: the bounds of newLatLngBounds(..), else null */
    public LatLngBounds getBounds() {
        return bounds;
    }

    /** Not in Google's API: the padding in pixels of newLatLngBounds(..) */
    public int getPadding() {
        return padding;
    }

    @Override
    public String toString() {
        return cameraPosition != null ? "CameraUpdate{" + cameraPosition + "}"
                : "CameraUpdate{" + bounds + ", padding=" + padding + "}";
    }
}
