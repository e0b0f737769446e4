/*
 * Lets a presenter push a result of type V, tagged with an int type, to its view.
 */
package com.lordavia.bass.chord;

public interface ViewCallBack<V> {
    void refreshView(int type, V v);
}
