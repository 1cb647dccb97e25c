/*
 * Stand-in for Google Maps' Marker (com.google.android.gms.maps.model.Marker): a marker on a GoogleMap,
 * with what its MarkerOptions said (position, title, snippet, icon) and the tag set on it. showInfoWindow()
 * asks the map's InfoWindowAdapter for the window's view (GoogleMap.getInfoWindowView()).
 */
package com.google.android.gms.maps.model;

public final class Marker {

    /** Not in Google's API: what a Marker reports to its map (GoogleMap implements it) */
    public interface Host {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);

        void remove(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Object tag;
    private boolean removed;

    /** Not in Google's API: GoogleMap.addMarker(..) makes markers */
    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Not in Google's API: the icon of the MarkerOptions (null: the default red pin) */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void showInfoWindow() {
        if (!removed) {
            host.showInfoWindow(this);
        }
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return !removed && host.isInfoWindowShown(this);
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

    @Override
    public String toString() {
        return "Marker{position=" + position + ", title=" + title + "}";
    }
}
