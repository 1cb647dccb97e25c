package com.jalvora.id_941767531725587529.modules;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.BackPressSwipeTabs;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.OnBackPressSwipeTabsListener;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.ModuleHandler;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.enduser.SocialActivity;
import com.jalvora.id_941767531725587529.enduser.SocialUser;
import com.jalvora.id_941767531725587529.enduser.SocialUserManager;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.networking.Rest;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Main Reference Class for all fragments that attach to a {@link MainActivityApplication}
 *
 */
public abstract class MainFragment extends Fragment implements OnBackPressSwipeTabsListener{


    protected ApplicationSpottr applicationContext;
    private Context context;

    /**
     * Callback between Activity and Fragment
     */
    private static MainFragment.OnActivityInteractionListener mCallbackActivityInteraction;
    /**
     * Both listeners are static, so every MainFragment shares the ones from the activity attached
     * last. Any call before the first attach throws NullPointerException.
     */
    private static MainFragment.OnTitleChangedListener mCallbackTitleChanged;

    /**
     * Indicate that the fragment finished parsing JSON and creating the view.
     */
    private boolean mViewPrepared = false;

    /**
     * Set by onCreateView for subclasses; it is null on a fresh creation.
     */
    protected Bundle mSavedInstanceState = null;

    public boolean isViewPrepared() {
        return mViewPrepared ;
    }

    /**
     * Needs be called after the JSON parsing and creating the module view.
     * Implement and override this method e.g. in top class fragment to parse custom JSON and prepare the fragment view.
     * @param moduleData Module data container
     */
    protected void onPrepareView(APSModuleClasses moduleData) {
        // Subclasses overriding this must call super. Otherwise isViewPrepared() keeps returning
        // false and every redraw through the base method prepares again.
        mViewPrepared = true;
    }

    /**
     * Callback that the fragment lost focus, ie when an alert dialog has been opened or rotation is initialized.
     */
    public void onFocusLost() {}

    /**
     * Redraw the view with the given module data set.
     * Override this method (and call it e.g. from {@link #onPrepareView(APSModuleClasses)}) to redraw the fragment view and update it with the given data.
     * Has to call {@link #onPrepareView(APSModuleClasses)} if {@link #isViewPrepared()} returned false.
     * @param moduleData Module data container
     */
    public void onRedrawView(APSModuleClasses moduleData) {
        // Until the view is prepared, each redraw that reaches this base method runs
        // onPrepareView.
        if (!mViewPrepared) {
            onPrepareView(moduleData);
        }
    }

    /**
     * Catches the back button press.
     * @return true if the back event got consumed, false else
     */
    @Override
    public boolean onBackPressed() {
        // Only swipe-tab activities get tab-aware back handling. Elsewhere, false lets the
        // activity handle the press.
        if (getActivity() instanceof MainViewAppSwipeTabs) {
            return new BackPressSwipeTabs(this).onBackPressed();
        }
        return false;
    }

    /**
     * The callback handling the rest requests. Override this in your respective module fragment.
     * @param responses arraylist of the responses
     * @param requestCode a request code to tell different requests apart
     */
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
    }

    private String modID;

    public void setModID(String modID) {
        this.modID = modID;
    }

    public String getModID() {
        // An explicit id wins over the fragment tag; with neither set, this returns null.
        if (modID != null) {
            return modID;
        } else {
            return getTag();
        }
    }

    protected boolean isSwipeTabs() {
        // Uses the context stored by onAttachToContext, so this is false before attach.
        return context instanceof MainViewAppSwipeTabs;
    }

    /**
     * Callback for being called on the creation of each module fragment
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's Application must be an ApplicationSpottr, or the cast below throws
        // ClassCastException.
        super.onCreate(savedInstanceState);
        // get a reference to the ApplicationSpottr object
        applicationContext = (ApplicationSpottr) getActivity().getApplication();

    }


    /**
     * Default callback for module fragments
     * Sets up title bar, retrieves module data and calls redrawing via fragment specific {@link MainFragment#onRedrawView(APSModuleClasses)}}
     * @return null
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Always returns null. Subclasses build their own view and call this for its side effects.
        mSavedInstanceState = savedInstanceState;

        String modID = getModID();

        // SWIPE TABS: activity needs to handle subscribing for themselves when possible
        if (!isSwipeTabs()) {
            // Swipe tabs subscribe from setUserVisibleHint instead, so only the visible tab
            // receives live updates.
            mCallbackActivityInteraction.subscribeToLiveUpdate(modID);
        }

        // If the module is not found in local storage, the title, redraw and open report are all
        // skipped.
        APSModuleClasses moduleClasses = ModuleHandler.getModule(getActivity(), modID, getAppId());

        if (moduleClasses != null) {
            // Do the module specific initialization
            initializeFragment(moduleClasses);

            getModuleDataAndRedraw(modID);

            String moduleName;
            // A missing "name" or missing module data falls back to an empty title.
            try {
                moduleName = moduleClasses.getModuleData().getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
                moduleName = "";
            } catch (NullPointerException e) {
                e.printStackTrace();
                moduleName = "";
            }
            mCallbackTitleChanged.onTopBarTitleChanged(moduleName);

            // Reported only on fresh creation, so recreation after a configuration change does not
            // report the open twice.
            if (savedInstanceState == null) {
                mCallbackActivityInteraction.didOpenModule(moduleClasses.getModuleID(), moduleClasses.getModuleTypeID());
            }

        }

        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("MAINFRAGMENT", "user visible hint called: " + isVisibleToUser + " \n" +
                "modID: " + getModID());
        // Kept as a Boolean so that null means no hint yet; onAttachToContext replays a stored
        // hint.
        isVisible = isVisibleToUser;

        // hasContext stays null until the first attach, so a hint that arrives before attach is
        // only stored here.
        if(hasContext != null && isSwipeTabs() && isVisibleToUser) {
            Log.d("MAINFRAGMENT", "subscribing to: " + getModID());
            mCallbackActivityInteraction.subscribeToLiveUpdate(getModID());
        } else if (hasContext != null && isSwipeTabs() && !isVisibleToUser) {
            Log.d("MAINFRAGMENT", "unsubscribing from: " + getModID());
            mCallbackActivityInteraction.unsubscribeFromLiveUpdate(getModID());
        }
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Gets app id of app view this fragment is being used.
     * @return apps id
     */
    public String getAppId() {
        String id = applicationContext.getHelper().getId();
        // A missing id becomes "", so module lookups and logs never see null.
        return id == null ? "" : id;
    }

    /**
     * Is invoked when the fragment requested the download of new data via
     * {@link MainFragment#startModuleDownload(String[], String[], int)}.
     * <p/>
     * The module will be saved and the data loaded into the fragment.
     *
     * @param modID the module id
     * @param modJSON the module data as JSON
     */
    public void onModuleDownloaded(String modID, String modJSON) {

        // Saved first and then read back, so the fragment works on the stored form of the module.
        ModuleHandler.saveModule(getActivity(), getAppId(), modID, modJSON);

        APSModuleClasses moduleClasses = ModuleHandler.getModule(getActivity(), modID, getAppId());

        initializeFragment(moduleClasses);
        getModuleDataAndRedraw(modID);
    }

    /**
     * Convenience method to set up the title and throw event for title change.
     *
     * @param moduleClasses the module data container
     */
    protected void initializeFragment(APSModuleClasses moduleClasses) {

        //set title via callback
        try {
            // Only JSONException is caught; a missing name leaves the title unchanged.
            String modTitle = moduleClasses.getModuleData().getString("name");
            mCallbackTitleChanged.onTopBarTitleChanged(modTitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Crashlytics.log("APP ID: " + getAppId());
    }


    /**
     * Set custom title via {@link com.jalvora.id_941767531725587529.modules.MainFragment.OnTitleChangedListener#onTopBarTitleChanged} callback.
     * <p/>
     * You should use this method only if you use a custom title for your module, which is neither the module nor application name.
     *
     * @param title the title to show
     */
    protected void setTitle(String title) {
        mCallbackTitleChanged.onTopBarTitleChanged(title);
    }


    /**
     * Convenience method to get the fragment and the module from an application context, when live update data got parsed for this fragment.
     * Checks on the fragment beeing properly set up.
     *
     * @param modID the module id
     */
    protected void getModuleDataAndRedraw(String modID) {
        // The host must be a MainActivityApplication. The fragment registered for modID is
        // redrawn, which need not be this instance, and only while it is added and stored data
        // exists.
        MainFragment f = (MainFragment) ((MainActivityApplication) getActivity()).getFragmentByModId(modID);

        // get container
        APSModuleClasses moduleData = ModuleHandler.getModule(getActivity(), modID, getAppId());
        if (f != null && f.isAdded() && (moduleData != null)) {
            f.onRedrawView(moduleData);
        }
    }

    /**
     * If a module got referenced in the initial sitebuilder module but not defined, the implementing app can call this to start the module download.
     * This method reloads the first url in the array and downloads all modIDs and entryClasses into the paralle array of ModIDToUpdate & entryClass arrays.
     * When new Modules are received as a response to the viewmodule command, this modules Callback is notified and updated.
     * <p/>
     * If these modules contain other modules that were not defined, then this process is repeated recursively.
     *
     * @param modIDsToUpdate - String Array containing refernces to the Module ids
     * @param entryClass     - String Array containing refernces to the Module entryClasses, e.g. "com.jalvora.id_224239136140833073.modules.EntryClass4"
     */
    public void startModuleDownload(String[] modIDsToUpdate, String[] entryClass) {
        // Same as the three-argument form, using request code 545699.
        startModuleDownload(modIDsToUpdate, entryClass, 545699);
    }

    /**
     * If a module got referenced in the initial sitebuilder module but not defined, the implementing app can call this to start the module download.
     * This method reloads the first url in the array and downloads all modIDs and entryClasses into the paralle array of ModIDToUpdate & entryClass arrays.
     * When new Modules are received as a response to the viewmodule command, this modules Callback is notified and updated.
     * <p/>
     * If these modules contain other modules that were not defined, then this process is repeated recursively.
     * <p/>
     * This method functions identically to startModuleDownload(String[] modIDsToUpdate, String[] entryClass)
     * except that a requestCode is given to tell different calls apart.
     *
     * @param modIDsToUpdate   - String Array containing refernces to the Module ids
     * @param entryClass       - String Array containing refernces to the Module entryClasses, e.g. "com.jalvora.id_224239136140833073.modules.EntryClass4"
     * @param requestCode      - An integer identifier for this request, to differentiate to other requests.
     */
    protected void startModuleDownload(String[] modIDsToUpdate, String[] entryClass, int requestCode) {
        // The activity performs the download; onModuleDownloaded is the documented return path.
        mCallbackActivityInteraction.startModuleDownload(modIDsToUpdate, entryClass, requestCode);
    }

    /**
     * Required method of abstract class. Provides the main callback variable for the activity to change fragments.
     *
     * @param moduleID     - The ID of the Module
     * @param contentClass - The full path of the selected fragment's class
     */
    public void switchFragmentInContainer(String moduleID, String contentClass) {
        mCallbackActivityInteraction.changeFragmentInModule(moduleID, contentClass);
    }

    /**
     * Switch a fragment inside of the fragment container.
     *
     * @param fragment     - The instance of the fragment to be opened
     * @param mModID       - The module ID to be used as the tag for the fragment
     * @param addBackStack - Whether the Fragment should  be kept on the back stack or not
     */
    protected void switchFragmentInContainer(final Fragment fragment, final String mModID, boolean addBackStack) {
        mCallbackActivityInteraction.changeFragmentInModule(fragment, mModID, addBackStack);
    }

    /**
     * Calls for processing a REST Request or a REST Request Queue at the main activity.
     * After this is called the fragment must implement onRestRequestCallback, which will give it the responses from the server.
     *
     * @param requestBuilder A request builder from com.jalvora.application.networking.Rest.Builder, which contains all details of the request.
     * @param tag            The String tag that should uniquely identify the requesting class (getClass().toString() or a custom string which will be attached to creating this Fragment).
     * @param requestCode    - An integer identifier for this request, to differentiate to other requests.
     */
    protected void restRequest(final Rest.Builder requestBuilder, final String tag, int requestCode) {
        mCallbackActivityInteraction.restRequest(requestBuilder, tag, requestCode);
    }

    /**
     * Calls for processing a REST Request or a REST Request Queue at the main activity.
     * After this is called the fragment must implement onRestRequestCallback, which will give it the responses from the server.
     *
     * @param requestBuilders A request         builder as a list to be processed when multiple builders are needed, which contains all details of the request.
     * @param tag             The String tag that should uniquely identify the requesting class (getClass().toString() or a custom string which will be attached to creating this Fragment).
     * @param requestCode     - An integer identifier for this request, to differentiate to other requests.
     */
    protected void restRequest(final ArrayList<Rest.Builder> requestBuilders, final String tag, int requestCode) {
        mCallbackActivityInteraction.restRequest(requestBuilders, tag, requestCode);
    }

    /**
     * Open SocialActivity in login mode.
     *
     * @param mode the requested mode
     */
    protected void openLogin(String mode) {
        Intent i = new Intent(getActivity(), SocialActivity.class);
        i.putExtra("mode", "mode_login");
        // The result comes back to onActivityResult with request code 1113322.
        this.startActivityForResult(i, 1113322);
    }

    /**
     * Gets currently logged in user if existing.
     *
     * @return SocialUser object or null
     */
    protected SocialUser getSocialUser() {
        SocialUserManager sum = new SocialUserManager(getActivity(), getAppId());
        // Creates a new manager on each call; returns null when no user is logged in.
        return sum.getCurrentUser();
    }

    /**
     * Method for catching the results from modules using startActivityForResult().
     * Needs to be defined in each module using startActivityForResult()
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When a product module opens call this method to update dependent views
     */
    protected void openedProductModule() {
        mCallbackActivityInteraction.openedProductModule();
    }

    /**
     * When a product module closes call this method to update dependent views
     */
    protected void closedProductModule() {
        mCallbackActivityInteraction.closedProductModule();
    }

    /**
     * Call to let the MainViewApp take screenshot of the fragments layout
     */
    protected void setScreenShotReady() {
        mCallbackActivityInteraction.setScreenShotReady();
    }

    /**
     * Gets layout context with color and layout information. Should be called in onCreateView.
     *
     * @return reference to DesignHelper object
     */
    protected JsonHelper.DesignHelper getLayoutHelper() {
        if(applicationContext == null){
            // Covers calls made before onCreate has set applicationContext. The application
            // context must be an ApplicationSpottr.
            applicationContext = (ApplicationSpottr) getActivity().getApplicationContext();
        }
        return applicationContext.getDesignHelper();
    }

    protected JsonHelper getHelper() {
        return applicationContext.getHelper();
    }


    /**
     * Interface for access to activity data
     */
    public interface OnActivityInteractionListener {
        void changeFragmentInModule(String modID, String typeID);

        void changeFragmentInModule(Fragment fragment, String moduleID, boolean modalPresent);

        void startModuleDownload(String[] modIDsToUpdate, String[] entryClass, int requestCode);

        void restRequest(final Rest.Builder requestBuilder, final String tag, int requestCode);

        void restRequest(final ArrayList<Rest.Builder> requestBuilders, final String tag, int requestCode);

        void didOpenModule(String moduleID, String moduleTypeID);

        void openedProductModule();

        void closedProductModule();

        void setScreenShotReady();

        void subscribeToLiveUpdate(String modID);

        void unsubscribeFromLiveUpdate(String modID);
    }

    /**
     * Interface for access to activity's title bar
     */
    public interface OnTitleChangedListener {
        void onTopBarTitleChanged(String title);
    }


    @Override
    public void onPause() {
        // Paired with onResume, which subscribes again. Swipe tabs follow the visibility hint
        // instead.
        if (!isSwipeTabs()) {
            mCallbackActivityInteraction.unsubscribeFromLiveUpdate(getModID());
        }

        AppCompatSpinner actionbarSpinner;
        actionbarSpinner = (AppCompatSpinner) getActivity().findViewById(R.id.actionbar_spinner);

        // A spinner left visible in the action bar is hidden, and the plain title is shown again
        // when this fragment pauses.
        if ((actionbarSpinner != null) && (actionbarSpinner.getVisibility() == View.VISIBLE)) {
            actionbarSpinner.setVisibility(View.GONE);

            CustomTextView actionbarTitle;
            actionbarTitle = (CustomTextView) getActivity().findViewById(R.id.actionbar_title);
            if (actionbarTitle != null) {
                actionbarTitle.setVisibility(View.VISIBLE);
            }
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Boolean isVisible = null;
    private Boolean hasContext = null;

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and later, the platform's onAttach(Context) also calls onAttach(Activity). The
        // SDK check there keeps onAttachToContext from running twice.
        onAttachToContext(context);
    }

    /**
     * Deprecated in API level 23.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Older platforms call only this overload, so it must forward the activity itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        this.context = context;

        // Listeners are taken only from AppCompatActivity hosts. A failed cast is only logged, and
        // the static listeners may still point at an earlier activity.
        if (context instanceof AppCompatActivity) {
            try {
                mCallbackActivityInteraction = (MainFragment.OnActivityInteractionListener) context;
                mCallbackTitleChanged = (MainFragment.OnTitleChangedListener) context;
                hasContext = true;

                // Replays a hint received before attach: a visible swipe tab subscribes, and a
                // hidden fragment unsubscribes.
                if (isVisible != null) {
                    if (hasContext && isSwipeTabs() && isVisible) {
                        Log.d("MAINFRAGMENT", "subscribing to: " + getModID());
                        mCallbackActivityInteraction.subscribeToLiveUpdate(getModID());
                    } else if (hasContext && !isVisible) {
                        Log.d("MAINFRAGMENT", "unsubscribing from: " + getModID());
                        mCallbackActivityInteraction.unsubscribeFromLiveUpdate(getModID());
                    }
                }

            } catch (ClassCastException e) {
                Log.e("MAINFRAGMENT", getActivity().toString() + " Must implement OnActivityInteractionListener");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // subscribe again to what onPause unsubscribed from
        if (!isSwipeTabs()) {
            mCallbackActivityInteraction.subscribeToLiveUpdate(getModID());
        }

        // This calls Fragment.isVisible(), not the isVisible field. A shown fragment reruns the
        // attach logic so the static listeners point at this activity again.
        if (isVisible()) {
            onAttachToContext(getActivity());
        }

    }
}
