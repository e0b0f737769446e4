package com.lordavia.common;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application: holds the shared thread pool and answers the purchase and ad-free state stored in
 * the "PRE_DEFAULT" preferences.
 */
public class MyApp extends Application {
    private static MyApp instance;
    // More than one thread: the splash waits on one of them while the sounds load on another.
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    private static SharedPreferences getPreferences() {
        return instance.getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
    }

    /**
     * Remove-ads bought. Only the store's purchase flow sets this flag.
     */
    public static boolean isPurchased() {
        return getPreferences().getBoolean("KEY_IS_BUY_REMOVE_AD", false);
    }

    /**
     * Purchased, or a no-ad period stored under KEY_NO_AD_EXPIRE is still running.
     */
    public static boolean isAdFree() {
        return isPurchased() || System.currentTimeMillis() < getPreferences().getLong("KEY_NO_AD_EXPIRE", -1);
    }

    public static boolean isAdEnabled() {
        return !isAdFree();
    }

    // Build-channel flags; this build uses none of them.
    public static boolean isAlternateIconBuild() {
        return false;
    }

    public static boolean showsSplashAdDirectly() {
        return false;
    }

    public static boolean skipsLocationPermission() {
        return false;
    }

    public static boolean skipsSplashTimeout() {
        return false;
    }

    public static boolean needsPhonePermissions() {
        return false;
    }

    public static boolean requiresSplashAdReady() {
        return false;
    }

    public static boolean usesShortSplashDelay() {
        return false;
    }
}
