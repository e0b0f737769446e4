/*
 * The presenter for the chord detail fragment; its data load does nothing.
 */
package com.lordavia.bass.chord;

public class SortDetailPresenter extends BasePresenter {
    @Override
    protected void getData() {

    }
}
