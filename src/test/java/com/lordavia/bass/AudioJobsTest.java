/*
 * Robolectric tests that drive MainActivity end to end through clicks and touches on its views,
 * the countdown, and the name and manage dialogs. They check the files written to the audio and
 * record directories. The Sounds rule supplies the sample rate, each key's PCM sound through
 * soundOf, and the written list, whose entries the tests compare with those key sounds. Work
 * finishes asynchronously, so the helpers loop over step until a dialog shows, a view goes GONE or
 * a toast appears. Each step runs the main looper, sleeps 10 ms, and fails the test after a 15
 * second deadline.
 */
package com.lordavia.bass;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavia.bass.model.PlayerManager;
import com.lordavia.bass.model.StoragePaths;
import com.lordavia.bass.utils.Note;
import com.lordavia.bass.utils.RecordCodec;
import com.lordavia.common.widget.CountdownDialog;
import com.lordavia.common.widget.LoadingDialog;
import com.lordavia.common.widget.RecordManageDialog;
import com.lordavia.common.widget.SaveNameDialog;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 (record a take), 5 (replay) and 6 (sound type), and the rules under them: the take's
 * name, the record text read back, and the pitch of the synthesised notes.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioJobsTest {
    /**
     * The application context, used for storage paths, strings and preferences.
     */
    private Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Sounds sounds = new Sounds();
    /**
     * The same list object as the rule's, so clearing it here clears what the rule collects.
     */
    private final List<byte[]> written = sounds.written;

    /** Job 4: countdown, two keys, stop, name: a WAV with both notes, the notes text, the manage dialog. */
    @Test
    public void recordedTakeIsSavedAsAudioAndNotes() throws Exception {
        SaveNameDialog names = recordTake(startMain());
        ((EditText) names.findViewById(R.id.audio_save_name)).setText("take");
        names.findViewById(R.id.audio_save_ok).performClick();
        // The manage dialog appears only once the save has finished, so the test waits for it
        // before reading files.
        Dialog manage = waitForDialog(RecordManageDialog.class);
        // The saved file is the typed name with .wav added.
        assertEquals("take.wav", ((TextView) manage.findViewById(R.id.audio_manage_name)).getText().toString());

        byte[] wav = read(new File(StoragePaths.getAudioDirectory(app), "take.wav"));
        // In a WAV header, bytes 0 to 3 read RIFF and bytes 8 to 11 read WAVE.
        assertEquals("RIFFWAVE", new String(wav, 0, 4, "US-ASCII") + new String(wav, 8, 4, "US-ASCII"));
        // The second note starts 300 ms or more after the first and rings for over a second.
        assertTrue(wav.length - 44 > 2 * sounds.sampleRate * 1.4);
        int peak = 0;
        for (int i = 44; i + 1 < wav.length; i += 2) {
            // Each pair is a signed little-endian 16-bit sample. The low byte is masked to 0..255,
            // the high byte keeps its sign when shifted, and the short cast drops the higher bits.
            // For example, bytes 0x10 and 0xFF give -240.
            peak = Math.max(peak, Math.abs((short) ((wav[i] & 0xff) | (wav[i + 1] << 8))));
        }
        // A peak above 5000, out of 32767, shows the notes were mixed in rather than silence.
        assertTrue(peak > 5000);

        File[] records = StoragePaths.getRecordDir(app).listFiles();
        assertEquals(1, records.length);
        JSONArray notes = new JSONArray(new String(read(records[0]), "UTF-8"));
        // Key 5, key 30, and then an end entry with an empty tunes list.
        assertEquals(3, notes.length());
        assertEquals(5, notes.getJSONObject(0).getJSONArray("tunes").getInt(0));
        assertEquals(30, notes.getJSONObject(1).getJSONArray("tunes").getInt(0));
        assertEquals(0, notes.getJSONObject(2).getJSONArray("tunes").length());
    }

    /** An empty name is refused, cancel discards the take, a taken name needs overwrite. */
    @Test
    public void nameRules() throws Exception {
        MainActivity activity = startMain();
        // The take sits in recording.temp until it is named.
        File temp = new File(StoragePaths.getAudioDirectory(app), "recording.temp");
        SaveNameDialog names = recordTake(activity);
        assertTrue(temp.exists());
        ((EditText) names.findViewById(R.id.audio_save_name)).setText("  ");
        names.findViewById(R.id.audio_save_ok).performClick();
        assertTrue(names.isShowing());
        assertEquals(app.getString(R.string.audio_name_empty), ShadowToast.getTextOfLatestToast());
        // Cancel deletes the temporary take.
        names.findViewById(R.id.audio_save_cancel).performClick();
        assertFalse(temp.exists());

        // A 3-byte file occupies the name take.wav.
        File taken = new File(StoragePaths.getAudioDirectory(app), "take.wav");
        FileOutputStream out = new FileOutputStream(taken);
        out.write("old".getBytes("US-ASCII"));
        out.close();
        names = recordTake(activity);
        ((EditText) names.findViewById(R.id.audio_save_name)).setText("take");
        names.findViewById(R.id.audio_save_ok).performClick();
        long end = System.currentTimeMillis() + 15000;
        // With overwrite unticked, the save ends in the save_failed toast and the old 3-byte file
        // is left as it was.
        while (!app.getString(R.string.save_failed).equals(ShadowToast.getTextOfLatestToast())) {
            step(end);
        }
        assertEquals(3, taken.length());

        names = recordTake(activity);
        ((EditText) names.findViewById(R.id.audio_save_name)).setText("take");
        ((CheckBox) names.findViewById(R.id.audio_save_overwrite)).setChecked(true);
        names.findViewById(R.id.audio_save_ok).performClick();
        waitForDialog(RecordManageDialog.class);
        // With overwrite ticked, the old file is replaced by a WAV.
        assertEquals("RIFF", new String(read(taken), 0, 4, "US-ASCII"));

        // The take can't be written: the processing dialog goes away with the failure.
        assertTrue(temp.mkdir());
        // The mkdir above must succeed, which requires that no temp file is left from the previous
        // take.
        takeNotes(activity);
        end = System.currentTimeMillis() + 15000;
        while (ShadowDialog.getLatestDialog().isShowing()) {
            step(end);
        }
    }

    /** Job 5: a song plays every note up to its end marker; recordpause stops the next one early. */
    @Test
    public void songPlaysToItsEndAndPauseStopsEarly() throws Exception {
        MainActivity activity = startMain();
        View countText = activity.findViewById(R.id.countText);
        pickSong(activity, 4);   // breathtake.json: 11 entries, 14 notes, 3.9 s
        // The count text is visible while a song plays and GONE once it ends.
        assertEquals(View.VISIBLE, countText.getVisibility());
        waitGone(countText);
        // One written buffer per note, so all 14 notes played.
        assertEquals(14, written.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record).getVisibility());

        written.clear();
        pickSong(activity, 0);   // born.json: 13 notes, 5.2 s
        long end = System.currentTimeMillis() + 15000;
        // Waits for the first note before pausing.
        while (written.isEmpty()) {
            step(end);
        }
        activity.findViewById(R.id.recordpause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, countText.getVisibility());
        // After a short settle, no further note may be written in the next 600 ms, and fewer than
        // the song's 13 shows it stopped early.
        Thread.sleep(50);
        int played = written.size();
        Thread.sleep(600);
        assertEquals(played, written.size());
        assertTrue(played < 13);
    }

    /**
     * RecordCodec's text, played through the "player" extra, plays the same keys in time order,
     * past a key with no view; a new record while playing stops it; the chordRecordJson extra
     * plays only its own notes.
     */
    @Test
    public void codecTextReplaysTheSameKeys() throws Exception {
        // Reference sounds of keys 5, 7 and 30, compared byte for byte with what plays.
        byte[] s5 = soundOf(R.id.stn5), s7 = soundOf(R.id.stn7), s30 = soundOf(R.id.stn30);
        Map<Long, List<Note>> notes = new HashMap<>();
        // Key 93 has no key view, so from this entry only keys 7 and 30 sound.
        notes.put(40L, Arrays.asList(new Note(7, null), new Note(30, null), new Note(93, null)));
        notes.put(20L, Collections.singletonList(new Note(5, null)));
        // The entries are put out of time order, and the 60 ms entry is an empty end marker.
        notes.put(60L, new ArrayList<Note>());
        String text = RecordCodec.encode(notes);
        // The encoder orders entries by time, so the 20 ms entry comes before the 40 ms one.
        assertTrue(text.indexOf("\"time\":20") < text.indexOf("\"time\":40"));

        // Handed to the running screen, as Settings does; then its views are in place.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        written.clear();
        main.newIntent(new Intent(app, MainActivity.class).putExtra("player", text));
        waitGone(main.get().findViewById(R.id.countText));
        // Key 5 at 20 ms, then keys 7 and 30 at 40 ms.
        assertEquals(3, written.size());
        assertArrayEquals(s5, written.get(0));
        assertArrayEquals(s7, written.get(1));
        assertArrayEquals(s30, written.get(2));

        main.newIntent(new Intent(app, MainActivity.class).putExtra("player", text));
        // Two more records in a row: after playback ends, the settings button must be clickable
        // again.
        main.newIntent(new Intent(app, MainActivity.class).putExtra("player", text));
        waitGone(main.get().findViewById(R.id.countText));
        assertTrue(main.get().findViewById(R.id.setting).isClickable());

        written.clear();
        String chord = "[{\"time\":200,\"tunes\":[30]},{\"time\":220,\"tunes\":[]}]";
        // Given at launch to a new activity, this record plays only key 30, at 200 ms.
        MainActivity other = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("chordRecordJson", chord)).setup().get();
        waitGone(other.findViewById(R.id.countText));
        assertEquals(1, written.size());
        assertArrayEquals(s30, written.get(0));
    }

    /** Job 6: the changed dialog reloads the sounds behind the processing dialog and saves type. */
    @Test
    public void soundTypeReloadsBehindProcessingDialog() throws Exception {
        MainActivity activity = startMain();
        // Key 1's sound before the type changes.
        byte[] slap = soundOf(R.id.stn1);
        activity.findViewById(R.id.changed).performClick();
        // The first item in the type list is saved as type 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog processing = ShadowDialog.getLatestDialog();
        assertTrue(processing instanceof LoadingDialog);
        long end = System.currentTimeMillis() + 15000;
        while (processing.isShowing()) {
            step(end);
        }
        assertTrue(PlayerManager.getInstance().isReady());
        // The preference holds 0; 2 is only the fallback when the key is missing.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("type", 2));
        // Key 1 now sounds different from before.
        assertFalse(Arrays.equals(slap, soundOf(R.id.stn1)));
    }

    /** The notes sound at their pitch: E1, F1 (first fret) and B1 (A string, second fret). */
    @Test
    public void notesHaveTheirPitch() {
        // At 44100 Hz, one lag step near 41 Hz moves the estimate by about 0.04 Hz, well inside
        // the 0.4 Hz tolerance.
        assertEquals(41.20, pitch(soundOf(R.id.stn1)), 0.4);
        assertEquals(43.65, pitch(soundOf(R.id.stn5)), 0.4);
        assertEquals(61.74, pitch(soundOf(R.id.stn28)), 0.4);
    }

    private MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs startup work queued on the main thread before the test clicks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Record button, countdown 3-2-1, keys stn5 and stn30 by touch, record again: the name dialog. */
    private SaveNameDialog recordTake(MainActivity activity) throws Exception {
        takeNotes(activity);
        return (SaveNameDialog) waitForDialog(SaveNameDialog.class);
    }

    private static void takeNotes(MainActivity activity) throws Exception {
        activity.findViewById(R.id.record).performClick();
        Dialog countdown = waitForDialog(CountdownDialog.class);
        Thread.sleep(200);   // the first tick's thread also queues the next tick
        for (String number : new String[]{"3", "2", "1"}) {
            assertEquals(number, ((TextView) countdown.findViewById(R.id.audio_countdown_text)).getText().toString());
            // Each idle moves the clock on one second, advancing the countdown to its next number.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // After 1 the countdown closes and recording starts.
        assertFalse(countdown.isShowing());
        Sounds.touch(activity, R.id.stn5);
        // The 300 ms gap keeps the two notes apart in time.
        Thread.sleep(300);
        Sounds.touch(activity, R.id.stn30);
        Thread.sleep(20);   // the end marker takes a later 10 ms tick than the last note
        // A second record click stops recording, which brings up the name dialog.
        activity.findViewById(R.id.record).performClick();
    }

    private static void pickSong(MainActivity activity, int index) {
        activity.findViewById(R.id.suiji).performClick();
        // Picks the song at that index in the song list dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    private byte[] soundOf(int id) {
        return sounds.soundOf(id);
    }

    /** Frequency from the autocorrelation peak over lags of 30..100 Hz, from 0.1 s to 0.5 s. */
    private double pitch(byte[] pcm) {
        // from skips the first 0.1 s and count spans 0.4 s; at 44100 Hz, from is 4410 and count is
        // 17640.
        int from = sounds.sampleRate / 10, count = sounds.sampleRate * 4 / 10, best = 0;
        double bestSum = 0;
        // Lags from sampleRate/100 to sampleRate/30 samples are the periods of 100 Hz down to 30
        // Hz; at 44100 Hz that is 441 to 1470.
        for (int lag = sounds.sampleRate / 100; lag <= sounds.sampleRate / 30; lag++) {
            double sum = 0;
            for (int i = from; i < from + count; i++) {
                sum += sample(pcm, i) * sample(pcm, i + lag);
            }
            // The strict comparison keeps the first lag on a tie.
            if (sum > bestSum) {
                bestSum = sum;
                best = lag;
            }
        }
        // Converts the period in samples to Hz: a best lag of 1070 at 44100 Hz gives 41.21 Hz.
        return sounds.sampleRate / (double) best;
    }

    private static double sample(byte[] pcm, int i) {
        // Sample i is taken from bytes 2i and 2i+1, as a signed little-endian 16-bit value.
        return (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
    }

    private static Dialog waitForDialog(Class<? extends Dialog> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // The dialog must be of the right class and also showing, because the latest dialog of
        // that class may be an earlier one that is already dismissed.
        while (!type.isInstance(ShadowDialog.getLatestDialog()) || !ShadowDialog.getLatestDialog().isShowing()) {
            step(end);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static void waitGone(View view) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (view.getVisibility() != View.GONE) {
            step(end);
        }
    }

    private static void step(long end) throws InterruptedException {
        assertTrue("timed out", System.currentTimeMillis() < end);
        // Runs queued main-thread work; the sleep then gives background threads time to make
        // progress.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    private static byte[] read(File file) throws Exception {
        RandomAccessFile in = new RandomAccessFile(file, "r");
        // The whole file is read into one array sized by its length.
        byte[] data = new byte[(int) in.length()];
        in.readFully(data);
        in.close();
        return data;
    }
}
