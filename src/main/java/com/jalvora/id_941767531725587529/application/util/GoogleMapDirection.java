/*
 * Builds a driving-directions request URL for the Google Maps Directions web service and decodes
 * encoded polyline strings into map coordinates.
 */
package com.jalvora.id_941767531725587529.application.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class GoogleMapDirection {
	public static String getDirectionURL(LatLng sourcePosition, LatLng destPosition) {
		String sourceLatitude = String.valueOf(sourcePosition.latitude);
		String sourceLongitude = String.valueOf(sourcePosition.longitude);
		String destLatitude = String.valueOf(destPosition.latitude);
		String destLongitude = String.valueOf(destPosition.longitude);

		// Building the URL to the web service
		return "https://maps.googleapis.com/maps/api/directions/json?" + "origin="
				+ sourceLatitude + "," + sourceLongitude + "&destination=" + destLatitude + ","
				+ destLongitude + "&sensor=false&units=metric&mode=driving";
	}

	/**
	 * Decodes each string on its own, with lat and lng reset to zero for each one, and appends all
	 * points to one list in input order.
	 */
	public ArrayList<LatLng> getPolyPoints(ArrayList<String> encodedPolys) {
		ArrayList<LatLng> polys = new ArrayList<>();
		for (String encodedPoly : encodedPolys) {
			int index = 0, len = encodedPoly.length();
			int lat = 0, lng = 0;
			while (index < len) {
				int b, shift = 0, result = 0;
				do {
					b = encodedPoly.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// 5-bit chunks are joined until a chunk below 0x20 ends the value. The low bit
				// then marks a negative, so result 4 gives 2 and result 3 gives ~1 = -2. Each
				// value is a delta added to a running total, and totals divided by 1E5 give
				// degrees.
				int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lat += dlat;
				shift = 0;
				result = 0;
				do {
					b = encodedPoly.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
				lng += dlng;
				LatLng p = new LatLng((((double) lat / 1E5)),
						(((double) lng / 1E5)));
				polys.add(p);
			}
		}

		return polys;
	}
}
