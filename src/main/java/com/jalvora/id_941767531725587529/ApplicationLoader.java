/*
 * Runs a loading screen that fetches an app's description, its modules and optional ecommerce
 * settings, caches them, and then opens the activity chosen by the app's menu layout. On resume it
 * reads the intent extras and either forwards straight to MainActivity or calls startApp. startApp
 * hands network requests to a worker fragment, whose results come back through onPostExecute and
 * onRestRequestCallback. Boolean flags shared across these callbacks gate startApplication, so
 * each asynchronous step calls it and only the last one to finish actually launches. When offline
 * or after a failed download, a cached app string is used, and an alert leads out when none
 * exists.
 */
package com.jalvora.id_941767531725587529;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvora.id_941767531725587529.application.navigationmodes.NavigationModeHandler;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.Network;
import com.jalvora.id_941767531725587529.application.util.APSApplicationHelper;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.EcommerceSettings;
import com.jalvora.id_941767531725587529.application.util.FileNames;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.ModuleHandler;
import com.jalvora.id_941767531725587529.application.util.ModuleHelper;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.Util;
import com.jalvora.id_941767531725587529.application.util.WorkerFragmentApplication;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.enduser.SocialUser;
import com.jalvora.id_941767531725587529.enduser.SocialUserManager;
import com.jalvora.id_941767531725587529.enduser.SocialUserUpdateService;
import com.jalvora.id_941767531725587529.modules.ModulesList;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.onesignal.OneSignal;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the worker fragment's TaskCallback so download and REST results arrive in
 * onPostExecute and onRestRequestCallback, told apart by the integer code passed when each request
 * was started.
 */
public class ApplicationLoader extends AppCompatActivity implements
        WorkerFragmentApplication.TaskCallback {

    /**
     * Parsed app description and its design part, copied from the application object in
     * doInitialSetup, or again in the module callback if still null there.
     */
    private JsonHelper helper;
    private JsonHelper.DesignHelper designHelper;

    /**
     * Read from R.bool.is_viewer on every resume; it selects the viewer flow (splash download,
     * timed delay, return to MainActivity) or the production flow (bundled splash, no delay,
     * finish on error).
     */
    private boolean IS_VIEWER;
    /**
     * Created in delayStart; the polling runnables re-post themselves on it.
     */
    private Handler mHandler;

    private AlertDialog alertDialog;

    /**
     * Launch gate set only by modulesFinished.
     */
    private boolean didDownloadModules = false;
    /**
     * Becomes true once the splash view reports VISIBLE, or when there is no splash URL; it is
     * never reset to false, and delayStart polls it.
     */
    private boolean imageShown = false;

    private FragmentManager fm;

    /**
     * Launch gate: set at once in production builds, or by the delay runnable once the splash has
     * been shown in viewer builds.
     */
    private boolean hasDelayed = false;
    /**
     * Set by the back button; while true the delay runnable keeps polling instead of scheduling
     * the launch.
     */
    private boolean shouldCancel = false;
    private APSImageView imageViewSplash;
    private WorkerFragmentApplication mWorkerFragment;
    /**
     * Starts true so apps without an ecommerce feature do not wait; it is set false only when that
     * feature exists and its settings request is sent.
     */
    private boolean didDownloadEcommerce = true;
    /**
     * Holds the parsed helpers and ecommerce settings; the cast in startApp requires the
     * application class to be ApplicationSpottr.
     */
    private ApplicationSpottr applicationContext;
    private String APP_ID = "";
    private SharedPreferences prefs;
    /**
     * The three notification fields default to empty strings so the isEmpty checks in init and
     * startApp work when no such extras were sent.
     */
    private String fromNotificationModId = "";
    private String fromNotificationModType = "";
    private String fromNotificationAppID = "";
    private boolean doScreenshots = false;
    /**
     * startApplication is called from many callbacks; this flag makes the launch happen at most
     * once per loader instance.
     */
    private boolean isLaunching = false;
    /**
     * Launch gate set when every pre-download image has finished, when there are none, or when
     * pre-download is turned off.
     */
    private boolean didPreDownload = false;
    /**
     * Stops preDownloadImages from starting a second batch while one is running; it is cleared
     * after the last image of a batch completes.
     */
    private boolean isWorking = false;
    ProgressBar progressBar;

    /**
     * Only ever sets imageShown to true; hiding the view again does not undo it.
     */
    APSImageView.OnVisibilityChangedListener onVisibilityChangedListener =
            new APSImageView.OnVisibilityChangedListener() {
                @Override
                public void visibilityChanged(int visibility) {
                    if (visibility == View.VISIBLE) {
                        imageShown = true;
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * init runs on every resume, not only on creation, so returning to this screen starts the
     * whole load again; fm is refreshed first because startApp and onPause use it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fm = getFragmentManager();

        IS_VIEWER = getResources().getBoolean(R.bool.is_viewer);
        init();
    }

    private void init() {
        // A notification intent supplies module id, module type and app id; any other intent with
        // extras supplies only the module id, and the screenshot flag is true whenever a
        // do_screenshots string is present, whatever its value.
        String action = getIntent().getAction();
        if (action != null && action.equals("com.appspotrviewer.fromnotification")) {
            fromNotificationModId = getIntent().getStringExtra("from_notification");
            fromNotificationModType = getIntent().getStringExtra("from_notification_type");
            fromNotificationAppID = getIntent().getStringExtra("for_app");
        } else if (getIntent().getExtras() != null) {
            fromNotificationModId = getIntent().getStringExtra("from_notification");
            doScreenshots = getIntent().getStringExtra("do_screenshots") != null;
        }

        // The layout must be set before any findViewById call, in both the viewer and the app
        // branch.
        setContentView(R.layout.layout_applicationloader);

        progressBar = (ProgressBar) findViewById(R.id.applicationLoaderProgressBar);

        if (progressBar != null) {
            // Neutral grey tint until doInitialSetup knows the app's dominant colour.
            progressBar.getIndeterminateDrawable().setColorFilter(0xFF888888, PorterDuff.Mode.SRC_IN);
        }

        boolean fromScanner = getIntent().getBooleanExtra("from_viewer", false);

        // A viewer build opened directly (not from the scanner and not for a notification's app)
        // counts a use and jumps to MainActivity without loading anything.
        if (IS_VIEWER && !fromScanner && fromNotificationAppID.isEmpty()) {

            handleTimesUsed();

            startViewer();
        } else {
            startApp();
        }
    }

    /**
     * Schedules an anonymous token post when there is no user or the user is an expired anonymous
     * one; an expired user of any other type gets nothing scheduled here.
     */
    private void createTokenIfNeeded(String appID) {
        SocialUserManager tm = new SocialUserManager(this, appID);
        SocialUser t = tm.getCurrentUser();
        if (t == null || t.isExpired()) {
            boolean shouldPostAnon = false;
            if (t == null) {
                shouldPostAnon = true;
            } else if (t.isExpired() && t.getType().equals("anonymous")) {

                shouldPostAnon = true;
            }

            if (shouldPostAnon) {
                GcmNetworkManager gcmNetworkManager = GcmNetworkManager.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("type", "post_anonymous");
                bundle.putString("app_id", appID);
                // The fixed tag together with setUpdateCurrent(true) replaces a pending task with
                // the same tag, so repeated launches do not queue duplicates; it runs 1 to 10
                // seconds later on any network and survives reboots through setPersisted.
                Task task = new OneoffTask.Builder()
                        .setService(SocialUserUpdateService.class)
                        .setExecutionWindow(1, 10)
                        .setPersisted(true)
                        .setTag("token_post_anon")
                        .setUpdateCurrent(true)
                        .setRequiredNetwork(Task.NETWORK_STATE_ANY)
                        .setRequiresCharging(false)
                        .setExtras(bundle)
                        .build();

                gcmNetworkManager.schedule(task);
            }
        }
    }

    /**
     * The last_start preference holds the earliest time of the next count, not the last start, so
     * rate_count grows at most once per three hours. Example: a first run stores now plus
     * 10,800,000 ms and counts 1; a run one hour later sees a stored time still ahead and skips; a
     * run four hours later counts 2.
     */
    private void handleTimesUsed() {
        prefs = getSharedPreferences("jalvora", Context.MODE_PRIVATE);

        Date date = new Date();
        long timeNow = date.getTime();
        long delay = prefs.getLong("last_start", 0L);

        if ((delay == 0 || (delay - timeNow) < 0)) {
            // 60 * 60 * 3 * 1000 = 10,800,000 ms, three hours, well within int range before being
            // added to the long time.
            long inThreeHours = date.getTime() + (60 * 60 * 3 * 1000);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("last_start", inThreeHours);
            edit.apply();

            int timesUsedCount = prefs.getInt("rate_count", 0);
            Log.d("APPLICATIONLOADER", "increasing rate count by one" + timesUsedCount);
            timesUsedCount++;
            edit.putInt("rate_count", timesUsedCount);
            edit.apply();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void startApp() {
        imageViewSplash = (APSImageView) findViewById(R.id.applicationloader_splash);

        // The app id comes from the notification first, then from the intent extra in viewer
        // builds, then from the app_id resource in production builds, which also use a preferences
        // file named after that id instead of the shared one.
        applicationContext = (ApplicationSpottr) getApplicationContext();
        if (!TextUtils.isEmpty(fromNotificationAppID)) {
            APP_ID = fromNotificationAppID;
            prefs = getSharedPreferences("jalvora", Context.MODE_PRIVATE);
        } else {
            if (IS_VIEWER) {
                APP_ID = getIntent().getStringExtra("app_id");
                // Tags the push-notification user with the opened app id.
                OneSignal.sendTag("id", APP_ID);
                prefs = getSharedPreferences("jalvora", Context.MODE_PRIVATE);

            } else {
                APP_ID = getString(R.string.app_id);
                prefs = getSharedPreferences(APP_ID, Context.MODE_PRIVATE);

                setSplashScreenProductionApp();
            }
        }

        // prefs is assigned on every branch above, so it is non-null here.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("app_id", APP_ID);
        editor.apply();

        createTokenIfNeeded(APP_ID);

        // An already attached worker fragment is found by the same tag that onPause and
        // startApplication use to remove it; a new one is added only if none is found.
        if (mWorkerFragment == null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }

        //ATTACH WORKER FRAGMENT
        if (mWorkerFragment == null) {
            mWorkerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(mWorkerFragment, "worker_fragment").commit();
        }

        // onAttach is called directly so the fragment has this activity before the add transaction
        // commits; on releases before M the Activity overload is chosen, from M on the Context
        // overload.
        if (Build.VERSION.SDK_INT
                < Build.VERSION_CODES.M) {
            mWorkerFragment.onAttach(this);
        } else {
            mWorkerFragment.onAttach((Context) this);
        }

        mWorkerFragment.setWorkerCallbacks(this);

        // Online, the app description is fetched with code 343633, handled in onPostExecute;
        // offline, the cached copy is used at once.
        if (Network.isUserConnected(this)) {
            //Download Application
            startDownload(new
                            String[]{getString(R.string.api_url)
                            + getString(R.string.api_app_url)
                            + "/" + APP_ID},
                    null,
                    343633
            );
        } else {
            tryStartWithCachedData();
        }
    }

    /**
     * Uses the cached app string if there is one; otherwise it shows a non-cancelable alert whose
     * OK button calls leaveLoader.
     */
    private void tryStartWithCachedData() {
        String app = APSApplicationHelper.getAppString(this, APP_ID);
        if (!TextUtils.isEmpty(app)) {
            doInitialSetup(app);
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.alert_unknown_error))
                    .setTitle(getString(R.string.alert_title))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leaveLoader();
                        }
                    })
                    .setCancelable(false);

            alertDialog = alertBuilder.create();
            alertBuilder.show();
        }
    }

    /**
     * Picks the bundled splash drawable by the tablet flag and screen shape: width less than
     * height counts as portrait, a square screen counts as landscape.
     */
    private void setSplashScreenProductionApp() {
        imageViewSplash.setVisibility(View.VISIBLE);
        imageViewSplash.setScaleType(ImageView.ScaleType.FIT_XY);
        int scrX = Units.getScreenSize(this).getX();
        int scrY = Units.getScreenSize(this).getY();

        if (getResources().getBoolean(R.bool.is_tablet)) {
            imageViewSplash.setImageResource(scrX < scrY ? R.drawable.tablet_splash_port : R.drawable.tablet_splash_land);
        } else {
            imageViewSplash.setImageResource(scrX < scrY ? R.drawable.phone_splash_port : R.drawable.phone_splash_land);
        }

    }

    /**
     * Clears the task so this loader is not left behind MainActivity.
     */
    private void startViewer() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Marks the load as cancelled so a pending delay does not launch; viewer builds return to
     * MainActivity as a fresh task before the normal back handling.
     */
    @Override
    public void onBackPressed() {
        shouldCancel = true;
        if (IS_VIEWER) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // The tag lookup covers a fragment not yet stored in the field; fm is null only if no
        // resume has run yet.
        if (mWorkerFragment == null && fm != null) {
            mWorkerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        if (mWorkerFragment != null) {
            fm.beginTransaction().remove(mWorkerFragment).commit();
        }
        super.onPause();
    }

    /**
     * Dismisses any stored alert, then returns viewer builds to MainActivity and simply closes
     * production builds.
     */
    private void leaveLoader() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (IS_VIEWER) {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            finish();
        }
    }

    /**
     * Requests the ecommerce settings for this app, saving the body under the app's ecommerce file
     * name; the result returns with code 545678 in onRestRequestCallback.
     */
    private void getExtraFeatures() {
        String url = getString(R.string.ecommerce_api_url) + getString(R.string.api_ecommerce_settings);
        Rest.Builder restBuilderExtras = new Rest.Builder(this, url, APP_ID)
                .saveData(FileNames.ecommerceFileName(APP_ID));
        mWorkerFragment.restRequest(restBuilderExtras, null, 545678);
    }

    /**
     * Parses the same JSON twice, into a JsonHelper and into a ModuleHelper, both stored on the
     * application object. An empty string falls back once to the cached app string through a
     * recursive call, or to an error alert when that is empty too.
     */
    private void doInitialSetup(String app) {
        if (!TextUtils.isEmpty(app)) {
            Gson gson = new GsonBuilder()
                    .create();

            Gson defaultGson = new Gson();
            applicationContext.setHelper(defaultGson.fromJson(app, JsonHelper.class));
            applicationContext.setModuleHelper(gson.fromJson(app, ModuleHelper.class));

            // An app with an ecommerce feature closes that gate until its settings arrive.
            if (applicationContext.getHelper().getExtraFeatureByType("ecommerce") != null) {
                didDownloadEcommerce = false;
                getExtraFeatures();
            }
        } else {
            String appRetry = APSApplicationHelper.getAppString(this, APP_ID);
            if (!TextUtils.isEmpty(appRetry)) {
                doInitialSetup(appRetry);
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.alert_unknown_error))
                        .setTitle(getString(R.string.alert_title))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                leaveLoader();
                            }
                        })
                        .setCancelable(false);

                alertDialog = alertBuilder.create();
                alertBuilder.show();
            }
            // The recursive call has already done the remaining setup, and the alert path must not
            // continue without data.
            return;
        }

        helper = applicationContext.getHelper();
        designHelper = applicationContext.getDesignHelper();

        List<ModuleHelper.Modules> moduleHelper = applicationContext.getModuleHelper();

        String dominantColor = Util.findDominantColor(designHelper);

        // Both the indeterminate and the determinate drawables are tinted because
        // preDownloadImages later switches the bar to determinate.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(dominantColor), PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor(dominantColor), PorterDuff.Mode.SRC_IN);

        ProgressWheel progressWheel = (ProgressWheel) findViewById(R.id.applicationLoaderProgressWheel);
        if (progressWheel != null) {
            progressWheel.setBarColor(Color.parseColor(dominantColor));
        }

        // Viewer builds wait for the downloaded splash through downloadAppGraphics; production
        // builds show a bundled image, so the delay gate opens at once.
        if (IS_VIEWER) {
            downloadAppGraphics();
        } else {
            //If it's production should go directly
            hasDelayed = true;
        }

        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> content = new ArrayList<>();
        ModulesList modulesList = ModulesList.getInstance();

        //HANDLE CACHED MODULES
        boolean skipModuleDownload = true;
        for (int i = 0; i < moduleHelper.size(); i++) {
            String id = moduleHelper.get(i).getId();
            ids.add(id);

            // An unknown module type makes getModuleForTypeID return null, so getEntryClass
            // throws; that module's id is removed and it does not affect skipModuleDownload.
            try {
                content.add(modulesList.getModuleForTypeID(moduleHelper.get(i).getMod_type()).getEntryClass());
                if (ModuleHandler.getModule(this, id, APP_ID) == null) {
                    skipModuleDownload = false;
                }
            } catch (NullPointerException e) {
                //CATCH MODULES IF UNKNOWN MODULE TYPE f.e
                ids.remove(ids.size() - 1);
                // If the exception comes after the entry class was added, content is one longer
                // than ids and its last entry is removed too, keeping both lists the same length.
                if (content.size() > ids.size()) content.remove(content.size() - 1);
            }
        }

        // Code 434849 returns in onPostExecute; with everything cached the module step completes
        // at once.
        if (!skipModuleDownload) {
            startModuleDownload(434849);
        } else {
            modulesFinished();
        }

        // Usually does nothing yet, because the other gates open later in callbacks.
        startApplication();
    }

    /**
     * Launches only when modules, delay, image pre-download and ecommerce are all done and no
     * launch has begun; every asynchronous path calls this, so the last one to finish performs the
     * launch.
     */
    private void startApplication() {
        if (didDownloadModules && hasDelayed && !isLaunching && didPreDownload && didDownloadEcommerce) {
            isLaunching = true;

            // The menu layout from the design picks the activity class to open.
            Class launchClass = NavigationModeHandler.getClassForNavMode(designHelper.getMenu().getLayout());
            Intent i = new Intent(this, launchClass);

            try {
                // commitAllowingStateLoss lets removal go ahead even after the state has been
                // saved; an IllegalStateException is only printed and the launch still proceeds.
                fm.beginTransaction().remove(mWorkerFragment).commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // The app id travels under the dl_url key, with the notification module id and type,
            // which stay empty when not opened from a notification.
            i.putExtra("dl_url", APP_ID);
            i.putExtra("from_notification", fromNotificationModId);
            i.putExtra("from_notification_type", fromNotificationModType);
            i.putExtra("do_screenshots", doScreenshots);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }


    /**
     * Gathers the menu background URLs (landscape, portrait), the menu logo and every module icon,
     * skipping empty ones, then downloads them all and advances the progress bar once per finished
     * image.
     */
    private void preDownloadImages(JsonHelper.DesignHelper designHelper, List<ModuleHelper.Modules> moduleHelperModules) {
        if (!isWorking) {
            isWorking = true;
            ArrayList<String> urls = new ArrayList<>();

            String get_portrait = designHelper.getMenu().getBackgroundImage().getPortrait().getUrl();
            String get_landscape = designHelper.getMenu().getBackgroundImage().getLandscape().getUrl();
            String menuLogo = designHelper.getMenu().getLogo().getUrl();
            if (!TextUtils.isEmpty(get_landscape)) {
                urls.add(get_landscape);
            }
            if (!TextUtils.isEmpty(get_portrait)) {
                urls.add(get_portrait);
            }
            if (!TextUtils.isEmpty(menuLogo)) {
                urls.add(menuLogo);
            }

            for (ModuleHelper.Modules module : moduleHelperModules) {
                if (!TextUtils.isEmpty(module.getIcon().getUrl())) {
                    urls.add(module.getIcon().getUrl());
                }
            }


            // Nothing to fetch: fill the bar and open the gate straight away.
            if (urls.size() == 0) {
                progressBar.setMax(1);
                progressBar.setProgress(1);
                didPreDownload = true;
                startApplication();
            } else {
                // The copy is only a countdown: each completion removes one element, whichever
                // image finished. Example: 4 URLs give progress 1, 2, 3, 4 and the gate opens on
                // the fourth completion.
                final ArrayList<String> copy = new ArrayList<>(urls);
                progressBar.setIndeterminate(false);
                progressBar.setMax(copy.size());
                progressBar.setProgress(0);

                //Called each time an ASBmpHandler Instance is done
                ASBmpHandler.OnDownloadCompletedListener listener = new ASBmpHandler.OnDownloadCompletedListener() {
                    @Override
                    public void downloadComplete(File file) {
                        progressBar.setProgress(progressBar.getProgress() + 1);
                        copy.remove(0);
                        if (copy.size() < 1) {
                            didPreDownload = true;
                            startApplication();
                            isWorking = false;
                        }
                    }
                };

                for (String url : urls) {
                    new ASBmpHandler.Builder(this, APP_ID)
                            .withUrl(url)
                            .setOnDownloadCompleteListener(listener)
                            .build();
                }
            }
        }
    }

    /**
     * Splash item 0 is used in portrait and item 1 in landscape; the visibility listener is
     * attached before the download starts so showing the image sets imageShown.
     */
    private void downloadAppGraphics() {
        ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(this, helper.getId());

        JsonHelper.Image[] splashScreen = designHelper.getSplash().getItems();

        String url;

        int orientation = getResources().getConfiguration().orientation;

        imageViewSplash.setOnVisibilityChangedListener(onVisibilityChangedListener);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            url = splashScreen[1].getUrl();
        } else {
            url = splashScreen[0].getUrl();
        }

        if (url != null && !url.isEmpty()) {
            bmpBuilder.withUrl(url)
                    .intoImageView(imageViewSplash)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(Units.dpToPx(this, Units.getScreenSize(this).getX()), Units.dpToPx(this, Units.getScreenSize(this).getY()));
            bmpBuilder.build();
        } else {
            // no splash image to wait for
            imageShown = true;
        }

        // The delay runs whether or not a splash image is being loaded.
        delayStart();
    }

    /**
     * Polls imageShown first after 250 ms and then every 1500 ms; once it is shown and not
     * cancelled, a launch attempt is scheduled 2000 ms later. Example: the image appears at 600
     * ms, the 250 ms check fails, the 1750 ms check passes, and startApplication runs at 3750 ms.
     */
    private void delayStart() {
        mHandler = new Handler();

        final Runnable rf = new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                startApplication();
            }
        };

        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (imageShown) {
                    // hasDelayed is set as soon as the image is shown, even when cancelled; only
                    // the launch scheduling depends on shouldCancel.
                    hasDelayed = true;
                }

                if (!shouldCancel && imageShown) {
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(rf, 2000);
                } else {
                    mHandler.postDelayed(this, 1500);
                }
            }
        };
        mHandler.postDelayed(r, 250);
    }

    /*
     * ------------------------------
     * ----- INTERNAL FRAGMENTS -----
     * ------------------------------
     */

    private void startDownload(String[] url, HashMap<String, Date> updatedAts, int type) {
        // The viewer flag is read again from resources; type is returned unchanged as
        // kindOfDownload in onPostExecute.
        mWorkerFragment.startDownload(url, updatedAts, type, getResources().getBoolean(R.bool.is_viewer));
    }

    private void startModuleDownload(int typeOfModule) {
        // Builds the batch modules URL for this app; the given code identifies the response in
        // onPostExecute.
        String baseURL = getString(R.string.api_url)
                + getString(R.string.api_modules_url)
                + getString(R.string.api_batch) + "/" + APP_ID;
        startDownload(new String[]{baseURL}, null, typeOfModule);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dialog left open would leak when the window goes away.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onPostExecute(Response[] responses, int kindOfDownload) {
        switch (kindOfDownload) {
            // App description: a 200 body is parsed, and any other status falls back to the cache;
            // startApplication is tried in both cases.
            case 343633:
                if (responses[0].getResponseCode() == 200) {
                    doInitialSetup(responses[0].getBody());
                } else {
                    Log.d("APPLICATIONLOADER", "Trying Cache, nothing downloaded");
                    tryStartWithCachedData();
                }
                startApplication();
                break;

            case 434849:
                // A finishing activity ignores module results.
                if (!isFinishing()) {
                    // A failed batch still marks modules finished, so the loader continues with
                    // whatever is cached.
                    if (responses[0].getResponseCode() != 200) {
                        modulesFinished();
                        startApplication();
                    } else {
                        if (helper == null) {
                            helper = applicationContext.getHelper();
                            designHelper = applicationContext.getDesignHelper();
                        }
                        // modulesFinished runs before saveModules, so image pre-downloads start
                        // while the module JSON is being written; JSON errors are printed and the
                        // launch attempt still follows.
                        modulesFinished();
                        try {
                            saveModules(responses[0].getBody());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startApplication();
                    }
                }
                break;
        }
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String fragmentTag, int requestCode) {
        // Only the ecommerce settings code is handled; a 200 body is stored on the application
        // object and opens its gate, while any other status shows an alert leading out and the
        // gate stays closed.
        if (requestCode == 545678) {
            final Response r = responses.get(0);

            if (r.getResponseCode() == 200) {
                Gson gson = new Gson();
                EcommerceSettings ecommerceSettings = gson.fromJson(r.getBody(), EcommerceSettings.class);
                applicationContext.setEcommerceSettings(ecommerceSettings);
                didDownloadEcommerce = true;
                startApplication();
            } else {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.alert_unknown_error))
                        .setTitle(getString(R.string.alert_title))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                leaveLoader();
                            }
                        })
                        .setCancelable(false);

                alertDialog = alertBuilder.create();
                alertBuilder.show();
            }
        }
    }

    /**
     * Expects a JSON array of objects, each with an "id", saved under this app id; an empty body
     * saves nothing, and a missing id throws and stops at that element after earlier ones are
     * saved.
     */
    private void saveModules(String jsonString) throws JSONException {
        if (!TextUtils.isEmpty(jsonString)) {

            JSONArray jsArr = new JSONArray(jsonString);

            for (int i = 0; i < jsArr.length(); i++) {
                JSONObject mod = jsArr.getJSONObject(i);
                String modID = mod.getString("id");

                ModuleHandler.saveModule(this, APP_ID, modID, mod);

            }
        }
    }

    /**
     * Opens the modules gate, then pre-downloads images unless the pre_download preference, true
     * by default and read from the shared file even in production, is false.
     */
    private void modulesFinished() {
        didDownloadModules = true;
        SharedPreferences prefs = getSharedPreferences("jalvora", Context.MODE_PRIVATE);
        if(prefs.getBoolean("pre_download", true)) {
            preDownloadImages(designHelper, applicationContext.getModuleHelper());
        } else {
            didPreDownload = true;
        }
        startApplication();
    }
}
