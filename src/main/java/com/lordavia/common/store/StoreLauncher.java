package com.lordavia.common.store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages: the market app when one is installed, else the store's web address.
 */
public class StoreLauncher {
    private static final String PUBLISHER = "Lordavia";

    /**
     * This app's own page, where the user can rate it.
     */
    public static void openRating(Context context) {
        openAppPage(context, context.getPackageName());
    }

    public static void openAppPage(Context context, String packageName) {
        open(context, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * The publisher's other apps.
     */
    public static void openMoreApps(Context context) {
        open(context, "market://search?q=pub:" + PUBLISHER,
                "https://play.google.com/store/search?q=pub:" + PUBLISHER);
    }

    private static void open(Context context, String marketUri, String webUri) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            // No market app: the browser opens the same page.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }
}
