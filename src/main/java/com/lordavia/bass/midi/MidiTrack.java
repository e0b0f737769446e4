package com.lordavia.bass.midi;

import com.lordavia.bass.midi.event.MidiChannelEvent;
import com.lordavia.bass.midi.event.MidiEvent;
import com.lordavia.bass.midi.event.MidiSpecialEvent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The events of one MTrk chunk, in file order.
 */
public class MidiTrack {

    private final List<MidiEvent> events = new ArrayList<MidiEvent>();

    MidiTrack(byte[] data) throws IOException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(bytes);
        long tick = 0;
        // 0 while no channel status is in effect
        int runningStatus = 0;
        while (bytes.available() > 0) {
            long delta = readVariableLength(in);
            tick += delta;
            int status = in.readUnsignedByte();
            if (status == 0xFF || status == 0xF0 || status == 0xF7) {
                // Meta (FF type length data) or sysex (F0/F7 length data); both cancel running
                // status
                int metaType = status == 0xFF ? in.readUnsignedByte() : -1;
                long length = readVariableLength(in);
                if (length > bytes.available()) {
                    throw new IOException("Event runs past the track end at tick " + tick);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                events.add(new MidiSpecialEvent(tick, delta, status, metaType, payload));
                runningStatus = 0;
                continue;
            }
            // F1..FE are system common and real-time messages, which a file does not hold
            if (status > 0xEF) {
                throw new IOException("Bad status " + Integer.toHexString(status) + " at tick " + tick);
            }
            int data1;
            if (status < 0x80) {
                // Running status: this byte is already the first data byte
                if (runningStatus == 0) {
                    throw new IOException("Data byte without a status at tick " + tick);
                }
                data1 = status;
                status = runningStatus;
            } else {
                data1 = in.readUnsignedByte();
                runningStatus = status;
            }
            int type = status >> 4;
            // Program change and channel pressure carry one data byte
            int data2 = type == 0xC || type == 0xD ? -1 : in.readUnsignedByte();
            events.add(new MidiChannelEvent(tick, delta, type, status & 0x0F, data1, data2));
        }
    }

    // Seven bits a byte, high bit set on every byte but the last
    private static long readVariableLength(DataInputStream in) throws IOException {
        long value = 0;
        int b;
        do {
            b = in.readUnsignedByte();
            value = (value << 7) | (b & 0x7F);
        } while ((b & 0x80) != 0);
        return value;
    }

    public List<MidiEvent> getEvents() {
        return events;
    }
}
