package com.lordavia.bass.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.bass.R;
import com.lordavia.common.adapter.AdAdapter;
import com.lordavia.common.ads.AdManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Saved note records with ad rows between pages. Picking a row returns its JSON text to the
 * screen that opened the list, with result code 4.
 */
public class FileListAdapter extends AdAdapter<File> {
    private Context context;

    public FileListAdapter(Context context) {
        super(context);
        this.context = context;
        adConfig = AdManager.settingAdConfig;
    }

    public void setFiles(List<File> files) {
        setData(files);
    }

    @Override
    public int getItemViewType(int position) {
        // getItem is null for ad rows, which keep AdAdapter's type.
        return getItem(position) == null ? super.getItemViewType(position) : FileViewHolder.TYPE_FILE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FileViewHolder.TYPE_FILE) {
            return new FileViewHolder(inflater.inflate(R.layout.lists_file_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == FileViewHolder.TYPE_FILE) {
            final File file = getItem(position);
            ((FileViewHolder) holder).bind(file);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(file);
                }
            });
        }
        // Binds ad rows and loads the next page at the last row.
        super.onBindViewHolder(holder, position);
    }

    /**
     * Hands the record's text back as "player", with the "chord" flag the list was opened with.
     */
    private void pick(File file) {
        String json;
        try {
            json = readText(file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Activity activity = (Activity) context;
        Intent data = new Intent();
        data.putExtra("player", json);
        data.putExtra("chord", activity.getIntent().getBooleanExtra("chord", false));
        activity.setResult(4, data);
        activity.finish();
    }

    private static String readText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
