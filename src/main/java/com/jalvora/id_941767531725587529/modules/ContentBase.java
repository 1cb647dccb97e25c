/*
 * Shows HTML content in a WebView and decides what happens to every link the page tries to open.
 * interceptEvent sorts each URL into a code. The WebViewClient then acts on that code: module
 * links go to APSLinkHandler with a type looked up in the idContentHM map that subclasses fill,
 * web, mail, phone and other links become Intents, and payment pages load in place. MyChromeClient
 * handles fullscreen custom views such as video by moving them into frameLayoutVideoTarget inside
 * flContainer and hiding the bars, and onHideCustomView or onBackPressed brings them back.
 * Subclasses must set designHelper and call createFrameLayoutContainer and createWebview before
 * onPrepareView attaches the client.
 */
package com.jalvora.id_941767531725587529.modules;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.SlidingPaneFragment;
import com.jalvora.id_941767531725587529.application.util.APSLinkHandler;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.Units;

import java.util.HashMap;
import java.util.Locale;

public class ContentBase extends MainFragment {
    protected final static ModulesList modulesList = ModulesList.getInstance();
    /**
     * Holds a fullscreen custom view while it is shown; it is built once in onCreate and sits in
     * flContainer only between onShowCustomView and onHideCustomView.
     */
    protected FrameLayout frameLayoutVideoTarget;
    protected FrameLayout flContainer;
    /**
     * Page body for the WebView; onBackPressed reloads it at the asset base after going back.
     */
    protected String html = "";
    protected JsonHelper.DesignHelper designHelper;
    /**
     * Maps a module id to its module type; the module-event link case looks ids up here, so an id
     * missing from the map is passed on with a null type.
     */
    protected HashMap<String, String> idContentHM = new HashMap<>();
    protected WebView mWebview;
    protected MyChromeClient mChromeClient;
    /**
     * Set while a fullscreen custom view is shown and cleared when it is hidden; onBackPressed and
     * onResume check it.
     */
    protected View mCustomView;
    protected WebChromeClient.CustomViewCallback mCustomViewCallback;
    /**
     * Limits the KitKat pane repaint in onPageFinished to once per resume, because onResume sets
     * it back to false.
     */
    protected boolean didAnim = false;
    private Context context;
    /**
     * Kept because inside the anonymous WebViewClient 'this' names the client, not the fragment.
     */
    private MainFragment self;


    /**
     * Every navigation the page starts passes through here, and it always returns true, so the
     * WebView never follows a link by itself; only the payment case loads the URL back into the
     * WebView.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");

            }

            switch (interceptEvent(url)) {
                // module event
                case 454545:
                    String modId = url.substring(url.lastIndexOf("=") + 1, url.length());
                    String type = idContentHM.get(modId);
                    APSLinkHandler.navigationHappened(self, modId, type, getAppId());
                    break;
                // paypal
                case 989898:
                    Log.d("CONTENTBASEFRAGMENT", "loading paypal");
                    mWebview.loadUrl(url);
                    break;
                // web link
                case 565656:
                    if (url.startsWith("external://")) {
                        url = url.replace("external://", "");
                    }
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // With no app to handle the Intent, startActivity throws
                    // ActivityNotFoundException, and a toast naming the URL is shown instead.
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    }
                    break;

                // mailto
                case 676767:
                    // MailTo.parse reads the recipient, subject and body out of the mailto: URL
                    // for intentMail.
                    MailTo mailTo = MailTo.parse(url);
                    intentMail(mailTo);
                    break;

                // phone
                case 787878:
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    }
                    break;
                // any other intent
                case 898989:
                    if (url.startsWith("intent://")) {
                        url = url.replace("intent://", "http://");
                    }
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent1);
                    } catch (ActivityNotFoundException e) {
                        Log.e("CONTENTBASEFRAGMENT", "Activity Not Found");
                        e.printStackTrace();
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                    } catch (NullPointerException e) {
                        Toast.makeText(getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    break;
            }

            return true;

        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A page can finish loading after the fragment has been detached, and isAdded guards
            // the getResources and pane lookups below.
            if (isAdded()) {
                if (!didAnim) {
                    // On KitKat tablets the navigation pane view is invalidated after the first
                    // page load of each resume, so it is redrawn.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        SlidingPaneFragment mSlidingMenu = null;
                        if (context != null && context instanceof MainActivityApplication) {
                            mSlidingMenu = (SlidingPaneFragment) ((MainActivityApplication) context).getFragmentManager().findFragmentById(R.id.navigation_pane);
                        }
                        if (mSlidingMenu != null && getResources().getBoolean(R.bool.is_tablet) && mSlidingMenu.getView() != null) {
                            mSlidingMenu.getView().invalidate();
                        }
                    }
                    didAnim = true;
                }
                setScreenShotReady();

                // When the finished page is the bare base URL, history is cleared so back cannot
                // return to earlier pages.
                if (url.equals("file:///android_asset/")) {
                    Log.d("CONTENTBASEFRAGMENT", "clearing history");
                    mWebview.clearHistory();
                }
            }

        }
    };


    /**
     * Captures the activity and the fragment for use inside the WebViewClient, and builds the
     * fullscreen video holder once per fragment instance using the application context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity();
        self = this;

        frameLayoutVideoTarget = new FrameLayout(getActivity().getApplicationContext());
        frameLayoutVideoTarget.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * mWebview must already exist, so createWebview has to run first. Color.parseColor throws
     * IllegalArgumentException if the configured foreground color is not a valid color string.
     */
    @Override
    protected void onPrepareView(APSModuleClasses data) {
        super.onPrepareView(data);
        designHelper = getLayoutHelper();
        mWebview.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
        mWebview.setBackgroundResource(0);
        mWebview.setWebViewClient(webViewClient);
    }

    /**
     * Reads designHelper for the background color, so designHelper must be set before this call.
     * The WebView starts INVISIBLE and stays that way until a subclass shows it when loading
     * content.
     */
    protected void createWebview() {

        mWebview = new WebView(getActivity().getApplicationContext());
        mWebview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mChromeClient = new MyChromeClient();
        mWebview.setWebChromeClient(mChromeClient);


        // KitKat tablets render the WebView in a software layer; every other device uses a
        // hardware layer.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && getResources().getBoolean(R.bool.is_tablet)) {
            mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else {
            mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        mWebview.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));
        mWebview.setVisibility(View.INVISIBLE);
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        mWebview.setVisibility(View.INVISIBLE);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they have expired and goes to
        // the network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

    }

    /**
     * Outer view that holds the WebView and, while a custom view is shown, the video holder; it
     * fills its parent.
     */
    protected void createFrameLayoutContainer() {
        flContainer = new FrameLayout(getActivity());
        ViewGroup.LayoutParams layoutParamsContainer = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flContainer.setLayoutParams(layoutParamsContainer);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        designHelper = super.getLayoutHelper();

        // A retained instance keeps flContainer, the WebView and its page across configuration
        // changes. Retention is requested on the first creation, when flContainer is still null,
        // and on every call below Lollipop.
        if (flContainer == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setRetainInstance(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);

    }


    protected String getFontFace() {
        return getString(R.string.font_css);
    }

    /**
     * Builds the default stylesheet from the design's colors and fonts. Each %% writes a literal
     * percent sign through String.format, and font sizes are written as integer pixels.
     */
    protected String getCSS(JsonHelper.Colors contentDesign, JsonHelper.Fonts contentFonts) {
        String fontFace = getString(R.string.font_css);


        String body = String.format(Locale.getDefault(), "#content-wrapper {display:-webkit-box; display: inline-block; -webkit-box-orient:vertical; flex-direction:column; -webkit-box-sizing:border-box; box-sizing:border-box; max-width:100%%; padding:4%%;} body { width:100%%; margin:0; background: %s; color:%s; font-size:%dpx; font-family:%s; } ul { padding-left:20px; }", contentDesign.getForeground(), contentDesign.getText(), contentFonts.getText().getSize(), contentFonts.getText().getName());
        String header = String.format(Locale.getDefault(), "h1, h2, h3 { font-family:%s; font-size:%dpx; font-weight:normal; color:%s; margin-top:10px; margin-bottom:0; }", contentFonts.getTitle().getName(), contentFonts.getTitle().getSize(), contentDesign.getTitle());
        String subheader = String.format(Locale.getDefault(), "h4 { font-family:%s; font-size:%dpx; font-weight:normal; color:%s; margin-top:10px; margin-bottom:0; }", contentFonts.getSubtitle().getName(), contentFonts.getSubtitle().getSize(), contentDesign.getSubtitle());
        String text = String.format(Locale.getDefault(), "p { font-family:%s; font-size:%dpx; color:%s; margin-top:10px; margin-bottom:0; word-wrap:break-word;}", contentFonts.getText().getName(), contentFonts.getText().getSize(), contentDesign.getText());
        String link = String.format("a { color:%s; }", contentDesign.getText());
        String button = String.format(Locale.getDefault(), "button { font-family:%s; font-size:%dpx; line-height:%dpx; color:%s; background:%s; width:100%%; padding:20px; }", contentFonts.getButton().getName(), contentFonts.getButton().getSize(), contentFonts.getButton().getSize(), contentDesign.getButtonText(), contentDesign.getButtonBackground());
        // Video iframes get a fixed size from the screen width that Units returns: 69% of it on
        // tablets and 92% on phones, with the height equal to the width divided by 1.618. For a
        // width of 1080, 1080 × 0.92 = 993.6 truncates to 993, and 993 / 1.618 ≈ 613.7 rounds to
        // 614.
        int videoWidth = Units.dpToPx(getActivity(), Units.getScreenSize(getActivity()).getX());
        if (getResources().getBoolean(R.bool.is_tablet)) {
            videoWidth = (int) (videoWidth * 0.69);
        } else {
            videoWidth = (int) (videoWidth * 0.92);
        }

        int videoHeight = (int) Math.round((videoWidth / 1.618));

        String video = String.format(Locale.getDefault(), " .edt-video-item iframe { width:%dpx; height:%dpx}", videoWidth, videoHeight);
        String img = "img { width:100%; margin-top:10px; margin-bottom:10px; }";

        String map = "img.map { width:100%; }";


        return fontFace + body + header + subheader + text + link + button + img + video + map;

    }

    /**
     * Wraps the content in a page whose viewport caps zoom at scale 1, inside a wrapper div
     * painted in the foreground color. Pure white in any letter case is swapped for #fefefe, e.g.
     * #FFFFFF becomes #fefefe; other colors pass through unchanged.
     */
    protected String getfullHTML(String css, String content) {

        String backgroundColor = designHelper.getContent().getColors().getForeground();
        if (backgroundColor.toLowerCase().equals("#ffffff")) {
            backgroundColor = "#fefefe";
        }

        return String.format("<!DOCTYPE html><html style=\"\";><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\"><meta name=\"mobile-web-app-capable\" content=\"yes\" /><style>%s</style></head><body style=\"\"><div id=\"content-wrapper\" style=\"background-color:%s;\">%s</div></body></html>", css, backgroundColor, content);
    }

    /**
     * Checks run in order and the first match wins, so a sptevent link is never treated as web.
     * The payment test uses String.matches, which must fit the whole URL. The web test accepts
     * http, https or www, followed by ':', '/' or '.' and at least one more character. Anything
     * unmatched falls to the generic intent code, and an empty URL or the bare asset base gives
     * -1, which shouldOverrideUrlLoading ignores.
     */
    protected int interceptEvent(String url) {
        int code;

        if (TextUtils.isEmpty(url) || url.equals("file:///android_asset/")) {
            code = -1;
        } else if (url.startsWith("sptevent://")) {
            code = 454545;
        } else if (url.matches("https://www.paypal.com/cgi-bin/")) {
            code = 989898;
        } else if (url.matches("(http|https|www)[:/\\.].+")) {
            code = 565656;
        } else if (url.startsWith("mailto:")) {
            code = 676767;
        } else if (url.startsWith("tel:")) {
            code = 787878;
        } else {
            code = 898989;
        }

        return code;
    }

    /**
     * Sends the parsed address, subject and body as an ACTION_SEND Intent of type message/rfc822
     * through a chooser, so the user picks the mail app.
     */
    protected void intentMail(MailTo mailTo) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        email.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        email.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());

        email.setType("message/rfc822");
        startActivity(Intent.createChooser(email, "Choose an Email client:"));
    }


    protected void hideSystemUI() {
        if (getActivity() != null) {
            // Set the content to appear under the system bars so that the content
            // doesn't resize when the system bars hide and show.
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            // KEEP_SCREEN_ON stops the display from sleeping while fullscreen; showSystemUI clears
            // both flags again.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getActivity().getWindow().setAttributes(attrs);
            // These system UI flags are applied only from Jelly Bean on; older versions rely on
            // the window flags alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                int mUIFlag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
                getActivity().getWindow().getDecorView().setSystemUiVisibility(mUIFlag);
            }
        }

    }


    @Override
    public void onPause() {
        if (mWebview != null) {
            mWebview.onPause();
        }
        super.onPause();

    }

    /**
     * Pauses the WebView and shows the action bar, tabs and system bars again, leaving any custom
     * view attached.
     */
    @Override
    public void onFocusLost() {
        if (mWebview != null) {
            mWebview.onPause();
        }
        showActionBar();
        showSystemUI();

    }

    /**
     * Resets didAnim so the next finished page repaints the KitKat pane again, and returns focus
     * to a fullscreen view that survived the pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        didAnim = false;
        if (mWebview != null) {
            mWebview.onResume();
        }

        if (mCustomView != null) {
            mCustomView.requestFocus();
        }


    }

    /**
     * Destroys the WebView before the fragment goes away; it must not be used after this.
     */
    @Override
    public void onDestroy() {
        if (mWebview != null) {
            mWebview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Undoes hideSystemUI: clears both window flags, resets system UI visibility to 0 on Ice Cream
     * Sandwich and later, and makes the tablet sliding pane visible again after onShowCustomView
     * hid it.
     */
    protected void showSystemUI() {

        if (getActivity() != null) {
            // Shows the system bars again by clearing the fullscreen flags.
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getActivity().getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
            }

            SlidingPaneFragment mSlidingMenu = (SlidingPaneFragment) getActivity().getFragmentManager().findFragmentById(R.id.navigation_pane);
            if (mSlidingMenu != null && getResources().getBoolean(R.bool.is_tablet) && mSlidingMenu.getView() != null) {
                mSlidingMenu.getView().setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Casts the activity to AppCompatActivity, so the host must be one; in swipe-tab mode the tab
     * layout is hidden as well.
     */
    protected void hideActionBar() {
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            if (isSwipeTabs()) {
                ((MainViewAppSwipeTabs) getActivity()).hideTabLayout();
            }
        }
    }

    protected void showActionBar() {
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            if (isSwipeTabs()) {
                ((MainViewAppSwipeTabs) getActivity()).showTabLayout();
            }
        }
    }


    /**
     * Closes a fullscreen custom view or navigates the webview back to its content;
     * otherwise handles the back press normally.
     */
    @Override
    public boolean onBackPressed() {
        boolean stayHere;

        if (mCustomView != null) {
            mChromeClient.onHideCustomView();
            stayHere = true;
        } else if (mWebview != null && mWebview.getUrl() != null && !mWebview.getUrl().equals("data:text/html;charset=utf-8;base64,") && !mWebview.getUrl().equals("about:blank") && mWebview.canGoBack()) {
            // Reached only for a real page with history; the empty base64 data URL and about:blank
            // are skipped. After goBack the stored html is reloaded at the asset base, so the user
            // lands back on the content and the fragment consumes the press.
            mWebview.goBack();
            mWebview.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
            stayHere = true;
        } else {
            stayHere = super.onBackPressed();
        }

        return stayHere;
    }

    /**
     * Replaces the WebView with fullscreen custom views and puts it back; each show adds
     * frameLayoutVideoTarget to flContainer and each hide removes it, so the two calls must pair
     * up.
     */
    private class MyChromeClient extends WebChromeClient {

        /**
         * The view joins frameLayoutVideoTarget before that holder joins flContainer. The callback
         * is stored so onHideCustomView can tell the WebView the view is gone, and mCustomView is
         * set so back presses close the view.
         */
        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            hideActionBar();
            SlidingPaneFragment mSlidingMenu = (SlidingPaneFragment) getActivity().getFragmentManager().findFragmentById(R.id.navigation_pane);
            if (mSlidingMenu != null && getResources().getBoolean(R.bool.is_tablet) && mSlidingMenu.getView() != null) {
                mSlidingMenu.getView().setVisibility(View.GONE);
            }
            mCustomViewCallback = callback;
            frameLayoutVideoTarget.addView(view);
            flContainer.addView(frameLayoutVideoTarget);
            mCustomView = view;
            mWebview.setVisibility(View.GONE);
            frameLayoutVideoTarget.setVisibility(View.VISIBLE);
            frameLayoutVideoTarget.bringToFront();
            hideSystemUI();
            mCustomView.requestFocus();
        }

        @Override
        public void onHideCustomView() {
            // Returns early when no view is shown, so a repeated call does nothing.
            if (mCustomView == null)
                return;
            // Without an activity nothing is undone, and mCustomView stays set.
            if (getActivity() != null) {
                showActionBar();
                showSystemUI();
                mCustomView.setVisibility(View.GONE);
                frameLayoutVideoTarget.removeView(mCustomView);
                mCustomView = null;
                frameLayoutVideoTarget.setVisibility(View.GONE);
                flContainer.removeView(frameLayoutVideoTarget);
                // Tells the WebView the custom view has been dismissed.
                mCustomViewCallback.onCustomViewHidden();
                mWebview.setVisibility(View.VISIBLE);
            }
        }


        /**
         * Copies page console output to the debug log under the CONTENTBASEFRAGMENT tag, then
         * leaves handling to the default.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d("CONTENTBASEFRAGMENT", "CONSOLE: " + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    }

}
