/*
 * Binds the left list of category names. The row whose position equals checkedPosition gets the
 * accent background and white text, and every other row gets the normal sort colours. A new
 * checked position rebinds the whole list.
 */
package com.lordavia.bass.chord;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lordavia.bass.R;

import java.util.List;

/**
 * Left list of category names. The checked row is highlighted.
 */
public class SortAdapter extends RvAdapter<String> {
    /**
     * Starts at 0, so the first category is highlighted before setCheckedPosition is ever called.
     */
    private int checkedPosition;

    public SortAdapter(Context context, List<String> list, RvListener listener) {
        super(context, list, listener);
    }

    /**
     * Highlights the row at position and clears the previous one.
     */
    public void setCheckedPosition(int checkedPosition) {
        this.checkedPosition = checkedPosition;
        // The old checked position is not kept, so a full rebind is the way both the old and the
        // new row get redrawn.
        notifyDataSetChanged();
    }

    @Override
    protected RvHolder getHolder(View itemView, int viewType) {
        return new SortHolder(itemView, viewType, listener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // One layout for every row; viewType plays no part.
        return R.layout.chord_sort_row;
    }

    private class SortHolder extends RvHolder<String> {
        private TextView nameView;

        SortHolder(View itemView, int type, RvListener listener) {
            super(itemView, type, listener);
            nameView = (TextView) itemView.findViewById(R.id.chord_sort_name);
        }

        @Override
        public void bindHolder(String name, int position) {
            nameView.setText(name);
            boolean checked = position == checkedPosition;
            // Both colours are set on each bind so a recycled row loses an earlier highlight; with
            // checkedPosition 2, row 2 is accent and rows 0, 1 and 3 are plain.
            itemView.setBackgroundColor(ContextCompat.getColor(mContext,
                    checked ? R.color.colorAccent : R.color.chord_sort_bg));
            nameView.setTextColor(ContextCompat.getColor(mContext,
                    checked ? R.color.white : R.color.chord_sort_text));
        }
    }
}
