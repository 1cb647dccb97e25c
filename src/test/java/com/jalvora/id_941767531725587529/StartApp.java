package com.jalvora.id_941767531725587529;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvora.id_941767531725587529.application.navigationmodes.supporting.MenuItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the production app from its launcher against the replacement backend,
 * prints what its navigation screen shows and saves a screenshot of it (target/start-screenshot.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = AppRunner.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        AppRunner.idle(20);

        System.out.println("Activity: " + activity.getClass().getSimpleName());
        System.out.println("Title: " + ((TextView) activity.findViewById(R.id.actionbar_title)).getText());
        ListView drawer = (ListView) activity.findViewById(R.id.listViewDrawer);
        for (int i = 0; drawer != null && i < drawer.getAdapter().getCount(); i++) {
            System.out.println("Menu: " + ((MenuItems) drawer.getAdapter().getItem(i)).getItemName());
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screenshot.png");
    }
}
