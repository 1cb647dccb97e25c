/*
 * Hosts a single WebView under a loading spinner in a retained fragment and configures it from
 * module JSON. onRedrawView passes the JSON to initializeWebModule, which reads the first "web"
 * entry's url and navigation mode and installs webViewClient. It then either loads the page or
 * hands a non-http URL to interceptEvent. checkUrl sorts URLs by prefix into codes, and
 * interceptEvent turns the non-zero codes into system intents for mail, dialing, SMS and viewing.
 * firstLoad is cleared by a delayed runnable 300 ms after checkFirstLoad starts a window. In NEW
 * and DISABLED modes it decides whether a requested URL is loaded in the WebView, opened elsewhere
 * or dropped.
 */
package com.jalvora.id_941767531725587529.modules.mWeb;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.graphics.LoadingView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MWeb extends MainFragment {

    ProgressWheel progressBarLoader;
    FrameLayout flContainer;
    /**
     * Set only by initializeWebModule, before the client is installed, because
     * shouldOverrideUrlLoading switches on it.
     */
    private NavigationMode navigationMode;
    private String baseURL = "";
    private WebView mWebview;
    /**
     * True from the start of a load until runnableTimeCheck clears it 300 ms later; onResume sets
     * it back to true.
     */
    private boolean firstLoad = true;
    /**
     * Limits the loader-to-page reveal in onPageFinished to one run per creation or resume.
     */
    private boolean didAnim = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JsonHelper.DesignHelper designHelper = getLayoutHelper();
        // Because of setRetainInstance the fragment object survives recreation, so the views are
        // built only once. Later calls detach the kept container from its old parent, since a view
        // can have only one parent.
        if(flContainer==null){
            setRetainInstance(true);
            flContainer = new FrameLayout(getActivity().getApplicationContext());
            flContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            flContainer.setForegroundGravity(Gravity.CENTER);

            // The WebView starts INVISIBLE and is shown only in onPageFinished or when there is
            // nothing to load. Until then the spinner added after it shows alone.
            mWebview = new WebView(getActivity().getApplicationContext());
            mWebview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            flContainer.addView(mWebview);
            WebSettings webSettings = mWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebview.setVisibility(View.INVISIBLE);


            // Color.parseColor throws IllegalArgumentException if the design string cannot be
            // parsed.
            int color = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());
            progressBarLoader = LoadingView.getLoadingView(getActivity().getApplicationContext(), color);

            flContainer.addView(progressBarLoader);
        }else{
            ViewGroup vg = (ViewGroup) flContainer.getParent();
            if(vg!=null){
                vg.removeView(flContainer);
            }
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return flContainer;
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleClasses) {
        // A null argument means there is nothing to configure, so the blank WebView is revealed
        // and the spinner hidden without loading anything.
        if(moduleClasses == null){
            mWebview.setVisibility(View.VISIBLE);
            progressBarLoader.setVisibility(View.GONE);
        }else{
            try {
                // A missing web array, entry or url key raises JSONException. It is only printed,
                // which leaves the spinner showing.
                initializeWebModule(moduleClasses.getModuleClasses());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initializeWebModule(JSONObject jsonModule) throws JSONException {

        // Only the first element of the web array is read.
        JSONObject singleObj = jsonModule.getJSONArray("web").getJSONObject(0);

        baseURL = singleObj.getString("url");

        if(TextUtils.isEmpty(baseURL)){
            mWebview.setVisibility(View.VISIBLE);
            progressBarLoader.setVisibility(View.GONE);
        }else{
            baseURL = (baseURL.contains("://"))? baseURL : "http://" + baseURL;
            String navigation = singleObj.has("navigation")? singleObj.getString("navigation") : "";
            if(!TextUtils.isEmpty(navigation)){
                // Upper-casing with a fixed locale turns new into NEW whatever the device
                // language. A value naming none of the four constants makes valueOf throw
                // IllegalArgumentException.
                navigationMode = NavigationMode.valueOf(navigation.toUpperCase(Locale.ENGLISH));
            }else{
                navigationMode = NavigationMode.SAME;
            }
            mWebview.setWebViewClient(webViewClient);
            // Code 0 means an http or https prefix. checkFirstLoad then opens the first-load
            // window for the start page.
            if(checkUrl(baseURL) == 0){
                mWebview.loadUrl(baseURL);
                checkFirstLoad(baseURL);
            }else{
                // A start URL with any other scheme, such as mailto:, goes straight to the
                // matching system intent.
                interceptEvent(baseURL);
            }
        }

    }

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            if(interceptEvent(url)) {
                return true;
            }
            else{
                // SAME and CONTENT are handled identically here.
                switch (navigationMode) {
                    case CONTENT:
                    case SAME:
                        webview.loadUrl(url);
                        return false;
                    case NEW:
                        // Inside the first-load window checkFirstLoad loads the URL in this
                        // WebView and returns false. Only after the window ends is it opened with
                        // ACTION_VIEW.
                        if(checkFirstLoad(url)) {
                            // startActivity needs the fragment to be attached, so nothing is
                            // launched once getActivity() is null.
                            if (getActivity() != null) {
                                try {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                } catch (ActivityNotFoundException e) {
                                    Log.e("WEBMODULE", "Activity Not Found");
                                    e.printStackTrace();
                                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();

                                } catch (NullPointerException e) {
                                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                } catch (SecurityException e) {
                                    Snackbar.make(flContainer, getString(R.string.not_allowed_uri), Snackbar.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case DISABLED:
                        // In DISABLED mode a URL is loaded only inside the first-load window;
                        // afterwards the request is dropped.
                        checkFirstLoad(url);
                    break;
                }

                // Returning true stops the WebView from loading the URL itself, since the branches
                // above have already dealt with it.
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The reveal runs once per resume, but setScreenShotReady runs on every finished page.
            if(!didAnim){
                progressBarLoader.setAlpha(1.f);
                progressBarLoader.animate().alpha(0.f).setDuration(200).setListener(null).start();
                progressBarLoader.setVisibility(View.GONE);
                mWebview.setAlpha(1.f);
                mWebview.setVisibility(View.VISIBLE);
                didAnim = true;
            }
            super.onPageFinished(view, url);
            setScreenShotReady();
        }

    };
    private void intentSMS(String url){
        // For smsto:12345/Hello the groups give 12345 as the number and Hello as the body, and
        // without a slash the body is empty. The loop keeps the last match, and with no match both
        // values stay empty.
        Pattern patternPhone = Pattern.compile("smsto:([^/]*)/?(.*)");
        Matcher matcher = patternPhone.matcher(url);
        String phone_nr = "";
        String message = "";
        while (matcher.find()) {
            phone_nr = matcher.group(1);
            message = matcher.group(2);
        }
        Uri uri = Uri.parse("sms:"+phone_nr);
        Intent sms_intent = new Intent(Intent.ACTION_VIEW, uri);
        sms_intent .putExtra("sms_body", message);
        try {
            startActivity(sms_intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
        }
    }
    private void intentMail(MailTo mailTo){
        // ACTION_SEND with the message/rfc822 type, wrapped in a chooser, offers the user a mail
        // app.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ mailTo.getTo() });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }
    /**
     * Returns true whenever checkUrl gives a non-zero code, so only http and https URLs return
     * false and stay with the caller.
     */
    private boolean interceptEvent(String url) {
        switch (checkUrl(url)) {

            case 898989:
                intentSMS(url);
                return true;
            case 787878:
                Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                try {
                    startActivity(intentCall);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                }
                return true;
            case 676767:
                MailTo mailTo = MailTo.parse(url);
                intentMail(mailTo);
                return true;
            case 565656:
                url = url.replaceAll("external:[/]*", "");
                try {
                    Uri uri = Uri.parse(url);
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentBrowser);
                } catch (ActivityNotFoundException e) {
                    Log.e("WEBMODULE", "Activity Not Found");
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                return true;
            case 191919:
                url = url.startsWith("intent://") ? url.replace("intent://", "http://") : url;
                try {
                    Uri uri = Uri.parse(url);
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intentBrowser);

                } catch (ActivityNotFoundException e) {
                    Log.e("WEBMODULE", "Activity Not Found");
                    e.printStackTrace();
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                    Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    e.printStackTrace();

                }
                return true;

        }
        return false;
    }

    private int checkUrl(String url) {
        if (url.startsWith("mailto:")) {
            return 676767;
        } else if (url.startsWith("tel:")) {
            return 787878;
        } else if(url.startsWith("smsto:")) {
            return 898989;
        } else if (url.toLowerCase().startsWith("external:")) {
            return 565656;
        } else if (url.toLowerCase().startsWith("intent://")) {
            return 191919;
        } else if (url.toLowerCase().startsWith("http")) {
            return 0;
        } else {
            return 191919;
        }
    }




    /**
     * SAME and CONTENT load links in this WebView. NEW opens them with ACTION_VIEW once the
     * first-load window is over, and DISABLED ignores them after that window.
     */
    private enum NavigationMode {
        DISABLED, SAME, NEW, CONTENT
    }


    /**
     * Created by checkFirstLoad on the calling thread. onResume reuses it to start a new 300 ms
     * window.
     */
    private Handler handler;
    private Runnable runnableTimeCheck = new Runnable() {
        @Override
        public void run() {
            firstLoad = false;
        }
    };

    /**
     * Returns true only when a handler exists and the window has ended, and it also cancels any
     * pending clear. While firstLoad is true it posts a new 300 ms clear on a new handler, loads
     * the URL and returns false. With no handler and the window over it does nothing and returns
     * false.
     */
    private boolean checkFirstLoad(String url) {
        if (handler != null && !firstLoad) {
            handler.removeCallbacks(runnableTimeCheck);
            return true;
        }else if(firstLoad){
            handler = new Handler();
            handler.postDelayed(runnableTimeCheck, 300);
            mWebview.loadUrl(url);
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        boolean hasConsumed;
            // Back first walks the WebView history; only when there is none is it passed to the
            // parent.
            if (mWebview.canGoBack()) {
                mWebview.goBack();
                hasConsumed = true;
            } else {
                hasConsumed = super.onBackPressed();
            }
        return hasConsumed;
    }

    @Override
    public void onResume() {
        // Each resume reopens the first-load window and re-arms the reveal in onPageFinished.
        firstLoad = true;
        didAnim = false;
        //the first load phase ends after a short delay, as after a load
        if(handler!=null) {
            handler.postDelayed(runnableTimeCheck, 300);
        }
        if(mWebview!=null) {
            // Pauses and resumes the WebView's processing along with the fragment.
            mWebview.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if(mWebview!=null) {
            mWebview.onPause();
        }
        super.onPause();
    }
}
