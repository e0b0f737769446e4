/*
 * Starts whichever activity the manifest's launch intent names and drives a first run: answers the
 * storage request, checks the splash ad placeholder, countdown and skip, then clicks skip until a
 * MainActivity start is recorded. It builds that MainActivity from the recorded intent, checks a
 * key is shown and draws the window into a PNG under target. Native graphics mode makes that
 * drawing produce real pixels. The second test releases the sounds and checks that MainActivity
 * finishes and reopens SplashActivity.
 */
package com.lordavia.bass;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.bass.model.PlayerManager;
import com.lordavia.common.act.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, and the start command: the launcher activity asks for storage, shows the splash ad with its
 * count and skip, and a skip once the sounds are loaded opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherReachesMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the launch intent, so the test follows the manifest
        // rather than naming an activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Activity reached: " + splash.getClass().getName());

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Only the first entry of the request is checked.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granted in the shadow application before the callback, so permission checks made while
        // handling the result see it held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup placeholder = (ViewGroup) splash.findViewById(R.id.fl_adplaceholder);
        assertTrue(placeholder.getChildCount() > 0);
        // The countdown must start from 15 in the skip_time format.
        assertEquals(splash.getString(R.string.skip_time, 15L), ((TextView) splash.findViewById(R.id.tv_count_time)).getText().toString());
        View skip = splash.findViewById(R.id.tv_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        // The skip works once the sounds are loaded.
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        // Skip is clicked repeatedly for up to 20 s of wall time, because it only opens the main
        // screen once loading has finished.
        while (next == null && System.currentTimeMillis() < end) {
            skip.performClick();
            next = shadowOf(splash).getNextStartedActivity();
            // A real sleep gives the loading work time to progress between clicks.
            Thread.sleep(50);
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the intent the splash started, so the main screen gets the same extras.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = main.get();
        System.out.println("Activity reached: " + activity.getClass().getName());
        // isShown is true only if the view and every ancestor are visible and attached, so this
        // checks the keyboard page is the one on screen.
        assertTrue(activity.findViewById(R.id.stn5).isShown());

        View decor = activity.getWindow().getDecorView();
        // Sized to the laid-out decor; ARGB_8888 keeps full colour and alpha.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen written to target/start-screen.png");
    }

    /** Without the sounds the main screen goes back to the splash; pausing it then holds no lock. */
    @Test
    public void mainWithoutSoundsGoesBackToSplash() {
        // With the sounds released, MainActivity starts with none loaded.
        PlayerManager.getInstance().release();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(main.get().isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Pauses the already finishing activity; the test fails if its pause handling throws.
        main.pause();
    }
}
