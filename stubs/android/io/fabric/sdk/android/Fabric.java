/*
 * Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric), which cannot be had here.
 * It starts nothing and sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        Log.d("Fabric", "with " + kits.length + " kit(s): nothing is started (stand-in)");
    }
}
