/*
 * Shows the app's main menu as swipeable tabs: a ViewPager driven by SwipeTabPagerAdapter, a
 * TabLayout bound to it, and a settings popup behind a toolbar icon. onCreate finds the views and
 * builds the adapter from getMenuItems. doInitialSetup then styles the tabs, wires the listeners
 * and fills both menus. Finally onCreate opens a start module, taken from the notification extras
 * or from getStartMenuItem. Page and tab listeners keep the adapter's selected index, its
 * sub-fragments and the tab typefaces in step, and report the visible module through
 * onFragmentChanged to didOpenModule. Modules that are not tabs are pushed as sub-fragments, and
 * the allDeselected flag records while no tab should look selected.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.OnBackPressSwipeTabsListener;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.SwipeTabPagerAdapter;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.ViewPagerSwipeTabs;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.ModuleHandler;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.GenericContentFragment;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.Module;
import com.jalvora.id_941767531725587529.modules.ModulesList;

import java.util.ArrayList;

/**
 * Relies on designHelper, helper, moduleHelper and modulesList, which this class uses but does not
 * declare, so they come from MainActivityApplication.
 */
public class MainViewAppSwipeTabs extends MainActivityApplication {

    /**
     * Replaced by a new instance in onPostExecute; the listeners read this field on each call, so
     * they always use the current adapter.
     */
    SwipeTabPagerAdapter mSwipeTabPagerAdapter;
    ViewPagerSwipeTabs mViewPagerSwipeTabs;
    com.jalvora.id_941767531725587529.application.navigationmodes.supporting.TabLayout mTabLayout;
    /**
     * Cached by doInitialSetup; changeDisplayedFragment reads getMenuItems into a local of the
     * same name instead of this field.
     */
    private ArrayList<MenuItems> menuItems;
    /**
     * Each entry's hashCode is used as its popup item id in updateSettingsMenuItems, and
     * onMenuItemClick matches clicks against this list.
     */
    private ArrayList<MenuItems> settingsMenuItems;

    /**
     * Built anew on every updateSettingsMenuItems call, so the settings icon's click listener must
     * not run before the first menu update.
     */
    PopupMenu popupMenu;
    /**
     * Set by deselectAll and cleared when a tab is selected or a back press pops a sub-fragment;
     * both places restore the indicator to the selected-text color.
     */
    private boolean allDeselected = false;

    /**
     * Lets the pager report the fragment it shows at first, because no tab or page event fires for
     * the initial selection.
     */
    ViewPagerSwipeTabs.OnAttachedToWindowListener onAttachedToWindowListener = new ViewPagerSwipeTabs.OnAttachedToWindowListener() {
        @Override
        public void onAttached() {

        }

        @Override
        public void onFirstLayout() {
            // A null or non-MainFragment result is ignored by onFragmentChanged, because
            // instanceof is false for null.
            onFragmentChanged(mSwipeTabPagerAdapter.getFragment(mSwipeTabPagerAdapter.getSelectedIndex()));
        }
    };

    /**
     * Delays clean-up after a page change until the swipe animation has stopped.
     */
    boolean redrawWhenScrollStateIdle = false;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // getSelectedFragment and getSelectedIndex read this index, so it must follow every
            // page change, whether from a swipe or a tab tap.
            mSwipeTabPagerAdapter.setSelectedIndex(position);
            redrawWhenScrollStateIdle = true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Runs only on the first idle state after a page change. It asks the adapter to pop
            // all sub-fragments and trigger focus loss, then clears the flag so later idle states
            // do nothing.
            if (state == ViewPager.SCROLL_STATE_IDLE && redrawWhenScrollStateIdle) {
                mSwipeTabPagerAdapter.popAllSubFragments();
                mSwipeTabPagerAdapter.triggerFocusLost();
                redrawWhenScrollStateIdle = false;
            }
        }
    };

    TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            onSelected(tab);
        }

        // Shared by onTabSelected and onTabReselected: it undoes deselectAll if needed, gives the
        // tab the selected font and size, and reports the fragment.
        private void onSelected(TabLayout.Tab tab) {
            Log.d("MainViewAppSwipeTabs", "Tab selected called: " + tab.getPosition());
            if (allDeselected) {
                mTabLayout.setTabTextColors(Color.parseColor(designHelper.getMenu().getColors().getText()),
                        Color.parseColor(designHelper.getMenu().getColors().getText()));
                mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(
                        designHelper.getMenu().getColors().getTextSelected()));
                allDeselected = false;
            }

            // Walks the tab strip: the TabLayout's first child holds one view per tab, and child 1
            // of that view is cast to AppCompatTextView, so the cast throws if that layout
            // differs.
            ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
            vg = (ViewGroup) vg.getChildAt(tab.getPosition());
            AppCompatTextView tv = (AppCompatTextView) vg.getChildAt(1);
            Typeface tf = getTypeFace(true);
            tv.setTypeface(tf);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    designHelper.getMenu().getFonts().getTextSelected().getSize());

            onFragmentChanged(mSwipeTabPagerAdapter.getSelectedFragment());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // getChildAt returns null for a position out of range, so the restyle is skipped
            // instead of failing.
            ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
            vg = (ViewGroup) vg.getChildAt(tab.getPosition());
            if (vg != null) {
                AppCompatTextView tv = (AppCompatTextView) vg.getChildAt(1);
                Typeface tf = getTypeFace(false);
                tv.setTypeface(tf);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        designHelper.getMenu().getFonts().getText().getSize());
            }
        }

        // A second tap on the active tab reports the fragment again, reapplies selected styling,
        // then pops sub-fragments so the tab goes back to its root page.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            onFragmentChanged(mSwipeTabPagerAdapter.getSelectedFragment());
            onSelected(tab);
            mSwipeTabPagerAdapter.popAllSubFragments();
        }
    };

    View.OnClickListener onClickListenerSettings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popupMenu.show();
        }
    };

    PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Popup ids were created from each settings item's hashCode, so the first item whose
            // hashCode equals the id is the one clicked.
            for (MenuItems m : settingsMenuItems) {
                if (m.hashCode() == item.getItemId()) {
                    if (!TextUtils.isEmpty(m.getHtmlString()) &&
                            TextUtils.isEmpty(m.getModuleID())) {
                        // html-only item without a module: show it as generic content
                        GenericContentFragment genericContentFragment = new GenericContentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("html", m.getHtmlString());
                        bundle.putString("title", m.getItemName());
                        genericContentFragment.setArguments(bundle);

                        // Goes through changeDisplayedFragment, which would switch to a tab whose
                        // module id equals "terms"; otherwise the page is pushed as a
                        // sub-fragment.
                        changeDisplayedFragment(genericContentFragment, "terms", true);
                    } else {
                        // getModuleForTypeID returning null causes the caught
                        // NullPointerException, which leaves currentFrag null, so the click opens
                        // nothing.
                        Class<?> currentFrag = null;
                        try {
                            currentFrag = ModulesList.getInstance().
                                    getModuleForTypeID(m.getModuleType()).getClazz();
                        } catch (NullPointerException e) {
                            // item was probably removed or not found...
                        }

                        if (currentFrag != null) {
                            try {
                                // newInstance needs an accessible no-argument constructor; if it
                                // fails, the stack trace is printed and nothing is shown.
                                MainFragment fragment = (MainFragment) currentFrag.newInstance();
                                fragment.setModID(m.getModuleID());
                                onFragmentChanged(fragment);
                                changeDisplayedFragment(fragment, m.getModuleID(), true);
                            } catch (InstantiationException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    break;
                }
            }

            // Returning false tells the popup the click was not consumed.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mViewPagerSwipeTabs = (ViewPagerSwipeTabs) findViewById(R.id.mainSwipeLayoutViewPager);
        mTabLayout = (com.jalvora.id_941767531725587529.application.navigationmodes.supporting.TabLayout) findViewById(R.id.mainTabLayout);
        // The adapter must exist before doInitialSetup, because setColors attaches it to the pager
        // and the tab strip.
        mSwipeTabPagerAdapter = new SwipeTabPagerAdapter(getFragmentManager(), this, getMenuItems());
        // Runs any queued fragment transactions at once, before the pager is wired.
        getFragmentManager().executePendingTransactions();

        doInitialSetup();

        // A notification launch carries the module id and its type as string extras; either may be
        // null.
        String fromNotificationId = getIntent().getStringExtra("from_notification");
        String fromNotificationType = getIntent().getStringExtra("from_notification_type");

        Module notificationModule = getNotificationModule(fromNotificationId, fromNotificationType);

        // A module resolved from the notification takes precedence over the configured start
        // module.
        if (notificationModule != null) {
            getStartFragment(fromNotificationId, fromNotificationType);
        } else {
            StartModule startModule = getStartMenuItem();
            if (startModule == null) {
                showEmptyAppFragment();
            } else {
                getStartFragment(startModule.getId(), startModule.getType());
                // The start module is not a tab, so it is opened as a sub-fragment and the tab
                // selection is hidden.
                if (!startModule.isInMenu()) {
                    deselectAll();
                }

                // The module type is known but no module data is stored locally for it yet, so a
                // download of kind 434849 is started.
                if (!startModule.isInMenu() && modulesList.getModuleForTypeID(startModule.getType()) != null
                        && ModuleHandler.getModule(this, startModule.getId(), helper.getId()) == null) {
                    Log.d("MainViewAppSwipeTabs", "starting module download from oncreate");
                    startModuleDownload(startModule.getId(),
                            modulesList.getModuleForTypeID(startModule.getType()).getEntryClass(), 434849);
                }
            }
        }
    }

    /**
     * Restyles only tab 0, the tab selected by default, with the unselected font. Giving both text
     * states the normal color and the indicator the background color hides the selection. Needs
     * the tabs to exist already, so it runs after doInitialSetup.
     */
    private void deselectAll() {
        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        vg = (ViewGroup) vg.getChildAt(0);
        AppCompatTextView tv = (AppCompatTextView) vg.getChildAt(1);

        Log.d("MainViewAppSwipeTabs", "text: " + tv.getText());

        Typeface tf = getTypeFace(false);
        tv.setTypeface(tf);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                designHelper.getMenu().getFonts().getText().getSize());

        mTabLayout.setTabTextColors(Color.parseColor(designHelper.getMenu().getColors().getText()),
                Color.parseColor(designHelper.getMenu().getColors().getText()));
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(
                designHelper.getMenu().getColors().getBackground()));
        allDeselected = true;
    }

    @Override
    protected int getExtraIconsColor() {
        // Also colors the settings icon in updateSettingsMenuItems.
        return Color.parseColor(designHelper.getContent().getColors().getTopbarButtons());
    }

    /**
     * The order of checks is: the visible fragment may handle back itself; otherwise the adapter
     * pops a sub-fragment; only when nothing is popped does the activity's default back run.
     */
    @Override
    public void onBackPressed() {
        Fragment f = mSwipeTabPagerAdapter.getSelectedFragment();
        if (f instanceof OnBackPressSwipeTabsListener) {
            OnBackPressSwipeTabsListener l = (OnBackPressSwipeTabsListener) mSwipeTabPagerAdapter.getSelectedFragment();
            if (l != null && l.onBackPressed())
                return;
        }
        if (mSwipeTabPagerAdapter.popSubFragment()) {
            // Popping back to a tab root ends the deselected state, so the normal tab colors come
            // back.
            if (allDeselected) {
                mTabLayout.setTabTextColors(Color.parseColor(
                        designHelper.getMenu().getColors().getText()),
                        Color.parseColor(designHelper.getMenu().getColors().getText()));
                mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(
                        designHelper.getMenu().getColors().getTextSelected()));
                allDeselected = false;
            }
            onFragmentChanged(mSwipeTabPagerAdapter.getSelectedFragment());
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Left empty, so the top bar keeps the app name set in setColors.
     */
    @Override
    public void setTopBarTitle(String title) {
    }

    @Override
    public String getTopBarTitle() {
        return getActionBarTextView().getText().toString();
    }

    @Override
    protected void changeDisplayedFragment(Fragment fragment, String modId,
                                           boolean addBackStack) {
        boolean dontNeedNewFragment = false;

        ArrayList<MenuItems> menuItems = getMenuItems();
        MenuItems mi;
        for (int i = 0; i < menuItems.size(); ++i) {
            mi = menuItems.get(i);
            if (mi.getModuleID().equals(modId)) {
                mViewPagerSwipeTabs.setCurrentItem(i);
                dontNeedNewFragment = true;
                break;
            }
        }

        if (!dontNeedNewFragment) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).setModID(modId);
            }
            mSwipeTabPagerAdapter.addSubFragment(fragment);
            onFragmentChanged(fragment);
        }
    }

    @Override
    protected void updateMenu(ArrayList<MenuItems> menuItems,
                              ArrayList<MenuItems> settingItems) {
        // Tabs are refreshed first, then the settings popup is rebuilt.
        updateMenuItems(menuItems);
        updateSettingsMenuItems(settingItems);
    }

    @Override
    protected void updateEcommerceProducts() {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.main_swipe_layout;
    }

    @Override
    public Fragment getFragmentByModId(String modID) {
        // Looks only at the fragment at the selected tab index; it is returned only when it is a
        // MainFragment with an equal, non-null mod id.
        Fragment f = mSwipeTabPagerAdapter.getFragment(mSwipeTabPagerAdapter.getSelectedIndex());
        if (f != null && f instanceof MainFragment) {
            MainFragment mf = (MainFragment) f;
            if (mf.getModID() == null || !mf.getModID().equals(modID)) {
                f = null;
            }
        } else {
            f = null;
        }
        return f;
    }

    @Override
    public void onPostExecute(Response[] responses, int kindOfDownload) {
        super.onPostExecute(responses, kindOfDownload);
        switch (kindOfDownload) {
            // After this download kind, the adapter is rebuilt from fresh menu items and the
            // previously selected menu item is selected again by identity, not by index.
            case 343633:
                MenuItems selectedMenuItem = mSwipeTabPagerAdapter.getMenuItem(
                        mSwipeTabPagerAdapter.getSelectedIndex());
                mSwipeTabPagerAdapter = new SwipeTabPagerAdapter(getFragmentManager(), this,
                        getMenuItems());
                getFragmentManager().executePendingTransactions();
                doInitialSetup();
                int index = mSwipeTabPagerAdapter.getPositionForMenuItem(selectedMenuItem);
                // If the old item is not in the new list, no selection is made and the pager stays
                // where the new adapter starts.
                if (index != SwipeTabPagerAdapter.POSITION_NONE) {
                    selectItem(index);
                }
                break;
        }
    }

    /**
     * Converts the configured font name to a string resource name: "Roboto-Bold" becomes
     * roboto_bold. If that resource exists, its value is the asset file name.
     */
    private Typeface getTypeFace(boolean selected) {
        String fontStyle;

        if (!selected) {
            fontStyle = designHelper.getMenu().getFonts().getText().getName();
        } else {
            fontStyle = designHelper.getMenu().getFonts().getTextSelected().getName();
        }

        String font = fontStyle.toLowerCase().replace("-", "_");
        int res = getResources().getIdentifier(font, "string", getPackageName());

        // getIdentifier returns 0 when no resource matches. The fallback checks are case-sensitive
        // and run on the unconverted name, so "Title-Bold" falls to plain roboto.
        if (res == -1 || res == 0) {
            if (fontStyle.contains("bold")) {
                fontStyle = getString(R.string.roboto_bold);
            } else if (fontStyle.contains("list")) {
                fontStyle = getString(R.string.roboto_light);
            } else {
                fontStyle = getString(R.string.roboto);
            }
        } else {
            fontStyle = getString(res);
        }
        // createFromAsset throws if the file is missing under the assets fonts folder.
        return Typeface.createFromAsset(getAssets(), "fonts/" + fontStyle);
    }

    /**
     * Besides the colors, wires listeners, the adapter and the title. It runs again after each
     * adapter rebuild.
     */
    private void setColors() {
        mTabLayout.setBackgroundColor(Color.parseColor(designHelper.getMenu().getColors().getBackground()));
        mTabLayout.setTabFont(this, mSwipeTabPagerAdapter,
                designHelper.getMenu().getFonts().getText().getName(),
                designHelper.getMenu().getFonts().getText().getSize());
        mTabLayout.setTabTextColors(Color.parseColor(designHelper.getMenu().getColors().getText()),
                Color.parseColor(designHelper.getMenu().getColors().getTextSelected()));
        mTabLayout.setSelectedTabIndicatorColor(Color.parseColor(
                designHelper.getMenu().getColors().getTextSelected()));

        // Removing before adding keeps repeated calls from registering the same listener twice.
        mTabLayout.removeOnTabSelectedListener(onTabSelectedListener);
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);
        mViewPagerSwipeTabs.removeOnPageChangeListener(onPageChangeListener);
        mViewPagerSwipeTabs.addOnPageChangeListener(onPageChangeListener);
        mViewPagerSwipeTabs.setOnAttachedToWindowListener(onAttachedToWindowListener);
        // Points the pager at the current adapter, which after a rebuild is the new one; tabs are
        // refreshed separately in updateMenuItems.
        mViewPagerSwipeTabs.setAdapter(mSwipeTabPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPagerSwipeTabs, false);

        CustomTextView actionBarTextView = getActionBarTextView();
        actionBarTextView.setShouldResize(false);
        actionBarTextView.setFontStyle(designHelper.getContent().getFonts().getTopbar().getName());
        actionBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getTopbar().getSize());

        // The top bar shows the app name; setTopBarTitle does not change it.
        actionBarTextView.setText(helper.getName());
    }

    /**
     * A far jump skips the animation. With tab 1 selected, index 3 gives a difference of -2 and
     * scrolls smoothly, while index 4 gives -3 and jumps. An index at or past getCount is ignored.
     */
    private void selectItem(int index) {
        if (index == mSwipeTabPagerAdapter.getSelectedIndex()) {
            // a changed index is reported by the tab listener; an unchanged one is reported here
            onFragmentChanged(mSwipeTabPagerAdapter.getSelectedFragment());
        } else if (mViewPagerSwipeTabs != null && mSwipeTabPagerAdapter.getCount() > index) {
            int indexDiff = mSwipeTabPagerAdapter.getSelectedIndex() - index;
            if (indexDiff <= 2 && indexDiff >= -2) {
                mViewPagerSwipeTabs.setCurrentItem(index, true);
            } else {
                mViewPagerSwipeTabs.setCurrentItem(index);
            }
        }
    }

    /**
     * Treats positions in moduleHelper as tab positions. A matching id selects that tab; otherwise
     * the module type's class is created and pushed via changeDisplayedFragment, which compares
     * against getMenuItems instead.
     */
    private void getStartFragment(String modID, String contentType) {
        boolean foundInMenu = false;
        if (!moduleHelper.isEmpty()) {
            for (int i = 0; i < moduleHelper.size(); ++i) {
                if (moduleHelper.get(i).getId().equals(modID)) {
                    selectItem(i);
                    foundInMenu = true;
                    break;
                }
            }
        }

        if (!foundInMenu) {
            // An unknown type leaves clazz null, so nothing opens.
            Class clazz = modulesList.getModuleForTypeID(contentType) != null ? modulesList.getModuleForTypeID(contentType).getClazz() : null;
            if (clazz != null) {
                try {
                    Fragment f = (Fragment) clazz.newInstance();
                    // The module is recorded as opened before it is displayed.
                    didOpenModule(modID, contentType);
                    changeDisplayedFragment(f, modID, false);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The popup needs the faSettings view from the layout as its anchor; the icon is made visible
     * and takes the content top-bar button color.
     */
    private void updateSettingsMenuItems(ArrayList<MenuItems> settingsMenuItems) {
        this.settingsMenuItems = settingsMenuItems;
        IonIconsTextView tvSettings = (IonIconsTextView) findViewById(R.id.faSettings);
        popupMenu = new PopupMenu(this, tvSettings);
        Menu menu = popupMenu.getMenu();
        for (MenuItems item : settingsMenuItems) {
            menu.add(Menu.NONE, item.hashCode(), Menu.NONE, item.getItemName());
        }
        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);

        tvSettings.setTextColor(getExtraIconsColor());

        tvSettings.setVisibility(View.VISIBLE);
        tvSettings.setOnClickListener(onClickListenerSettings);
    }

    /**
     * The adapter gets the new items before the tab strip rebuilds its tabs from it.
     */
    private void updateMenuItems(ArrayList<MenuItems> menuItems) {
        mSwipeTabPagerAdapter.setMenuItems(menuItems);
        mTabLayout.setTabsFromPagerAdapter(mSwipeTabPagerAdapter);
    }

    /**
     * Only MainFragments with locally stored module data are reported, using the type id from the
     * stored classes rather than the fragment.
     */
    private void onFragmentChanged(Fragment f) {
        if (f instanceof MainFragment) {
            MainFragment mf = (MainFragment) f;
            APSModuleClasses classes = ModuleHandler.getModule(this, mf.getModID(), helper.getId());
            if (classes != null) {
                didOpenModule(mf.getModID(), classes.getModuleTypeID());
            }
        }
    }

    /**
     * setColors must come first so the pager and tabs are bound before updateMenu refills the
     * adapter and recreates the tabs.
     */
    private void doInitialSetup() {
        setColors();
        menuItems = getMenuItems();
        settingsMenuItems = getSettingsMenuItems();
        updateMenu(menuItems, settingsMenuItems);
    }

    @Override
    protected boolean setupEcommerce() {
        // The superclass decides whether e-commerce is active; only then are the cart icon and
        // badge resized, with 15 passed through Units.pxToDp for the badge box.
        boolean eCommerceActive = super.setupEcommerce();
        if (eCommerceActive) {
            Toolbar toolbar = getToolbar();

            IonIconsTextView shoppingIcon = (IonIconsTextView) toolbar.findViewById(R.id.cartIcon);
            shoppingIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            CustomTextView shoppingBadgeIcon = (CustomTextView) toolbar.findViewById(R.id.cartBadge);
            shoppingBadgeIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) shoppingBadgeIcon.getLayoutParams();
            lp.width = Units.pxToDp(this, 15);
            lp.height = Units.pxToDp(this, 15);
        }
        return eCommerceActive;
    }

    public JsonHelper getHelper() {
        return helper;
    }

    /**
     * Looked up by id on each call rather than cached.
     */
    public CustomTextView getActionBarTextView() {
        return (CustomTextView) findViewById(R.id.actionbar_title);
    }

    /**
     * Only the tab strip is hidden; the pager and its pages stay as they are.
     */
    public void hideTabLayout() {
        mTabLayout.setVisibility(View.GONE);
    }

    public void showTabLayout() {
        mTabLayout.setVisibility(View.VISIBLE);
    }
}
