/*
 * Asks for a name for a recording and whether to overwrite a file of that name, and hands both to
 * the result listener when OK is pressed. The name is trimmed. An empty result shows a toast built
 * from the passed Resources and keeps the dialog open. A valid OK and a cancel both dismiss the
 * dialog before calling the listener. Both skip the call when no listener has been set.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lordavia.bass.R;

/**
 * 录音命名对话框：名称、是否覆盖同名文件、确定和取消
 */
public class SaveNameDialog extends Dialog {
    private EditText nameView;
    private CheckBox overwriteView;
    private SaveNameResultListener listener;

    public interface SaveNameResultListener {
        void onConfirm(String name, boolean overwrite);

        void onCancel();
    }

    public SaveNameDialog(Context context, final Resources res) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_name);
        nameView = (EditText) findViewById(R.id.audio_save_name);
        overwriteView = (CheckBox) findViewById(R.id.audio_save_overwrite);
        findViewById(R.id.audio_save_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns a name of only spaces, such as two blanks, into an empty string,
                // which the check below refuses.
                String name = nameView.getText().toString().trim();
                // An empty name is refused and the dialog stays open.
                if (name.length() == 0) {
                    Toast.makeText(getContext(), res.getString(R.string.audio_name_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                dismiss();
                if (listener != null) {
                    // The checkbox is read at click time, so the listener gets whatever is ticked
                    // when OK is pressed.
                    listener.onConfirm(name, overwriteView.isChecked());
                }
            }
        });
        findViewById(R.id.audio_save_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setResultListener(SaveNameResultListener listener) {
        this.listener = listener;
    }
}
