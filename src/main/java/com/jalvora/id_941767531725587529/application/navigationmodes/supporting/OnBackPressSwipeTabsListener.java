/*
 * Lets an object consume a back press, returning whether it did.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes.supporting;

public interface OnBackPressSwipeTabsListener {

    public boolean onBackPressed();

}
