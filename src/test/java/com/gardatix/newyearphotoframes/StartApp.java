/*
 * Launches the app's declared launcher activity under Robolectric, prints each visible non-empty
 * text in its window, and saves a PNG of the whole window. start finds the launch intent through
 * the package manager, builds and sets up that activity, and lets the main looper idle once. It
 * then walks the decor view through printTexts and draws the same view into a bitmap for the
 * screenshot.
 */
package com.gardatix.newyearphotoframes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/** The start runner (README): launches the launcher activity, prints its texts, saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher entry comes from the manifest, so the runner follows whichever activity is
        // declared there rather than a fixed class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View root = Robolectric.buildActivity(screen, launch).setup().get().getWindow().getDecorView();
        // The condition holds at once, so this runs a single idle pass of the main looper, which
        // flushes work posted during setup.
        TestSupport.waitUntil(() -> true);
        printTexts(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the test run's working directory, and the target
        // folder must already exist or the stream cannot open.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start-screen.png");
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so returning here also skips every
        // child.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
