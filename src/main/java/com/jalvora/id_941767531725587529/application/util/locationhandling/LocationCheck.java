package com.jalvora.id_941767531725587529.application.util.locationhandling;

import android.location.Location;

/**
 * Decides whether a new location fix should replace the one the map modules hold (the rule of
 * Android's location guide): a fix much newer wins, one much older loses, otherwise the more
 * accurate one wins, or the newer one when it is not less accurate, or not much less accurate
 * and from the same provider.
 */
public class LocationCheck {
    private static final long SIGNIFICANT_TIME_MS = 2 * 60 * 1000;
    private static final float SIGNIFICANT_ACCURACY_M = 200f;

    /**
     * @param newLocation the fix just received
     * @param currentBest the fix held so far, or null
     * @return whether newLocation should replace currentBest
     */
    public static boolean isBetterLocation(Location newLocation, Location currentBest) {
        if (newLocation == null) {
            return false;
        }
        if (currentBest == null) {
            return true;
        }

        // Positive when the new fix is newer. More than 2 minutes either way decides on time
        // alone.
        long timeDelta = newLocation.getTime() - currentBest.getTime();
        if (timeDelta > SIGNIFICANT_TIME_MS) {
            return true;
        }
        if (timeDelta < -SIGNIFICANT_TIME_MS) {
            return false;
        }
        boolean newer = timeDelta > 0;

        // Accuracy is a radius in metres, so a smaller value is better.
        float accuracyDelta = newLocation.getAccuracy() - currentBest.getAccuracy();
        boolean lessAccurate = accuracyDelta > 0;
        boolean moreAccurate = accuracyDelta < 0;
        boolean muchLessAccurate = accuracyDelta > SIGNIFICANT_ACCURACY_M;
        // Providers are compared null-safely; two null providers count as the same.
        boolean sameProvider = newLocation.getProvider() == null
                ? currentBest.getProvider() == null
                : newLocation.getProvider().equals(currentBest.getProvider());

        // A fix with the same time and accuracy is not taken. A fix 30 s newer and 150 m worse
        // wins only from the same provider.
        return moreAccurate
                || (newer && !lessAccurate)
                || (newer && !muchLessAccurate && sameProvider);
    }
}
