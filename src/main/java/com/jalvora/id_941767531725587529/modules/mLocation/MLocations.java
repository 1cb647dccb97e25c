/*
 * Shows configured points of interest on an embedded Google map, optionally together with the
 * device's location, and opens a linked module when a marker's info window is tapped. Module JSON
 * is parsed into POIs and marker options, a location client is connected, and the map loads
 * asynchronously; each of these reports progress to MapState. Only once the map is ready, the data
 * is parsed and a location is either known or ruled out does MapState call setupMap(true), which
 * adds markers and moves the camera. Fragment lifecycle calls are forwarded to the MapView and the
 * location client so both connect and pause along with the fragment.
 */
package com.jalvora.id_941767531725587529.modules.mLocation;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSLinkHandler;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.locationhandling.LocationCheck;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.ModulesList;
import com.jalvora.id_941767531725587529.modules.modulehelpers.MapHandlers;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MLocations extends MainFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback {

	/**
	 * Shared across all instances: each POI of marker type "marker" mapped to the options used to
	 * draw it, rebuilt on every parse.
	 */
	private static HashMap<MapHandlers.POI, MarkerOptions> pOIs;

	/**
	 * Marker position to POI, used by the info window adapter and the click handler to find a
	 * marker's POI; two POIs at the same position leave only the last one.
	 */
	private static HashMap<LatLng, MapHandlers.POI> mapMarkers;
	private Location myLocation;
	private MainFragment self;
	private AlertDialog requestGPSDialog;
	private GoogleMap map;	
	private GoogleApiClient mGoogleApiClient;

	private MapView mapView;

	/**
	 * Built once lazily and shared by every instance, so later calls to enableLocationRequests
	 * keep the first settings.
	 */
	private static LocationRequest REQUEST;
	private MapState mapState;
	MapSettings mapSettings = null;

	/**
	 * Markers currently on the map, kept so the next addMarkersToMap can remove them before adding
	 * new ones.
	 */
	static ArrayList<Marker> markers = null;

	View rootView;

	ProgressBar progressBar;

	/**
	 * Asks for updates every 5 seconds at balanced power accuracy, accepting them as often as
	 * every 16 ms if another client already receives them.
	 */
	private void enableLocationRequests() {
		if(REQUEST == null) {
			REQUEST = LocationRequest.create()
					.setInterval(5000)         // 5 seconds
					.setFastestInterval(16)
					.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mapView is normally still null here on a fresh instance; it only forwards when the field
		// already holds a view.
		if(mapView != null) {
			mapView.onCreate(savedInstanceState);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across view recreation; a reused view must be detached from
		// its old parent before it can be returned and attached again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.generic_map, container, false);

		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		self = this;

		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	protected void onPrepareView(APSModuleClasses moduleClasses) {
		// Resets the marker list so markers from an earlier view are not removed on the new map.
		markers = new ArrayList<>();
		final MLocations locations = this;

		// Build the client on this thread, the one that connects it.
		Runnable r = new Runnable (){
			@Override
			public void run(){
				// The client needs the activity as context, so it is only built while the fragment
				// is attached or being removed.
				if(isAdded() || isRemoving())
					mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(LocationServices.API).addConnectionCallbacks(locations).addOnConnectionFailedListener(locations).build();
			}
		};
		r.run();

		mapView  = (MapView) rootView.findViewById(R.id.mapViewGenericMap);

		// onMapReady arrives later; until then map stays null and setupMap and zoomToMyLocation
		// skip the map calls.
		mapView.getMapAsync(this);

		mapView.onCreate(mSavedInstanceState);

		mapState = new MapState();

		progressBar = (ProgressBar) rootView.findViewById(R.id.mapviewProgress);

		progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(Util.findDominantColor(getLayoutHelper())), PorterDuff.Mode.SRC_IN);

		// A restored instance hides the spinner at once instead of waiting for MapState to finish
		// setup.
		if(mSavedInstanceState != null) {
			progressBar.setVisibility(View.GONE);
		}

		super.onPrepareView(moduleClasses);
	}

	@Override
	public void onRedrawView(APSModuleClasses moduleData) {
		super.onRedrawView(moduleData);

		resumeMap();
		progressBar.setVisibility(View.GONE);
		// Clearing parseReady first lets initializeLocations set it again at its end, which makes
		// MapState run setupMap(true) once more with the fresh data.
		mapState.setState(false, 9894);
		if(moduleData != null) {
			try {
				initializeLocations(moduleData.getModuleData(), moduleData.getModuleClasses());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(mapView != null) {
			mapView.onSaveInstanceState(outState);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(isViewPrepared()) {
			resumeMap();
		}
	}

	private void resumeMap() {
		if(mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}
		if(mapView != null) {
			mapView.onResume();
			// The my-location layer is only re-enabled when location has not been ruled out and
			// the permission is held; setupMap(false) skips the marker rebuild.
			if(!mapState.isNoLocation() && checkLocationPermission()) {
				enableLocationRequests();
				setupMap(false);
			}
		}
	}

	@Override
	public void onPause() {
		pauseMap();
		super.onPause();
	}

	@Override
	public void onFocusLost() {
		pauseMap();
	}

	/**
	 * Mirrors resumeMap: the client disconnects so no updates arrive while paused, and an open GPS
	 * dialog is dismissed so it cannot act after the fragment loses focus.
	 */
	private void pauseMap() {
		if(mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

		if(requestGPSDialog != null && requestGPSDialog.isShowing()) {
			requestGPSDialog.dismiss();
		}

		if(mapView != null) {
			mapView.onPause();
		}
	}

	@Override
	public void onDestroy() {
		if(mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		if(mapView != null) {
			mapView.onLowMemory();
		}
		super.onLowMemory();
	}

	/**
	 * With location services off, asks the user to open the location settings; OK starts the
	 * settings screen with request code 1919, which onActivityResult checks later, and Cancel
	 * marks location as unavailable so setup can go on without it.
	 */
	private void checkLocationSetup() {
		if(!Util.isLocationEnabled(getActivity())) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.mdirection_no_gps))
					.setCancelable(false)
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							final Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
							if(!isDetached() && getActivity() != null) {
								getActivity().startActivityForResult(intent, 1919);
							}
						}
					})
					.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int id) {
							dialog.cancel();
							if(!isDetached()) {
								// noLocation is set before locationReady is cleared, so setup
								// waits on no location fix.
								mapState.setState(true, 9893);
								mapState.setState(false, 9892);
								noLocationToast();
							}
						}
					});

			requestGPSDialog = builder.create();
			requestGPSDialog.show();
		} else {
			checkLocationPermission();
		}
	}

	/**
	 * Reads the "settings" object of the module and the "locations" array of the entry class; any
	 * missing required key throws JSONException up to onRedrawView, which prints it, and
	 * parseReady then stays cleared.
	 */
	private void initializeLocations(JSONObject module, JSONObject entryClass) throws JSONException {
		final JSONObject modJsonPrefs = module.getJSONObject("settings");
		final JSONArray locationObjects = entryClass.getJSONArray("locations");
		// MapSettings is only created when "show_current_location" exists; zoom_level and
		// starts_at_current must then be present too, or parsing throws.
		if(modJsonPrefs.has("show_current_location")){
			mapSettings = new MapSettings(modJsonPrefs.getBoolean("show_current_location"), modJsonPrefs.getInt("zoom_level"), modJsonPrefs.getBoolean("starts_at_current"));
		}

		pOIs = new HashMap<>();

		for (int i = 0; i < locationObjects.length(); i++) {
			final JSONObject currentLocation = locationObjects.getJSONObject(i);

			final JSONArray jsonArrayPos = currentLocation.getJSONArray("pos");
			LatLng []positions = new LatLng[jsonArrayPos.length()];
			for (int y = 0; y < jsonArrayPos.length(); y++) {
				try {
					// A position that fails to parse leaves its slot null and the loop carries on
					// with the next one.
					positions[y] = new LatLng(jsonArrayPos.getJSONObject(y).getDouble("lat"), jsonArrayPos.getJSONObject(y).getDouble("lng"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			final MapHandlers.POI poi = MapHandlers.instantiatePOI(
					(positions),
					currentLocation.has("images") ? currentLocation.getJSONArray("images") : null,
					currentLocation.getString("image"),
					currentLocation.getString("marker_type"),
					currentLocation.getString("title"),
					currentLocation.getString("description"),
					getTargetValue(currentLocation));

			final MarkerOptions markerOptions = new MarkerOptions();
			// Only POIs whose marker type is "marker" get a map marker, placed at their first
			// position; other types are dropped here.
			if(poi.getMarkerType().equals("marker")){
				markerOptions.position(poi.getPositions()[0]);
				markerOptions.title(poi.getTitle());
				pOIs.put(poi, markerOptions);
			}
		}
		// Without settings or with show_current_location false, location is ruled out at once so
		// setup does not wait for a fix.
		if(mapSettings == null || !mapSettings.isShowLocation()){
			mapState.setState(true, 9893);
		}else{
			checkLocationSetup();
			enableLocationRequests();
		}
		mapState.setState(true, 9894);
	}

	/**
	 * Only the coarse permission is checked here, and every location path in this class goes
	 * through this check.
	 */
	private boolean checkLocationPermission() {
		return Util.checkPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@SuppressWarnings({"MissingPermission"})
	private void initiateLocationServices() {
		if(checkLocationPermission()) {
			enableLocationRequests();
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, REQUEST, this);
			// The last known fix may be null; zoomToMyLocation then does nothing and
			// onLocationChanged supplies the first fix later.
			myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			zoomToMyLocation();
		}
	}

	/**
	 * Marks location as ready whenever a fix exists, but only moves the camera when the settings
	 * ask to start at the current location and the map has loaded.
	 */
	private void zoomToMyLocation() {
		if(myLocation != null){
			mapState.setState(true, 9892);
			if(mapSettings != null && mapSettings.isStartAtCurrentLocation() && map != null){
				float nMax = map.getMaxZoomLevel();
				float nMin = map.getMinZoomLevel();
				float oMin = 0;
				float oMax = 100;
				float oValue = mapSettings.getZoomLevel();
				float oRange = oMax - oMin;
				float nRange = nMax - nMin;
				// Maps the 0–100 configured zoom linearly onto the map's own zoom range; for
				// example, with min 2, max 21 and setting 50, the result is 50 × 19 / 100 + 2 =
				// 11.5.
				float newValue = ((oValue - oMin) * nRange / oRange) + nMin;

				// The camera is tilted 30 degrees and faces north.
				CameraPosition cp = new CameraPosition(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), newValue, 30, 0);

				map.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
			}
		}
	}

	/**
	 * Builds bounds around every marker position plus the device location if known, and animates
	 * to them with padding.
	 */
	private void fitMapBetweenPoints() {
		final LatLngBounds.Builder latLngBoundsBuilder = new LatLngBounds.Builder();
		boolean didIncludePoint = false;
		for (Map.Entry<LatLng, MapHandlers.POI> hm : mapMarkers.entrySet()) {
			latLngBoundsBuilder.include( hm.getKey() );
			didIncludePoint = true;
		}
		if (myLocation != null) {
			latLngBoundsBuilder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude() ) );
			didIncludePoint = true;
		}

		// LatLngBounds.Builder.build throws when nothing was included, so the camera only moves if
		// at least one point was added.
		if(getActivity() != null && didIncludePoint) {
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), Units.pxToDp(getActivity(), 50)));
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// When location is ruled out or not permitted, locationReady is still set so MapState is
		// not left waiting for a fix.
		if(!mapState.isNoLocation() && checkLocationPermission()){
			initiateLocationServices();
		} else {
			mapState.setState(true, 9892);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onLocationChanged(Location location) {
		// Only the first accepted fix is stored and zoomed to; later better fixes leave myLocation
		// unchanged.
		if(LocationCheck.isBetterLocation(location, myLocation)) {
			if(myLocation == null) {
				myLocation = location;
				zoomToMyLocation();
			}
		}
	}

	@Override
	public void  onConnectionFailed(ConnectionResult connectionResult) {
		// A failed connection clears mapReady, which holds back any further setupMap(true) until
		// the map reports ready again.
		mapState.setState(false, 9991);
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Returning false keeps the map's default behaviour of centring on the user's location.
		return false;
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		map = googleMap;

		// This does nothing while mapMarkers is still null; setupMap(true) assigns it and adds the
		// markers.
		addMarkersToMap();
		if(myLocation != null){
			mapState.setState(true, 9892);
		}
		mapState.setState(true, 9991);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 254 is the request code used by MapState when it asks for the location permission.
		if(requestCode == 254) {
			if(checkLocationPermission() && Util.isLocationEnabled(getActivity())) {
				mapState.setState(true, 9892);
			}else{
				noLocationToast();
				// Clearing locationReady before setting noLocation lets setup still complete
				// without a location.
				mapState.setState(false, 9892);
				mapState.setState(true, 9893);
			}
		}
	}

	private void noLocationToast() {
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		final View layout = inflater.inflate(R.layout.toast_no_position, (ViewGroup) getActivity().findViewById(R.id.toast_no_position_group));
		int offset = 0;
		// On a tablet in landscape with a "slideright" menu, the toast is shifted by half the
		// sidebar width so it sits centred over the content area.
		if(getResources().getBoolean(R.bool.is_tablet) && getLayoutHelper().getMenu().getLayout().equals("slideright") && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			offset = (int) (Units.getSideBarWidth(getActivity()) / 2f);
		}
		final Toast toast = new Toast(getActivity().getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, offset, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * setupNew true is used by MapState once all parts are ready; false only refreshes the
	 * my-location layer on resume.
	 */
	@SuppressWarnings({"MissingPermission"})
	private void setupMap(boolean setupNew){
		if( map != null && mapState != null && !mapState.isNoLocation()) {
			if(checkLocationPermission()) {
				map.setOnMyLocationButtonClickListener(this);
				myLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				map.setMyLocationEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
			}
		}
		if(setupNew){
			mapMarkers = new HashMap<>();

			// Add POIs to the map
			addMarkersToMap();

			// Zooms to the user when location is shown and a zoom level is set; otherwise the
			// camera fits all markers and any known location.
			if(mapSettings != null && mapSettings.getZoomLevel() != -1 && mapSettings.isShowLocation() && !mapState.isNoLocation()){
				zoomToMyLocation();
			}else {
				fitMapBetweenPoints();
			}
		}
	}

	private void addMarkersToMap() {
		// Both maps must exist; markers already on the map are removed first so repeated calls do
		// not stack duplicates.
		if(pOIs != null && mapMarkers != null) {

			// Add POIs to the map
			if (markers != null) {
				for (Marker old : markers) old.remove();
			}
			markers = new ArrayList<>();
			for (Map.Entry<MapHandlers.POI, MarkerOptions> pOI : pOIs.entrySet()) {
				mapMarkers.put(pOI.getValue().getPosition(), pOI.getKey());
				markers.add(map.addMarker(pOI.getValue()));
			}

			final MapHandlers.APSMapInfoWindowAdapter infoWindowAdapter = MapHandlers.getAPSMapInfoWindowAdapter(
					getActivity(), getHelper(), mapMarkers, myLocation);

			map.setInfoWindowAdapter(infoWindowAdapter);
			map.setOnInfoWindowClickListener(onInfoClick);
		}
	}

	/**
	 * Looks up the tapped marker's POI by position and, if it links to a module, navigates there.
	 */
	GoogleMap.OnInfoWindowClickListener onInfoClick = new GoogleMap.OnInfoWindowClickListener(){
		@Override
		public void onInfoWindowClick(final Marker marker) {

			marker.hideInfoWindow();

			final Marker myMarker = marker;
			try {
				// Adding a delay to the click to make sure that hiding the info window happens
				Handler handler = new Handler();
				// The lookup and navigation run 50 ms later on the handler of the current thread.
				handler.postDelayed(new Runnable() {
					public void run() {
						final MapHandlers.POI pOITarget = mapMarkers.get(myMarker.getPosition());
						ModulesList.getInstance();
						if(pOITarget!=null && pOITarget.getTargetValue()!=null){
							APSLinkHandler.navigationHappened(self, pOITarget.getTargetValue().getId(), pOITarget.getTargetValue().getModType(), getAppId());
						}
					}
				}, 50L);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 *
	 * @return the module target value of the location, or null if it has none
	 */
	private MapHandlers.TargetValue getTargetValue(JSONObject currentLocation) throws JSONException {

		MapHandlers.TargetValue value = null;
		final Target target = new Target();
		MapHandlers.TargetValue targetValue = null;
		boolean hasTarget;
		// A target counts only when "target" is a JSON object whose "type" is exactly "module";
		// everything else yields null.
		if(currentLocation.has("target") && currentLocation.get("target") instanceof JSONObject && currentLocation.getJSONObject("target").has("type") && currentLocation.getJSONObject("target").getString("type").equals("module")) {
			hasTarget = true;
		} else {
			hasTarget = false;
		}

		if(hasTarget) {
			final org.json.JSONObject jsTarget  = currentLocation.getJSONObject("target");
			target.setType(jsTarget.getString("type"));
			if(jsTarget.length() > 0 && target.getType().equalsIgnoreCase("module")) {
				final org.json.JSONObject jsTargetValue = jsTarget.getJSONObject("value");
				// The casts throw ClassCastException if mod_type, name or id are not strings in
				// the JSON.
				targetValue = MapHandlers.instantiateTargetValue(    (String) jsTargetValue.get("mod_type"),
						(String) jsTargetValue.get("name"),
						(String) jsTargetValue.get("id")
				);
			}
			value = targetValue;
		}
		return value;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1919 marks the return from the location settings opened by checkLocationSetup.
		if(requestCode == 1919) {
			final Handler handler = new Handler();
			// After 4 seconds, if the fragment is gone or location is still off, location is ruled
			// out and the spinner hidden so the map shows without it.
			handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if(!isAdded() || !Util.isLocationEnabled(getActivity())){
						mapState.setState(true, 9893);
						progressBar.setVisibility(View.GONE);
					}
				}
			}, 4000);
		}
	}

	private class Target {

		String type;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	/**
	 * Module settings: whether to show the user's location, a zoom level on a 0–100 scale, and
	 * whether to start the camera at the user.
	 */
	private class MapSettings {
		private boolean showLocation;
		private int zoomLevel;
		private boolean startAtCurrentLocation;

		public MapSettings(boolean showLocation, int zoomLevel, boolean startAtCurrentLocation){
			this.showLocation = showLocation;
			this.zoomLevel = zoomLevel;
			this.startAtCurrentLocation = startAtCurrentLocation;
		}

		public boolean isShowLocation() {
			return showLocation;
		}

		public int getZoomLevel() {
			return zoomLevel;
		}

		public boolean isStartAtCurrentLocation() {
			return startAtCurrentLocation;
		}
	}

	/**
	 * Gates map setup on four flags chosen by setState codes: 9991 map ready, 9892 location ready,
	 * 9893 no location, 9894 data parsed.
	 */
	private class MapState{
		private boolean shouldHandleFailure = false;
		private boolean mapReady = false;
		private boolean locationReady = false;
		private boolean noLocation = false;
		private boolean parseReady = false;

		public MapState() {
		}

		/**
		 * A success for a flag that is already set returns early, so setup only runs on a real
		 * change; a failure just clears the flag, and unknown codes are ignored.
		 */
		public void setState(boolean success, int which){
			if(success){
				switch (which) {
					case 9991:
						if (!this.mapReady) {
							this.mapReady = true;
						} else {
							return;
						}
						break;
					case 9892:
						if (!this.locationReady) {
							this.locationReady = true;
						} else {
							return;
						}
						break;
					case 9893:
						if (!this.noLocation) {
							this.noLocation = true;
						} else {
							return;
						}
						break;
					case 9894:
						if (!this.parseReady) {
							this.parseReady = true;
						} else {
							return;
						}
						break;
					default:
						break;
				}
				// Setup needs the map and the parsed data, plus either a location fix or a
				// decision to go without one.
				if ( this.mapReady && this.parseReady && (locationReady || noLocation)) {
					// Asks for the permission when location is wanted but missing; the answer
					// arrives in onRequestPermissionsResult with code 254, while setup proceeds
					// without waiting.
					if(!noLocation && !checkLocationPermission()) {
						requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 254);
					}
					setupMap(true);
					progressBar.setVisibility(View.GONE);
				}
			}else{
				switch(which){
					case 9991:
						this.mapReady = false;
						break;
					case 9892:
						this.locationReady = false;
						break;
					case 9894:
						this.parseReady = false;
						break;
					case 9893:
						this.noLocation = false;
						break;
				}
			}
		}
		public boolean isNoLocation() {
			return this.noLocation;
		}
	}

}
