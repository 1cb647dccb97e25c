/*
 * Sizing modes that select how ASBmpBitmapAsyncHandler fits a decoded image.
 */
package com.jalvora.id_941767531725587529.application.util.asBmpHandler;

public enum ASBMP {
    FIT_WIDTH,FIT_HEIGHT,FILL_WIDTH_HEIGHT
}
