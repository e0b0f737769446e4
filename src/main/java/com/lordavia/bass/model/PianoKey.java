/*
 * Holds one piano key's color, number, position index and octave, plus a settable status and a
 * progress read against a maximum value.
 */
package com.lordavia.bass.model;

public class PianoKey {

    private KeyColor color;
    private int number;
    /**
     * Holds -1 until setStatus is called.
     */
    private int status = -1;
    private int progress;
    private int index;
    private int octave;
    private int maxValue;


    public PianoKey(KeyColor color, int number, int index, int octave) {
        this.color = color;
        this.number = number;
        this.index = index;
        this.octave = octave;
        // The maximum is 100 for every key, whatever arguments are passed.
        this.maxValue = 100;
    }

    public int getNumber() {
        return number;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public enum KeyColor {
        TYPE_BLACK, TYPE_WHITE
    }

}
