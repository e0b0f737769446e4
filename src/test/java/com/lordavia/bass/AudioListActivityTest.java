/*
 * Checks that the audio list shows saved .wav files newest first, hides a file still named .temp,
 * and that deleting a row through its manage dialog removes the file and reloads the list.
 * ListRows.write sets each file's modification time so the expected order is fixed, and
 * waitForNames polls the laid-out rows while background loading settles.
 */
package com.lordavia.bass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.lordavia.bass.model.StoragePaths;
import com.lordavia.common.widget.RecordManageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AudioListActivityTest {

    /** Job 10: saved audio newest first without takes in progress; a row's delete reloads the list. */
    @Test
    public void listsAudioAndDeleteReloads() throws Exception {
        // Granted first, so the permission is already held when the activity is set up.
        ListRows.grantStorage();
        File dir = StoragePaths.getAudioDirectory(RuntimeEnvironment.getApplication());
        ListRows.write(dir, "old.wav", "RIFF", 1000000L);
        File recent = ListRows.write(dir, "new.wav", "RIFF", 2000000L);
        // The .temp file has the newest time, 3000000 ms, so it would head the list if it were
        // shown; its absence cannot come from ordering.
        ListRows.write(dir, "take.wav.temp", "RIFF", 3000000L);

        AudioListActivity activity = Robolectric.setupActivity(AudioListActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.audioListView);
        // waitForNames runs up to 100 settle rounds until the rows match, then returns what is
        // shown, so a failure reports the actual rows.
        assertEquals(Arrays.asList("new.wav", "old.wav"), ListRows.waitForNames(list, Arrays.asList("new.wav", "old.wav")));

        ListRows.row(list, "new.wav").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RecordManageDialog);
        dialog.findViewById(R.id.audio_manage_delete).performClick();
        // Checked straight after the click, before any settling, so the deletion must have
        // happened during the click itself.
        assertFalse(recent.exists());
        assertEquals(Collections.singletonList("old.wav"), ListRows.waitForNames(list, Collections.singletonList("old.wav")));
    }
}
