/*
 * Gives every screen a destroyed flag set in onDestroy, the shared preferences and the vibrator
 * service.
 */
package com.lordavia.common.act;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen: tracks destruction, gives the app preferences and vibrates.
 */
public class BaseActivity extends AppCompatActivity {
    protected boolean activityDestroyed = false;

    /**
     * The flag is set before super.onDestroy, so late callbacks can see the screen is gone.
     */
    @Override
    protected void onDestroy() {
        activityDestroyed = true;
        super.onDestroy();
    }

    /**
     * Same file name as MyApp's preferences, so both read the same stored flags.
     */
    public SharedPreferences getAppPreferences() {
        return getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
    }

    public void vibrate(long milliseconds) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
