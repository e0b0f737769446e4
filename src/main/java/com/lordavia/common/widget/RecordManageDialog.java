/*
 * Shows a recording's file name with play, delete and close buttons. Each button dismisses the
 * dialog and then calls one listener method, and only delete is given the path. The listener and
 * path are fixed at construction and captured by the click handlers, so they are final. Nothing
 * checks the listener for null, so a non-null listener is required.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lordavia.bass.R;

import java.io.File;

/**
 * 音频文件管理对话框：显示文件名，播放、删除、关闭
 */
public class RecordManageDialog extends Dialog {

    public interface RecordManageListener {
        void onDelete(String path);

        void onClose();

        void onPlay();
    }

    /**
     * @param type 1 for a take just saved, otherwise a file picked from the list
     */
    public RecordManageDialog(Context context, int type, final String path, final RecordManageListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_record_manage);
        ((TextView) findViewById(R.id.audio_manage_title)).setText(type == 1 ? R.string.audio_manage_saved : R.string.audio_manage_title);
        ((TextView) findViewById(R.id.audio_manage_name)).setText(new File(path).getName());
        findViewById(R.id.audio_manage_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onPlay();
            }
        });
        findViewById(R.id.audio_manage_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The same path given to the constructor, unchanged.
                listener.onDelete(path);
            }
        });
        findViewById(R.id.audio_manage_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClose();
            }
        });
    }
}
