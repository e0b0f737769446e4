/*
 * Builds a title-less dialog from the countdown layout, whose number text the caller updates
 * through setText.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.lordavia.bass.R;

/**
 * 录制倒计时对话框：显示一个大数字
 */
public class CountdownDialog extends Dialog {
    private TextView numberView;

    /**
     * The title feature must be requested before setContentView, or the window call fails.
     */
    public CountdownDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_countdown);
        numberView = (TextView) findViewById(R.id.audio_countdown_text);
    }

    public void setText(String text) {
        numberView.setText(text);
    }
}
