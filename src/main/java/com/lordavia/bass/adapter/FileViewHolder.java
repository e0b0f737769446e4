package com.lordavia.bass.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.bass.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A file row of the audio and player lists: the file's name and when it was last changed.
 */
class FileViewHolder extends RecyclerView.ViewHolder {
    /** Data rows; AdAdapter's ad rows are type 1. */
    static final int TYPE_FILE = 2;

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
