package com.lordavia.bass.chord;

/**
 * Told which category is selected. isScroll is true when the right list should scroll to it.
 */
public interface CheckListener {
    void check(int position, boolean isScroll);
}
