package com.jalvora.id_941767531725587529.translation;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.PlaceholderFormat;
import com.jalvora.id_941767531725587529.networking.Rest;

import org.json.JSONObject;

/***
 * The base class for all translation handlers
 * @see SocialTranslation
 * @see LoginTranslation
 */
public abstract class Translation extends ContextWrapper {

    final String url;
    final PlaceholderFormat urlPlaceholder;
    private final String appId;
    Rest.Builder restBuilder;
    /**
     * False until a subclass's updateFromJSON sets it.
     */
    boolean initialized;


    /**
     * Returns the shared builder, already set to GET on url.
     */
    public Rest.Builder getRestBuilder() {
        return restBuilder;
    }

    /**
     * super(base) must come first because getResources delegates to the wrapped context. url joins
     * api_url, api_app_url and api_translations, with the category and appId placeholders filled
     * in.
     */
    public Translation(Context base, String category, String appId) {
        super(base);
        Resources res = getResources();
        this.appId = appId;
        initialized = false;
        urlPlaceholder = PlaceholderFormat.from(res.getString(R.string.api_translations));
        urlPlaceholder.with("category", category).with("appId", appId);
        url = res.getString(R.string.api_url) + res.getString(R.string.api_app_url) + urlPlaceholder.replacePlaceholder();
        restBuilder = new Rest.Builder(this, url, this.appId);
        restBuilder.method("GET");

    }

    public abstract void updateFromJSON(JSONObject jsonObject);

    /***
     * Returns true if the current Translation class the info from the server.
     * Should be called before getting referencing any field which is to be translated.
     * @return true if the current Translation class the info from the server.
     */
    public boolean isInitialized() {
        return initialized;
    }


}
