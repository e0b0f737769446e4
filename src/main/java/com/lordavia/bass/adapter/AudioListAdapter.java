package com.lordavia.bass.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lordavia.bass.R;
import com.lordavia.common.ReceiverUtils;
import com.lordavia.common.adapter.AdAdapter;
import com.lordavia.common.ads.AdManager;
import com.lordavia.common.widget.RecordManageDialog;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Saved audio files with ad rows between pages. A row opens the manage dialog for its file.
 */
public class AudioListAdapter extends AdAdapter<File> {
    private Context context;

    public AudioListAdapter(Context context) {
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
                    showManageDialog(file);
                }
            });
        }
        // Binds ad rows and loads the next page at the last row.
        super.onBindViewHolder(holder, position);
    }

    private void showManageDialog(final File file) {
        RecordManageDialog dialog = new RecordManageDialog(context, 2, file.getAbsolutePath(), new RecordManageDialog.RecordManageListener() {
            @Override
            public void onDelete(String path) {
                File deleted = new File(path);
                if (deleted.delete()) {
                    Toast.makeText(context, context.getResources().getString(R.string.delete_succeed, deleted.getName()), Toast.LENGTH_SHORT).show();
                    // The list screen rescans the folder.
                    ReceiverUtils.send(ReceiverUtils.ACTION_RELOAD);
                }
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onPlay() {
                play(file.getAbsolutePath());
            }
        });
        dialog.show();
    }

    private void play(String path) {
        final MediaPlayer player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }
    }
}
