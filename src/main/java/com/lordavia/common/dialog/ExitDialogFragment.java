/*
 * Builds an alert dialog with a message and two buttons; only the positive button has a listener,
 * which finishes the host activity, while the negative one just dismisses.
 */
package com.lordavia.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lordavia.bass.R;

/**
 * Asks before leaving. Confirming finishes the activity; cancelling only closes the dialog.
 */
public class ExitDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.exit_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity() is read at click time, so the fragment must still be
                        // attached to its activity.
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.exit_cancel, null)
                .create();
    }
}
