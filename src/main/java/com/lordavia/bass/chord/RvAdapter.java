/*
 * A generic RecyclerView adapter over a list. Subclasses supply the layout for each view type and
 * the holder that wraps an inflated row. This class inflates rows, hands each item and its
 * position to the holder's bindHolder, and takes the row count from the list.
 */
package com.lordavia.bass.chord;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RvAdapter<T> extends RecyclerView.Adapter<RvHolder> {

    private RecyclerView mRecyclerView;
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> list;
    protected RvListener listener;

    public RvAdapter(Context context, List<T> list, RvListener listener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RvHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to parent, because RecyclerView adds the row itself. Parent
        // is still passed so the layout params are resolved against it.
        return getHolder(mInflater.inflate(getLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RvHolder holder, int position) {
        holder.bindHolder(list.get(position), position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, so getLayoutId and getHolder see one view type unless a
        // subclass overrides this.
        return 0;
    }

    protected abstract RvHolder getHolder(View itemView, int viewType);

    protected abstract int getLayoutId(int viewType);
}
