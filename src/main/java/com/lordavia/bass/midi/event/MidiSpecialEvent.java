package com.lordavia.bass.midi.event;

/**
 * A meta event (status FF, with its type) or a sysex event (status F0 or F7) and its data.
 */
public class MidiSpecialEvent extends MidiEvent {

    private final int status;
    // -1 for sysex
    private final int metaType;
    private final byte[] data;

    public MidiSpecialEvent(long tick, long delta, int status, int metaType, byte[] data) {
        super(tick, delta);
        this.status = status;
        this.metaType = metaType;
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(super.toString());
        if (status == 0xFF) {
            text.append(String.format(" Meta %02X:", metaType));
        } else {
            text.append(String.format(" Sysex %02X:", status));
        }
        if (metaType >= 0x01 && metaType <= 0x07) {
            // Text, track name, lyric, marker and the like
            text.append(" \"").append(new String(data)).append('"');
        } else {
            for (byte b : data) {
                text.append(String.format(" %02X", b & 0xFF));
            }
        }
        return text.toString();
    }
}
