/*
 * Checks ad behaviour and the splash screen's storage permission flow under Robolectric. The
 * playad interstitial appears only after the main looper is idled. With the purchase flag set, the
 * playad button is gone, a direct show request puts up no dialog, and the settings ad container
 * stays empty. On the splash, denying storage shows a PermissionDialog: cancel finishes the
 * splash, while confirm requests the permission again, and a grant then leads through skip clicks
 * to MainActivity.
 */
package com.lordavia.common.ads;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.bass.MainActivity;
import com.lordavia.bass.R;
import com.lordavia.bass.Sounds;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.widget.PermissionDialog;
import com.lordavia.core.service.ads.AdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 12: the playad button's interstitial and no ads once purchased (the settings ad is in
 * SettingActivityTest); and the splash's storage-denied dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * JUnit builds a fresh test instance per test, so this is read again for each test.
     */
    private Application app = RuntimeEnvironment.getApplication();

    @Test
    public void playadShowsInterstitial() throws Exception {
        Sounds.load();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.playad).performClick();
        // Right after the click no dialog is up yet, because the ad's load result is posted to the
        // main looper and only the idle below runs it.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void purchasedRequestsNoAd() {
        // Committed before any activity is built, so MainActivity and SettingActivity both see the
        // purchase when they set up.
        app.getSharedPreferences("PRE_DEFAULT", 0).edit().putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.playad).getVisibility());
        AdUtils.show(main, "zYGLtE02SXY");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling runs any work the show request or the settings screen posted, so the null-dialog
        // and empty-container checks see its outcome.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ((ViewGroup) settings.findViewById(R.id.lvAds)).getChildCount());
    }

    /** Storage denied: cancel closes the splash; OK asks again, and a grant then reaches main. */
    @Test
    public void deniedStorageDialogCancelClosesSplashAndOkAsksAgain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first request comes from setup itself. Answering it with DENIED must raise the
        // dialog, whose cancel button is then clicked.
        deny(splash, shadowOf(splash).getLastRequestedPermission()).findViewById(R.id.ads_permission_cancel).performClick();
        assertTrue(splash.isFinishing());

        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        deny(splash, request).findViewById(R.id.ads_permission_confirm).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(splash).getLastRequestedPermission();
        // Confirm must issue a new request, not leave the earlier one as the latest.
        assertNotSame(request, again);
        // The shadow application is granted the permission before the GRANTED result is delivered,
        // so later permission checks agree with that result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(splash).clearNextStartedActivities();   // the permission requests
        Intent next = null;
        // Polls for up to 20 seconds of wall time, because idling the main looper alone does not
        // bring the next screen. Each pass runs posted work, clicks skip, reads the next start and
        // sleeps 50 ms. If nothing arrives, next stays null and the final assertion throws.
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            splash.findViewById(R.id.tv_skip).performClick();
            next = shadowOf(splash).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Delivers DENIED for the given request, asserts that the latest dialog is a showing
     * PermissionDialog, and returns it so the caller can click one of its buttons.
     */
    private static Dialog deny(SplashActivity splash, ShadowActivity.PermissionsRequest request) {
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        return dialog;
    }
}
