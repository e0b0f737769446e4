package com.lordavia.bass;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3: a touch on a key or a string zone plays its note through the main screen's own
 * touch path, and the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final Sounds sounds = new Sounds();
    private final List<byte[]> written = sounds.written;

    @Test
    public void touchedKeyPlaysItsNoteAndButtonsScroll() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(soundOf(R.id.stn30), touch(main, R.id.stn30));
        assertArrayEquals(soundOf(R.id.stn2), touch(main, R.id.stn2));

        // The right button scrolls a third of the way; keys then answer where they are shown.
        main.findViewById(R.id.btn_right).performClick();
        assertTrue(main.findViewById(R.id.Keys).getScrollX() > 0);
        assertArrayEquals(soundOf(R.id.stn40), touch(main, R.id.stn40));
        main.findViewById(R.id.btn_left).performClick();
        assertEquals(0, main.findViewById(R.id.Keys).getScrollX());
    }

    @Test
    public void chordPageShowsSavedListAndPlaysTheChordsFrets() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "default_chords_list.json"));
        out.write("[{\"name\":\"X\",\"capo\":[1,1,1,1],\"fingers\":[1,1,1,1]},{\"name\":\"Y\",\"capo\":[3,-1,7,0],\"fingers\":[1,0,3,2]}]".getBytes());
        out.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.chords).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("currentPage", 0));

        GridView strip = (GridView) main.findViewById(R.id.chordAdapter);
        assertEquals(Arrays.asList("X", "Y"), Arrays.asList(strip.getAdapter().getItem(0), strip.getAdapter().getItem(1)));
        strip.performItemClick(null, 1, 1);
        // String 0 at fret 3 is stn7, string 2 at fret 7 is stn(5 + 44 + 6), the open G string is
        // stn4; the muted string plays nothing.
        assertArrayEquals(soundOf(R.id.stn7), touch(main, R.id.ctn2));
        assertArrayEquals(soundOf(R.id.stn55), touch(main, R.id.ctn15));
        assertArrayEquals(soundOf(R.id.stn4), touch(main, R.id.ctn10));
        int before = written.size();
        touch(main, R.id.ctn5);
        assertEquals(before, written.size());

        // Switching back saves the keyboard page; chord X mutes no string.
        strip.performItemClick(null, 0, 0);
        main.findViewById(R.id.chords).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("currentPage", 0));
        assertTrue(main.findViewById(R.id.stn30).isShown());
        // The hidden chord page plays nothing: a key sounds once, after soundOf's own note.
        assertArrayEquals(soundOf(R.id.stn30), touch(main, R.id.stn30));
        assertEquals(2, written.size());
    }

    @Test
    public void seekToKeyMovesToTheKeysPartOfTheBoard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyboardFragment keyboard = null;
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment instanceof KeyboardFragment) {
                keyboard = (KeyboardFragment) fragment;
            }
        }
        View keys = main.findViewById(R.id.Keys);
        keyboard.seekToKey(16);
        int middle = keys.getScrollX();
        keyboard.seekToKey(23);
        assertTrue(keys.getScrollX() > middle && middle > 0);
        keyboard.seekToKey(32);
        assertEquals(0, keys.getScrollX());
    }

    private byte[] soundOf(int keyId) {
        return sounds.soundOf(keyId);
    }

    /** Touches the view through the window and returns the last buffer written. */
    private byte[] touch(MainActivity main, int viewId) {
        Sounds.touch(main, viewId);
        shadowOf(Looper.getMainLooper()).idle();
        return written.isEmpty() ? null : written.get(written.size() - 1);
    }
}
