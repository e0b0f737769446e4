package com.lordavia.bass.midi.event;

/**
 * An event of a track at an absolute tick, delta ticks after the previous event.
 */
public abstract class MidiEvent {

    protected final long tick;
    protected final long delta;

    protected MidiEvent(long tick, long delta) {
        this.tick = tick;
        this.delta = delta;
    }

    @Override
    public String toString() {
        return "tick " + tick + " (+" + delta + ")";
    }
}
