package com.lordavia.bass;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.bass.chord.ItemHeaderDecoration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8, the chord editor: pick, show, add, remove and save chords; the two lists follow each other.
 */
@RunWith(RobolectricTestRunner.class)
public class TunsActivityTest {
    private ActivityController<TunsActivity> controller;
    private TunsActivity activity;
    private RecyclerView right;
    private RecyclerView left;

    @Before
    public void setUp() {
        // The current group is static and would leak from an earlier test.
        ItemHeaderDecoration.setCurrentTag("0");
        controller = Robolectric.buildActivity(TunsActivity.class).setup();
        activity = controller.get();
        idle();
        right = (RecyclerView) activity.findViewById(R.id.rv);
        left = (RecyclerView) activity.findViewById(R.id.rv_sort);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks row position of a list: mysort.json's right list starts Power, E5, F5, G5, A5, C5, Major... */
    private static void clickRow(RecyclerView rv, int position) {
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private View ball(int index) {
        return activity.findViewById(activity.getResources().getIdentifier("ball" + (index + 1), "id", activity.getPackageName()));
    }

    @Test
    public void pickAddRemoveAndSave() throws Exception {
        clickRow(right, 1); // E5: frets 0,2,2,4, fingers 0,1,1,3
        // string i on fret f lights dot (4 - i) + (f - 1) * 4 - 1
        List<Integer> lit = new ArrayList<Integer>();
        for (int i = 0; i < 88; i++) {
            if (ball(i).getVisibility() == View.VISIBLE) {
                lit.add(i);
            }
        }
        assertEquals(Arrays.asList(5, 6, 12), lit);
        assertEquals("1", ((TextView) ball(6)).getText().toString());
        assertEquals("3", ((TextView) ball(12)).getText().toString());

        GridView grid = (GridView) activity.findViewById(R.id.selected_chords_list);
        activity.findViewById(R.id.add_chord).performClick();
        idle();
        assertEquals(7, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(R.id.remove_chords_bt).performClick(); // the asset's first chord
        idle();

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
        FileReader reader = new FileReader(new File(activity.getFilesDir(), "default_chords_list.json"));
        List<Chords> saved = new Gson().fromJson(reader, new TypeToken<List<Chords>>() {
        }.getType());
        reader.close();
        List<String> names = new ArrayList<String>();
        for (Chords c : saved) {
            names.add(c.getName());
        }
        assertEquals(Arrays.asList("A5", "D5", "G5", "C", "Am", "E5"), names);
        assertArrayEquals(new int[]{0, 2, 2, 4}, saved.get(5).getCapo());
        assertArrayEquals(new int[]{0, 1, 1, 3}, saved.get(5).getFingers());
    }

    @Test
    public void listsFollowEachOther() {
        // Coming back to the screen keeps its one chord list.
        controller.pause().resume();
        idle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.lin_fragment)).getChildCount());
        LinearLayoutManager rightManager = (LinearLayoutManager) right.getLayoutManager();
        // Scrolling the right list into the Major group (title at 6) highlights Major on the left.
        right.scrollBy(0, right.findViewHolderForAdapterPosition(7).itemView.getTop());
        // The host draws no frames, so the list is drawn here as a frame would; its header decoration
        // then reports the new top group.
        right.draw(new Canvas(Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
        assertEquals(7, rightManager.findFirstVisibleItemPosition());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), leftColor(1));
        assertEquals(ContextCompat.getColor(activity, R.color.chord_sort_bg), leftColor(0));

        // Clicking Minor on the left puts its title (5 + 5 chords + 2 titles = 12) at the top.
        clickRow(left, 2);
        assertEquals(12, rightManager.findFirstVisibleItemPosition());
        assertEquals(0, rightManager.findViewByPosition(12).getTop());
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), leftColor(2));
    }

    private int leftColor(int position) {
        return ((ColorDrawable) left.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void mutedStringShowsNoSound() {
        View noSound = activity.findViewById(R.id.nosound);
        clickRow(right, 2); // F5: frets 1,3,3,-1
        assertEquals(View.VISIBLE, noSound.getVisibility());
        clickRow(right, 1); // E5: no muted string
        assertEquals(View.INVISIBLE, noSound.getVisibility());
    }
}
