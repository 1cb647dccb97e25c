/*
 * Renders one content module as HTML inside a WebView set up by ContentBase. onCreateView builds
 * the container, WebView and progress wheel once, reuses them while mWebview is non-null, and
 * restores WebView state from the bundle, which onSaveInstanceState fills. onRedrawView takes the
 * first "content" entry and wraps its "html" with CSS: either the layout helper's CSS plus the
 * font face, or CSS built from the content colors and fonts. It loads the result against the asset
 * folder and hides the wheel. It then walks the entry's "json" array and records linked module ids
 * and types in idContentHM.
 */
package com.jalvora.id_941767531725587529.modules.mContent;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.jalvora.id_941767531725587529.modules.ContentBase;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MContent extends ContentBase {



    /**
     * Created in onCreateView and hidden by onRedrawView whether parsing succeeds or fails, so
     * onRedrawView relies on onCreateView having run first.
     */
    ProgressWheel progressBarLoading;


    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view tree is built only when no WebView exists yet, so a retained fragment keeps its
        // WebView and the page already loaded in it.
        if (mWebview == null) {
            designHelper = super.getLayoutHelper();

            if (flContainer != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // API 21
                }
            }

            /** Frame Layout wird in ContentBase erstellt */
            createFrameLayoutContainer();

            // flContainer is only usable after createFrameLayoutContainer, so that call must stay
            // before this line and before both addView calls.
            flContainer.setForegroundGravity(Gravity.CENTER);

            createWebview();


            // The wheel takes the topbar background colour; Color.parseColor throws
            // IllegalArgumentException if that string is not a parsable colour.
            progressBarLoading = LoadingView.getLoadingView(getActivity(), Color.parseColor(designHelper.getContent().getColors().getTopbarBackground()));

            flContainer.addView(mWebview);
            // Added after the WebView, so the wheel is drawn on top of it until it is hidden.
            flContainer.addView(progressBarLoading);

            // When the fragment is retained and mCustomView is still set, the system UI and action
            // bar are hidden again after the view is rebuilt.
            if (getRetainInstance()) {
                if (mCustomView != null) {
                    hideSystemUI();
                    hideActionBar();
                }
            }
        }

        // On recreation the WebView's back/forward state comes back from the bundle written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            Log.d("viewer.MContent", "restoring mWebview");
            mWebview.restoreState(savedInstanceState);
        }

        // The superclass result is ignored; the fragment's view is always flContainer.
        super.onCreateView(inflater, container, savedInstanceState);
        return flContainer;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes onCreateView has already created mWebview.
        mWebview.onResume();
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleClasses) {

        super.onRedrawView(moduleClasses);

        didAnim = false;
        // With null classes nothing is loaded and the progress wheel stays visible.
        if (moduleClasses != null) {

            /** Webview bekommt ein onResume */
            mWebview.onResume();

            JSONObject classesObj = moduleClasses.getModuleClasses();
            JSONObject mContentJSonObject;

            String rawHTML;
            // Only element 0 of "content" is used; a missing key, an empty array or a missing
            // "html" throws JSONException, which hides the wheel and returns without loading
            // anything.
            try { // Try, um Crashes zu vermeiden, falls die Daten nicht geparsed werden können.

                // get data
                mContentJSonObject = classesObj.getJSONArray("content").getJSONObject(0);
                rawHTML = mContentJSonObject.getString("html");

            } catch (JSONException e) {
                e.printStackTrace();
                progressBarLoading.setVisibility(View.GONE);

                return;
            }

            String fullhtml;

            // Custom CSS from the layout helper wins; the generated stylesheet from colors and
            // fonts is the fallback when it is null.
            if (designHelper.getCss() != null) {

                String css = getFontFace() + designHelper.getCss();
                fullhtml = getfullHTML(css, rawHTML);

            } else {

                /* get Template & get complete the HTML */
                String css = getCSS(designHelper.getContent().getColors(), designHelper.getContent().getFonts());
                fullhtml = getfullHTML(css, rawHTML);

            }

            /* zuweisen */
            html = fullhtml;
            /** Webview lädt Daten aus classes */
            /* load */
            mWebview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
            // The page is loaded from data, so these logs show what URL the WebView reports for
            // it.
            Log.d("viewer.MContent", "loadedOriginalURL: " + mWebview.getOriginalUrl());
            Log.d("viewer.MContent", "loadedURL:         " + mWebview.getUrl());

            // The wheel is hidden and the WebView shown right after loadDataWithBaseURL is called,
            // not when the page finishes loading.
            progressBarLoading.setVisibility(View.GONE);
            flContainer.setBackgroundColor(Color.TRANSPARENT);
            mWebview.setVisibility(View.VISIBLE);

            // additional data Module finden
            try {
                // Runs after the page is shown, so a JSON error here is only logged and the loaded
                // page stays.
                getAdditionalData(mContentJSonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }



    }





    /**
     * get additional data
     *
     * @param contentJsonObject The JSONObject for content
     * @throws JSONException if JSONObject parsing failed
     */
    private void getAdditionalData(JSONObject contentJsonObject) throws JSONException {

        if (contentJsonObject != null) {
            JSONArray jsonObjectArray = contentJsonObject.getJSONArray("json");

            if (jsonObjectArray != null) {
                ArrayList<String> modIDArrayList = new ArrayList<>();
                ArrayList<String> classNameArrayList = new ArrayList<>();

                // An entry with a "target" in its value takes the first branch; otherwise only
                // "slide_gallery" entries are searched, image by image. Any JSONException aborts
                // the rest of the loop.
                for (int i = 0; i < jsonObjectArray.length(); i++) {

                    JSONObject dataset = jsonObjectArray.getJSONObject(i);

                    String entry_class;
                    String typeJSON = dataset.getString("type");
                    JSONObject valueJSON = dataset.getJSONObject("value");

                    if (valueJSON.has("target")) {
                        JSONObject targetJSON = valueJSON.getJSONObject("target");
                        // An empty target object is skipped, since it has no "type" to read.
                        if (targetJSON.length() > 0) {
                            String targetType = targetJSON.getString("type");
                            if (targetType != null && targetType.equalsIgnoreCase("module")) {
                                JSONObject hashMapTargetValue = targetJSON.getJSONObject("value");
                                String modID = hashMapTargetValue.getString("id");
                                String type = hashMapTargetValue.getString("mod_type");

                                // Keyed by module id; a module linked twice keeps the type seen
                                // last.
                                idContentHM.put(modID, type);

                                // linked modules other than this one
                                if (!modID.equalsIgnoreCase(getModID())) {
                                    modIDArrayList.add(modID);
                                    entry_class = modulesList.getModuleForTypeID(type).getEntryClass();
                                    classNameArrayList.add(entry_class);
                                }
                            }
                        }
                    } else if (typeJSON.equals("slide_gallery")) {
                        JSONArray jsonArray = valueJSON.getJSONArray("images");
                        for (int y = 0; y < jsonArray.length(); y++) {
                            JSONObject object = jsonArray.getJSONObject(y);
                            // Every gallery image must carry a "target" object, or getJSONObject
                            // throws and ends the scan.
                            JSONObject target = object.getJSONObject("target");
                            // isNull is true both for an absent "type" and for JSON null, so such
                            // images are skipped.
                            if (!target.isNull("type")) {
                                String targetType = target.getString("type");
                                if (targetType.equalsIgnoreCase("module")) {
                                    JSONObject hashMapTargetValue = target.getJSONObject("value");
                                    String modID = (String) hashMapTargetValue.get("id");
                                    String type = (String) hashMapTargetValue.get("mod_type");
                                    idContentHM.put(modID, type);

                                    if (!modID.equalsIgnoreCase(getModID())) {
                                        modIDArrayList.add(modID);
                                        entry_class = modulesList.getModuleForTypeID(type).getEntryClass();
                                        classNameArrayList.add(entry_class);
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no WebView exists yet, for example before onCreateView has run.
        if (mWebview != null)
            mWebview.saveState(outState);
    }


}
