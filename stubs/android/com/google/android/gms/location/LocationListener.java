/*
 * Stand-in for Google Play services' location listener (com.google.android.gms.location.LocationListener):
 * hears the locations of FusedLocationApi.requestLocationUpdates(..).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
