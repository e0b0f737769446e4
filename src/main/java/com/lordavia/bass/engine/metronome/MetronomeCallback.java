package com.lordavia.bass.engine.metronome;

/**
 * Told by the metronome player on the main thread.
 */
public interface MetronomeCallback {

    /** A beat has been clicked. */
    void onBeat();

    /** The player stopped, so the beat count starts over. */
    void onReset();
}
