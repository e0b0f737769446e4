package com.lordavia.bass.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.bass.R;
import com.lordavia.common.adapter.AdAdapter;
import com.lordavia.common.ads.AdManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of saved files, each with its name and when it was last changed, between AdAdapter's ad
 * rows. Subclasses say what a tap on a file does.
 */
abstract class FileRowAdapter extends AdAdapter<File> {
    /** Data rows; AdAdapter's ad rows are type 1. */
    private static final int TYPE_FILE = 2;

    protected Context context;

    FileRowAdapter(Context context) {
        super(context);
        this.context = context;
        adConfig = AdManager.settingAdConfig;
    }

    public void setFiles(List<File> files) {
        setData(files);
    }

    protected abstract void onFileClick(File file);

    @Override
    public int getItemViewType(int position) {
        // getItem is null for ad rows, which keep AdAdapter's type.
        return getItem(position) == null ? super.getItemViewType(position) : TYPE_FILE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FILE) {
            return new FileViewHolder(inflater.inflate(R.layout.lists_file_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FILE) {
            final File file = getItem(position);
            ((FileViewHolder) holder).bind(file);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFileClick(file);
                }
            });
        }
        // Binds ad rows and loads the next page at the last row.
        super.onBindViewHolder(holder, position);
    }

    private static class FileViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView dateView;

        FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_file_name);
            dateView = (TextView) itemView.findViewById(R.id.tv_file_date);
        }

        void bind(File file) {
            nameView.setText(file.getName());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            dateView.setText(format.format(new Date(file.lastModified())));
        }
    }
}
