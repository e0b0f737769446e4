/*
 * A callback through which a row holder reports a click, giving the view id and the adapter
 * position.
 */
package com.lordavia.bass.chord;

public interface RvListener {
    void onItemClick(int id,int position);
}
