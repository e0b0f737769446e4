/*
 * Builds a title-less dialog from the loading layout with a spinner and a message line; callers
 * hide or show the spinner and change the text while it is up.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordavia.bass.R;

/**
 * 处理中对话框：转圈（可隐藏）和一行提示
 */
public class LoadingDialog extends Dialog {
    private ProgressBar progressBar;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        progressBar = (ProgressBar) findViewById(R.id.audio_loading_progress);
        messageView = (TextView) findViewById(R.id.audio_loading_message);
    }

    /**
     * GONE, not INVISIBLE, so the hidden spinner takes no room in the layout.
     */
    public void setShowProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
