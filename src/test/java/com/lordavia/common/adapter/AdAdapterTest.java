/*
 * Drives the player list's AdAdapter over 30 written record files, once with ads and once with the
 * ad-removal flag set, and checks row counts and where ad rows sit. Rows arrive asynchronously, so
 * the helpers call ListRows.settle repeatedly until a target count is reached or a try limit runs
 * out. An ad row is found as a position whose getItem is null.
 */
package com.lordavia.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.lordavia.bass.ListRows;
import com.lordavia.bass.PlayerListActivity;
import com.lordavia.bass.R;
import com.lordavia.bass.model.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdAdapterTest {

    /** With ads, 30 records come in pages of 12, each page after the first led by an ad row. */
    @Test
    public void pagesOfTwelveWithAdsBetween() throws Exception {
        RecyclerView list = openListOf30();
        AdAdapter adapter = (AdAdapter) list.getAdapter();
        // The first page is 12 records plus one ad row, 13 rows in all.
        waitForCount(adapter, 13);
        assertEquals(1, adPositions(adapter).size());
        // Scrolling to the last row asks for the next page. The loop allows up to 10 tries and
        // stops once 33 rows are in: 30 records plus 3 ad rows.
        for (int i = 0; i < 10 && adapter.getItemCount() < 33; i++) {
            list.scrollToPosition(adapter.getItemCount() - 1);
            ListRows.settle();
        }
        assertEquals(33, adapter.getItemCount());
        List<Integer> ads = adPositions(adapter);
        // The first ad heads the list when one was at hand, else it follows the first row.
        assertTrue(ads.get(0) <= 1);
        // Each page is 12 records led by its ad, 13 rows, so page two's ad is at 13 and page
        // three's at 26. Page three has the last 6 records, giving 26 + 1 + 6 = 33.
        assertEquals(Arrays.asList(13, 26), ads.subList(1, ads.size()));
    }

    /** Ad-free, all 30 records show at once without ad rows. */
    @Test
    public void adFreeShowsAllRowsAtOnce() throws Exception {
        // Written with commit, which is synchronous, before the activity opens, so the adapter
        // already sees the ad-free flag when it builds its rows.
        RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", 0).edit()
                .putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        AdAdapter adapter = (AdAdapter) openListOf30().getAdapter();
        waitForCount(adapter, 30);
        ListRows.settle();
        assertEquals(30, adapter.getItemCount());
        assertEquals(new ArrayList<Integer>(), adPositions(adapter));
    }

    private static RecyclerView openListOf30() throws Exception {
        ListRows.grantStorage();
        File dir = StoragePaths.getRecordDir(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 30; i++) {
            // Files r0 to r29 all hold "[]". Each gets a distinct long argument, from 1000000 for
            // r0 to 30000000 for r29.
            ListRows.write(dir, "r" + i + ".txt", "[]", 1000000L * (i + 1));
        }
        PlayerListActivity activity = Robolectric.setupActivity(PlayerListActivity.class);
        return (RecyclerView) activity.findViewById(R.id.playerListView);
    }

    /**
     * Gives up silently after 100 settles, so a shortfall is reported by the caller's count
     * assertion and not here.
     */
    private static void waitForCount(AdAdapter adapter, int count) throws InterruptedException {
        for (int i = 0; i < 100 && adapter.getItemCount() < count; i++) {
            ListRows.settle();
        }
    }

    /**
     * Collects every position whose item is null, the adapter's marker for an ad row.
     */
    private static List<Integer> adPositions(AdAdapter adapter) {
        List<Integer> ads = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) == null) {
                ads.add(i);
            }
        }
        return ads;
    }
}
