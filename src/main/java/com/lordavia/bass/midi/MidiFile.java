package com.lordavia.bass.midi;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A Standard MIDI File: the MThd header, then one MTrk chunk per track. A bad or truncated file
 * throws IOException.
 */
public class MidiFile {

    private static final int MTHD = 0x4D546864;
    private static final int MTRK = 0x4D54726B;

    private final List<MidiTrack> tracks = new ArrayList<MidiTrack>();

    public MidiFile(File file) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            if (in.readInt() != MTHD) {
                throw new IOException("Not a MIDI file: " + file);
            }
            int headerLength = in.readInt();
            // Format, then the track count; the division (ticks per quarter note) is not used
            in.readUnsignedShort();
            int trackCount = in.readUnsignedShort();
            if (trackCount == 0) {
                throw new IOException("No tracks in " + file);
            }
            in.readUnsignedShort();
            in.skipBytes(headerLength - 6);
            // readInt and readFully throw EOFException when the file ends early
            while (tracks.size() < trackCount) {
                int chunkType = in.readInt();
                int length = in.readInt();
                if (length < 0 || length > file.length()) {
                    throw new IOException("Bad chunk length " + length);
                }
                byte[] data = new byte[length];
                in.readFully(data);
                // Chunks of other types are skipped
                if (chunkType == MTRK) {
                    tracks.add(new MidiTrack(data));
                }
            }
        } finally {
            in.close();
        }
    }

    public List<MidiTrack> getTracks() {
        return tracks;
    }
}
