/*
 * Supplies one module page per menu item to a view pager, building each page's fragment by
 * reflection from its module type and caching it by position. A static stack of sub fragments,
 * shared by every adapter instance, can cover the selected position: the top of the stack becomes
 * the active sub fragment and is served there instead of the tab's own fragment. Pushes and pops
 * post notifyDataSetChanged to the UI thread. After that refresh, getItemPosition reports the
 * covered tab fragment as gone, so the pager asks getItem again. Saved state records the selected
 * index and module IDs per position, so restored fragments can be matched back to menu items.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalvora.id_941767531725587529.modules.MainFragment;
import com.jalvora.id_941767531725587529.modules.ModulesList;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class SwipeTabPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Position that sub fragments cover. The pager's own current item is never read here, so
	 * callers must keep this in step with it.
	 */
	private int selectedIndex = 0;
    /**
     * Static, so the stack outlives a single adapter and is shared by every instance; the last
     * element is the top.
     */
    private static ArrayList<MainFragment> subFragments;
    /**
     * Fragment shown at selectedIndex in place of the tab fragment. It is null while no sub
     * fragment is shown, even with a non-empty stack, until instantiateFragmentAtPosition takes
     * the top again.
     */
    private static MainFragment activeSubFragment;
    ModulesList modulesList = ModulesList.getInstance();
    /**
     * Tab fragments already built, keyed by pager position, each paired with the menu item it was
     * built from.
     */
    WeakHashMap<Integer, MenuItemFragment> fragments = new WeakHashMap<>();
    FragmentManager fm;
    Context context;

    private ArrayList<MenuItems> menuItems;

    public SwipeTabPagerAdapter(FragmentManager fm, Context context, ArrayList<MenuItems> menuItems) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.menuItems = menuItems;
        // The stack is created only the first time, so a new adapter keeps sub fragments pushed
        // through an earlier one.
        if (subFragments == null) {
            subFragments = new ArrayList<MainFragment>();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * Anything that is not a MainFragment is ignored. The context must be an Activity, because the
     * refresh is posted to its UI thread.
     */
    public void addSubFragment(Fragment f) {
        if (f instanceof MainFragment) {
            activeSubFragment = ((MainFragment) f);
            subFragments.add(activeSubFragment);
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Drops the top sub fragment and clears the active one; the next getItem or getFragment for
     * the selected position makes the new top active, if there is one. Returns false and changes
     * nothing when the stack is empty.
     */
    public boolean popSubFragment() {
        boolean popped;
        if (subFragments.size() > 0) {
            subFragments.remove(subFragments.size() - 1);
            activeSubFragment = null;
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            popped = true;
        } else {
            popped = false;
        }
        return popped;
    }

    /**
     * Empties the whole stack, so the selected position falls back to its tab fragment on the next
     * refresh.
     */
    public boolean popAllSubFragments() {
        boolean popped;
        if (subFragments.size() > 0) {
            subFragments.clear();
            activeSubFragment = null;
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            popped = true;
        } else {
            popped = false;
        }
        return popped;
    }

    public void setMenuItems(ArrayList<MenuItems> menuItems) {
        this.menuItems = menuItems;
    	((Activity) context).runOnUiThread(new Runnable() {
		
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds to the base state the selected index, each sub fragment's module ID as _s plus its
     * stack index, and each cached position's module ID as _m plus the position. With
     * selectedIndex 1, stack A then B, B active and positions 0 to 2 cached, it writes _s0 and _s1
     * for A and B, _m0 and _m2 from their menu items, and _m1 with B's ID.
     */
    @Override
    public Parcelable saveState() {
        Bundle state = (Bundle) super.saveState();
        // A fresh Bundle is used when the base class returns no state.
        if (state == null) {
            state = new Bundle();
        }
        state.putInt("SelectedIndex", selectedIndex);

        for (int i = 0; i < subFragments.size(); i++) {
            state.putString("_s" + i, subFragments.get(i).getModID());
        }
        for (int index : fragments.keySet()) {
            // The selected slot is skipped while a sub fragment covers it, so the write after the
            // loop stores the sub fragment's ID there instead.
            if (index == selectedIndex && activeSubFragment != null) {
                continue;
            }
            state.putString("_m" + index, fragments.get(index).getMenuItem().getModuleID());
        }
        if (activeSubFragment != null) {
            state.putString("_m" + selectedIndex, activeSubFragment.getModID());
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // After the base class restores its fragments, each MainFragment under an f key is matched
        // back. It becomes the active sub fragment when it sits at the selected index and carries
        // the top stack entry's module ID. It is cached for its position when its module ID equals
        // that menu item's. A fragment matching neither is not cached, so
        // instantiateFragmentAtPosition builds a new one on demand.
        super.restoreState(state, loader);

        if (state != null) {
            Bundle savedState = (Bundle) state;

            selectedIndex = savedState.getInt("SelectedIndex");

            for (String s : savedState.keySet()) {
                if (s.startsWith("_s")) {
                    Integer.parseInt(s.substring(2));
                }
            }

            for (String key : savedState.keySet()) {
                if (!key.startsWith("f")) {
                    continue;
                }
                // The text after f is read as the pager position the fragment was saved under.
                int index = Integer.parseInt(key.substring(1));
                Fragment f = fm.getFragment(savedState, key);
                if (f instanceof MainFragment) {
                    MainFragment mf = (MainFragment) f;
                    // A missing module ID is filled in from the _m entry saved for that position;
                    // an ID the fragment already has is kept.
                    if (mf.getModID() == null) {
                        if (savedState.containsKey("_m" + index)) {
                            mf.setModID(savedState.getString("_m" + index));
                        }
                    }

                    if (mf != null) {
                        // Positions beyond the current menu are skipped, since the menu can be
                        // shorter than when the state was saved.
                        if (menuItems.size() <= index) {
                            continue;
                        }
                        MenuItems mi = menuItems.get(index);
                        if (index == selectedIndex && subFragments.size() > 0 && mf.getModID() != null && mf.getModID().equals(subFragments.get(subFragments.size() - 1).getModID())) {
                            activeSubFragment = mf;
                        } else if (mi.getModuleID().equals(mf.getModID()))
                            fragments.put(index, new MenuItemFragment(mi, mf));
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // One page is reported for an empty menu, so an EmptyAppFragment can be shown there.
        return menuItems.size() > 0 ? menuItems.size() : 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cache entry is removed only when the destroyed object is the cached tab fragment;
        // destroying a sub fragment at the selected position keeps the tab fragment cached.
        if (fragments.containsKey(position)) {
            if (fragments.get(position).getFragment() == object) {
                fragments.remove(position);
            }

        }
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        // The page is built lazily before choosing. With a non-empty menu, the result is null if
        // building the fragment failed.
        instantiateFragmentAtPosition(position);
        if (activeSubFragment != null && position == selectedIndex) {
            fragment = activeSubFragment;
        } else if(menuItems.size() != 0) {
            if ((fragments.containsKey(position) && fragments.get(position) != null))
                fragment = fragments.get(position).getFragment();
        } else {
            fragment = new EmptyAppFragment();
        }
        return fragment;
    }

    public int getPositionForMenuItem(MenuItems menuItem) {
        for (int i = 0; i < menuItems.size(); i++) {
            // Matches by module ID rather than by object identity; POSITION_NONE is returned when
            // no menu item has that ID.
            if (menuItem.getModuleID().equals(menuItems.get(i).getModuleID())) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    public MenuItems getMenuItem(int pos) {
        return menuItems.get(pos);
    }

    @Override
    public int getItemPosition(Object object) {
            // Keeps the active sub fragment at selectedIndex. It keeps the placeholder at 0 only
            // while the menu is empty and no sub fragment is shown. Any other object not found in
            // the cache gets POSITION_NONE, so after notifyDataSetChanged the pager destroys it
            // and calls getItem again.
            if (activeSubFragment != null && activeSubFragment == object) {
                return selectedIndex;
            } else if (activeSubFragment == null && menuItems.size() == 0 && object instanceof EmptyAppFragment) {
            return 0;
        } else {
            // Skip the selected position while a sub fragment covers it
            for (int i : fragments.keySet()) {
                if (fragments.get(i).getFragment() == object) {
                    if (activeSubFragment != null && i == selectedIndex) {
                        continue;
                    }
                    return i;
                }

            }

            return POSITION_NONE;
        }
    }

    public Fragment getSelectedFragment() {
        return getFragment(selectedIndex);
    }

    /**
     * Unlike getItem, this returns null rather than a placeholder when the menu is empty.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = null;
        if (activeSubFragment != null && position == selectedIndex) {
            fragment = activeSubFragment;
        } else if(menuItems.size() != 0) {
            instantiateFragmentAtPosition(position);
            if (fragments.containsKey(position)) {
                fragment = fragments.get(position).getFragment();
            }
        }
        return fragment;
    }

    /**
     * At selectedIndex with a non-empty stack, only the top sub fragment is made active and no tab
     * fragment is built. Otherwise a fragment is built and cached for an in-range, uncached
     * position. If reflective construction fails, the error is printed and nothing is cached, so
     * callers get no fragment for that position.
     */
    private void instantiateFragmentAtPosition(int position) {
        if (position == -1) {
            return;
        }

        if (position == selectedIndex && subFragments.size() > 0 && activeSubFragment == null) {
            activeSubFragment = subFragments.get(subFragments.size() - 1);
        } else if (!fragments.containsKey(position) && menuItems.size() > position) {
            MenuItems menuItem = menuItems.get(position);
            try {
                // Looks up the module by the menu item's type, creates its class through the
                // no-argument constructor and gives it the menu item's module ID.
                MainFragment fragment = ((MainFragment) modulesList.getModuleForTypeID(menuItem.getModuleType()).getClazz().newInstance());
                fragment.setModID(menuItem.getModuleID());
                fragments.put(position, new MenuItemFragment(menuItem, fragment));

            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells every cached tab fragment except the one at the selected position that it lost focus.
     */
    public void triggerFocusLost() {
        for (int i : fragments.keySet()) {
            if (i == selectedIndex) {
                continue;
            }
            fragments.get(i).getFragment().onFocusLost();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty menu gives an empty title for the single placeholder page instead of indexing
        // into an empty list.
        return (menuItems.size() > 0 ? menuItems.get(position).getItemName() : "");
    }

    public String getPageIcon(int position) {
        // An empty menu gives null, so no icon is loaded for the placeholder page.
        return menuItems.size() > 0 ? menuItems.get(position).getIconURL() : null;

    }

    /**
     * Pairs a built tab fragment with its menu item, so saveState can read the module ID and
     * getItemPosition can find the position.
     */
    private class MenuItemFragment {
        private MenuItems menuItem;
        private MainFragment fragment;

        public MenuItemFragment(MenuItems menuItem, MainFragment fragment) {
            this.menuItem = menuItem;
            this.fragment = fragment;
        }

        public MenuItems getMenuItem() {
            return menuItem;
        }

        public MainFragment getFragment() {
            return fragment;
        }
    }
}
