/*
 * A base row holder that makes the whole row clickable and reports the clicked view's id and the
 * row's adapter position to the shared RvListener; subclasses fill the row in bindHolder.
 */
package com.lordavia.bass.chord;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RvHolder<T> extends RecyclerView.ViewHolder {
    protected RvListener mListener;

    public RvHolder(View itemView, int viewType, RvListener listener) {
        super(itemView);
        mListener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the item view, so the id is the row's own view id. getAdapterPosition can
                // be NO_POSITION (-1) while a row is pending layout or removal.
                mListener.onItemClick(v.getId(),getAdapterPosition());
            }
        });
    }

    public abstract void bindHolder(T entity, int position);
}
