/*
 * Starts the app from its launcher intent, prints to standard output what the navigation screen
 * shows, and then renders the window to a PNG file. The menu layout is set on the backend before
 * the start because it decides which navigation widget appears. The drawer, grid and tab lookups
 * each allow for a missing view, so the same method works for any of the layouts. A drawer entry
 * is chosen inside the drawer loop, so the opened fragment is printed right after that entry's
 * name.
 */
package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the production app from its launcher against the replacement backend,
 * prints what its navigation screen shows and saves a screenshot of it (target/start-screenshot.png);
 * -Dlayout=gridmenu or -Dlayout=swipetabs starts it with that menu layout
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // -Dlayout=gridmenu or swipetabs: the sample app served with that menu layout
        AppRunner.backend().setMenuLayout(System.getProperty("layout"));
        // AppRunner.start gets the same MAIN/LAUNCHER intent a home screen sends, so the app picks
        // the screen itself; the returned activity can be any navigation mode, which is why its
        // class name is printed.
        Activity activity = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.idle(20);

        System.out.println("Activity: " + activity.getClass().getSimpleName());
        TextView title = (TextView) activity.findViewById(R.id.actionbar_title);
        if (title != null) {
            System.out.println("Title: " + title.getText());
        }
        ListView drawer = (ListView) activity.findViewById(R.id.listViewDrawer);
        // The null check sits in the loop condition, so without a drawer (grid or tab layouts) the
        // loop runs zero times.
        for (int i = 0; drawer != null && i < drawer.getAdapter().getCount(); i++) {
            String name = ((MenuItems) drawer.getAdapter().getItem(i)).getItemName();
            System.out.println("Menu: " + name);
            // -Dopen=<menu entry>: that entry is chosen, as a user would
            if (name.equals(System.getProperty("open"))) {
                org.robolectric.Shadows.shadowOf(drawer).performItemClick(i);
                AppRunner.idle(40);
                System.out.println("Opened: " + name + ", showing " + activity.getFragmentManager()
                        .findFragmentById(R.id.container_slidingpane).getClass().getSimpleName());
            }
        }
        GridView grid = NavigationModesTest.find(activity.getWindow().getDecorView(), GridView.class);
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) {
            // Grid entries that are not MenuItems are skipped rather than cast.
            if (grid.getAdapter().getItem(i) instanceof MenuItems) {
                System.out.println("Menu: " + ((MenuItems) grid.getAdapter().getItem(i)).getItemName());
            }
        }
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.mainTabLayout);
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            System.out.println("Menu: " + tabs.getTabAt(i).getText());
        }

        RecyclerView apps = (RecyclerView) activity.findViewById(R.id.recyclerViewMain);
        if (apps != null) {
            System.out.println("Apps in the viewer's list: " + apps.getAdapter().getItemCount());
        }

        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so the decor view must already be
        // laid out here; the native graphics mode is what lets draw() put real pixels into the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the target directory must
        // already exist for FileOutputStream to open the file.
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screenshot.png");
    }
}
