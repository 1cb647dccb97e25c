/*
 * Stand-in for the OneSignal push SDK (com.onesignal.OneSignal), which cannot be had here.
 * Nothing is registered with a push service: the opened handler and the sent tags are kept in
 * memory, and a test opens a notification with openNotification(additionalData).
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OneSignal {

    /**
     * Receives the notifications the user opens.
     */
    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /**
     * Collects the settings of startInit(..) until init() keeps them.
     */
    public static class Builder {
        private NotificationOpenedHandler notificationOpenedHandler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.notificationOpenedHandler = handler;
            return this;
        }

        public void init() {
            openedHandler = notificationOpenedHandler;
        }
    }

    private static volatile NotificationOpenedHandler openedHandler;
    private static final Map<String, String> tags =
            Collections.synchronizedMap(new LinkedHashMap<String, String>());

    private OneSignal() {
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /**
     * The tags sent so far (key to value, the last value sent wins). This is the live map:
     * a test may read it back or clear it.
     */
    public static Map<String, String> getTags() {
        return tags;
    }

    /**
     * Opens a notification carrying the given additional data through the handler kept by
     * init(), on the caller's thread.
     *
     * @return true if a handler received it, false if init() has not kept one
     */
    public static boolean openNotification(JSONObject additionalData) {
        NotificationOpenedHandler handler = openedHandler;
        if (handler == null) {
            return false;
        }
        handler.notificationOpened(new OSNotificationOpenResult(additionalData));
        return true;
    }
}
