/*
 * Stand-in for Google Maps' GoogleMap (com.google.android.gms.maps.GoogleMap). A map is a renderer, so nothing
 * is drawn: the map keeps what the app puts on it for a test to read back, and lets a test do what a user does.
 * - addMarker(..) / addPolyline(..): getMarkers(), getPolylines() (without the removed ones).
 * - moveCamera(..) / animateCamera(..) move the camera at once: getCameraPosition(), getCameraTarget(),
 *   getLastCameraUpdate(). Fitting bounds picks the zoom that shows them in the MapView (or the screen,
 *   before layout) less the padding, between getMinZoomLevel() and getMaxZoomLevel().
 * - setMyLocationEnabled(..) (needs a location permission, as Google's), isMyLocationEnabled(), getUiSettings().
 * - The listeners and the info window adapter the app sets: clickMarker(marker) does what a tap on the marker
 *   does (the marker click listener, else centre on it and open its info window), clickInfoWindow(marker) a tap
 *   on its open info window, clickMyLocationButton() a tap on the my-location button. An open info window's
 *   view is what the adapter returned (getInfoWindow(marker), else getInfoContents(marker)): getInfoWindowView().
 *   As on Google's map, a marker with neither title nor snippet opens no info window.
 * As Google's, it must be used on the main thread.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    // the world is 256 dp wide at zoom 0
    private static final double TILE_DP = 256.0;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Marker.Host markerHost = new MarkerHost();
    private final Polyline.Host polylineHost = new PolylineHost();

    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private CameraUpdate lastCameraUpdate;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        checkMainThread();
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        Marker marker = new Marker(markerHost, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        checkMainThread();
        Polyline polyline = new Polyline(polylineHost, options);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        checkMainThread();
        lastCameraUpdate = update;
        if (update.getCameraPosition() != null) {
            cameraPosition = update.getCameraPosition();
        } else {
            LatLngBounds bounds = update.getBounds();
            cameraPosition = new CameraPosition(bounds.getCenter(), zoomToFit(bounds, update.getPadding()),
                    cameraPosition.tilt, cameraPosition.bearing);
        }
    }

    /** Moves the camera at once, as moveCamera(..) does */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        checkMainThread();
        return cameraPosition;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void setMyLocationEnabled(boolean enabled) {
        checkMainThread();
        if (enabled && !hasLocationPermission()) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    // What a test reads back (not in Google's API)

    /** The markers on the map, in the order they were added */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines on the map, in the order they were added */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Where the camera looks */
    public LatLng getCameraTarget() {
        return cameraPosition.target;
    }

    /** The last CameraUpdate of moveCamera(..) / animateCamera(..), null before any */
    public CameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /** The marker whose info window is open, or null */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** The view the info window adapter gave for the open info window; null when none is open or for Google's own window */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    // What a user does (not in Google's API)

    /**
     * A tap on the marker: the marker click listener; unless it consumes the tap, centre on the marker and open its
     * info window.
     *
     * @return the view of the info window the adapter gave (getInfoWindowView()), null if none
     */
    public View clickMarker(Marker marker) {
        checkMainThread();
        checkOnMap(marker);
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return null;
        }
        cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        marker.showInfoWindow();
        return infoWindowMarker == marker ? infoWindowView : null;
    }

    /** A tap on the marker's open info window: the info window click listener */
    public void clickInfoWindow(Marker marker) {
        checkMainThread();
        checkOnMap(marker);
        if (marker != infoWindowMarker) {
            throw new IllegalStateException("the info window of " + marker + " is not open (clickMarker(marker) first)");
        }
        if (onInfoWindowClickListener != null) {
            onInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on the my-location button: its listener; unless it consumes the tap, centre on the device's last known location */
    public void clickMyLocationButton() {
        checkMainThread();
        if (!myLocationEnabled || !uiSettings.isMyLocationButtonEnabled()) {
            throw new IllegalStateException("the my-location button is not shown");
        }
        if (onMyLocationButtonClickListener != null && onMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        Location location = lastKnownLocation();
        if (location != null) {
            cameraPosition = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                    cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        }
    }

    private void showInfoWindow(Marker marker) {
        checkMainThread();
        if (!markers.contains(marker) || (marker.getTitle() == null && marker.getSnippet() == null)) {
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = null;
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (infoWindowMarker == marker) {
            infoWindowView = view;
        }
    }

    private void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    private float zoomToFit(LatLngBounds bounds, int padding) {
        Context context = mapView.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = mapView.getWidth() > 0 ? mapView.getWidth() : metrics.widthPixels;
        int height = mapView.getHeight() > 0 ? mapView.getHeight() : metrics.heightPixels;
        double widthDp = Math.max(1, width - 2 * padding) / metrics.density;
        double heightDp = Math.max(1, height - 2 * padding) / metrics.density;
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double lngFraction = ((east - west) + 360.0) % 360.0 / 360.0;
        double latFraction = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(widthDp / (TILE_DP * lngFraction)));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(heightDp / (TILE_DP * latFraction)));
        }
        return (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude))));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private boolean hasLocationPermission() {
        Context context = mapView.getContext();
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    private void checkOnMap(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException(marker + " is not on this map");
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not on the main thread");
        }
    }

    private final class MarkerHost implements Marker.Host {

        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            GoogleMap.this.hideInfoWindow(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void remove(Marker marker) {
            hideInfoWindow(marker);
            markers.remove(marker);
        }
    }

    private final class PolylineHost implements Polyline.Host {

        @Override
        public void remove(Polyline polyline) {
            polylines.remove(polyline);
        }
    }
}
