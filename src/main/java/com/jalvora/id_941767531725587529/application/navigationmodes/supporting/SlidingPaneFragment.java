/*
 * Runs a navigation drawer: a list of menu entries with an optional logo header, a themed
 * background and divider, and a settings popup menu, and reports the chosen entry to the host
 * activity through SlidingPaneCallbacks. The host calls updateMenuItems first, which loads the
 * design settings that updateSettingsMenuItems later reads. The current selection is held in two
 * places, the adapter's selected index and the ListView's checked state, and selectItem and
 * deselectAllItems keep them in step. The instance is retained, so the root view, adapter and
 * saved scroll position survive when the view is rebuilt.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvora.id_941767531725587529.ApplicationSpottr;
import com.jalvora.id_941767531725587529.R;
import com.jalvora.id_941767531725587529.application.util.APSImageView;
import com.jalvora.id_941767531725587529.application.util.JsonHelper;
import com.jalvora.id_941767531725587529.application.util.Units;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_941767531725587529.application.util.asBmpHandler.ASBmpHandler;
import com.jalvora.id_941767531725587529.font.IonIconsTextView;

import java.util.ArrayList;

public class SlidingPaneFragment extends Fragment {

    SlidingPaneArrayAdapter adapter;
    JsonHelper helper;
    JsonHelper.DesignHelper designHelper;
    View childView;
    /**
     * Scroll position saved in onSaveInstanceState and reapplied in onCreateView; -1 means nothing
     * has been saved yet.
     */
    private int index = -1;
    private int topPos;
    PopupMenu popupMenu;
    /**
     * popupMenu is only assigned in updateSettingsMenuItems, and this listener is only attached
     * there, so the popup already exists by the time the icon can be tapped.
     */
    View.OnClickListener onClickListenerSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupMenu.show();
        }
    };
    /**
     * Stays null when the attached context is not an AppCompatActivity, so selectItem then sends
     * no notifications.
     */
    private SlidingPaneCallbacks mCallbacks;
    @BindView(R.id.listViewDrawer)
    ListView mListView;
    View rootView;
    @BindView(R.id.imageViewBGDrawer)
    APSImageView mBackgroundImageView;
    APSImageView mListViewHeaderImageView;
    @BindView(R.id.faSettings)
    IonIconsTextView tvSettings;
    private ArrayList<MenuItems> settingsMenuItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before updateMenuItems has built an adapter, getSelectedIndex returns -1 and
        // getSelectedItem returns null, so this call changes nothing and sends no callback.
        if (savedInstanceState != null) {
            int savedSelectedIndex = savedInstanceState.getInt(STATE_SELECTED_PANE_POSITION);
            selectItem(savedSelectedIndex, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(false);
    }

    /**
     * Returns -1 until updateMenuItems has created an adapter.
     */
    public int getSelectedIndex() {
        if (adapter != null) return adapter.getSelectedIndex();
        return -1;

    }

    public MenuItems getSelectedItem() {
        int index = getSelectedIndex();
        // A non-negative index means the adapter exists, because getSelectedIndex returns -1
        // without one.
        if (index >= 0) return adapter.getItem(index);
        else return null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Because the instance is retained, the inflated view is kept and reused; on later calls
        // it must first be detached from its old parent, because Android will not add a view that
        // already has a parent.
        if (rootView == null) {
            setRetainInstance(true);

            rootView = inflater.inflate(R.layout.application_fragment_navigation_drawer, container, false);
            ButterKnife.bind(this, rootView);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // check if the header is included to the listView, and if yes, decrease the indexPosition to adjust the selection
                    selectItem(mListView.getHeaderViewsCount() > 0 ? position - 1 : position, true);
                }
            });
        } else {
            ViewGroup parentView = ((ViewGroup) rootView.getParent());

            if (parentView != null) parentView.removeView(rootView);
        }

        // Restores the scroll offset recorded in onSaveInstanceState, so the rebuilt view opens
        // where the user left it.
        if (index != -1) {
            mListView.setSelectionFromTop(index, topPos);
        }

        mListView.setItemChecked(-1, false);

        return rootView;
    }

    public void updateSettingsMenuItems(ArrayList<MenuItems> settingsMenuItems) {
        this.settingsMenuItems = settingsMenuItems;


        // A new popup is built on each call, so entries from an earlier call are dropped.
        popupMenu = new PopupMenu(getActivity(), tvSettings);

        Menu menu = popupMenu.getMenu();

        for (MenuItems item : settingsMenuItems) {
            // The item's hashCode serves as the menu id, and the click listener matches it back
            // the same way; if two items share a hashCode, the first one in the list wins.
            menu.add(Menu.NONE, item.hashCode(), Menu.NONE, item.getItemName());
        }

        popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);

        // Reads designHelper, which is only set in updateMenuItems, so that method has to run
        // first.
        tvSettings.setTextColor(Color.parseColor(designHelper.getMenu().getColors().getText()));
        tvSettings.setVisibility(View.VISIBLE);
        tvSettings.setOnClickListener(onClickListenerSettings);

    }


    PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            for (MenuItems m : settingsMenuItems) {
                if (m.hashCode() == item.getItemId()) {
                    // Clears the drawer row highlight first, so the row selected earlier does not
                    // stay marked while a settings entry is open.
                    deselectAllItems();
                    mCallbacks.onNavigationDrawerItemSelected(m);
                    break;
                }
            }

            return false;
        }
    };

    public void updateMenuItems(ArrayList<MenuItems> menuItems) {

        // The first item is selected automatically only when the list had no adapter or was empty,
        // as on the first fill.
        boolean shouldSelect = false;
        if (adapter == null || adapter.getCount() < 1) {
            shouldSelect = true;
        }


        ApplicationSpottr application = (ApplicationSpottr) getActivity().getApplicationContext();

        helper = application.getHelper();
        designHelper = application.getDesignHelper();

        // addHeaderView wraps the list adapter in a HeaderViewListAdapter, so the old adapter has
        // to be unwrapped before it can be cleared.
        if (mListView.getAdapter() != null) {
            if (mListView.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (SlidingPaneArrayAdapter) ((HeaderViewListAdapter) mListView.getAdapter()).getWrappedAdapter();
            } else {
                adapter = (SlidingPaneArrayAdapter) mListView.getAdapter();
            }
            adapter.clear();
            adapter = null;
        }

        adapter = new SlidingPaneArrayAdapter(getActivity(), menuItems);

        final String logoUrl = designHelper.getMenu().getLogo().getUrl();
        // The old header is removed before it may be added again, so repeated updates never stack
        // headers; the header view built on the first call is reused later.
        if (mListView.getHeaderViewsCount() != 0 && mListViewHeaderImageView != null) {
            mListView.removeHeaderView(mListViewHeaderImageView);
        }
        if (logoUrl != null && !logoUrl.isEmpty()) {

            if (mListViewHeaderImageView == null) {
                mListViewHeaderImageView = getHeaderView(logoUrl);
            }
            // The header is added before setAdapter and marked not selectable, which is why the
            // click handler subtracts one from the position.
            mListView.addHeaderView(mListViewHeaderImageView, null, false);
        }
        mListView.setAdapter(adapter);


        //drawer background
        mBackgroundImageView.setImageResource(android.R.color.transparent);
        mBackgroundImageView.setBackgroundColor(Color.parseColor(designHelper.getMenu().getColors().getBackground()));

        int scrX = Units.getScreenSize(getActivity()).getX();
        int scrY = Units.getScreenSize(getActivity()).getY();
        String bgImage = null;

        // Portrait applies only when width is less than height; a square screen uses the landscape
        // image.
        if (scrX < scrY) {
            if (designHelper.getMenu().getBackgroundImage().getPortrait() != null) {
                bgImage = designHelper.getMenu().getBackgroundImage().getPortrait().getUrl();
            }
        } else {

            JsonHelper.Image bg = designHelper.getMenu().getBackgroundImage().getLandscape();
            if (bg != null) {
                bgImage = bg.getUrl();
            }
        }
        // The height is the screen height passed through dpToPx; the width is a quarter of the
        // screen width on landscape tablets and a fixed 240 otherwise.
        int y = Units.dpToPx(getActivity(), scrY);
        int x;
        if (getResources().getBoolean(R.bool.is_tablet) && scrX > scrY) {
            x = Units.dpToPx(getActivity(), scrX / 4);
        } else {
            // 240 placeholder for sliding menu - not fixed
            x = 240;
        }


        if (bgImage != null && !bgImage.isEmpty()) {
            // The view is hidden before the bitmap handler loads the image into it at the x by y
            // size.
            mBackgroundImageView.setVisibility(View.INVISIBLE);

            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(getActivity(), helper.getId())
                    .withUrl(bgImage)
                    .intoImageView(mBackgroundImageView)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(x, y);
            bmpBuilder.build();

        }


        showGlobalContextActionBar();
        // Dividers use the background color with its HSV value lowered by 10%, for example a value
        // of 0.80 becomes 0.72.
        int color = Color.parseColor(designHelper.getMenu().getColors().getBackground());
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.90f; // value component
        color = Color.HSVToColor(hsv);
        mListView.setDivider(new ColorDrawable(color));
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDividerHeight(1);

        if (shouldSelect && menuItems.size() > 0) {
            selectItem(0, true);
        }
    }

    private APSImageView getHeaderView(final String logoUrl) {

        APSImageView imageViewLogo = new APSImageView(getActivity());

        // The header is a quarter of the screen height tall, and the logo is loaded at that same
        // dimension.
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                ((Units.getScreenSize(getActivity()).getY() / 4))
        );

        headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

        int padding = Units.pxToDp(getActivity(), 12);
        imageViewLogo.setPadding(padding, padding, padding, padding);
        imageViewLogo.setLayoutParams(headerParams);
        imageViewLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);

        ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(getActivity(), helper.getId());

        bmpBuilder.intoImageView(imageViewLogo).setImageScaling(ASBMP.FIT_WIDTH)
                .withDimensions(Units.getScreenSize(getActivity()).getY() / 4)
                .withUrl(logoUrl).build();

        return imageViewLogo;
    }

    private void deselectAllItems() {

        // Unchecks the current row in the list, then resets the adapter's index, so both holders
        // of the selection agree.
        if (adapter != null) {
            if (mListView != null)
                mListView.setItemChecked(getSelectedIndex(), false);
            adapter.setSelectedIndex(-1);
        }
    }

    /**
     * Callback interface that all activities using this fragment must implement.
     */
    public interface SlidingPaneCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(MenuItems item);
    }

    public void selectItem(int position, boolean triggerCallback) {
        // State changes only when the position differs, but the callback still fires when the same
        // item is picked again, so a repeated tap notifies the host a second time.
        if (getSelectedIndex() != position) {
            if (adapter != null && position != -1) {
                adapter.setSelectedIndex(position);
            }
            if (mListView != null && position != -1) {
                mListView.setItemChecked(position, true);
            }
        }
        if (mCallbacks != null && triggerCallback) {
            MenuItems selectedItem = getSelectedItem();
            if (selectedItem != null) {
                mCallbacks.onNavigationDrawerItemSelected(selectedItem);
            }
        }
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    private static final String STATE_SELECTED_PANE_POSITION = "selected_pane_position";

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The bundle stores the selection and the scroll position; the fields index and topPos
        // also keep the scroll position for the retained instance, so onCreateView can restore it
        // without the bundle.
        outState.putInt(STATE_SELECTED_PANE_POSITION, getSelectedIndex());

        if (mListView != null) {
            index = mListView.getFirstVisiblePosition();
            childView = mListView.getChildAt(0);
            topPos = (childView == null) ? 0 : childView.getTop();
        } else {
            index = 0;
            topPos = 0;

        }
        outState.putInt("index", index);
        outState.putInt("topPos", topPos);

        super.onSaveInstanceState(outState);
    }

    /**
     * On API 23 and later the framework calls both onAttach overloads, so the callback setup is
     * done here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The version check stops the setup from running twice on newer platforms, where
        // onAttach(Context) has already done it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        if (context instanceof AppCompatActivity) {
            try {
                mCallbacks = (SlidingPaneCallbacks) context;
            } catch (ClassCastException e) {
                // Rethrows with a message naming the interface the host activity has to implement.
                throw new ClassCastException("Activity must implement SlidingPaneCallBacks.");
            }
        }
    }

}
