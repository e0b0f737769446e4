/*
 * Captures every PCM buffer the metronome hands to an AudioTrack through a Robolectric listener,
 * then reads tempo from each buffer's length and accent from its peak amplitude. Preferences
 * default_bpm and default_measure are seeded before each activity starts and read back after back
 * is pressed. Beats arrive from playback outside the main looper, so waitForBeats polls real time,
 * while clicks and long-press timing go through the paused main looper. MetronomePlayer is a
 * shared singleton, so tearDown stops it after every test.
 */
package com.lordavia.bass;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: the metronome clicks through AudioTrack at the chosen BPM with beat 1 accented; the
 * screen's +/- clamp, stored measure, tap tempo and saving on back.
 */
@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {

    /**
     * Synchronized because buffers are added from the playing thread while the test thread reads
     * and clears the list.
     */
    private final List<byte[]> beats = Collections.synchronizedList(new ArrayList<byte[]>());
    /**
     * Set from the format of the latest buffer; seconds() divides by it, so it only has meaning
     * once a buffer has arrived.
     */
    private int sampleRate;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                sampleRate = format.getSampleRate();
                beats.add(data);
            }
        });
    }

    @After
    public void tearDown() {
        // Stopping the singleton keeps a test that fails mid-play from clicking on into the next
        // one.
        MetronomePlayer.getInstance().stop();
    }

    @Test
    public void mainButtonClicksAtDefaultBpmAndSecondTapStops() throws Exception {
        prefs.edit().putInt("default_bpm", 300).commit();
        Sounds.load();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View button = main.findViewById(R.id.metronome);
        button.performClick();
        assertTrue(MetronomePlayer.getInstance().isPlaying());
        waitForBeats(1);
        // At 300 BPM a beat lasts 60 / 300 = 0.2 s, and the test expects each buffer to span
        // exactly one beat.
        assertEquals(0.2, seconds(beats.get(0)), 0.001);
        button.performClick();
        assertFalse(MetronomePlayer.getInstance().isPlaying());

        // A long press opens the Metronome screen only; the release is no click.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Two seconds of looper time passes the long-press timeout while the finger is still down,
        // so the long press fires before the ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Metronome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(MetronomePlayer.getInstance().isPlaying());
    }

    @Test
    public void screenPlaysShownBpmAndMeasureAndBackSaves() throws Exception {
        prefs.edit().putInt("default_bpm", 300).putInt("default_measure", 3).commit();
        Metronome screen = Robolectric.setupActivity(Metronome.class);
        // A stored measure of 3 must preselect the measure3 button when the screen opens.
        assertEquals(R.id.measure3, ((RadioGroup) screen.findViewById(R.id.bpc)).getCheckedRadioButtonId());
        screen.findViewById(R.id.btnPlayStop).performClick();
        waitForBeats(4);
        assertEquals(0.2, seconds(beats.get(0)), 0.001);
        // Beats 1 and 4 open a measure of 3
        assertTrue(peak(beats.get(0)) > peak(beats.get(1)));
        // Unaccented beats share one peak, and the next downbeat matches the first.
        assertEquals(peak(beats.get(1)), peak(beats.get(2)));
        assertEquals(peak(beats.get(0)), peak(beats.get(3)));

        // + while playing applies the new BPM at once
        beats.clear();
        screen.findViewById(R.id.add).performClick();
        waitForBeats(2);
        // Index 1 rather than 0 is checked, since the first buffer after the click may already
        // have been made at 300 BPM; 60 / 301 is about 0.19934 s.
        assertEquals(60.0 / 301, seconds(beats.get(1)), 0.0001);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(MetronomePlayer.getInstance().isPlaying());
        assertTrue(screen.isFinishing());
        // Back saves the BPM shown after the +, 301, along with the measure.
        assertEquals(301, prefs.getInt("default_bpm", 0));
        assertEquals(3, prefs.getInt("default_measure", 0));
    }

    /** +/- clamp; a first launch saves a measure of 4. */
    @Test
    public void plusAndMinusStayWithin30To500() {
        // Starting at the upper limit 500, + must leave it at 500, while - gives 499.
        prefs.edit().putInt("default_bpm", 500).commit();
        Metronome screen = Robolectric.setupActivity(Metronome.class);
        TextView bpm = (TextView) screen.findViewById(R.id.bpmTextView);
        screen.findViewById(R.id.add).performClick();
        assertEquals("500", bpm.getText().toString());
        screen.findViewById(R.id.reduce).performClick();
        assertEquals("499", bpm.getText().toString());
        // Reduce then keeps 30 rather than giving 498, so the buttons work from the value the
        // TextView shows.
        bpm.setText("30");
        screen.findViewById(R.id.reduce).performClick();
        assertEquals("30", bpm.getText().toString());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // No measure was stored before, so the 4 read here is the default the screen saved.
        assertEquals(4, prefs.getInt("default_measure", 0));
    }

    // Instrumented, TapTempo's System.currentTimeMillis follows Robolectric's clock
    @Test
    @Config(instrumentedPackages = "com.lordavia.bass.TapTempo")
    public void twoTapsHalfASecondApartShow120() {
        prefs.edit().putInt("default_bpm", 200).commit();
        Metronome screen = Robolectric.setupActivity(Metronome.class);
        View tap = screen.findViewById(R.id.actTempo);
        TextView bpm = (TextView) screen.findViewById(R.id.bpmTextView);
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One tap leaves the shown 200 unchanged; a tempo needs the interval between two taps.
        assertEquals("200", bpm.getText().toString());
        // 500 ms of looper clock between taps; with TapTempo's clock following it, 60000 / 500
        // gives 120.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals("120", bpm.getText().toString());
    }

    private void waitForBeats(int count) throws InterruptedException {
        // Up to 200 sleeps of 20 ms, about 4 s of wall time, since the looper does not drive
        // playback.
        for (int i = 0; i < 200 && beats.size() < count; i++) {
            Thread.sleep(20);
        }
        assertTrue(beats.size() >= count);
    }

    // 16-bit mono
    private double seconds(byte[] pcm) {
        // Two bytes per sample, then divided by samples per second; for example 17640 bytes at
        // 44100 Hz are 0.2 s.
        return pcm.length / 2.0 / sampleRate;
    }

    private static int peak(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            // Little-endian: the low byte is masked to unsigned and the high byte keeps its sign
            // when shifted; bytes 0x00, 0x80 give -32768, whose absolute value 32768 fits in the
            // int.
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8))));
        }
        return peak;
    }
}
