/*
 * Shows a list of chord names for an AdapterView, one row per name, each row inflated from
 * R.layout.item with a name text and a remove image. Rows are reused through a ViewHolder kept in
 * the row's tag. A tap on either the name or the remove image goes to the same
 * OnChordRemoveListener with the row position, so the listener tells the two apart by the clicked
 * view.
 */
package com.lordavia.bass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.bass.utils.DisplayUtils;

import java.util.ArrayList;

public class ChordAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty list with the caller's own list, not a copy, so later
     * changes to that list show up in getCount and getView.
     */
    private ArrayList<String> chordNames = new ArrayList<>();
    private OnChordRemoveListener removeListener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Built once, this WRAP_CONTENT params object is set on the remove image of every row.
     */
    FrameLayout.LayoutParams itemParams;

    public ChordAdapter(Context context, ArrayList<String> chordNames, OnChordRemoveListener removeListener) {
        this.chordNames = chordNames;
        this.removeListener = removeListener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        DisplayUtils.dpToPx(this.context, 40);
        itemParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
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
        // The position is used as the id, so an id follows the row slot, not the chord name, if
        // the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item, null);
            viewHolder = new ViewHolder(
                    (ImageView) convertView.findViewById(R.id.remove_chords_bt),
                    (TextView) convertView.findViewById(R.id.chords_name_textview));
            // Keeping the holder in the tag lets a reused row skip the findViewById lookups in the
            // else branch.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(chordNames.get(position));
        viewHolder.removeView.setBackgroundResource(R.drawable.remove_chords);
        viewHolder.removeView.setLayoutParams(itemParams);
        //为每个Item添加点击事件监听
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               removeListener.onRemoveClick(v, position);
            }
        });
        viewHolder.removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeListener.onRemoveClick(v, position);
            }
        });

        return convertView;
    }


    class ViewHolder {
        protected TextView nameView;
        protected ImageView removeView;

        public ViewHolder(  ImageView removeView, TextView nameView) {
            this.nameView = nameView;
            this.removeView = removeView;
        }
    }

    public interface OnChordRemoveListener {
        public void onRemoveClick(View v, int position);//监听器方法，用于发出名称或关闭按钮被点击事件
    }
}
