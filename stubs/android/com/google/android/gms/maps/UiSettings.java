/*
 * Stand-in for Google Maps' UiSettings (com.google.android.gms.maps.UiSettings): the map's controls; here
 * only the my-location button switch, kept for tests.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
