/*
 * Parses text.mid from the app files directory with MidiFile and logs each event of its first
 * track. Events whose class is exactly neither MidiSpecialEvent nor MidiChannelEvent go into a
 * local list. No layout is set, so the screen itself shows nothing.
 */
package com.lordavia.bass;

import android.os.Bundle;
import android.util.Log;

import com.lordavia.bass.midi.MidiFile;
import com.lordavia.bass.midi.MidiTrack;
import com.lordavia.bass.midi.event.MidiChannelEvent;
import com.lordavia.bass.midi.event.MidiEvent;
import com.lordavia.bass.midi.event.MidiSpecialEvent;
import com.lordavia.bass.model.StoragePaths;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class TextActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fileName = StoragePaths.getFilesPath(MyApp.getInstance())+ File.separator+"text.mid";
        File file = new File(fileName);
        MidiFile midifile;
        //Create MidiFile object out of the given filename.
        try {
            midifile = new MidiFile(file);
        } catch (IOException e) {
            System.err.println("Error parsing MIDI file:");
            e.printStackTrace();
            // If parsing fails, the stack trace goes to stderr and onCreate stops before it reads
            // any track.
            return;
        }
        // The file must have at least one track; get(0) on an empty track list throws
        // IndexOutOfBoundsException.
        MidiTrack firstTrack = midifile.getTracks().get(0);
        Iterator<MidiEvent> itr = firstTrack.getEvents().iterator();
        ArrayList<MidiEvent> playList = new ArrayList<MidiEvent>();
        while(itr.hasNext()) {
            MidiEvent mid = itr.next();
            // Every event is logged at error level under the tag "test", whether or not it is
            // kept.
            Log.e("test","MidiEven:"+mid.toString());
            // The test compares exact classes, so subclasses of these two event types still go
            // into playList, unlike an instanceof check.
            if(!(mid.getClass().equals(MidiSpecialEvent.class))
                    && !(mid.getClass().equals(MidiChannelEvent.class))) {
                playList.add(mid);
            }
        }
    }
}
