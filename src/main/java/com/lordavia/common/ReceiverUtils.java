/*
 * Registers, unregisters and sends broadcasts through a LocalBroadcastManager tied to the
 * application, so receivers hear only intents sent within this app.
 */
package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * In-app broadcasts: a list reload, and ads removed.
 */
public class ReceiverUtils {
    public static final String ACTION_RELOAD = "com.lordavia.bass.ACTION_RELOAD";
    public static final String ACTION_REMOVE_ADS = "com.lordavia.bass.ACTION_REMOVE_ADS";

    /**
     * One filter takes both actions, so a receiver must check the intent's action to tell a reload
     * from ads removed.
     */
    public static void register(BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RELOAD);
        filter.addAction(ACTION_REMOVE_ADS);
        LocalBroadcastManager.getInstance(MyApp.getInstance()).registerReceiver(receiver, filter);
    }

    public static void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getInstance()).unregisterReceiver(receiver);
    }

    /**
     * The intent carries only its action and no extras.
     */
    public static void send(String action) {
        LocalBroadcastManager.getInstance(MyApp.getInstance()).sendBroadcast(new Intent(action));
    }
}
