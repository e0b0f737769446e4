/*
 * Shows a list of chord names, one TextView per name, and gives the row at selectedIndex a
 * different background from the others. setSelectedIndex stores the choice and asks for a redraw,
 * and getView then picks each row's background by comparing its position with that index.
 */
package com.lordavia.bass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChordSelectAdapter extends BaseAdapter {

    private ArrayList<String> chordNames = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;
    private int pendingIndex = 0;
    FrameLayout.LayoutParams itemParams;

    private int selectedIndex;
    private boolean selectionChanged;
    /**
     * Keeps the caller's list object rather than a copy, so items the caller adds or removes
     * appear after notifyDataSetChanged.
     */
    public ChordSelectAdapter(Context c, ArrayList<String> chordNames) {
        this.chordNames = chordNames;
        context = c;
        inflater = LayoutInflater.from(context);

        itemParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getCount() {
        return chordNames.size();
    }

    @Override
    public Object getItem(int position) {
        return chordNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id follows the slot, not the chord, when the list changes.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ChordViewHolder holder;
        // A null convertView means no recycled row exists: inflate one and keep its holder in the
        // tag, so reused rows skip findViewById.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.chord_itme, null);
            holder = new ChordViewHolder((TextView) convertView.findViewById(R.id.chords_selected_textview));
            convertView.setTag(holder);
        } else {
            holder = (ChordViewHolder) convertView.getTag();
        }


        // selectedIndex starts at 0, so the first chord is highlighted until setSelectedIndex is
        // called.
        if (selectedIndex == position) {

            holder.label.setBackgroundResource(R.drawable.chord_selected);
        } else {

            holder.label.setBackgroundResource(R.drawable.chord_button);
        }

        holder.label.setText(chordNames.get(position));

        return convertView;
    }

    public void setSelectedIndex(int position) {

        // selectionChanged becomes true only when the same position is chosen again; for example,
        // 3 then 3 sets it, and 3 then 5 clears it.
        if (this.selectedIndex == position) {
            selectionChanged = true;

        } else {
            selectionChanged = false;

        }
        this.selectedIndex = position;
        // Redraws every row so the previously highlighted row goes back to the plain background.
        notifyDataSetChanged();
    }

    class ChordViewHolder {
        protected TextView label;

        public ChordViewHolder(TextView textView) {
            this.label = textView;
        }
    }
}
