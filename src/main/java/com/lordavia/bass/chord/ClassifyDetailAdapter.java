/*
 * Feeds the chord screen's right list from RightBean rows. Each bean's isTitle flag picks one of
 * two view types, and that type chooses both the row layout and how DetailHolder fills the row:
 * titles show the group title name, and chords show the chord name on their stored background
 * colour.
 */
package com.lordavia.bass.chord;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lordavia.bass.R;

import java.util.List;

/**
 * Right list: a title row opens each group, followed by its chord rows. A chord row's background
 * is the colour resource its bean holds.
 */
public class ClassifyDetailAdapter extends RvAdapter<RightBean> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CHORD = 1;

    public ClassifyDetailAdapter(Context context, List<RightBean> list, RvListener listener) {
        super(context, list, listener);
    }

    @Override
    public int getItemViewType(int position) {
        // Titles get type 0 and chords type 1, so RecyclerView reuses a title view only for a
        // title and a chord view only for a chord.
        return list.get(position).isTitle() ? TYPE_TITLE : TYPE_CHORD;
    }

    @Override
    protected RvHolder getHolder(View itemView, int viewType) {
        return new DetailHolder(itemView, viewType, listener);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == TYPE_TITLE ? R.layout.chord_title_row : R.layout.chord_detail_row;
    }

    private class DetailHolder extends RvHolder<RightBean> {
        private int type;
        private TextView nameView;

        DetailHolder(View itemView, int type, RvListener listener) {
            super(itemView, type, listener);
            // Kept so bindHolder knows which of the two layouts this view was inflated from.
            this.type = type;
            nameView = (TextView) itemView.findViewById(R.id.chord_row_name);
        }

        @Override
        public void bindHolder(RightBean bean, int position) {
            if (type == TYPE_TITLE) {
                nameView.setText(bean.getTitleName());
            } else {
                nameView.setText(bean.getName());
                // Set on every chord bind so a reused chord view drops the colour of the bean it
                // showed before; getBgcolor holds a colour resource id, resolved here to a colour
                // value.
                itemView.setBackgroundColor(ContextCompat.getColor(mContext, bean.getBgcolor()));
            }
        }
    }
}
