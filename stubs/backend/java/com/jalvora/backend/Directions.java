/*
 * Replacement of the Google Directions API (GET https://maps.googleapis.com/maps/api/directions/json), for the
 * MDirections module: answer(query) gives the JSON Google would give for the query string of a request.
 *
 * The route is a straight line from origin to destination ("lat,lng" each, in degrees), cut into a few steps
 * of a few points; every step's polyline and the route's overview_polyline are in Google's encoded-polyline
 * format (1e5 precision). Legs and steps carry distance (metres along the line) and duration (driving at
 * 50 km/h), as text and value, in metric or, with units=imperial, imperial units. The answer has status "OK"
 * and one route with one leg, or status "ZERO_RESULTS" and no routes when origin or destination is missing or
 * not "lat,lng", or when the two points are more than 1000 km apart. Other parameters (mode, sensor, key, ...)
 * are ignored.
 */
package com.jalvora.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Directions {
    /** Farthest origin and destination may be apart for a route, in metres */
    public static final double MAX_DISTANCE_M = 1000 * 1000;

    private static final double EARTH_RADIUS_M = 6371008.8;
    private static final double SPEED_M_PER_S = 50 * 1000 / 3600.0;
    private static final int STEPS = 3;
    private static final int SEGMENTS_PER_STEP = 3;
    private static final String[] DIRECTIONS = {"north", "northeast", "east", "southeast", "south", "southwest",
            "west", "northwest"};

    private Directions() {
    }

    /**
     * @param query the query string of the request (without '?'), URL-encoded or not,
     *              e.g. "origin=59.33,18.06&destination=59.86,17.64&mode=driving"
     * @return the JSON answer of the Directions API
     */
    public static String answer(String query) {
        Map<String, String> params = parse(query);
        double[] origin = point(params.get("origin"));
        double[] destination = point(params.get("destination"));
        boolean imperial = "imperial".equalsIgnoreCase(params.get("units"));

        JsonObject answer = new JsonObject();
        JsonArray routes = new JsonArray();
        if (origin == null || destination == null || distance(origin, destination) > MAX_DISTANCE_M) {
            answer.add("geocoded_waypoints", waypoints(origin != null, destination != null));
            answer.add("routes", routes);
            answer.addProperty("status", "ZERO_RESULTS");
            return answer.toString();
        }

        List<double[]> points = line(origin, destination, STEPS * SEGMENTS_PER_STEP);
        JsonArray steps = new JsonArray();
        double totalMetres = 0;
        for (int s = 0; s < STEPS; s++) {
            List<double[]> stepPoints = points.subList(s * SEGMENTS_PER_STEP, (s + 1) * SEGMENTS_PER_STEP + 1);
            double metres = length(stepPoints);
            totalMetres += metres;
            JsonObject step = new JsonObject();
            step.add("distance", distance(metres, imperial));
            step.add("duration", duration(metres));
            step.add("end_location", location(stepPoints.get(stepPoints.size() - 1)));
            step.addProperty("html_instructions", s == 0
                    ? "Head <b>" + heading(origin, destination) + "</b>"
                    : s == STEPS - 1 ? "Continue straight to your destination" : "Continue straight");
            JsonObject polyline = new JsonObject();
            polyline.addProperty("points", encode(stepPoints));
            step.add("polyline", polyline);
            step.add("start_location", location(stepPoints.get(0)));
            step.addProperty("travel_mode", "DRIVING");
            steps.add(step);
        }

        JsonObject leg = new JsonObject();
        leg.add("distance", distance(totalMetres, imperial));
        leg.add("duration", duration(totalMetres));
        leg.addProperty("end_address", coordinates(destination));
        leg.add("end_location", location(destination));
        leg.addProperty("start_address", coordinates(origin));
        leg.add("start_location", location(origin));
        leg.add("steps", steps);
        leg.add("traffic_speed_entry", new JsonArray());
        leg.add("via_waypoint", new JsonArray());
        JsonArray legs = new JsonArray();
        legs.add(leg);

        // the line runs east when destination is east of origin the shorter way round
        boolean eastward = ((destination[1] - origin[1]) + 360) % 360 <= 180;
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(new double[]{Math.max(origin[0], destination[0]),
                eastward ? destination[1] : origin[1]}));
        bounds.add("southwest", location(new double[]{Math.min(origin[0], destination[0]),
                eastward ? origin[1] : destination[1]}));
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(points));

        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.addProperty("copyrights", "Map data: JalvoRa test backend");
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        route.addProperty("summary", "Straight line");
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        routes.add(route);

        answer.add("geocoded_waypoints", waypoints(true, true));
        answer.add("routes", routes);
        answer.addProperty("status", "OK");
        return answer.toString();
    }

    /**
     * Google's encoded-polyline format: per point the difference to the previous point's latitude and
     * longitude in 1e-5 degrees, each zigzag-coded and written in 5-bit chunks (low first, 0x20 = more
     * follows) as characters from 63 on. The inverse of GoogleMapDirection.getPolyPoints.
     *
     * @param points {latitude, longitude} in degrees
     */
    public static String encode(List<double[]> points) {
        StringBuilder encoded = new StringBuilder();
        long previousLat = 0;
        long previousLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - previousLat, encoded);
            encodeValue(lng - previousLng, encoded);
            previousLat = lat;
            previousLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        long zigzag = value < 0 ? ~(value << 1) : value << 1;
        while (zigzag >= 0x20) {
            out.append((char) ((0x20 | (zigzag & 0x1f)) + 63));
            zigzag >>= 5;
        }
        out.append((char) (zigzag + 63));
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                params.put(name, value);
            }
        }
        return params;
    }

    /** "lat,lng" in degrees, or null when it is not that */
    private static double[] point(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Double.isNaN(lat) || Double.isNaN(lng) || Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** count + 1 points evenly from a to b (the shorter way round in longitude) */
    private static List<double[]> line(double[] a, double[] b, int count) {
        double dLng = b[1] - a[1];
        if (dLng > 180) {
            dLng -= 360;
        } else if (dLng < -180) {
            dLng += 360;
        }
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= count; i++) {
            double f = (double) i / count;
            double lng = a[1] + f * dLng;
            if (lng >= 180) {
                lng -= 360;
            } else if (lng < -180) {
                lng += 360;
            }
            points.add(new double[]{a[0] + f * (b[0] - a[0]), lng});
        }
        points.set(count, b);
        return points;
    }

    private static double length(List<double[]> points) {
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            metres += distance(points.get(i - 1), points.get(i));
        }
        return metres;
    }

    /** Great-circle distance in metres (haversine) */
    private static double distance(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static String heading(double[] from, double[] to) {
        double lat1 = Math.toRadians(from[0]);
        double lat2 = Math.toRadians(to[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double bearing = Math.toDegrees(Math.atan2(Math.sin(dLng) * Math.cos(lat2),
                Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        return DIRECTIONS[(int) Math.round(((bearing + 360) % 360) / 45) % 8];
    }

    private static JsonObject distance(double metres, boolean imperial) {
        String text;
        if (imperial) {
            double feet = metres / 0.3048;
            double miles = metres / 1609.344;
            text = miles < 0.1 ? Math.round(feet) + " ft" : oneDecimal(miles) + " mi";
        } else {
            text = metres < 1000 ? Math.round(metres) + " m" : oneDecimal(metres / 1000) + " km";
        }
        JsonObject distance = new JsonObject();
        distance.addProperty("text", text);
        distance.addProperty("value", Math.round(metres));
        return distance;
    }

    private static JsonObject duration(double metres) {
        long seconds = Math.round(metres / SPEED_M_PER_S);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long hours = minutes / 60;
        minutes %= 60;
        String text = "";
        if (hours > 0) {
            text = hours + (hours == 1 ? " hour" : " hours") + (minutes > 0 ? " " : "");
        }
        if (minutes > 0) {
            text += minutes + (minutes == 1 ? " min" : " mins");
        }
        JsonObject duration = new JsonObject();
        duration.addProperty("text", text);
        duration.addProperty("value", seconds);
        return duration;
    }

    private static String oneDecimal(double value) {
        return value >= 100 ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }

    private static JsonObject location(double[] point) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", round7(point[0]));
        location.addProperty("lng", round7(point[1]));
        return location;
    }

    private static double round7(double value) {
        return Math.round(value * 1e7) / 1e7;
    }

    private static String coordinates(double[] point) {
        return String.format(Locale.US, "%.5f,%.5f", point[0], point[1]);
    }

    private static JsonArray waypoints(boolean originFound, boolean destinationFound) {
        JsonArray waypoints = new JsonArray();
        for (boolean found : new boolean[]{originFound, destinationFound}) {
            JsonObject waypoint = new JsonObject();
            waypoint.addProperty("geocoder_status", found ? "OK" : "ZERO_RESULTS");
            waypoints.add(waypoint);
        }
        return waypoints;
    }
}
