package com.lordavia.bass.midi.event;

/**
 * A channel voice message: note off/on, aftertouch, controller, program, pressure, pitch bend.
 */
public class MidiChannelEvent extends MidiEvent {

    private static final String[] TYPE_NAMES = {"NoteOff", "NoteOn", "KeyPressure", "Controller",
            "ProgramChange", "ChannelPressure", "PitchBend"};

    private final int type;
    private final int channel;
    private final int data1;
    // -1 for the one-byte messages
    private final int data2;

    /**
     * @param type the high nibble of the status byte, 0x8 to 0xE
     */
    public MidiChannelEvent(long tick, long delta, int type, int channel, int data1, int data2) {
        super(tick, delta);
        this.type = type;
        this.channel = channel;
        this.data1 = data1;
        this.data2 = data2;
    }

    @Override
    public String toString() {
        return super.toString() + " " + TYPE_NAMES[type - 0x8] + " ch " + channel + ": " + data1
                + (data2 < 0 ? "" : " " + data2);
    }
}
