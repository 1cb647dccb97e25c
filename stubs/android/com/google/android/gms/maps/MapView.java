/*
 * Stand-in for Google Maps' MapView (com.google.android.gms.maps.MapView). A map is a renderer, so this is a
 * plain FrameLayout in the map's background colour (the app lays its own views on it); its GoogleMap keeps
 * the markers, lines and camera for tests (getGoogleMap()). getMapAsync(callback) hands the map to the callback
 * on the main looper once onCreate(..) has been called (as Google's, the map needs it) and not after
 * onDestroy(). The other lifecycle methods do nothing.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private boolean created;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        pending.add(callback);
        if (created) {
            deliver();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        deliver();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        pending.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Not in Google's API: the map of this view, whether or not it was handed out yet */
    public GoogleMap getGoogleMap() {
        return map;
    }

    private void deliver() {
        final List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (final OnMapReadyCallback callback : callbacks) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (!destroyed) {
                        callback.onMapReady(map);
                    }
                }
            });
        }
    }
}
