/*
 * Shows a map with a marker at a destination taken from module data, and draws a route to it from
 * the device's current location, fetched through a directions web request. Three separate inputs
 * arrive asynchronously: the map (onMapReady), a location fix (permission, Google API client
 * connection, updates) and the directions data (onRedrawView). The inner MapState collects them as
 * flags, places the marker and starts the route download once it can, and reacts to failures. The
 * JSON response is parsed and the polyline built on worker threads, and every map change is posted
 * back to the MapView's thread. Lifecycle calls are forwarded to the MapView and the API client,
 * and the route points plus camera are saved across recreation.
 */
package com.jalvora.id_941767531725587529.modules.mDirections;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.Network;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.GoogleMapDirection;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.locationhandling.LocationCheck;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MDirections extends MainFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback {
    /**
     * Null until onMapReady runs; fitCameraToPoints, the posted polyline code and
     * onSaveInstanceState all dereference it.
     */
    private GoogleMap map;
    /**
     * Decoded route points; assigned on the worker thread in getMapPointsAsync or restored from
     * the saved bundle, and its being non-null is what makes onSaveInstanceState write the route
     * and camera.
     */
    private ArrayList<LatLng> polyPoints = null;
    JsonHelper.DesignHelper designHelper;
    /**
     * Shared by every instance: updates about every 5000 ms, accepted as often as every 16 ms, at
     * balanced power accuracy.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    private GoogleApiClient mGoogleApiClient;
    View rootView;
    private MapView mapView;
    Location myLocation;
    Polyline polyline;
    /**
     * Destination read from the first "directions" entry; if that parse fails it keeps its
     * previous value.
     */
    private LatLng toPos = null;
    private MapState mapState;
    /**
     * Only set when state is restored from a bundle; while non-null, setUpMap and addPolylineAsync
     * skip fitting the camera to the route.
     */
    private APSCameraPosition apsCameraPosition;
    private AlertDialog requestGPSDialog;
    /**
     * Stored on attach so checkLocationPermission still has a Context when getActivity() returns
     * null.
     */
    private Context context;
    LinearLayout linearLayoutLoading;
    /**
     * The single destination marker; doInitialSetup removes it before adding a new one so repeated
     * setup calls don't stack markers.
     */
    Marker marker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
        Log.d("MDirections.class", "In mdirections oncreateview");

        // The fragment is retained, so the inflated view is reused on later calls; a view can have
        // only one parent, so it must be detached before the new container adds it.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mdirections_fragment, container, false);
        } else {
            // This removes the fragment from its parent when it gets redrawn
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);

            }
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }


    @Override
    protected void onPrepareView(APSModuleClasses moduleClasses) {
        designHelper = getLayoutHelper();


        if (mapState == null) {
            mapState = new MapState();
        }

        // With location services off, a non-cancelable dialog offers the settings screen; request
        // code 1919 is matched in onActivityResult, and Cancel reports a position failure (9892).
        if (!Util.isLocationEnabled(getActivity())) {


            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.mdirection_no_gps))
                    .setCancelable(false)
                    .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                            if (!isDetached() && getActivity() != null) {
                                getActivity().startActivityForResult(intent, 1919);
                            }

                        }
                    })
                    .setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                            if (!isDetached()) {
                                mapState.setState(false, 9892);
                            }
                        }
                    });
            requestGPSDialog = builder.create();
            requestGPSDialog.show();

        }

        if (!checkLocationPermission()) {
            // Below Android M the permission is granted at install, so only newer versions request
            // it at runtime; code 234 is matched in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                        , 234);
            }
        }

        // Captured because inside the anonymous Runnable, this would refer to the Runnable rather
        // than the fragment.
        final MDirections directions = this;

        Runnable r = new Runnable() {

            @Override
            public void run() {
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(directions)
                        .addOnConnectionFailedListener(directions)
                        .build();
            }
        };

        // run() is called directly, so the client is built synchronously on the current thread,
        // not on a new thread.
        r.run();



        mapView = (MapView) rootView.findViewById(R.id.mdirections_map);
        // The GoogleMap arrives later through onMapReady, which sets mapReady in mapState.
        mapView.getMapAsync(this);
        mapView.onCreate(mSavedInstanceState);

        //Setup loading
        linearLayoutLoading = new LinearLayout(getActivity());
        linearLayoutLoading.setOrientation(LinearLayout.VERTICAL);
        // A 100 by 100 box centered over the map, sized through Units.pxToDp.
        linearLayoutLoading.setLayoutParams(new FrameLayout.LayoutParams(Units.pxToDp(getActivity(), 100), Units.pxToDp(getActivity(),100), Gravity.CENTER));
        // Prefixing "44" adds an alpha byte to the theme background, e.g. "#FFFFFF" becomes
        // "#44FFFFFF", about 27% opaque (0x44 = 68 of 255); it expects a six-digit color,
        // otherwise parseColor throws IllegalArgumentException.
        linearLayoutLoading.setBackgroundColor(Color.parseColor("#44" + designHelper.getContent().getColors().getBackground().replace("#", "")));
        linearLayoutLoading.setGravity(Gravity.CENTER);


        int startColor = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());

        ProgressWheel progressBar = LoadingView.getLoadingView(getActivity(), startColor);

        linearLayoutLoading.setPadding(10, 10, 10, 10);


        CustomTextView customTextViewLoading = new CustomTextView(getActivity());
        customTextViewLoading.setGravity(Gravity.CENTER);
        // Zero height with weight 1 lets the text take the vertical space left below the progress
        // wheel.
        customTextViewLoading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1f));
        customTextViewLoading.setText(getString(R.string.calculating_route));
        customTextViewLoading.setFontStyle(designHelper.getContent().getFonts().getTitle().getName());
        customTextViewLoading.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
        customTextViewLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        linearLayoutLoading.addView(progressBar);
        linearLayoutLoading.addView(customTextViewLoading);
        mapView.addView(linearLayoutLoading);


        // Keep above the code of saved instace because we need to setup loadingview before we call call mapready
        if (mSavedInstanceState != null && mSavedInstanceState.getDoubleArray("array_latitude") != null) {
            double[] lat = mSavedInstanceState.getDoubleArray("array_latitude");
            double[] lng = mSavedInstanceState.getDoubleArray("array_longitude");
            if (lat != null && lng != null) {
                polyPoints = new ArrayList<LatLng>();
                for (int i = 0; i < lat.length; i++) {
                    polyPoints.add(new LatLng(lat[i], lng[i]));
                }
                apsCameraPosition = new APSCameraPosition(new LatLng(mSavedInstanceState.getDouble("target_latitude"),
                        mSavedInstanceState.getDouble("target_longitue")),
                        mSavedInstanceState.getFloat("zoom_level"),
                        mSavedInstanceState.getFloat("camera_bearing"),
                        mSavedInstanceState.getFloat("camera_tilt"));

            }


        }

        // Connecting here is what eventually triggers onConnected; onResume repeats this only
        // after the view has been prepared.
        resumeMap();
        super.onPrepareView(moduleClasses);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isViewPrepared()) {
            resumeMap();
        }

    }


    @Override
    public void onFocusLost() {
        // Losing focus releases the client, map and location updates the same way onPause does.
        pauseMap();
    }

    private void resumeMap() {
        // connect() is asynchronous; the result comes back through onConnected or
        // onConnectionFailed.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }

        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        this.context = context;
        super.onAttachToContext(context);
    }

    //Save instance
    public void onSaveInstanceState(Bundle outState) {

        // Bundles hold primitive arrays, so the points are split into parallel latitude and
        // longitude arrays; the camera is saved only together with a route, which onPrepareView
        // reads back.
        if (polyPoints != null) {
            double[] lat = new double[polyPoints.size()];
            double[] lng = new double[polyPoints.size()];
            for (int i = 0; i < polyPoints.size(); i++) {
                lat[i] = polyPoints.get(i).latitude;
                lng[i] = polyPoints.get(i).longitude;
            }
            outState.putDoubleArray("array_latitude", lat);
            outState.putDoubleArray("array_longitude", lng);


            CameraPosition cameraPosition = map.getCameraPosition();
            outState.putDouble("target_latitude", cameraPosition.target.latitude);
            outState.putDouble("target_longitue", cameraPosition.target.longitude);

            outState.putFloat("zoom_level", cameraPosition.zoom);
            outState.putFloat("camera_bearing", cameraPosition.bearing);
            outState.putFloat("camera_tilt", cameraPosition.tilt);
        }


        super.onSaveInstanceState(outState);
    }

    //Draw polyline
    private void setUpMap() {
        // Reached through isMapStateReady once map, position and data flags are all set; it
        // redraws points that were restored or already decoded.
        if (polyPoints != null) {

            if (apsCameraPosition == null) {
                fitCameraToPoints(polyPoints);
            }
            addPolylineAsync(polyPoints);
        }
    }

    //Decode polylines
    private void getMapPointsAsync(final String result) {

        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                GoogleMapDirection gmDirection = new GoogleMapDirection();
                ArrayList<String> encodedpolys = new ArrayList<>();

                JSONObject jsonObjectBaseResponse;

                try {
                    jsonObjectBaseResponse = new JSONObject(result);
                    //Get point data
                    if (!jsonObjectBaseResponse.getString("status").equalsIgnoreCase("ZERO_RESULTS")) {
                        JSONArray steps = jsonObjectBaseResponse.getJSONArray("routes").getJSONObject(0)
                                .getJSONArray("legs").getJSONObject(0).getJSONArray("steps");
                        for (int i = 0; i < steps.length(); i++) {
                            String polypoint = steps.getJSONObject(i).getJSONObject("polyline").getString("points");
                            encodedpolys.add(polypoint);
                        }
                        //Set polylines
                        polyPoints = gmDirection.getPolyPoints(encodedpolys);
                        addPolylineAsync(polyPoints);

                    } else {
                        // Toasts and view changes must run on the UI thread, hence the post;
                        // isAdded guards against the fragment having been detached while parsing.
                        mapView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), getString(R.string.direction_fail), Toast.LENGTH_LONG).show();
                                    linearLayoutLoading.setVisibility(View.INVISIBLE);
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Options are filled on a worker thread, and only the map calls are posted to the MapView's
     * thread, where map objects must be changed.
     */
    private void addPolylineAsync(ArrayList<LatLng> polyPoints) {
        final PolylineOptions rectLine = new PolylineOptions().width(5).color(Color.BLUE);
        final ArrayList<LatLng> finalPolypoints = polyPoints;
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                for (int i = 0; i < finalPolypoints.size(); i++) {
                    rectLine.add(finalPolypoints.get(i));
                }

                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The previous polyline is removed first so a redraw replaces the route
                        // instead of drawing a second copy.
                        if (polyline != null) {
                            polyline.remove();
                        }
                        polyline = map.addPolyline(rectLine);
                        polyline.setGeodesic(true);
                        linearLayoutLoading.setVisibility(View.GONE);

                        if (apsCameraPosition == null) {
                            fitCameraToPoints(finalPolypoints);
                        }
                    }
                });


            }
        };

        new Thread(runnable).start();


    }

    /**
     * Builds bounds around every point and animates the camera so all of them fit, with 50 as
     * padding through Units.pxToDp; LatLngBounds.Builder.build() throws IllegalStateException for
     * an empty list.
     */
    private void fitCameraToPoints(ArrayList<LatLng> polypoints) {
        //Animate position to show whole route
        LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
        for (LatLng point : polypoints) {

            latLngBoundsBuilder.include(point);

        }
        if (getActivity() != null) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), Units.pxToDp(getActivity(), 50)));
        }

    }


    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        // 345 is the request code used in downloadRouteData; only the first response is read, and
        // any non-200 answer is ignored.
        if (requestCode == 345) {
            if (responses.get(0).getResponseCode() == 200) {
                getMapPointsAsync(responses.get(0).getBody());
            }
        }
    }

    @Override
    public void onPause() {
        pauseMap();
        super.onPause();


    }

    /**
     * stopLocationUpdates only acts while the client reports being connected; a showing GPS dialog
     * is dismissed so it doesn't outlive the paused screen.
     */
    private void pauseMap() {
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        if (mapView != null) {
            mapView.onPause();
        }
        stopLocationUpdates();
        if (requestGPSDialog != null && requestGPSDialog.isShowing()) {
            requestGPSDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);

        if (moduleData == null) {
            linearLayoutLoading.setVisibility(View.GONE);
        } else {
            try {
                mapState.setDirectionsData(moduleData.getModuleClasses().getJSONArray("directions"));
                mapState.setState(true, 9893);
                setScreenShotReady();
            } catch (JSONException e) {
                e.printStackTrace();
                linearLayoutLoading.setVisibility(View.GONE);
            }
        }


    }

    /**
     * Each successful setState call made while map and data are ready runs this again, re-adding
     * the marker and, once a location is known, downloading the route again.
     */
    private void doInitialSetup(JSONArray directionsData) {
        if (marker != null) {
            marker.remove();
        }

        if (directionsData != null) {

            try {

                JSONObject data = directionsData.getJSONObject(0);
                toPos = new LatLng(data.getDouble("lat"), data.getDouble("lng"));


            } catch (JSONException e) {
                e.printStackTrace();
            }
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(toPos)
                    .icon(BitmapDescriptorFactory.defaultMarker(60));

            marker = map.addMarker(markerOptions);
            // Without a fix the route waits; a later position success calls setState, which reruns
            // this method with myLocation set.
            if (myLocation != null)
                downloadRouteData(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), toPos);
        }

    }

    private void downloadRouteData(LatLng fromPos, LatLng toPos) {

        // Offline, the user sees a toast and the loader is hidden; no retry happens in this
        // method.
        if (Network.isUserConnected(getActivity())) {

            String url = GoogleMapDirection.getDirectionURL(fromPos, toPos);


            //Set up rest
            Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId());
            super.restRequest(restBuilder, getModID(), 345);
        } else {
            Toast.makeText(getActivity(), getString(R.string.alert_no_internet_connection), Toast.LENGTH_LONG).show();
            linearLayoutLoading.setVisibility(View.GONE);
        }
    }


    protected void stopLocationUpdates() {
        // removeLocationUpdates needs a connected client, hence the isConnected check.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (checkLocationPermission()) {
            initiateLocationServices();
        }
    }


    private void initiateLocationServices() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
        // The cached last location may be null, e.g. right after boot; position readiness then
        // waits for the first onLocationChanged.
        myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (myLocation != null) {
            mapState.setState(true, 9892);
        }
    }

    private boolean checkLocationPermission() {
        return Util.checkPermission(this.context != null ? this.context : getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapState.setState(true, 9892);
            } else {
                mapState.setState(false, 9892);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (LocationCheck.isBetterLocation(location, myLocation)) {
            if (myLocation != null) {
                //location has changed
                myLocation = location;
            } else {
                myLocation = location;
                mapState.setState(true, 9892);
            }


        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mapState.setState(false, 9891);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        if (checkLocationPermission()) {
            map.setMyLocationEnabled(true);
            map.setOnMyLocationButtonClickListener(this);
            myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        mapState.setState(true, 9891);
        if (myLocation != null) {
            mapState.setState(true, 9892);
        }

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default behavior of moving the camera to the user's
        // location.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1919) {


            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (isAdded() && !Util.isLocationEnabled(getActivity())) {
                        //also check permission
                        if (checkLocationPermission()) {
                            mapState.setState(false, 9892);
                        }
                    }
                }
            }, 4000);
        }
    }


    // State codes: 9891 = map ready, 9892 = position, 9893 = directions data received
    private class MapState {


        /**
         * -1 means no failure message chosen yet; it is set only when the position fails and is
         * never reset.
         */
        int resFailText = -1;
        /**
         * Once any failure has happened, every later success that still leaves the state
         * incomplete calls handleFailure(-1).
         */
        private boolean shouldHandleFailure = false;
        private boolean mapReady = false;
        private boolean positionReady = false;
        private boolean parseReady = false;
        private JSONArray directionsData;

        public void setDirectionsData(JSONArray directionsData) {
            this.directionsData = directionsData;
        }

        /**
         * Trace: position failed earlier, map ready, then setState(true, 9893) sets parseReady,
         * runs doInitialSetup (marker, no route), finds positionReady false, and calls
         * handleFailure(-1), which centers on the destination and hides the loader.
         */
        public void setState(boolean stateSucceeded, int which) {

            if (stateSucceeded) {
                switch (which) {
                    case 9891:
                        mapReady = true;

                        break;
                    case 9892:
                        positionReady = true;
                        break;
                    case 9893:
                        parseReady = true;
                        break;
                    default:
                        break;
                }


                if (mapReady && parseReady && directionsData != null) {
                    doInitialSetup(directionsData);
                }

                // isMapStateReady is evaluated on every successful call before
                // shouldHandleFailure, so setUpMap runs each time all three flags are set.
                if (!isMapStateReady() && shouldHandleFailure) {
                    handleFailure(-1);
                }
            } else {
                handleFailure(which);
            }
        }

        /**
         * 9892 shows the location toast; 9893 with a known fix centers on the user; 9891 only
         * flags that a failure happened.
         */
        private void handleFailure(int state) {
            shouldHandleFailure = true;
            if (state == 9892) {
                resFailText = R.string.mdirection_location_fail;
                Toast.makeText(getActivity(), getString(resFailText), Toast.LENGTH_SHORT).show();

            } else if (state == 9893 && myLocation != null) {
                ArrayList<LatLng> latLng = new ArrayList<>();
                latLng.add(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                fitCameraToPoints(latLng);
            }

            // This branch applies to any state code once a location failure has set resFailText
            // and a destination is known.
            if (resFailText != -1 && toPos != null) {
                // Without a route, center the camera on the destination
                ArrayList<LatLng> arrToPos = new ArrayList<>();
                arrToPos.add(toPos);
                fitCameraToPoints(arrToPos);

                linearLayoutLoading.setVisibility(View.INVISIBLE);
            }


        }

        /**
         * It has a side effect: when map, data and position are all ready it draws the route
         * through setUpMap before returning true.
         */
        private boolean isMapStateReady() {
            if (mapReady && parseReady && positionReady) {
                setUpMap();
                return true;
            }
            return false;
        }
    }

    /**
     * Holds the target, zoom, bearing and tilt read back from the saved bundle in onPrepareView.
     */
    private class APSCameraPosition {

        private LatLng latLng;
        private float zoomLevel;
        private float bearing;
        private float tilt;

        private APSCameraPosition(LatLng latLng, float zoomLevel, float bearing, float tilt) {


            this.latLng = latLng;
            this.zoomLevel = zoomLevel;
            this.bearing = bearing;
            this.tilt = tilt;
        }
    }
}
