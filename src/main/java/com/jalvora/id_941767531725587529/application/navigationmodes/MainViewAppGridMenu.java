/*
 * Navigation mode whose root screen is a grid menu in R.id.container_gridmenu. Each module opens
 * by replacing the container's content with a back-stack entry, so Back pops toward the grid. The
 * base class supplies app data and the worker, while this class implements the fragment switching,
 * title and cart hooks. After an app download the base class updates the data first, and this
 * class then swaps in a fresh grid.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;

import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.GridViewFragment;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.application.util.ModuleHandler;
import com.jalvora.id_941767531725587529.application.util.Response;
import com.jalvora.id_941767531725587529.font.CustomTextView;
import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.Module;
import com.jalvora.id_941767531725587529.modules.mProductList.MProductList;

import java.util.ArrayList;

/**
 * This view has a grid of the menu modules as its root; modules open on top of it and back returns to the grid.
 */
public class MainViewAppGridMenu extends MainActivityApplication implements GridViewFragment.GridMenuCallBacks {

    private static final String GRID_TAG = "grid_menu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, which has already styled this toolbar.
        setSupportActionBar(getToolbar());
        setTopBarTitle(helper.getName());

        // Only on a fresh start; on recreation the fragment manager restores the grid and any
        // opened modules itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container_gridmenu, new GridViewFragment(), GRID_TAG).commit();

            // the grid is the start screen; a notification's module opens on top of it
            String fromNotificationId = getIntent().getStringExtra("from_notification");
            // Missing extras give a null id, so getNotificationModule returns null and only the
            // grid shows.
            Module module = getNotificationModule(fromNotificationId, getIntent().getStringExtra("from_notification_type"));
            if (module != null) {
                openModule(module, fromNotificationId);
            }
        }
    }

    private void openModule(Module module, String modId) {
        try {
            changeDisplayedFragment((Fragment) module.getClazz().newInstance(), modId, true);
            // The fragment is shown first, and its module is downloaded only when none is saved
            // for this app.
            if (ModuleHandler.getModule(this, modId, helper.getId()) == null) {
                startModuleDownload(modId, module.getEntryClass(), 434849);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container_gridmenu);
        // The shown fragment gets the first chance, and when its onBackPressed returns true
        // nothing else happens.
        if (fragment instanceof MainFragment && ((MainFragment) fragment).onBackPressed()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
            // An empty back stack means the grid is visible again, so the title goes back to the
            // app's name.
            if (fm.getBackStackEntryCount() == 0) {
                setTopBarTitle(helper.getName());
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNavigationHappened(MenuItems item) {
        setTopBarTitle(item.getItemName());
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.application_activity_main_gridmenu;
    }

    @Override
    protected int getExtraIconsColor() {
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

    // The grid builds its menu and settings popup itself from the app's data
    @Override
    protected void updateMenu(ArrayList<MenuItems> menuItems, ArrayList<MenuItems> settingsMenuItems) {
    }

    @Override
    protected void updateEcommerceProducts() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container_gridmenu);
        // Only a product module fragment in the container is asked to query its products again;
        // other screens are left alone.
        if (fragment != null && modulesList.isFragmentProductModule(fragment.getClass())) {
            ((MProductList) fragment).queryProducts();
        }
    }

    @Override
    protected void changeDisplayedFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // e.g. grid, then module A (one entry), then B without back stack: A's entry is popped and
        // B replaces the grid with one new entry, so Back goes from B straight to the grid.
        if (!addToBackStack && fm.getBackStackEntryCount() > 0) {
            // the screens above the grid go; the grid stays below the new one, for Back
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // The first two animations run when the fragment is shown, and the last two when the entry
        // is popped by Back.
        ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
        // Every screen gets a back-stack entry, even when addToBackStack is false, so Back can
        // always return to the grid.
        ft.addToBackStack(null);
        ft.replace(R.id.container_gridmenu, fragment, tag).commit();
    }

    @Override
    public void onPostExecute(Response[] responses, int taskID) {
        // The base class replaces the app data first, so the data is current before the grid is
        // replaced.
        super.onPostExecute(responses, taskID);
        if (taskID == 343633) {
            // the app changed: a new grid
            getFragmentManager().beginTransaction().replace(R.id.container_gridmenu, new GridViewFragment(), GRID_TAG).commit();
        }
    }

    private CustomTextView getActionBarTextView() {
        return (CustomTextView) findViewById(R.id.actionbar_title);
    }
}
