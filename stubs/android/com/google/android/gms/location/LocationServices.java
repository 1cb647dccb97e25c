/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location.LocationServices).
 * Location is a device, so the fused provider reads it from Android's LocationManager (which Robolectric's
 * ShadowLocationManager lets a test set):
 * - getLastLocation(client): the last known location of the GPS provider, else of the network provider,
 *   as a "fused" location; null while the client is not connected.
 * - requestLocationUpdates(client, request, listener): the listener hears, on the main looper, the last
 *   known location (when there is one) and then every location the GPS and network providers report
 *   (ShadowLocationManager.simulateLocation(..)), as long as the client stays connected.
 * - removeLocationUpdates(client, listener), or disconnecting the client, ends that.
 * As with Google's, the client must be non-null and have LocationServices.API, updates need a connected
 * client, and the app needs ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION (else SecurityException).
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Serves fused locations from Android's LocationManager. Each listener gets one Registration,
 * which subscribes to the GPS and network providers and posts what they report. A new request for
 * the same listener stops and replaces the old Registration.
 */
public class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocation();

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final String FUSED = "fused";

    private LocationServices() {
    }

    private static final class FusedLocation implements FusedLocationProviderApi {
        private final Map<LocationListener, Registration> registrations = new IdentityHashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            check(client);
            if (!client.isConnected()) {
                return null;
            }
            LocationManager manager = locationManager(client);
            for (String provider : PROVIDERS) {
                Location location = manager == null ? null : manager.getLastKnownLocation(provider);
                if (location != null) {
                    return fused(location);
                }
            }
            return null;
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            check(client);
            if (request == null || listener == null) {
                throw new NullPointerException("request and listener must not be null");
            }
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            Registration registration;
            synchronized (registrations) {
                Registration previous = registrations.remove(listener);
                if (previous != null) {
                    previous.stop();
                }
                registration = new Registration(client, request, listener);
                registrations.put(listener, registration);
            }
            registration.start(getLastLocation(client));
        }

        @Override
        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            check(client);
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            remove(listener, null);
        }

        private void remove(LocationListener listener, Registration only) {
            Registration registration;
            synchronized (registrations) {
                registration = registrations.get(listener);
                if (registration == null || (only != null && registration != only)) {
                    return;
                }
                registrations.remove(listener);
            }
            registration.stop();
        }

        private static void check(GoogleApiClient client) {
            if (client == null) {
                throw new IllegalArgumentException("GoogleApiClient parameter is required.");
            }
            if (!client.hasApi(API)) {
                throw new IllegalStateException("GoogleApiClient is not configured to use the LocationServices.API Api."
                        + " Pass this into GoogleApiClient.Builder#addApi() to use this feature.");
            }
            Context context = client.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission"
                        + " to perform any location operations.");
            }
        }

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        private static Location fused(Location location) {
            Location copy = new Location(location);
            copy.setProvider(FUSED);
            return copy;
        }

        /** One listener's updates: forwards the providers' locations while registered and connected */
        private final class Registration implements android.location.LocationListener {
            private final GoogleApiClient client;
            private final LocationRequest request;
            private final LocationListener listener;
            private final Handler mainHandler = new Handler(Looper.getMainLooper());
            private volatile boolean active = true;

            Registration(GoogleApiClient client, LocationRequest request, LocationListener listener) {
                this.client = client;
                this.request = request;
                this.listener = listener;
            }

            void start(final Location lastLocation) {
                final Registration self = this;
                client.runOnDisconnect(new Runnable() {

                    @Override
                    public void run() {
                        remove(listener, self);
                    }
                });
                LocationManager manager = locationManager(client);
                if (manager != null) {
                    for (String provider : PROVIDERS) {
                        try {
                            // Only the request's interval is passed on, with no minimum distance.
                            // So the request's smallest displacement, number of updates and
                            // expiration are ignored here, while Google's fused provider applies
                            // them.
                            manager.requestLocationUpdates(provider, request.getInterval(), 0f, this, Looper.getMainLooper());
                        } catch (RuntimeException e) {
                            // no such provider, or no permission for it: the other one may still report
                        }
                    }
                }
                if (lastLocation != null) {
                    deliver(lastLocation);
                }
            }

            void stop() {
                active = false;
                LocationManager manager = locationManager(client);
                if (manager != null) {
                    manager.removeUpdates(this);
                }
            }

            private void deliver(final Location location) {
                // Callbacks always go to the main looper here. Google's fused provider calls the
                // listener on the thread that made the request, which must be a looper thread.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (active && client.isConnected()) {
                            listener.onLocationChanged(location);
                        }
                    }
                });
            }

            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    deliver(fused(location));
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }
    }
}
