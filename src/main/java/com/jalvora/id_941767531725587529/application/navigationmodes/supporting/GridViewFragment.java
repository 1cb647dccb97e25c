/*
 * Shows the app's home screen as a three-column grid of module entries, drawn over an optional
 * background image and an optional logo header, with a settings popup and, when an auth feature is
 * configured, a login popup. onCreate takes the design and app helpers from the application
 * object. onCreateView builds the view tree once and reuses it, since the instance is retained,
 * and then calls doInitialSetup to rebuild the background, adapter and header each time.
 * getMenuItems turns the settings modules into the settings popup and the other modules into grid
 * entries. A click on a grid cell or a settings entry ends in onMenuItemClicked, which creates the
 * module's fragment class by reflection, swaps it in and reports it to the host through
 * GridMenuCallBacks.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.APSModuleClasses;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Log;
import com.jalvora.id_941767531725587529.application.util.ModuleHelper;
import com.jalvora.id_941767531725587529.application.util.ScreenSize;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.enduser.SocialLoginFragment;
import com.jalvora.id_941767531725587529.enduser.SocialProfileFragment;
import com.jalvora.id_941767531725587529.enduser.SocialUser;
import com.jalvora.id_941767531725587529.enduser.SocialUserManager;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.ModulesList;
import com.jalvora.id_941767531725587529.translation.CommonLoginTranslation;
import com.jalvora.id_941767531725587529.translation.LoginTranslation;

import java.util.ArrayList;

/**
 * The main fragment, used to display the main overview with all modules on it
 */
public class GridViewFragment extends MainFragment{
    private static final String TAG = GridViewFragment.class.getSimpleName();

    /**
     * Maps a menu item's module type to the fragment class that onMenuItemClicked instantiates.
     */
    private final ModulesList modulesList = ModulesList.getInstance();
    private HeaderGridView gridView;
    private PopupMenu popupMenu;
    private JsonHelper.DesignHelper designHelper;
    private ArrayList<MenuItems> settingsMenuItems;
    private FrameLayout flViewHolder;
    /**
     * index stays -1 until onSaveInstanceState records the first visible grid position. topPos is
     * that cell's top offset in pixels, and onCreateView uses both to restore the scroll position.
     */
    int index = -1,topPos;
    View childView;
    GridViewNavigationAdapter adapter;
    private JsonHelper appInfoHelper;
    private ApplicationSpottr applicationContext;
    private View rootView;
    /**
     * Set in onAttachToContext from the host activity and called after every successful
     * navigation.
     */
    private GridMenuCallBacks callBacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced in doInitialSetup by the application's design helper, so this value only lasts
        // until the first view is built.
        designHelper = getLayoutHelper();
        applicationContext = ((ApplicationSpottr) getActivity().getApplicationContext());
        appInfoHelper = applicationContext.getHelper();
    }

    APSImageView imageViewLogo;
    IonIconsTextView settingsButton, ionSocialIcon;

    @SuppressLint("NewApi")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Retaining the instance keeps rootView, gridView, index and topPos across configuration
        // changes. That is why rootView can already exist below and why the scroll fields are read
        // directly rather than from the bundle.
        setRetainInstance(true);

        // The tree is built only once. On later calls the retained rootView is detached from its
        // old parent first, because a view that still has a parent cannot be attached to a new
        // container.
        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.application_fragment_main, container, false);


            flViewHolder = ((FrameLayout) rootView.findViewById(R.id.frameLayoutMain));
            flViewHolder.setForegroundGravity(Gravity.CENTER);

            settingsButton = (IonIconsTextView) rootView.findViewById(R.id.faSettings);
            ionSocialIcon = (IonIconsTextView) rootView.findViewById(R.id.faLogin);

            gridView = new HeaderGridView(getActivity());
            gridView.setFastScrollEnabled(false);
            gridView.setVerticalScrollBarEnabled(false);

            gridView.setNumColumns(3);
            // Inserting at childCount-1 places the grid just before the frame's last child, so
            // that child is still drawn on top. With an empty frame the index is -1, which appends
            // the grid.
            flViewHolder.addView(gridView,flViewHolder.getChildCount()-1);
        } else {
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            if (parentView != null) {
                parentView.removeView(rootView);
            }
        }
        gridView.setPadding(Units.pxToDp(getActivity(),15),0,Units.pxToDp(getActivity(),15),0);
        gridView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Runs on every onCreateView, so returning from a module rebuilds the adapter, header and
        // background from the current design.
        doInitialSetup();
        // setSelectionFromTop restores the exact pixel offset but needs API 21, hence the NewApi
        // suppression. Older devices can only jump to the saved position.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(index != -1){
                gridView.setSelectionFromTop(index, topPos);
            }
        }else{
            if(index != -1){
                gridView.setSelection(index);
            }
        }

        Log.d(TAG, "setupSocial");
        /**
         * setup social login if available
         */
        if(getHelper().getExtraFeatureByType("auth") == null){
            ionSocialIcon.setVisibility(View.GONE);
        } else {
            ionSocialIcon.setTextColor(Color.parseColor((designHelper.getMenu().getColors().getText())));
            ionSocialIcon.setVisibility(View.VISIBLE);

            Log.i(TAG, "Building menu");
            /** Init the login Menu */
            final PopupMenu loginMenu = new PopupMenu(getActivity(), ionSocialIcon);

            /**
             * setup on Clicklistener which updates the popup menu every time it is opened
             * to suit to the current user state
             */
            ionSocialIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is looked up again on every click, so the menu reflects any login
                    // or logout since it was last opened. The item ids 0, 1 and 2 are the cases
                    // the switch below handles.
                    SocialUserManager sm = new SocialUserManager(getActivity(), ((ApplicationSpottr) getActivity().getApplication()).getHelper().getId());
                    SocialUser user = sm.getCurrentUser();
                    loginMenu.getMenu().clear();
                    // A missing, anonymous or expired user is offered only the login entry; anyone
                    // else gets profile and logout.
                    if (user == null || user.getType().equals("anonymous") || user.isExpired()) {
                        loginMenu.getMenu().add(Menu.NONE, 0, Menu.NONE, R.string.login);
                    } else {
                        loginMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.profile);
                        loginMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.logout);
                    }
                    loginMenu.show();
                }
            });


            loginMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    SocialUserManager sm = new SocialUserManager(getActivity(), ((ApplicationSpottr) getActivity().getApplicationContext()).getHelper().getId());
                    SocialUser user = sm.getCurrentUser();

                    // Create new fragment and transaction
                    FragmentManager fm = getFragmentManager();

                    FragmentTransaction ft = fm.beginTransaction();
                    boolean handled = false;
                    // Replacing the view with id getId() swaps out this fragment's container.
                    // addToBackStack lets Back return to the grid. An unknown id leaves handled
                    // false.
                    switch (item.getItemId()) {
                        /** switches the current fragment with the social login fragment */
                        case 0: {
                            SocialLoginFragment loginFragment = new SocialLoginFragment();
                            ft.replace(getId(), loginFragment, "social_login");

                            ft.addToBackStack(null).commit();
                            handled = true;
                            break;
                        }
                        /** switches the current fragment with the social profile fragment */
                        case 1: {
                            SocialProfileFragment socialProfileFragment = new SocialProfileFragment();
                            Bundle userBundle = new Bundle();
                            // The profile fragment receives the current user under the "user" key.
                            userBundle.putParcelable("user", user);
                            socialProfileFragment.setArguments(userBundle);
                            ft.replace(getId(), socialProfileFragment, "social_profile");

                            ft.addToBackStack(null).commit();
                            handled = true;
                            break;
                        }
                        /** logs the current user out of the app */
                        case 2: {
                            // Logout changes no fragment; it only clears the user and confirms
                            // with a Snackbar on the icon.
                            sm.logOut();
                            LoginTranslation loginTranslation = CommonLoginTranslation.getInstance(getActivity().getApplicationContext(), applicationContext.getHelper().getId());
                            Snackbar.make(ionSocialIcon, loginTranslation.getErrorLogoutSuccessful(), Snackbar.LENGTH_SHORT).show();
                            handled = true;
                            break;
                        }
                    }
                    return handled;
                }
            });

        }

        // The superclass result is discarded; the retained rootView is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null){
            gridView.refreshDrawableState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getChildAt(0) is the first visible cell. For example, position 6 with a top of -40
        // restores with that cell 40 px above the grid's top edge.
        if(gridView != null) {
            index = gridView.getFirstVisiblePosition();
            childView = gridView.getChildAt(0);
            topPos = (childView == null ? 0 : childView.getTop());
        }else{
            // Without a grid the position resets to 0 rather than -1, so the next restore selects
            // the first position.
            index = 0;
            topPos = 0;
        }
        // Also written to the bundle, although onCreateView reads only the retained fields.
        outState.putInt("index",index);
        outState.putInt("topPos",topPos);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        // NO-OP
    }

    /**
     * An interface specifying some callbacks the container Activity has to implement if
     * it is to be used with the GridViewFragment.
     */
    public interface GridMenuCallBacks {
        /**
         * Called after a module fragment has been switched in, with the item that was chosen.
         */
        void onNavigationHappened(MenuItems item);
    }

    /**
     * Builds a logo header one quarter of the screen's Y size tall (for example 1920 gives 480).
     * It is kept in imageViewLogo so that doInitialSetup can remove it on the next rebuild.
     */
    private View getHeaderView(String logoUrl) {
        imageViewLogo = new APSImageView(getActivity());

        imageViewLogo.setClickable(false);
        imageViewLogo.setFocusable(false);

        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Units.getScreenSize(getActivity()).getY()/4);

        imageViewLogo.setPadding(0, Units.pxToDp(getActivity(), 12), 0, 0);
        imageViewLogo.setLayoutParams(headerParams);
        imageViewLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The same quarter-height value is passed to the loader as the target size for the
        // FIT_WIDTH scaling.
        ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(getActivity(),
                appInfoHelper.getId());
        bmpBuilder .intoImageView(imageViewLogo)
        .setImageScaling(ASBMP.FIT_WIDTH)
        .withDimensions(Units.getScreenSize(getActivity()).getY()/4)
        .withUrl(logoUrl)
        .build();

        return imageViewLogo;
    }

    /**
     * initial setup of the ViewGrid
     */
        private void doInitialSetup(){
        // Reloaded on every setup so that colours, logo and background follow the application's
        // current design.
        designHelper = applicationContext.getDesignHelper();
            JsonHelper.MenuBackground backgroundHelper = designHelper.getMenu().getBackgroundImage();
            APSImageView imageViewBG = (APSImageView) flViewHolder.findViewById(R.id.imageview_gridview_background);
            String backgroundUrl;

            // A background is loaded only when at least one orientation has a URL. Orientation is
            // chosen by comparing the converted screen sizes; for example 800 by 480 picks
            // landscape. If the chosen orientation's URL is empty, the image is cleared.
            if (backgroundHelper != null && (!TextUtils.isEmpty(backgroundHelper.getPortrait().getUrl()) || !TextUtils.isEmpty(backgroundHelper.getLandscape().getUrl())))
            {
                ScreenSize screenSize = Units.getScreenSize(getActivity());
                int x = Units.dpToPx(getActivity(), screenSize.getX());
                int y = Units.dpToPx(getActivity(), screenSize.getY());
                if( x > y)         // We are in landscape mode
                    backgroundUrl =  backgroundHelper.getLandscape().getUrl();
                else               // We are in portrait mode
                    backgroundUrl = backgroundHelper.getPortrait().getUrl();
                if (!TextUtils.isEmpty(backgroundUrl)) {
                    // We (can) have a background image!
                    ASBmpHandler.Builder bmpBackgroundBuilder = new ASBmpHandler.Builder(getActivity(),
                            appInfoHelper.getId());
                    bmpBackgroundBuilder
                            .intoImageView(imageViewBG)
                            .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                            .withDimensions(x, y)
                            .withUrl(backgroundUrl)
                            .build();

                } else {
                    imageViewBG.setImageDrawable(null);
                }
            } else {
                imageViewBG.setImageDrawable(null);
            }

        // Color.parseColor throws IllegalArgumentException if the configured colour string cannot
        // be parsed.
        flViewHolder.setBackgroundColor(Color.parseColor(designHelper.getMenu().getColors().getBackground()));
        gridView.setVerticalSpacing(Units.pxToDp(getActivity(), 12));

        String logoUrl = designHelper.getMenu().getLogo().getUrl();

            // The old adapter is emptied before it is dropped. Each call builds a new list through
            // getMenuItems, so clearing does not touch the new data.
            if(adapter != null) {
                adapter.clear();
                adapter = null;
            }

        // getMenuItems also rebuilds the settings popup as a side effect, so the settings menu is
        // refreshed on every setup.
        adapter = new GridViewNavigationAdapter(getActivity(), getMenuItems(), appInfoHelper.getId(), designHelper.getMenu());

            // The previous logo is removed before one is added, which keeps at most one header.
            // removeHeaderView relies on imageViewLogo still referencing the header added last
            // time.
            if(gridView.getHeaderViewCount() > 0 ) {
                gridView.removeHeaderView(imageViewLogo);
            }

        // The header is added with isSelectable false, so the logo does not respond as a grid
        // entry.
        if (logoUrl != null && !logoUrl.isEmpty() && gridView.getHeaderViewCount() < 1)
            gridView.addHeaderView(getHeaderView(logoUrl), null, false);

            // The header changes are made before setAdapter, so the adapter is set with the header
            // already in place.
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(onMenuItemClickListener);

    }

    /**
     * updates the settings menu
     */

    private void updateSettingsMenu(ArrayList<MenuItems> settingsMenuItems) {
        // Stored so that onSettingsMenuItemClickListener can map clicked ids back to items.
        this.settingsMenuItems = settingsMenuItems;

        popupMenu = new PopupMenu(getActivity(), settingsButton);
        Menu menu = popupMenu.getMenu();
        for (MenuItems item : settingsMenuItems) {
            // Each item's hashCode serves as its menu id, and the click listener compares against
            // the same value. If two entries share a hash code, the first one in the list wins.
            menu.add(Menu.NONE, item.hashCode(), Menu.NONE, item.getItemName());
        }
        popupMenu.setOnMenuItemClickListener(onSettingsMenuItemClickListener);

        settingsButton.setTextColor(Color.parseColor(designHelper.getMenu().getColors().getText()));
        settingsButton.setVisibility(View.VISIBLE);

        settingsButton.setOnClickListener(onClickListenerSettings);
    }

    PopupMenu.OnMenuItemClickListener onSettingsMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            for (MenuItems m : settingsMenuItems) {
                if (m.hashCode() == item.getItemId()) {
                    onMenuItemClicked(m);
                    break;
                }
            }
            // Returns false even when an item was matched and navigation happened.
            return false;
        }
    };

    View.OnClickListener onClickListenerSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // popupMenu is assigned in updateSettingsMenu, which runs before this listener is
            // attached to the button.
            popupMenu.show();
        }
    };

    /**
     *  handling for click events on menu items
     */
    AdapterView.OnItemClickListener onMenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is taken from the view's own adapter rather than the adapter field; a null
            // item is ignored.
            MenuItems currentItem = (MenuItems) parent.getAdapter().getItem(position);
            if (currentItem != null) {
                onMenuItemClicked(currentItem);
            }
        }
    };

    /**
     * when a menu item has been clicked, switch to the selected fragment
     */
    private void onMenuItemClicked(MenuItems menuItem) {
        Class<?> currentFrag = null;
        try {
            // An unknown module type shows up as a NullPointerException when getClazz is called on
            // a missing entry. It is caught and logged, currentFrag stays null, and the click does
            // nothing.
            currentFrag = modulesList.getModuleForTypeID(menuItem.getModuleType()).getClazz();
        } catch (NullPointerException e) {
            Log.e(TAG, "Could not find module: '" + menuItem.getModuleType() + "' in <ModulesList>");
            e.printStackTrace();
        }

        if (currentFrag != null) {
            try {
                // newInstance needs an accessible no-argument constructor. On a reflection failure
                // the stack trace is printed, and neither the switch nor the callback happens.
                Fragment f = (Fragment) currentFrag.newInstance();
                switchFragmentInContainer(f, menuItem.getModuleID(), true);

                callBacks.onNavigationHappened(menuItem);

            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        // Only AppCompatActivity contexts are cast. One that does not implement GridMenuCallBacks
        // fails at attach time with a ClassCastException carrying an explanatory message.
        if (context instanceof AppCompatActivity) {
            try {
                this.callBacks = (GridMenuCallBacks) context;
            } catch (ClassCastException e) {
                throw new ClassCastException("Acticity must implement GridMenuCallbacks");
            }
        }
    }

    private ArrayList<MenuItems> getMenuItems() {
        ArrayList<MenuItems> menuItems = new ArrayList<>();

        // Iterates a copy of the application's module list. Each module becomes a MenuItems built
        // from its icon URL, name, id and module type.
        ArrayList<ModuleHelper.Modules> moduleHelper = new ArrayList<>(applicationContext.getModuleHelper());

        ArrayList<ModuleHelper.Modules> settingsModules = applicationContext.getSettingsModules();

        settingsMenuItems = new ArrayList<>();
        for (ModuleHelper.Modules item : settingsModules) {
            settingsMenuItems.add(new MenuItems(
                    item.getIcon().getUrl(),
                    item.getName(),
                    item.getId(),
                    item.getMod_type()));
        }
        // The settings popup is rebuilt here, before the grid items are built, and
        // settingsMenuItems is replaced by the new list.
        updateSettingsMenu(settingsMenuItems);

        for(ModuleHelper.Modules module : moduleHelper){
            menuItems.add(new MenuItems(
                    module.getIcon().getUrl(),
                    module.getName(),
                    module.getId(),
                    module.getMod_type()));
        }

        return menuItems;
    }
}
