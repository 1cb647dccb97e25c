/*
 * Maps a navigation-mode string to the main view class for that mode, falling back to the
 * sliding-menu view for any unrecognized mode.
 */
package com.jalvora.id_941767531725587529.application.navigationmodes;

public class NavigationModeHandler {

    public static Class getClassForNavMode(String navMode) {
        Class c;

        // Matching is exact and case-sensitive, and a null mode throws NullPointerException.
        switch (navMode) {
            case "gridmenu":
                c = MainViewAppGridMenu.class;
                break;

            case "swipetabs":
                c = MainViewAppSwipeTabs.class;
                break;

            case "slideright":
                c = MainViewAppSlidingMenu.class;
                break;

            default:
                c = MainViewAppSlidingMenu.class;
        }

        return c;
    }
}
