package com.lordavia.bass;

import android.Manifest;
import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.bass.model.PlayerManager;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: MainActivity goes back to the splash unless the sounds are loaded. As a rule it
 * also grants storage and keeps every buffer handed to an AudioTrack, in order: one per note.
 */
public class Sounds extends ExternalResource {
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    public volatile int sampleRate;
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = new ShadowAudioTrack.OnAudioDataWrittenListener() {
        @Override
        public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
            sampleRate = format.getSampleRate();
            written.add(data);
        }
    };

    public static void load() throws InterruptedException {
        PlayerManager.getInstance().loadSounds(RuntimeEnvironment.getApplication(), 3);
        long end = System.currentTimeMillis() + 30000;
        while (!PlayerManager.getInstance().isReady()) {
            assertTrue("sounds not loaded", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The bytes a key's own sound writes. */
    public byte[] soundOf(int keyId) {
        written.clear();
        PlayerManager.getInstance().playStringSound(keyId);
        return written.get(0);
    }

    /** Presses and lifts a finger at the centre of the view, as the window sees it. */
    public static void touch(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Override
    protected void before() throws Throwable {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        load();
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @Override
    protected void after() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }
}
