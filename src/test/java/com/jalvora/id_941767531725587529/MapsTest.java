/*
 * Opens map modules of the running app under Robolectric and checks the GoogleMap objects they
 * build: markers, info windows, camera target and route polylines. open() starts the app, chooses
 * a module from the drawer and digs the MapView out of the module fragment's view. locatedAt sets
 * the device's last known position and permissions before the module is opened. Some tests rewrite
 * module 115's JSON on the backend and reset it in finally. The last two tests call the directions
 * encoder and the distance formatter directly.
 */
package com.jalvora.id_941767531725587529;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.jalvora.backend.Directions;
import com.jalvora.id_941767531725587529.application.util.GoogleMapDirection;
import com.jalvora.id_941767531725587529.application.util.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * M10 and M11: the map of places and the directions, read back from the map stand-in
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * The activity last started by open(), kept so the tests can read its fragments and strings.
     */
    private Activity activity;

    private GoogleMap open(String modId) throws Exception {
        activity = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.choose(activity, modId);
        AppRunner.idle(20);
        Fragment module = activity.getFragmentManager().findFragmentByTag(modId);
        // Finds the module's MapView in its fragment view and returns the map it built.
        return NavigationModesTest.find(module.getView(), MapView.class).getGoogleMap();
    }

    /** Where the device is, as its location service tells */
    private static void locatedAt(double lat, double lng) {
        // Both location permissions are granted here; a test can deny the fine one afterwards to
        // leave only the coarse one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        // The fix is stamped with the current time and an accuracy of 10 m.
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Stored as the last known GPS location, which the module reads when it opens.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void placesAreMarkersWhoseInfoWindowOpensTheTargetModule() throws Exception {
        GoogleMap map = open("115");
        List<String> titles = new ArrayList<>();
        Marker shop = null;
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
            if ("Shop".equals(marker.getTitle())) {
                shop = marker;
            }
        }
        // Sorted in natural order, so the comparison does not depend on the order the markers were
        // added.
        titles.sort(null);
        assertEquals(Arrays.asList("Office", "Shop"), titles);
        assertEquals(new LatLng(57.7089, 11.9746), shop.getPosition());

        map.clickMarker(shop);
        View window = map.getInfoWindowView();
        assertEquals("Shop", ((TextView) window.findViewById(R.id.apsMapViewTitle)).getText().toString());
        assertEquals(View.VISIBLE, window.findViewById(R.id.apsImageViewMoreButton).getVisibility());
        // Clicking the info window is expected to open module 101 in the sliding-pane container.
        map.clickInfoWindow(shop);
        AppRunner.idle(10);
        assertEquals("101", activity.getFragmentManager().findFragmentById(R.id.container_slidingpane).getTag());
    }

    @Test
    public void onlyMarkerPlacesAreDrawnAndACoarseLocationStartsTheMapThere() throws Exception {
        String module = new String(Files.readAllBytes(Paths.get("stubs/backend/data/modules/115.json")), StandardCharsets.UTF_8);
        // Turns on showing and starting at the current location, and puts an area place with two
        // points ahead of the existing places.
        AppRunner.backend().setModule("115", module.replace("\"show_current_location\": false", "\"show_current_location\": true")
                .replace("\"starts_at_current\": false", "\"starts_at_current\": true")
                .replace("\"locations\": [", "\"locations\": [{\"pos\": [{\"lat\": 59.3, \"lng\": 18.0}, {\"lat\": 59.4, "
                        + "\"lng\": 18.1}], \"image\": \"\", \"marker_type\": \"area\", \"title\": \"Park\", \"description\": \"\"},"));
        try {
            locatedAt(59.8586, 17.6389);
            // Fine location is denied after both were granted, so the map has only coarse
            // permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            GoogleMap map = open("115");
            // The area place is not drawn as a marker, which leaves the two marker places.
            assertEquals(2, map.getMarkers().size());
            // The camera starts at the device's location, not at a place.
            assertEquals(new LatLng(59.8586, 17.6389), map.getCameraTarget());
        } finally {
            // Setting null is expected to restore the module's usual JSON.
            AppRunner.backend().setModule("115", null);
        }
    }

    @Test
    public void aPlaceImageThatIsNoImageOrIsMissingLeavesTheInfoWindowWithoutIt() throws Exception {
        String places = new String(Files.readAllBytes(Paths.get("stubs/backend/data/modules/115.json")), StandardCharsets.UTF_8);
        // the Office's image is a text, the Shop's is not there
        AppRunner.backend().setModule("115", places
                .replace("\"image\": \"\", \"marker_type\": \"marker\", \"title\": \"Office\"",
                        "\"image\": \"https://appserver.example:8443/api/modules/101\", \"marker_type\": \"marker\", \"title\": \"Office\"")
                .replace("\"image\": \"\", \"marker_type\": \"marker\", \"title\": \"Shop\"",
                        "\"image\": \"https://appserver.example:8443/images/none.png\", \"marker_type\": \"marker\", \"title\": \"Shop\""));
        // as on a device, a text decodes to no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try {
            GoogleMap map = open("115");
            for (Marker marker : map.getMarkers()) {
                map.clickMarker(marker);
                AppRunner.idle(20);
                // Each info window still shows its title when the image could not be decoded or
                // was missing.
                assertEquals(marker.getTitle(), ((TextView) map.getInfoWindowView().findViewById(R.id.apsMapViewTitle)).getText().toString());
            }
            // Both image addresses were requested, so each marker did try to load its image.
            assertTrue(AppRunner.backend().requests().contains("GET /api/modules/101"));
            assertTrue(AppRunner.backend().requests().contains("GET /images/none.png"));
        } finally {
            AppRunner.backend().setModule("115", null);
        }
    }

    @Test
    public void theRouteFromMyLocationIsDrawn() throws Exception {
        locatedAt(59.8586, 17.6389);
        GoogleMap map = open("116");
        assertEquals(new LatLng(59.3293, 18.0686), map.getMarkers().get(0).getPosition());
        assertEquals(1, map.getPolylines().size());
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // A tolerance of 1e-4 degrees, since the route points come from a decoded polyline.
        assertEquals(59.8586, route.get(0).latitude, 1e-4);
        assertEquals(18.0686, route.get(route.size() - 1).longitude, 1e-4);
        // The directions request uses the device location as origin and the module's marker as
        // destination.
        assertTrue(String.join(" ", AppRunner.backend().requests()).contains(
                "GET /maps/api/directions/json?origin=59.8586,17.6389&destination=59.3293,18.0686"));
    }

    @Test
    public void noRouteIsATextNotALine() throws Exception {
        locatedAt(-33.86, 151.2);
        GoogleMap map = open("116");
        assertTrue(map.getPolylines().isEmpty());
        // For this origin the module is expected to draw no line and to show the direction_fail
        // text as a toast.
        assertEquals(activity.getString(R.string.direction_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void polylinesDecodeAsTheServiceEncodesThem() throws Exception {
        // Google's documented example
        assertEquals("_p~iF~ps|U_ulLnnqC_mqNvxq`@", Directions.encode(Arrays.asList(
                new double[]{38.5, -120.2}, new double[]{40.7, -120.95}, new double[]{43.252, -126.453})));
        // The backend builds a directions answer for the query; its overview polyline decodes back
        // to exactly the origin and destination.
        JSONObject answer = new JSONObject(Directions.answer("origin=59.8586,17.6389&destination=59.3293,18.0686"));
        List<LatLng> points = new GoogleMapDirection().getPolyPoints(new ArrayList<>(Arrays.asList(answer
                .getJSONArray("routes").getJSONObject(0).getJSONObject("overview_polyline").getString("points"))));
        assertEquals(new LatLng(59.8586, 17.6389), points.get(0));
        assertEquals(new LatLng(59.3293, 18.0686), points.get(points.size() - 1));
        // An empty origin gives status ZERO_RESULTS.
        assertEquals("ZERO_RESULTS", new JSONObject(Directions.answer("origin=&destination=59.3,18.0")).getString("status"));
    }

    @Test
    public void distancesAreMilesInTheUsAndKilometresElsewhere() {
        // Locale.setDefault changes the whole JVM, so the old value is restored in finally.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            // 100 m is about 0.062 mi, below the 0.1 threshold, so the text is "< 0.1mi".
            assertEquals("< 0.1mi", Util.getDistanceFormatted(100));
            // 2000 m is about 1.243 mi, shown with one decimal as 1.2mi.
            assertEquals("1.2mi", Util.getDistanceFormatted(2000));
            // 3219 m is about 2.0002 mi; a whole number is shown without decimals.
            assertEquals("2mi", Util.getDistanceFormatted(3219));
            Locale.setDefault(Locale.GERMANY);
            assertEquals("< 0.1 km", Util.getDistanceFormatted(50));
            // The German locale uses a comma, so 2.5 km is shown as 2,5km.
            assertEquals("2,5km", Util.getDistanceFormatted(2500));
            assertEquals("3km", Util.getDistanceFormatted(3000));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
