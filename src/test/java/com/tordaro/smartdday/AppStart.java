/*
 * Launches MainActivity as a launcher start would, waits for the first screen's list to load, then
 * prints the visible texts and writes PNG screenshots of the screen and of the opened drawer under
 * target/. GraphicsMode NATIVE makes Robolectric draw real pixels, which show needs to render into
 * a bitmap.
 */
package com.tordaro.smartdday;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: launches MainActivity as the launcher does, prints the visible texts of the
 * first screen and writes target/start-screen.png. Run by the README's start command, not by `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This must run before the activity is built so that WorkManager and the database start
        // fresh.
        Host.startProviders();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        // Waits at most 100 × 50 ms, about 5 s. If the list is still empty after that, the run
        // goes on and prints whatever is shown.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) { // the list loads on a background thread
            Thread.sleep(50);
            shadowOf(activity.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        show(root, "first screen", "target/start-screen.png");
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // With animation off, the drawer is fully open before the next measure and draw.
        drawer.openDrawer(GravityCompat.START, false);
        // The drawer is printed without a file, and the next call writes the whole window without
        // printing its texts again.
        show(activity.findViewById(R.id.navigation_view), "drawer", null);
        show(root, null, "target/start-drawer.png");
    }

    /**
     * Measures and lays out at an exact 1080×1920 on every call, so a drawer opened between calls
     * is placed before printing or drawing. A null title skips printing and a null path skips the
     * file.
     */
    private static void show(View root, String title, String pngPath) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        if (title != null) {
            System.out.println("=== " + title + " ===");
            printTexts(root);
        }
        if (pngPath != null) {
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(pngPath);
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== screenshot: " + png.getAbsolutePath() + " ===");
        }
    }

    /**
     * isShown is false when the view or any ancestor is not visible, so a hidden subtree is
     * skipped whole and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
