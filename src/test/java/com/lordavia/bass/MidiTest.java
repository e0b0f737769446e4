package com.lordavia.bass;

import com.lordavia.bass.midi.MidiFile;
import com.lordavia.bass.midi.MidiTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Job 14 and the MIDI parser: TextActivity logs each event of text.mid's first track.
 */
@RunWith(RobolectricTestRunner.class)
public class MidiTest {

    @Test
    public void textActivityLogsEachEventOfFirstTrack() throws Exception {
        // Track name, note on, note off by running status 60 ticks later, end of track
        write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "text.mid"), smf(
                0x00, 0xFF, 0x03, 0x04, 'B', 'a', 's', 's',
                0x00, 0x90, 0x3C, 0x64,
                0x3C, 0x3C, 0x00,
                0x00, 0xFF, 0x2F, 0x00));
        Robolectric.setupActivity(TextActivity.class);
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            logs.add(item.msg);
        }
        assertEquals(Arrays.asList(
                "MidiEven:tick 0 (+0) Meta 03: \"Bass\"",
                "MidiEven:tick 0 (+0) NoteOn ch 0: 60 100",
                "MidiEven:tick 60 (+60) NoteOn ch 0: 60 0",
                "MidiEven:tick 60 (+0) Meta 2F:"), logs);
    }

    @Test
    public void longDeltasSysexAndOneByteMessages() throws Exception {
        // Delta 200 takes two bytes; program change has one data byte
        MidiTrack track = parse(smf(
                0x81, 0x48, 0xC1, 0x21,
                0x00, 0xF0, 0x02, 0x7E, 0xF7,
                0x10, 0xB1, 0x07, 0x50)).getTracks().get(0);
        assertEquals("[tick 200 (+200) ProgramChange ch 1: 33, tick 200 (+0) Sysex F0: 7E F7, "
                + "tick 216 (+16) Controller ch 1: 7 80]", track.getEvents().toString());
    }

    @Test
    public void badFilesThrowIOException() throws Exception {
        byte[] whole = smf(0x00, 0x90, 0x3C, 0x64, 0x00, 0xFF, 0x2F, 0x00);
        assertFails(Arrays.copyOf(whole, whole.length - 2));
        // A meta event cancels running status, so a data byte after it has no status
        assertFails(smf(0x00, 0x90, 0x3C, 0x64, 0x00, 0xFF, 0x2F, 0x00, 0x00, 0x3C, 0x00));
        // F1..FE other than F7 are no event of a file
        assertFails(smf(0x00, 0xF2, 0x00, 0x00));
        whole[11] = 0;   // no tracks
        assertFails(whole);
        whole[0] = 'X';
        assertFails(whole);
    }

    private static void assertFails(byte[] bytes) throws Exception {
        try {
            parse(bytes);
            fail("IOException expected");
        } catch (IOException expected) {
        }
    }

    private static MidiFile parse(byte[] bytes) throws Exception {
        File file = File.createTempFile("test", ".mid");
        write(file, bytes);
        return new MidiFile(file);
    }

    // Format 0, one track, 96 ticks a quarter note
    private static byte[] smf(int... track) {
        byte[] head = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, (byte) track.length};
        byte[] bytes = Arrays.copyOf(head, head.length + track.length);
        for (int i = 0; i < track.length; i++) {
            bytes[head.length + i] = (byte) track[i];
        }
        return bytes;
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
