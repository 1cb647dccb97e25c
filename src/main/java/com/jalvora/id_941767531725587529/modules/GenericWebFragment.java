package com.jalvora.id_941767531725587529.modules;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that provides WebView capability to the app.
 * It opens the URL specified inside the module parameters.
 */

public class GenericWebFragment extends MainFragment {

    //reference to the fragments layout helper
    private JsonHelper.DesignHelper designHelper;

    //the URL of the webview content
    private String baseURL = "";
    //the navigation mode for calling activities from the webview content via intent
    private static final NavigationMode NAVIGATION_MODE = NavigationMode.SAME;
    //the webview reference
    private WebView mWebview;
    //the FrameLayout that contain the webview an progress bar
    FrameLayout flContainer;

    ProgressWheel progressBarLoader;

    //flag if we are trying to load the page for the first time
    private boolean firstLoad = true;
    //check if we did animating the loading view
    private boolean didAnim = false;

    //keep reference
    Handler handler;

    /**
     * SAME loads tapped links in this WebView, NEW hands them to an external app, and DISABLED
     * blocks them; see shouldOverrideUrlLoading.
     */
    private enum NavigationMode {
        DISABLED, SAME, NEW
    }

    /**
     * Runnable that ends the first load phase after a short delay
     */
    private Runnable runnableTimeCheck = new Runnable() {
        @Override
        public void run() {
            // Ends the first-load phase. Until this runs, checkFirstLoad returns false, so NEW
            // mode opens no browser.
            firstLoad = false;
        }
    };

    /**
     * Callback hook for setting the baseurl to the modules content.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments. A missing bundle throws
        // NullPointerException here, and a missing "url" key leaves baseURL null.
        baseURL = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetched on every view creation because the loader color below is read from it. The base
        // class resolves the application if onCreate has not set it yet.
        designHelper = getLayoutHelper();
        //if no webview has been initialized do so
        if (flContainer == null) {

            //keep this instance across configuration changes
            setRetainInstance(true);

            //init the FrameLayout (kept views are on the application's context, not the activity's)
            flContainer = new FrameLayout(getActivity().getApplicationContext());
            flContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            flContainer.setForegroundGravity(Gravity.CENTER);

            // Fill the FrameLayout with new webview instance
            mWebview = new WebView(getActivity().getApplicationContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            mWebview.setLayoutParams(params);
            flContainer.addView(mWebview);

            //set webview settings
            WebSettings webSettings = mWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            // Kept hidden until onPageFinished reveals it, so the loader is what shows while the
            // first page loads.
            mWebview.setVisibility(View.INVISIBLE);
            //add a fullscreen loading view
            int color = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());
            // parseColor throws IllegalArgumentException if the top bar color string is not a
            // valid color.
            progressBarLoader = LoadingView.getLoadingView(getActivity().getApplicationContext(), color);
            // Added after the WebView so it draws on top; FrameLayout stacks later children above
            // earlier ones.
            flContainer.addView(progressBarLoader);

        } else {
            //fragment already had being initialized
            //remove FrameLayout from parent to avoid IllegalState exception
            final ViewGroup parent = (ViewGroup) flContainer.getParent();
            // A retained view can still be attached to the previous container. Adding a view that
            // already has a parent throws IllegalStateException, so it is detached first.
            if (parent != null) {
                parent.removeView(flContainer);
            }
        }

        //redefine the webview behavior
        mWebview.setWebViewClient(webViewClient);

        //load the site, unless the kept webview shows a page already
        if (mWebview.getUrl() == null) {
            mWebview.setVisibility(View.INVISIBLE);
            // Only a WebView with no page yet loads baseURL; a retained one keeps its current page
            // and history.
            mWebview.loadUrl(baseURL);
            checkFirstLoad(baseURL);
        }
        // The base call subscribes to live updates, sets the title and reports the module open.
        // Its null return is discarded in favor of flContainer.
        super.onCreateView(inflater, container, savedInstanceState);
        return flContainer;
    }

    /**
     * Method that starts or stops the {@link GenericWebFragment#runnableTimeCheck} runnable
     * for checking the loading time of the specified url
     *
     * @param url the url to load
     * @return true if the first load phase was over and the runnable got removed
     */
    private boolean checkFirstLoad(String url) {
        // Returns true only after the 300 ms timer has ended the first-load phase. While firstLoad
        // is true, every call makes a new Handler on the current thread's Looper, schedules the
        // timer and loads url.
        boolean cancel = false;
        if(( handler != null ) && !firstLoad ){
            handler.removeCallbacks(runnableTimeCheck);
            cancel = true;
        } else if(firstLoad) {
            handler = new Handler();
            handler.postDelayed(runnableTimeCheck, 300);
            mWebview.loadUrl(url);
        }
        return cancel;
    }

    /**
     * Webviewclient to intercept certain URL values and handle them as wanted
     */
    WebViewClient webViewClient = new WebViewClient() {

        // Returning true stops the WebView from loading url itself; returning false lets it
        // continue.
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {

            //whether we handle the url or not
            boolean dontHandle = false;

            // check if this might be an intent
            if (interceptEvent(url)) {
                // Every non-web url has already gone to another app, or failed with a toast, so
                // the WebView must not load it.
                dontHandle = true;
            }

            if (!dontHandle) {
                dontHandle = true;
                switch (NAVIGATION_MODE) {
                    case SAME:
                        //load the opened url into the same webview
                        view.loadUrl(url);
                        dontHandle = false;
                        break;
                    case NEW:
                        //open the url in the default browser
                        if (checkFirstLoad(url)) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                        break;
                    case DISABLED:
                        //do nothing
                        checkFirstLoad(url);
                        break;
                    default:
                        break;
                }
            }


            return dontHandle;
        }

        /**
         * method to intent sms
         *
         * @param url string of url
         */
        private void intentSMS(String url) {
            String number = "";
            String body = "";

            // For example, "smsto:12345/hello" gives number "12345" and body "hello", and
            // "smsto:12345" gives an empty body. With no match both stay empty and the uri is just
            // "sms:".
            Pattern pattern = Pattern.compile("smsto:([^/]*)/?(.*)");
            Matcher matcher = pattern.matcher(url);
            while (matcher.find()) {
                number = matcher.group(1);
                body = matcher.group(2);
            }
            // The smsto scheme is rewritten to sms, and the body travels in the "sms_body" extra.
            Uri smsUri = Uri.parse("sms:" + number);
            Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
            intent.putExtra("sms_body", body);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
            }
        }

        /**
         * method for intent mail
         *
         *
         * @param mailto is the mailto object
         */
        private void intentMail(MailTo mailto) {

            Intent email = new Intent(Intent.ACTION_SEND);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{ mailto.getTo() });
            email.putExtra(Intent.EXTRA_SUBJECT, mailto.getSubject());
            email.putExtra(Intent.EXTRA_TEXT, mailto.getBody());

            //need this to prompts email client only
            email.setType("message/rfc822");

            // The chooser lists only the apps that accept a message/rfc822 send.
            startActivity(Intent.createChooser(email, "Choose an Email client :"));

        }

        // Returns false only for urls that checkUrl marks as web (code 0). Every other url is
        // handed to an app here, and the WebView must not load it.
        private boolean interceptEvent(String url) {
            boolean handled = true;
            switch (checkUrl(url)) {
                case CODE_INTENT:
                    if(url.startsWith("intent://")) {
                        url = url.replace("intent://", "http://");
                    }
                    try {

                        Uri uri = Uri.parse(url);

                        Intent intentStart = new Intent(Intent.ACTION_VIEW, uri);
                        intentStart.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(intentStart);

                        // Every path of this case ends in break, so it never falls through into
                        // CODE_MAIL.
                        break;
                    } catch (ActivityNotFoundException e) {
                        Log.e("WEBMODULE", "Activity Not Found");
                        e.printStackTrace();
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                        break;
                    } catch (NullPointerException ex) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                        break;
                    }

                case CODE_MAIL:
                    // checkUrl guarantees the "mailto:" prefix that MailTo.parse requires.
                    MailTo mailTo = MailTo.parse(url);
                    intentMail(mailTo);
                    break;

                case CODE_TEL:
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    }
                    break;

                case CODE_SMS:
                    intentSMS(url);
                    break;

                case CODE_EXTERNAL:
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url.replace("external://", "")));
                    i.addCategory(Intent.CATEGORY_BROWSABLE);
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    }
                    break ;
                default:
                    // Web urls are left to the WebView.
                    handled = false;
            }
            return handled;
        }

        //some string values for checking which intent to fire
        private static final String STR_MAIL = "mailto:";
        private static final String STR_TEL = "tel:";
        private static final String STR_SMS = "smsto:";
        private static final String STR_EXTERNAL = "external:";
        private static final String STR_INTENT = "intent://";

        //some codes to refer to the different kinds of situations
        private static final int CODE_INTENT = 191919;
        // These codes are labels only. They just need to differ from each other and from 0, which
        // checkUrl returns for web urls.
        private static final int CODE_MAIL = 676767;
        private static final int CODE_TEL = 787878;
        private static final int CODE_SMS = 898989;
        private static final int CODE_EXTERNAL = 565656;

        /**
         * method checks if url is an intent string, external url, tel, sms or mail
         *
         * @return an int value that indicates what kind of url this is
         */
        private int checkUrl(String url) {
            int situation = CODE_INTENT;

            if (url.startsWith(STR_MAIL)) {
                situation = CODE_MAIL;
            } else if (url.startsWith(STR_TEL)) {
                situation = CODE_TEL;
            } else if (url.startsWith(STR_SMS)) {
                situation = CODE_SMS;
            } else if (url.toLowerCase().startsWith(STR_EXTERNAL)) {
                situation = CODE_EXTERNAL;
            } else if (url.toLowerCase().startsWith(STR_INTENT)) {
            } else if (url.toLowerCase().startsWith("http")) {
                situation = 0;
            }
            return situation;
        }

        /**
         * Callback when the page finished loading
         * Do the animation to remove the loading view
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs once per resume. onPageFinished fires for every page, but didAnim is reset only
            // in onResume.
            if (!didAnim) {

                progressBarLoader.setAlpha(1f);
                progressBarLoader.animate().alpha(0f).setDuration(200).setListener(null).start();
                progressBarLoader.setVisibility(View.GONE);
                mWebview.setAlpha(1f);
                mWebview.setVisibility(View.VISIBLE);

                didAnim = true;
            }
            super.onPageFinished(view, url);

            // Called on every finished page, not only the first.
            setScreenShotReady();

        }
    };

    /**
     * Provide callback for support pressing the back button to go in the webpage
     */
    @Override
    public boolean onBackPressed() {
        //handles back button for webview
        boolean didWebviewBack = false;

        // Handle normal WebView behavior here:
        if (mWebview.canGoBack()) {
            // Web history is used up before the back press reaches the base class.
            mWebview.goBack();
            didWebviewBack = true;
        } else {
            didWebviewBack = super.onBackPressed();
        }
        return didWebviewBack;
    }

    @Override
    public void onResume() {
        //if resuming the fragment we want to show the loading view again
        firstLoad = true;
        // Reset so the next finished page shows the WebView again and checkFirstLoad restarts its
        // timer.
        didAnim = false;
        super.onResume();
    }


    /**
     * Empty and without super, so onPrepareView never runs and isViewPrepared() stays false for
     * this fragment; the page comes from the url argument.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {

    }
}
