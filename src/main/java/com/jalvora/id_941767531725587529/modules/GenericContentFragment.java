/*
 * Shows the HTML passed in the html argument inside ContentBase's WebView, styled with the
 * design's own CSS or the generated stylesheet. On creation it scans that HTML for sptevent module
 * links and requests each module from the API under request code 3345. onRestRequestCallback
 * stores each returned id and mod_type in idContentHM, which lets module links be routed. The page
 * is rebuilt and reloaded on every onResume, and WebView state goes through the instance bundle.
 */
package com.jalvora.id_941767531725587529.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.networking.Rest;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericContentFragment extends ContentBase {
    boolean additionalFilesDone = false;

    @Override
    public void onRedrawView(APSModuleClasses data) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mWebview is still null on a fresh instance because createWebview runs later in
        // onCreateView, so this restore only acts on a WebView that already exists.
        if (mWebview != null && savedInstanceState != null) {
            mWebview.restoreState(savedInstanceState);
        }
        html = getArguments().getString("html");
        ArrayList<String> moduleLinkIDs = extractSptEvents();

        // Sends one request per module id, each URL built from the API base, the modules path, the
        // id and the Android query, with each Builder tagged with its id through saveData. Nothing
        // is sent when the page has no module links.
        if (moduleLinkIDs.size() > 0) {
            ArrayList<Rest.Builder> restBuilders = new ArrayList<>();

            for (int i = 0; i < moduleLinkIDs.size(); i++) {
                String url = getString(R.string.api_url) + getString(R.string.api_modules_url) + "/" + moduleLinkIDs.get(i) + "?" + getString(R.string.api_android_request);
                Rest.Builder restBuilder = new Rest.Builder(getActivity(), url, getAppId()).saveData(moduleLinkIDs.get(i));
                restBuilders.add(restBuilder);

            }
            restRequest(restBuilders, getModID(), 3345);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityApplication) getActivity()).onTopBarTitleChanged(getArguments().getString("title"));
        designHelper = super.getLayoutHelper();
        // The first call builds the container and the WebView. Later calls reuse the retained
        // container and detach it from its old parent first, because a View that has a parent
        // cannot be added to another.
        if (flContainer == null) {
            createFrameLayoutContainer();
            flContainer.setForegroundGravity(Gravity.CENTER);
            createWebview();
            flContainer.addView(mWebview);
        } else {
            ViewGroup parent = (ViewGroup) flContainer.getParent();
            if (parent != null) {
                parent.removeView(flContainer);
            }
        }
        // A fullscreen view that survived recreation keeps the bars hidden in the new view.
        if (getRetainInstance() && mCustomView != null) {
            hideSystemUI();
            hideActionBar();
        }

        // Attaches the WebViewClient and background now that mWebview exists.
        super.onPrepareView(null);
        super.onCreateView(inflater, container, savedInstanceState);
        return flContainer;

    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        if (requestCode == 3345) {
            for (Response response : responses) {
                // Only 200 responses are read, and a body without id or mod_type is skipped.
                // additionalFilesDone is set after any callback, whatever its request code.
                if (response.getResponseCode() == 200) {
                    try {
                        JSONObject jsonObjectModule = new JSONObject(response.getBody());
                        idContentHM.put(jsonObjectModule.getString("id"), jsonObjectModule.getString("mod_type"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
        additionalFilesDone = true;
    }

    private ArrayList<String> extractSptEvents() {

        Pattern pattern = Pattern.compile("sptevent://module.event\\?id=?([0-9]+)");
        Matcher matcher = pattern.matcher(html);
        ArrayList<String> arrayListModIds = new ArrayList<>();

        while (matcher.find()) {
            arrayListModIds.add(matcher.group(1));
        }
        return arrayListModIds;
    }

    @Override
    public void onResume() {
        // Reloads before super.onResume, which then resets didAnim and resumes the WebView a
        // second time.
        loadWebview();
        mWebview.onResume();

        super.onResume();

    }

    private void loadWebview() {

        String css;
        // A stylesheet supplied by the design replaces the generated one, but the font-face rules
        // are still prepended.
        if (designHelper.getCss() != null) {
            css = getFontFace() + designHelper.getCss();
        } else {
            css = getCSS(designHelper.getContent().getColors(), designHelper.getContent().getFonts());
        }

        String htmlfull = getfullHTML(css, html);
        // Shows the WebView, which createWebview left INVISIBLE.
        mWebview.setVisibility(View.VISIBLE);
        flContainer.setBackgroundColor(Color.TRANSPARENT);
        mWebview.loadDataWithBaseURL("file:///android_asset/", htmlfull, "text/html", "UTF-8", "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebview != null) {
            mWebview.saveState(outState);
        }
    }

}
