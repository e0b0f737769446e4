/*
 * Shows a title-less dialog with a message and two buttons. Each button dismisses the dialog first
 * and then calls the matching method of the listener given to setListener. setListener has to be
 * called before either button is clicked, because the click handlers call the listener with no
 * null check. setMessage can be called any time after construction, since the text view is looked
 * up in the constructor.
 */
package com.lordavia.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lordavia.bass.R;

/**
 * Explains which permissions are missing; confirm and cancel close it and tell the listener.
 */
public class PermissionDialog extends Dialog {
    private TextView messageView;
    private PermissionDialogListener listener;

    public PermissionDialog(Context context) {
        super(context);
        // This has to come before setContentView, because Android refuses window feature requests
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ads_permission_dialog);
        messageView = (TextView) findViewById(R.id.ads_permission_message);
        findViewById(R.id.ads_permission_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already closed when the listener runs.
                dismiss();
                listener.onConfirm();
            }
        });
        findViewById(R.id.ads_permission_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setListener(PermissionDialogListener listener) {
        this.listener = listener;
    }

    public interface PermissionDialogListener {
        void onConfirm();

        void onCancel();
    }
}
