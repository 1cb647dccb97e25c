/*
 * Stand-in for Google Maps' Polyline (com.google.android.gms.maps.model.Polyline): a line on a GoogleMap,
 * keeping its points, width, colour and geodesic flag for tests.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    /** Not in Google's API: what a Polyline reports to its map (GoogleMap implements it) */
    public interface Host {
        void remove(Polyline polyline);
    }

    private final Host host;
    private final List<LatLng> points;
    private final float width;
    private final int color;
    private boolean geodesic;
    private boolean removed;

    /** Not in Google's API: GoogleMap.addPolyline(..) makes polylines */
    public Polyline(Host host, PolylineOptions options) {
        this.host = host;
        this.points = new ArrayList<>(options.getPoints());
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void setGeodesic(boolean geodesic) {
        this.geodesic = geodesic;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            host.remove(this);
        }
    }

    /** Not in Google's API: whether remove() was called */
    public boolean isRemoved() {
        return removed;
    }
}
