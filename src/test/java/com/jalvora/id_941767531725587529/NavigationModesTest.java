/*
 * Checks the grid menu and swipe tabs modes by setting the menu layout served by AppRunner's
 * backend before launch, then walking the grid, tabs and pager that result. find searches a view
 * tree depth-first and is package-visible, so ModulesTest uses it as well. Tests that edit the app
 * JSON reset it in finally, and the After method resets the menu layout, so the next test gets the
 * backend's own data.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.support.v7.widget.PopupMenu;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.application.navigationmodes.MainViewAppGridMenu;
import com.jalvora.id_941767531725587529.application.navigationmodes.MainViewAppSwipeTabs;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.EmptyAppFragment;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.SwipeTabPagerAdapter;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.TabLayout;
import com.jalvora.id_941767531725587529.modules.mContent.MContent;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * S3 and S4: the grid menu and the swipe tabs, as the app's design.menu.layout chooses them
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationModesTest {

    /**
     * Runs after every test, including a failed one, so a layout set by start does not carry into
     * the next test.
     */
    @After
    public void ownLayout() throws Exception {
        AppRunner.backend().setMenuLayout(null);
    }

    private static Activity start(String layout) throws Exception {
        // Set before launch, because the launched activity depends on it, as the instanceof checks
        // show: gridmenu gives MainViewAppGridMenu and swipetabs gives MainViewAppSwipeTabs.
        AppRunner.backend().setMenuLayout(layout);
        return AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /**
     * Pre-order search: the view itself first, then each child in order, returning the first match
     * at any depth, or null if there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shownModule(Activity activity, int container) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(container);
        // A container with no fragment makes this throw a NullPointerException instead of
        // returning null.
        return fragment.getTag();
    }

    // the support PopupMenu a screen keeps in a field (Robolectric has no shadow of it)
    static PopupMenu popupMenu(Object owner, String field) throws Exception {
        // Like ModulesTest.field, only the owner's own class is searched, and a value of any other
        // type fails the cast.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (PopupMenu) f.get(owner);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString();
    }

    @Test
    public void gridShowsTheMenuModulesAndOpensThemOnTopOfTheGrid() throws Exception {
        // The menu entries are taken as the last 18 cells of the adapter, the same 18 the swipe
        // tabs count, so any cells before them are skipped; with 20 cells, first is 2.
        Activity activity = start("gridmenu");
        assertTrue(activity instanceof MainViewAppGridMenu);
        AppRunner.idle(5);
        assertEquals("grid_menu", shownModule(activity, R.id.container_gridmenu));
        GridView grid = find(activity.findViewById(R.id.container_gridmenu), GridView.class);
        int first = grid.getAdapter().getCount() - 18;
        assertEquals("Welcome", ((MenuItems) grid.getAdapter().getItem(first)).getItemName());
        assertEquals("About us", ((MenuItems) grid.getAdapter().getItem(first + 1)).getItemName());

        // Clicking About us puts module 101 in the grid's own container under its id tag and sets
        // the action bar title. Back brings the grid fragment back.
        shadowOf(grid).performItemClick(first + 1);
        AppRunner.idle(5);
        assertEquals("101", shownModule(activity, R.id.container_gridmenu));
        assertEquals("About us", title(activity));
        assertTrue(StartTest.shownHtml(activity, "101").contains("We build apps"));

        activity.onBackPressed();
        AppRunner.idle(5);
        assertEquals("grid_menu", shownModule(activity, R.id.container_gridmenu));

        Fragment grid2 = activity.getFragmentManager().findFragmentByTag("grid_menu");
        // The settings button fills the grid fragment's popupMenu field. Item 0 is Imprint, and
        // performing it opens module 102 in the same container.
        grid2.getView().findViewById(R.id.faSettings).performClick();
        PopupMenu settings = popupMenu(grid2, "popupMenu");
        assertEquals("Imprint", settings.getMenu().getItem(0).getTitle().toString());
        settings.getMenu().performIdentifierAction(settings.getMenu().getItem(0).getItemId(), 0);
        AppRunner.idle(5);
        assertEquals("102", shownModule(activity, R.id.container_gridmenu));
    }

    private static String app() throws Exception {
        // Read relative to the working directory, so the tests must run from the project
        // directory.
        return new String(Files.readAllBytes(Paths.get("stubs/backend/data/apps/941767531725587529.json")), StandardCharsets.UTF_8);
    }

    @Test
    public void aRecycledGridCellShowsNoIconForAnEntryWithout() throws Exception {
        // Switches the app to the grid menu and gives an image to the first entry whose icon url
        // is empty, so the first menu cell has an icon and the next one, About us, has none.
        // Pattern.quote makes the braces literal; unquoted, they would be read as a regex
        // quantifier.
        AppRunner.backend().setApp("941767531725587529", app().replace("slideright", "gridmenu").replaceFirst(
                Pattern.quote("\"icon\": {\"url\": \"\"}"), "\"icon\": {\"url\": \"https://thecatapi.com/images/cat1.png\"}"));
        try {
            Activity activity = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            AppRunner.idle(5);
            GridView grid = find(activity.findViewById(R.id.container_gridmenu), GridView.class);
            int first = grid.getAdapter().getCount() - 18;
            View cell = grid.getAdapter().getView(first, null, grid);
            ImageView icon = (ImageView) cell.findViewWithTag("imgview_tag");
            // The icon loads asynchronously, so up to 100 idle rounds wait until it holds a
            // BitmapDrawable with a bitmap.
            for (int i = 0; i < 100 && !(icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null); i++) {
                AppRunner.idle();
            }
            assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
            // the cell recycled for "About us", which has no icon
            assertSame(cell, grid.getAdapter().getView(first + 1, cell, grid));
            assertNull(icon.getDrawable());
        } finally {
            AppRunner.backend().setApp("941767531725587529", null);
        }
    }

    @Test
    public void swipeTabsSkipAnUnknownStartModuleAndShowTheEmptyAppWithoutMenu() throws Exception {
        // app keeps the swipe tabs layout for the second and third launches; the first launch
        // edits a fresh app() that keeps the sliding layout.
        String app = app().replace("slideright", "swipetabs");
        try {
            // the sliding menu shows the empty app for a start module of an unknown type
            AppRunner.backend().setApp("941767531725587529", app().replace("\"start\": {\"id\": \"100\", \"type\": \"208476396064867478\"}",
                    "\"start\": {\"id\": \"130\", \"type\": \"1\"}"));
            // With the sliding layout, a start module of unknown type leaves EmptyAppFragment in
            // the pane.
            Activity sliding = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            assertTrue(sliding.getFragmentManager().findFragmentById(R.id.container_slidingpane) instanceof EmptyAppFragment);

            // the start module's type is one this app does not know
            AppRunner.backend().setApp("941767531725587529", app.replace("\"start\": {\"id\": \"100\", \"type\": \"208476396064867478\"}",
                    "\"start\": {\"id\": \"130\", \"type\": \"1\"}"));
            Activity unknownStart = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            AppRunner.idle(10);
            // With swipe tabs, the same app still gives 18 tabs; the unknown start module adds
            // none.
            assertEquals(18, ((TabLayout) unknownStart.findViewById(R.id.mainTabLayout)).getTabCount());

            // every module is a settings item: back from the start module leaves the empty app on the only page
            AppRunner.backend().setApp("941767531725587529", app.replace("\"flag_settings_item\": false", "\"flag_settings_item\": true"));
            // Once every module is flagged as a settings item, the menu has no entries, and back
            // from the start module leaves EmptyAppFragment as the pager's fragment.
            Activity noMenu = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
            AppRunner.idle(10);
            noMenu.onBackPressed();
            AppRunner.idle(10);
            assertTrue(noMenu.getFragmentManager().findFragmentById(R.id.mainSwipeLayoutViewPager) instanceof EmptyAppFragment);
        } finally {
            AppRunner.backend().setApp("941767531725587529", null);
        }
    }

    @Test
    public void swipeTabsShowATabPerMenuModuleAndSubScreensCoverTheTab() throws Exception {
        Activity activity = start("swipetabs");
        assertTrue(activity instanceof MainViewAppSwipeTabs);
        AppRunner.idle(10);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.mainTabLayout);
        // One tab per menu module, in menu order, starting on tab 0, whose MContent shows the
        // welcome text.
        assertEquals(18, tabs.getTabCount());
        assertEquals("Welcome", tabs.getTabAt(0).getText().toString());
        assertEquals("About us", tabs.getTabAt(1).getText().toString());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainSwipeLayoutViewPager);
        assertEquals(0, pager.getCurrentItem());

        SwipeTabPagerAdapter adapter = (SwipeTabPagerAdapter) pager.getAdapter();
        assertTrue(StartTest.shownHtml((MContent) adapter.getItem(0)).contains("Hello from the JalvoRa demo app"));

        // select only starts a smooth scroll. Robolectric draws no frames, so 30 rounds of
        // computeScroll plus idle drive the pager to page 1.
        tabs.getTabAt(1).select();
        // the frames that end the page's scroll (Robolectric draws none)
        for (int i = 0; i < 30; i++) {
            pager.computeScroll();
            AppRunner.idle();
        }
        assertEquals(1, pager.getCurrentItem());
        assertTrue(StartTest.shownHtml((MContent) adapter.getItem(1)).contains("We build apps"));

        // a module link inside the tab opens the linked module over it; back uncovers the tab
        ((MainViewAppSwipeTabs) activity).changeFragmentInModule("102", "208476396064867478");
        AppRunner.idle(10);
        assertEquals("102", ((MContent) adapter.getItem(1)).getModID());
        assertTrue(StartTest.shownHtml((MContent) adapter.getItem(1)).contains("Imprint"));
        activity.onBackPressed();
        AppRunner.idle(10);
        assertEquals("101", ((MContent) adapter.getItem(1)).getModID());
    }
}
