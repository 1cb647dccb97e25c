/*
 * Runs an Android activity that shows app modules in one container, with a sliding pane as the
 * menu. onCreate wires the toolbar, menu fragment and pane listener, then shows either the module
 * named by a notification or the configured start module. A drawer pick only records selectedItem
 * and sets didPushDrawerButton. The fragment swap happens in navigationHappened, either at once or
 * when the pane finishes closing. changeDisplayedFragment replaces the container and then posts a
 * menu-selection sync. Weak references to attached fragments let back handling and product
 * refreshes find the visible fragments.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.CustomSlidingPane;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.SlidingPaneFragment;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.ModuleHandler;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.modules.GenericContentFragment;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.Module;
import com.jalvora.id_941767531725587529.modules.mProductList.MProductList;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This view has a SlidingPane as navigation drawer.
 */
public class MainViewAppSlidingMenu extends MainActivityApplication implements SlidingPaneFragment.SlidingPaneCallbacks {
    /**
     * Menu fragment; its selected index is compared against menu positions whenever the displayed
     * module changes.
     */
    private SlidingPaneFragment mSlidingMenu;
    private CustomSlidingPane mSlidingPane;
    /**
     * Last chosen menu item; navigationHappened reads it after the pane closes, so it must be set
     * before closing.
     */
    private MenuItems selectedItem;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Weak references let detached fragments be collected; entries are never removed, so readers
     * skip cleared references.
     */
    List<WeakReference<Fragment>> fragList = new ArrayList<>();
    /**
     * Set only by a drawer pick and reset on every path of navigationHappened, so closing the pane
     * by hand does not rebuild the current fragment.
     */
    private boolean didPushDrawerButton = false;
    /**
     * Title shown before the pane opened, put back when it closes.
     */
    private String currentTitle = "";
    /**
     * Non-null when started from a notification; this suppresses opening the pane automatically on
     * first launch.
     */
    private String fromNotificationId;

    SlidingPaneLayout.PanelSlideListener slidingPaneListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float v) {
        }

        @Override
        public void onPanelOpened(View view) {
            // Keeps the visible title so onPanelClosed can restore it after the helper's name was
            // shown while the pane was open.
            if (helper.getName() != null) {
                currentTitle = getTopBarTitle();
                setTopBarTitle(helper.getName());
            }
        }

        @Override
        public void onPanelClosed(View view) {
            setTopBarTitle(currentTitle);
            // A pending drawer selection is applied here, so the fragment swap starts only after
            // the close animation ends.
            navigationHappened();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mSlidingMenu = (SlidingPaneFragment) getFragmentManager().findFragmentById(R.id.navigation_pane);
        mSlidingPane = (CustomSlidingPane) findViewById(R.id.sliding_pane_layout);
        mSlidingPane.setPanelSlideListener(slidingPaneListener);

        // The "dl_url" extra serves both as the preferences file name and as the key for the app
        // file.
        String appId = getIntent().getStringExtra("dl_url");
        prefs = getSharedPreferences(appId, MODE_PRIVATE);
        fromNotificationId = getIntent().getStringExtra("from_notification");
        String fromNotificationType = getIntent().getStringExtra("from_notification_type");

        File f = getAppFile(appId);
        // Menu setup runs here only when the app file holds more than 3 bytes; onPostExecute also
        // runs it when task 343633 completes.
        if (f.length() > 3) {
            doInitialSetup();
        }
        // After a rotation the FragmentManager restores the shown fragment, so a new one is built
        // only on a fresh start.
        if (savedInstanceState == null) {
            // A module named by the notification takes priority over the start module.
            Module module = getNotificationModule(fromNotificationId, fromNotificationType);
            if (module != null) {
                initModule(module, fromNotificationId);
            } else {
                initStartModule();
            }
        }
    }

    /**
     * Builds the module's fragment reflectively, shows it with no back stack, then marks its menu
     * entry. Example: menu ids [a, b, c], id b, selected index 0 gives selectItem(1) and an early
     * return. If no entry matches, or the matching one is already selected, a download starts when
     * ModuleHandler has no stored module for this id and app id.
     */
    private void initModule(Module module, String id) {
        Fragment f = null;
        try {
            // The cast to MainFragment is not covered by the catch clauses below, so a class of
            // another type throws out of this method.
            f = (MainFragment) module.getClazz().newInstance();
            changeDisplayedFragment(f, id, false);

            // Update the menu:
            ArrayList<MenuItems> menuItems = getMenuItems();
            for (int i = 0; i < menuItems.size(); i++) {
                if (menuItems.get(i).getModuleID().equals(id)) {
                    if (mSlidingMenu.getSelectedIndex() != i) {
                        mSlidingMenu.selectItem(i, false);
                        selectedItem = menuItems.get(i);
                        return;
                    }
                }
            }
            if (ModuleHandler.getModule(this, id, helper.getId()) == null) {
                startModuleDownload(id, module.getEntryClass(), 434849);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("did_rotate", true);
        outState.putInt("position", mSlidingMenu.getSelectedIndex());
    }

    @Override
    protected void onPause() {
        // Clearing first_launch on every pause limits the automatic pane opening in onResume to
        // the first session.
        prefsEditor = prefs.edit();
        prefsEditor.putBoolean("first_launch", false);
        prefsEditor.apply();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The default of true opens the menu on the first resume, unless the launch came from a
        // notification.
        if (prefs.getBoolean("first_launch", true) && fromNotificationId == null) {
            mSlidingPane.openPane();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Keep track of refs to all attached fragments
        fragList.add(new WeakReference<>(fragment));
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getActiveFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof MainFragment && fragment.isAdded()) {
                if (!((MainFragment) fragment).onBackPressed()) {
                    FragmentManager fm = getFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                        // The pop runs now so updateMenuSelection finds the restored fragment in
                        // the container.
                        fm.executePendingTransactions();
                        updateMenuSelection();
                    } else {
                        super.onBackPressed();
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isHandledByActivity = true;

        // try to handle click in the activity,
        if (id == android.R.id.home) {
            // The home action toggles the pane, and the click counts as handled either way.
            if (!mSlidingPane.isOpen()) {
                mSlidingPane.openPane();
            } else {
                mSlidingPane.closePane();
            }
        } else {
            // otherwise the super class decides whether the click is handled
            isHandledByActivity = super.onOptionsItemSelected(item);
        }
        return isHandledByActivity;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.application_activity_main_slidingpane;
    }

    @Override
    protected int getExtraIconsColor() {
        // The menu text color is a string from the design; Color.parseColor throws
        // IllegalArgumentException if it is not a valid color.
        return Color.parseColor(designHelper.getMenu().getColors().getText());
    }

    @Override
    protected void setTopBarTitle(String title) {
        getActionBarTextView().setText(title);
    }

    @Override
    protected String getTopBarTitle() {
        return getActionBarTextView().getText().toString();
    }

    @Override
    protected void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingsMenuItems) {
        mSlidingMenu.updateMenuItems(menuItems);
        mSlidingMenu.updateSettingsMenuItems(settingsMenuItems);
    }

    @Override
    protected void updateEcommerceProducts() {
        // Refreshes products only in visible fragments whose class modulesList reports as a
        // product module; each one is cast to MProductList.
        if (fragList != null) {
            for (WeakReference<Fragment> ref : fragList) {
                Fragment f = ref.get();
                if (f != null && f.isVisible() && modulesList.isFragmentProductModule(f.getClass()))
                    ((MProductList) f).queryProducts();
            }
        }
    }

    @Override
    protected void changeDisplayedFragment(Fragment fragment, String tag, boolean addToBackstack) {
        Log.d("MainViewAppSlidingMenu", "IN changedisplayedfragment");

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (addToBackstack) {
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            ft.addToBackStack(null);
        } else {
            // remove all the rest from the backstack
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
        ft.replace(R.id.container_slidingpane, fragment, tag).commit();

        // Run the pending transactions on the main thread, then sync the menu selection
        Handler h = new Handler(applicationContext.getMainLooper());
        Runnable r = new Runnable() {

            @Override
            public void run() {
                // Pending transactions are not forced while a configuration change is underway;
                // the menu sync still runs.
                if (!isChangingConfigurations())
                    getFragmentManager().executePendingTransactions();
                updateMenuSelection();
            }
        };
        h.post(r);
    }

    @Override
    public void onPostExecute(Response[] responses, int taskID) {
        super.onPostExecute(responses, taskID);
        switch (taskID) {
            // Task 343633 completing means the app data is now available, so the menu and design
            // setup runs.
            case 343633:
                doInitialSetup();
                break;
        }
    }

    /* ============================== PRIVATE METHODS ============================== */

    private void navigationHappened() {
        // moduleHelper is copied from the application context on first use; if it is empty, a
        // pending pick is discarded.
        if (moduleHelper == null) {
            moduleHelper = new ArrayList<>(applicationContext.getModuleHelper());
        }
        if (!moduleHelper.isEmpty() && selectedItem != null) {
            // An item with HTML content and no module id always opens a generic content page, even
            // without a drawer press.
            if (!TextUtils.isEmpty(selectedItem.getHtmlString()) && TextUtils.isEmpty(selectedItem.getModuleID())) {
                GenericContentFragment genericContentFragment = new GenericContentFragment();

                Bundle bundle = new Bundle();
                bundle.putString("html", selectedItem.getHtmlString());
                bundle.putString("title", selectedItem.getItemName());
                genericContentFragment.setArguments(bundle);

                // Add the html-based "fragment" to the container
                changeDisplayedFragment(genericContentFragment, "terms", false);
                didPushDrawerButton = false;
            } else {
                // only if the navigation drawer button was pressed, we change to the selected fragment.
                if (didPushDrawerButton) {
                    // Create a new fragment based on the modType
                    Fragment f;
                    Class<?> currentFrag = null;
                    // An unknown module type gives a null module, and getClazz throws
                    // NullPointerException. That exception is logged with the type at the menu's
                    // selected index, and nothing is shown.
                    try {
                        currentFrag = modulesList.getModuleForTypeID(selectedItem.getModuleType()).getClazz();
                    } catch (NullPointerException e) {
                        Log.e("MainViewAppSlidingMenu", "Could not find module: '" + moduleHelper.get(mSlidingMenu.getSelectedIndex()).getMod_type() + "' in <ModulesList>");
                        e.printStackTrace();
                    }

                    if (currentFrag != null) {
                        try {
                            f = (Fragment) currentFrag.newInstance();
                            // The fragment is tagged with the module id and replaces the stack, so
                            // Back from a menu module leaves the activity.
                            changeDisplayedFragment(f, selectedItem.getModuleID(), false);
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }

                    }
                }
                didPushDrawerButton = false;
            }
        } else {
            didPushDrawerButton = false;
        }
    }

    private void doInitialSetup() {
        // Sets the content background from the design, fills both menu lists, then draws the menu
        // icon.
        findViewById(R.id.container_slidingpane).setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getBackground()));

        ArrayList<MenuItems> menuItems = getMenuItems();
        ArrayList<MenuItems> settingsMenuItems = getSettingsMenuItems();

        updateMenu(menuItems, settingsMenuItems);

        // The icon is skipped only on a tablet whose screen is wider than it is tall.
        if (!getResources().getBoolean(R.bool.is_tablet) || Units.getScreenSize(this).getX() <= Units.getScreenSize(this).getY())
            setActionBarIcon();
    }

    private void initStartModule() {
        // Falls back to an empty-app fragment when no start module exists or its type is not in
        // modulesList.
        StartModule startModule = getStartMenuItem();

        // If no start module is defined (or its type is unknown), we show a message. Else we show the selected module.
        if (startModule == null || modulesList.getModuleForTypeID(startModule.getType()) == null) {
            showEmptyAppFragment();
        } else {
            Fragment f;
            try {
                Module module = modulesList.getModuleForTypeID(startModule.getType());
                f = (MainFragment) module.getClazz().newInstance();
                changeDisplayedFragment(f, startModule.getId(), false);
                if (startModule.isInMenu()) {
                    // This call may still see the old fragment, because the commit has not run
                    // yet; the runnable posted by changeDisplayedFragment syncs again afterwards.
                    updateMenuSelection();
                } else {
                    // A start module outside the menu is downloaded if ModuleHandler holds no
                    // copy, matching initModule.
                    if (ModuleHandler.getModule(this, startModule.getId(), helper.getId()) == null) {
                        startModuleDownload(startModule.getId(), module.getEntryClass(), 434849);
                    }
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateMenuSelection() {
        // Selects the first menu entry whose module id matches the displayed MainFragment, unless
        // that entry is already selected. Other fragment types leave the selection as it is.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container_slidingpane);
        if (fragment == null || !(fragment instanceof MainFragment)) {
            return;
        }
        MainFragment mainFragment = (MainFragment) fragment;
        String modId = mainFragment.getModID();
        ArrayList<MenuItems> menuItems = getMenuItems();
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).getModuleID().equals(modId)) {
                if (mSlidingMenu.getSelectedIndex() != i) {
                    mSlidingMenu.selectItem(i, false);
                    selectedItem = menuItems.get(i);
                    return;
                }
            }
        }
    }

    private List<Fragment> getActiveFragments() {
        // Collects fragments that are still referenced and visible, in order of attachment;
        // onBackPressed asks the first MainFragment in this list.
        ArrayList<Fragment> ret = new ArrayList<>();
        for (WeakReference<Fragment> ref : fragList) {
            Fragment f = ref.get();
            if (f != null && f.isVisible()) {
                ret.add(f);
            }
        }
        return ret;
    }

    private CustomTextView getActionBarTextView() {
        return (CustomTextView) findViewById(R.id.actionbar_title);
    }

    private void setActionBarIcon() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        LayerDrawable drawable;
        // From Lollipop on, the theme-aware getDrawable overload is used; older versions use the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = (LayerDrawable) getResources().getDrawable(R.drawable.lines, null);
        } else {
            drawable = (LayerDrawable) getResources().getDrawable(R.drawable.lines);
        }
        GradientDrawable shape =
                (GradientDrawable) (drawable.findDrawableByLayerId(R.id.drawable_three_lines1));
        GradientDrawable shape2 =
                (GradientDrawable) (drawable.findDrawableByLayerId(R.id.drawable_three_lines2));
        GradientDrawable shape3 =
                (GradientDrawable) (drawable.findDrawableByLayerId(R.id.drawable_three_lines3));
        String topbarColor = designHelper.getContent().getColors().getTopbarButtons();
        // Keeps the text after the last '#' and prefixes DD as alpha; for example "#336699"
        // becomes "#DD336699", a mostly opaque color used for all three bars.
        String color = "#DD"
                + topbarColor.substring(topbarColor.lastIndexOf("#") + 1,
                topbarColor.length());
        shape.setColor(Color.parseColor(color));
        shape2.setColor(Color.parseColor(color));
        shape3.setColor(Color.parseColor(color));
        ((ImageView) toolbar.findViewById(R.id.actionbar_imageview_icon))
                .setImageDrawable(drawable);
    }

    /**
     * Public handler taking a View, toggling the pane the same way as the home option.
     */
    public void onHomeButtonPressed(View v) {
        if (!mSlidingPane.isOpen()) {
            mSlidingPane.openPane();
        } else {
            mSlidingPane.closePane();
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(MenuItems m) {
        selectedItem = m;
        didPushDrawerButton = true;
        if (mSlidingPane.isOpen() && mSlidingPane.isSlideable()) {
            mSlidingPane.closePane();
        } else {
            navigationHappened();
        }
    }
}
