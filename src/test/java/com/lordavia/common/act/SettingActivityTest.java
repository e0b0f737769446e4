/*
 * Checks under Robolectric that each settings entry starts the expected intent and that the ad
 * block is filled after a second of main-looper time. Started intents are read back from the
 * activity's shadow, which records them in order. Each click is therefore followed at once by a
 * read of the next started intent, so every check sees only what that click started.
 */
package com.lordavia.common.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.bass.AudioListActivity;
import com.lordavia.bass.Metronome;
import com.lordavia.bass.PlayerListActivity;
import com.lordavia.bass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Job 9: every entry starts its store page, mail or screen, and the ad block fills. */
    @Test
    public void entriesOpenTheirTargetsAndAdShows() {
        // setupActivity runs create, start and resume, so the views and their click listeners
        // exist before any click.
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);

        // Store links are compared as whole data strings, so any change to the scheme, path or
        // package id fails here.
        assertEquals("market://details?id=com.lordavia.bass", click(activity, R.id.tv_comment).getDataString());
        assertEquals("market://details?id=com.lordavia.realbassguitar.pro", click(activity, R.id.llPGetPro).getDataString());
        Intent more = click(activity, R.id.tv_moreapp);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market://search?q=pub:Lordavia", more.getDataString());
        // For mail only the action and the mailto scheme are checked, so the address and any
        // extras can change without failing the test.
        Intent mail = click(activity, R.id.tv_advice_problem);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(AudioListActivity.class.getName(), click(activity, R.id.tv_audios).getComponent().getClassName());
        assertEquals(Metronome.class.getName(), click(activity, R.id.tv_metronome).getComponent().getClassName());
        // This entry starts its screen for a result, and the shadow keeps such starts apart from
        // plain ones, so it is read with getNextStartedActivityForResult instead of the click
        // helper.
        activity.findViewById(R.id.tv_player).performClick();
        assertEquals(PlayerListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Moves the main looper clock on by one second so that work posted with a delay up to then
        // runs before the ad views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LinearLayout ads = (LinearLayout) activity.findViewById(R.id.lvAds);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lvadsline).getVisibility());
    }

    /**
     * Returns null when the click started nothing, so a missing target fails on the caller's next
     * call.
     */
    private static Intent click(SettingActivity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
