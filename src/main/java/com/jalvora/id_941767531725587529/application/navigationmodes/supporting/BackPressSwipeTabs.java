/*
 * Handles a back press by first offering it to the fragment tagged "BASE" in the parent's fragment
 * manager, popping one back-stack entry only when that fragment declines it.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

import android.app.Fragment;
import android.app.FragmentManager;

public class BackPressSwipeTabs implements OnBackPressSwipeTabsListener {

    private Fragment parentFragment;

    public BackPressSwipeTabs(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        if (parentFragment != null) {

            int wasCount = parentFragment.getFragmentManager().getBackStackEntryCount();
            // A null parent or an empty back stack leaves handled false.
            if (wasCount != 0) {
                FragmentManager fm = parentFragment.getFragmentManager();

                // The fragment tagged "BASE" must implement this listener interface for the cast
                // to succeed.
                OnBackPressSwipeTabsListener  childFragment = (OnBackPressSwipeTabsListener) fm.findFragmentByTag("BASE");

                if (!childFragment.onBackPressed()) {
                    fm.popBackStackImmediate();
                }

                // True whether the child consumed the press or an entry was popped.
                handled = true;
            }

        }

        return handled;
    }
}
