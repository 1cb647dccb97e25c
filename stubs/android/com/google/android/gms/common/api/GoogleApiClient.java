/*
 * Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api.GoogleApiClient).
 * Play services are always available here: connect() connects, and the connection callbacks hear
 * onConnected(null) on the main looper, as from the real service. disconnect() drops the connection
 * (a connect still pending is cancelled) and what the APIs hold for the client (location updates).
 * The Builder may be used on any thread, as the app does.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final Set<Api<?>> apis = new HashSet<>();
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("Null context is not permitted.");
            }
            this.context = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NotRequiredOptions> api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalArgumentException("must call addApi() to add at least one API");
            }
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final Set<Api<?>> apis;
    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final List<Runnable> onDisconnect = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int state = DISCONNECTED;

    private final Runnable connectTask = new Runnable() {

        @Override
        public void run() {
            if (state != CONNECTING) {
                return;
            }
            state = CONNECTED;
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                if (state != CONNECTED) {
                    return;
                }
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = Collections.unmodifiableSet(new HashSet<>(builder.apis));
        connectionCallbacks = new ArrayList<>(builder.connectionCallbacks);
        failedListeners = new ArrayList<>(builder.failedListeners);
    }

    /** Connects; the callbacks hear onConnected(null) on the main looper. Nothing when (being) connected. */
    public void connect() {
        synchronized (this) {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
        }
        mainHandler.post(connectTask);
    }

    /** Drops the connection, or the connect still pending, and what the APIs hold for this client */
    public void disconnect() {
        List<Runnable> hooks;
        synchronized (this) {
            state = DISCONNECTED;
            hooks = new ArrayList<>(onDisconnect);
            onDisconnect.clear();
        }
        mainHandler.removeCallbacks(connectTask);
        for (Runnable hook : hooks) {
            hook.run();
        }
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    /** Not in Google's API: the context the client was built with (for the APIs' stand-ins) */
    public Context getContext() {
        return context;
    }

    /** Not in Google's API: whether Builder.addApi(api) was called */
    public boolean hasApi(Api<?> api) {
        return apis.contains(api);
    }

    /** Not in Google's API: lets an API's stand-in drop what it holds for this client on disconnect() */
    public synchronized void runOnDisconnect(Runnable hook) {
        onDisconnect.add(hook);
    }
}
