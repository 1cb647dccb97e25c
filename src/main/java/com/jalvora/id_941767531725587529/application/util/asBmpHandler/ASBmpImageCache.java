package com.jalvora.id_941767531725587529.application.util.asBmpHandler;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Dieses Singleton handled wo die Bitmaps gesaved werden, ob man erst schauen muss ob ein schon vorhandenes Bild da liegt, ob ein neues gaddet werden muss etc.
 */
public class ASBmpImageCache {

    private static ASBmpImageCache instance = null;
    private LruCache<String,Bitmap> lruCache;

    protected ASBmpImageCache() {

    }

    public static ASBmpImageCache getInstance() {
        if(instance == null) {
            instance = new ASBmpImageCache();
        }
        return instance;
    }

    public void setUp() {
        if(lruCache == null) {
            // sizeOf() counts kilobytes, so the limit is given in kilobytes too
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            lruCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };
        }
    }

    public void addBitmapToCache(String key,Bitmap bitmap) {
        lruCache.put(key,bitmap);
    }

    public Bitmap getBitmapFromMemCache (String key) {
        return lruCache.get(key);
    }
}
