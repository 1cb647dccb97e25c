/*
 * Holds, unchanged, the two JSON arrays of image entries for the boiler-plate header: one for the
 * GFX image and one for the MX image.
 */
package com.jalvora.id_941767531725587529.modules.mBoilerPlate;

import org.json.JSONArray;

public class BoilerPlateHeader {
    private JSONArray gfxUrls;
    private JSONArray mxUrls;

    public BoilerPlateHeader(JSONArray gfxUrls, JSONArray mxUrls) {
        this.gfxUrls = gfxUrls;
        this.mxUrls = mxUrls;
    }

    public JSONArray getGfxUrls() {
        return gfxUrls;
    }

    public JSONArray getMxUrls() {
        return mxUrls;
    }
}
