package com.lordavia.bass.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.lordavia.bass.R;
import com.lordavia.common.ReceiverUtils;
import com.lordavia.common.widget.RecordManageDialog;

import java.io.File;
import java.io.IOException;

/**
 * Saved audio files with ad rows between pages. A row opens the manage dialog for its file.
 */
public class AudioListAdapter extends FileRowAdapter {

    public AudioListAdapter(Context context) {
        super(context);
    }

    /**
     * Opens the manage dialog for the file: play plays it, delete deletes it and reloads the list.
     */
    @Override
    protected void onFileClick(final File file) {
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
