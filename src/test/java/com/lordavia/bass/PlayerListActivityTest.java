/*
 * Follows a saved record from the picker back to the running main screen. Settings starts
 * PlayerListActivity for a result, the picked row returns code 4 with the record's JSON, and
 * Settings then finishes and starts MainActivity, whose intent the test hands to the existing
 * MainActivity through newIntent. Playback is waited out until the count text hides and the end
 * toast shows. A last picker checks that empty permission results close it.
 */
package com.lordavia.bass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.bass.model.StoragePaths;
import com.lordavia.common.act.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayerListActivityTest {

    /** Job 11: a picked record goes back to Settings as result 4 and the running MainActivity plays it to the end. */
    @Test
    public void pickedRecordPlaysOnMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ListRows.grantStorage();
        File dir = StoragePaths.getRecordDir(app);
        // The picker must return this text verbatim in the "player" extra.
        String json = "[{\"time\":50,\"tunes\":[10]},{\"time\":150,\"tunes\":[]}]";
        ListRows.write(dir, "older.txt", "[]", 1000000L);
        // song.txt has the later modification time, so it must come before older.txt.
        ListRows.write(dir, "song.txt", json, 2000000L);

        Sounds.load();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("chord", 5)).setup().get();
        settings.findViewById(R.id.tv_player).performClick();
        // The picker is built from the exact intent Settings started for a result, so it gets
        // whatever extras Settings put in.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        PlayerListActivity picker = Robolectric.buildActivity(PlayerListActivity.class, request.intent).setup().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.playerListView);
        assertEquals(Arrays.asList("song.txt", "older.txt"), ListRows.waitForNames(list, Arrays.asList("song.txt", "older.txt")));

        ListRows.row(list, "song.txt").performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(4, shadowOf(picker).getResultCode());
        assertEquals(json, result.getStringExtra("player"));
        assertTrue(result.getBooleanExtra("chord", false));
        assertTrue(picker.isFinishing());

        // The result is delivered by hand against the original request; Settings must finish and
        // record a start of MainActivity.
        shadowOf(settings).receiveResult(request.intent, 4, result);
        assertTrue(settings.isFinishing());
        // MainActivity is singleTask: the running one gets the record through onNewIntent.
        main.newIntent(shadowOf(settings).getNextStartedActivity());
        TextView count = (TextView) main.get().findViewById(R.id.countText);
        assertEquals(app.getString(R.string.playing), count.getText().toString());
        // Up to 200 settle rounds, each about 120 ms of looper time, for playback to end and hide
        // the count.
        for (int i = 0; i < 200 && count.getVisibility() == View.VISIBLE; i++) {
            ListRows.settle();
        }
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(app.getString(R.string.playover), ShadowToast.getTextOfLatestToast());

        // An interrupted permission request gives empty results: handled as a refusal.
        picker = Robolectric.buildActivity(PlayerListActivity.class).setup().get();
        picker.onRequestPermissionsResult(20, new String[0], new int[0]);
        assertTrue(picker.isFinishing());
    }
}
