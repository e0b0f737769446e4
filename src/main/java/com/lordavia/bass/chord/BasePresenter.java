package com.lordavia.bass.chord;

/**
 * Base of the chord page presenters; a presenter loads the data its fragment shows.
 */
public abstract class BasePresenter {
    protected abstract void getData();
}
