package com.lordavia.bass;

import android.os.Looper;

import com.lordavia.bass.model.PlayerManager;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: MainActivity goes back to the splash unless the sounds are loaded.
 */
public class Sounds {

    public static void load() throws InterruptedException {
        PlayerManager.getInstance().loadSounds(RuntimeEnvironment.getApplication(), 3);
        long end = System.currentTimeMillis() + 30000;
        while (!PlayerManager.getInstance().isReady()) {
            assertTrue("sounds not loaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
