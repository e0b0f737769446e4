/*
 * Drives the main screen's back key through dispatchKeyEvent and finds the exit confirmation as a
 * DialogFragment tagged "BottomExitDialogFragment". pressBack idles the main looper so the
 * fragment transaction has run before the lookup, and each button click is followed by another
 * idle so the dismissal or finish takes effect before the asserts.
 */
package com.lordavia.bass;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: back on the main screen asks first; cancel stays, confirm closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void backOpensExitDialogAndConfirmFinishes() throws Exception {
        // Without loaded sounds MainActivity finishes and goes back to the splash, as StartTest
        // checks.
        Sounds.load();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        AlertDialog dialog = pressBack(main);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        // A second back press shows a fresh dialog, and the confirm button of that one is used.
        pressBack(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    private static AlertDialog pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Fragment transactions are committed asynchronously, so the lookup below could find
        // nothing without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) main.getFragmentManager()
                .findFragmentByTag("BottomExitDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
