package com.jalvora.id_941767531725587529.application.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids for views created in code, which never collide with the ids of aapt (0x7f......)
 */
public class ViewId {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateViewId() {
        while (true) {
            final int result = nextId.get();
            int newValue = result + 1;
            // Wraps back to 1 after 0x00FFFFFF, so no id is 0 and every id stays below 0x01000000.
            if (newValue > 0x00FFFFFF) newValue = 1;
            // Retries when another thread took the same value first.
            if (nextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
