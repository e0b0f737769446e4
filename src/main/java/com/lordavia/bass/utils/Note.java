package com.lordavia.bass.utils;

import android.view.View;

/**
 * One recorded note: the key number (stn number) and the key view that played it, null when read
 * back from a file.
 */
public class Note {
    private int tune;
    private View view;

    public Note(int tune, View view) {
        this.tune = tune;
        this.view = view;
    }

    public int getTune() {
        return tune;
    }

    public View getView() {
        return view;
    }
}
