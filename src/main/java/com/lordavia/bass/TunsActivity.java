/*
 * Chord editor screen. A left category list and a SortDetailFragment on the right let the user
 * browse chords. A picked chord arrives through SendMessageValue and is drawn as finger dots on an
 * 88-ball grid. The user's chord list is kept as three parallel lists, chordNames, capoList and
 * fingerList, which must stay index-aligned: every add, remove and save touches all three at the
 * same index. The list loads from default_chords_list.json in the files directory, or from the
 * bundled asset when that file is absent. It is written back there before the screen closes by the
 * back button or back key.
 */
package com.lordavia.bass;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.bass.chord.CheckListener;
import com.lordavia.bass.chord.ItemHeaderDecoration;
import com.lordavia.bass.chord.RvListener;
import com.lordavia.bass.chord.SortAdapter;
import com.lordavia.bass.chord.SortBean;
import com.lordavia.bass.chord.SortDetailFragment;
import com.lordavia.bass.model.StoragePaths;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TunsActivity extends BaseActivity implements CheckListener, SortDetailFragment.CallBackValue, ChordAdapter.OnChordRemoveListener {
    private RecyclerView sortRecyclerView;
    private SortAdapter sortAdapter;
    private LinearLayoutManager sortLayoutManager;
    private Context context;
    private int selectedPosition;
    /**
     * Set when a left item is tapped. The next right-to-left scroll callback then leaves the left
     * selection alone instead of re-checking it.
     */
    private boolean skipNextScroll;
    private SortDetailFragment detailFragment;
    private TextView addChordView;
    private ImageButton backButton;
    private int[] selectedCapo;
    private int[] selectedFingers;
    private int[] ballIds;
    /**
     * Hold the last capo value and finger label drawn by showChordDiagram.
     */
    int lastFret = 0;
    String lastFingerText = null;
    private GridView selectedChordsGrid;
    /**
     * The chord most recently sent by the fragment, waiting to be added by the add button.
     */
    private int[] currentCapo;
    private int[] currentFingers;
    private String currentChordName;

    private ImageView noSoundView;
    private ArrayList<Chords> chordList;
    private ArrayList<int[]> capoList;
    private ArrayList<int[]> fingerList;
    private ChordAdapter chordListAdapter;
    private ArrayList<String> chordNames;
    private TextView[] ballViews;
    private String chordsJson;
    private SortBean sortBean;

    private static boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tuns_activity);
        context = this;
        addChordView = (TextView) findViewById(R.id.add_chord);
        currentCapo = new int[4];
        currentFingers = new int[4];
        selectedCapo = new int[4];
        selectedFingers = new int[4];

        // Looks up views named ball1 to ball88 by resource name. Slot i-1 holds ball i; a missing
        // name gives id 0, and then a null view.
        ballIds = new int[88];
        for (int i = 1; i < ballIds.length + 1; i++) {
            int resID = getResources().getIdentifier("ball" + i, "id", getPackageName());
            ballIds[i - 1] = resID;
        }

        ballViews = new TextView[88];
        for (int i = 0; i < ballIds.length; i++) {
            ballViews[i] = (TextView) findViewById(ballIds[i]);
        }
        noSoundView = (ImageView) findViewById(R.id.nosound);
        selectedChordsGrid = (GridView) findViewById(R.id.selected_chords_list);

        String chordPath = StoragePaths.getFilesPath(MyApp.getInstance()) + File.separator + "default_chords_list.json";
        File chordFile = new File(chordPath);
        // A copy saved by the user takes priority over the bundled asset.
        if(chordFile.isFile() && chordFile.exists()){
            try {
                FileInputStream inputStream = new FileInputStream(chordPath);
                // Reads the file in 1 KB chunks into chordsJson. On an I/O error the exception is
                // printed and chordsJson stays null.
                byte[] buffer = new byte[1024];
                int len = 0;
                StringBuilder sb = new StringBuilder("");
                while ((len = inputStream.read(buffer)) > 0) {
                    sb.append(new String(buffer, 0, len));
                }
                inputStream.close();
                chordsJson = sb.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            chordsJson = readAsset("default_chords_list.json");
        }
        Gson gson = new Gson();
        chordList = new ArrayList<Chords>();
        capoList = new ArrayList<int[]>();
        fingerList = new ArrayList<int[]>();
        Type type = new TypeToken<List<Chords>>() {
        }.getType();
        List<Chords> chords = gson.fromJson(chordsJson, type);

        for (Chords chord : chords) {
            chordList.add(chord);
        }
        chordNames = new ArrayList<String>();

        // Splits each chord into the three parallel lists at the same index, which the adapter and
        // the save code rely on.
        for (int i = 0; i < chordList.size(); i++) {
            capoList.add(chordList.get(i).getCapo());
            fingerList.add(chordList.get(i).getFingers());
            chordNames.add(chordList.get(i).getName());
        }
        chordListAdapter = new ChordAdapter(this, chordNames, this);
        selectedChordsGrid.setAdapter(chordListAdapter);

        addChordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is added until the fragment has sent a chord, since currentChordName
                // starts as null.
                if(currentChordName!=null){
                    chordNames.add(currentChordName);
                    capoList.add(currentCapo);
                    fingerList.add(currentFingers);
                    chordListAdapter.notifyDataSetChanged();
                }
            }
        });
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String chordPathCache = StoragePaths.getFilesPath(MyApp.getInstance()) + File.separator + "default_chords_list.json";
                    List<Chords> savedChords = new ArrayList<Chords>();
                    // Rebuilds Chords objects from the parallel lists by index and overwrites the
                    // saved file with pretty-printed fastjson output.
                    for (int i = 0; i < capoList.size(); i++) {
                        savedChords.add(new Chords(capoList.get(i), fingerList.get(i), chordNames.get(i)));
                    }
                    String json = JSON.toJSONString(savedChords, true);
                    FileOutputStream out = new FileOutputStream(chordPathCache);
                    out.write(json.getBytes());
                    out.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The screen closes even if saving failed; the error is only printed.
                finish();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Same save as the back button, so a hardware back press also keeps the user's
            // changes.
            String chordPathCache = null;

            try {
                chordPathCache = StoragePaths.getFilesPath(MyApp.getInstance()) + File.separator + "default_chords_list.json";
                List<Chords> savedChords = new ArrayList<Chords>();
                for (int i = 0; i < capoList.size(); i++) {
                    savedChords.add(new Chords(capoList.get(i), fingerList.get(i), chordNames.get(i)));
                }
                String json = JSON.toJSONString(savedChords, true);
                FileOutputStream out = new FileOutputStream(chordPathCache);
                out.write(json.getBytes());
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The left list's adapter is rebuilt on every resume; its divider is added once.
        initSortRecycler();
        initSortList();

    }

    /**
     * 初始化左边数据
     */
    private void initSortList() {

        // Category names come from the mysort.json asset. sortBean also supplies the right pane's
        // data and the per-category item counts used in selectCategory.
        String json = readAsset("mysort.json");
        sortBean = new Gson().fromJson(json, SortBean.class);

        List<SortBean.CategoryOneArrayBean> left = sortBean.getCategoryOneArray();
        ArrayList<String> datas = new ArrayList<>();


        for (int i = 0; i < left.size(); i++) {

            SortBean.CategoryOneArrayBean sort = left.get(i);

            datas.add(sort.getName());
        }

        // A left tap does nothing until the detail fragment exists. Otherwise it sets
        // skipNextScroll and records the position, then drives the right pane with isRightScroll
        // true.
        sortAdapter = new SortAdapter(context, datas, new RvListener() {
            @Override
            public void onItemClick(int group, int child) {
                if (detailFragment != null) {

                    skipNextScroll = true;
                    // selectCategory uses selectedPosition as the header tag for the right pane.
                    selectedPosition = child;
                    selectCategory(child, true);

                }
            }
        });
        sortRecyclerView.setAdapter(sortAdapter);
    }

    private String readAsset(String filename) {
        String json = "";
        try {
            InputStream is = getAssets().open(filename);
            // available() is taken as the whole asset size, and one read fills the buffer. Any
            // IOException gives an empty string.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer);
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.e("fuck", ex.getMessage());
            return "";
        }
        return json;
    }

    /**
     * Adds the detail fragment with the full category array under the key "right" and registers
     * this activity as its listener.
     */
    public void showDetailFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        detailFragment = new SortDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("right", sortBean.getCategoryOneArray());
        detailFragment.setArguments(bundle);
        detailFragment.setListener(this);
        transaction.add(R.id.lin_fragment, detailFragment);
        // Allowing state loss keeps the commit from throwing if it runs after the activity state
        // was saved.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 保证fragment的显示
     */
    @Override
    protected void onResumeFragments() {
        // FragmentActivity calls this after onResume, so sortBean is already loaded. The first
        // call adds the SortDetailFragment into lin_fragment and points detailFragment at it.
        if (detailFragment == null) {
            showDetailFragment();
        }
        super.onResumeFragments();
    }

    /**
     * 左右联动切换
     */
    private void selectCategory(int p, boolean isRightScroll) {
        Log.d("p-------->", String.valueOf(p));
        // True means a left tap moves the right pane; false means scrolling on the right updates
        // the left list.
        if (isRightScroll) {
            sortAdapter.setCheckedPosition(p);
            // The right list holds one header plus the children of each category. The offset of
            // category p is the children before it plus p headers. Example: categories of 3 and 5
            // items with p = 2 give 8 + 2 = 10.
            int count = 0;
            for (int i = 0; i < p; i++) {
                List<SortBean.CategoryOneArrayBean.CategoryTwoArrayBean> categoryTwo = sortBean.getCategoryOneArray().get(i).getCategoryTwoArray();
                count += categoryTwo.size();
            }
            detailFragment.setData(count + p);
            ItemHeaderDecoration.setCurrentTag(String.valueOf(selectedPosition));
        } else {
            // The callback that follows a left tap is consumed here, so the left selection is not
            // changed a second time.
            if (skipNextScroll) {
                skipNextScroll = false;
            } else {
                sortAdapter.setCheckedPosition(p);
            }
            ItemHeaderDecoration.setCurrentTag(String.valueOf(p));
        }
        scrollToItem(p);
    }

    private void scrollToItem(int p) {
        // getChildAt takes an index relative to the first visible row, so an item off screen gives
        // null and no scroll happens.
        View firstChild = sortRecyclerView.getChildAt(p - sortLayoutManager.findFirstVisibleItemPosition());
        if (firstChild != null) {
            int childTop = firstChild.getTop();
            // Scrolls the item toward the vertical middle. For example, a top of 600 in an
            // 800-pixel list gives move 200, so the list scrolls down 200 pixels.
            int move = childTop - (sortRecyclerView.getHeight() / 2);
            sortRecyclerView.smoothScrollBy(0, move);
        }
    }

    private void initSortRecycler() {
        sortRecyclerView = (RecyclerView) findViewById(R.id.rv_sort);
        sortLayoutManager = new LinearLayoutManager(context);
        sortRecyclerView.setLayoutManager(sortLayoutManager);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        if (sortRecyclerView.getItemDecorationCount() == 0) {
            sortRecyclerView.addItemDecoration(decoration);
        }
    }

    @Override
    public void check(int p, boolean isRightScroll) {
        selectCategory(p, isRightScroll);
    }

    @Override
    public void SendMessageValue(int[] capo, int[] fingers, String chordName) {
        // Stored for the add button, and drawn at once.
        currentCapo = capo;
        currentFingers = fingers;
        currentChordName = chordName;
        showChordDiagram(capo, fingers);

    }

    /**
     * Clears all 88 balls, then for each of the four entries either skips it, shows the no-sound
     * marker, or shows one numbered dot.
     */
    public void showChordDiagram(int[] capo, int[] fingers) {
        noSoundView.setVisibility(View.INVISIBLE);
        for (int i = 0; i < 88; i++) {
            ballViews[i].setBackgroundResource(R.drawable.finger_point_img);
            ballViews[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < 4; i++) {
            // A capo value of 0 draws no dot for that entry.
            if (capo[i] == 0) continue;

            // -1 shows the no-sound marker; the other entries are still drawn.
            if (capo[i] == -1) {

                noSoundView.setVisibility(View.VISIBLE);
            } else {

                lastFret = capo[i];
                lastFingerText = fingers[i] + "";
                // Four balls per capo value, with entry order reversed inside each group. Example:
                // i = 0 with value 1 gives index 3; i = 3 with value 2 gives index 4.
                int index = (4 - i) + ((lastFret - 1) * 4) - 1;
                ballViews[index].setVisibility(View.VISIBLE);
                ballViews[index].setBackgroundResource(R.drawable.finger_point_img);
                ballViews[index].setText(lastFingerText);
            }

        }
    }

    @Override
    public void onRemoveClick(View v, int position) {
        // A tap on a chord name redraws its diagram. The remove button deletes that index from all
        // three lists, so they stay aligned.
        switch (v.getId()) {
            case R.id.chords_name_textview:
                selectedCapo = capoList.get(position);
                selectedFingers = fingerList.get(position);
                showChordDiagram(selectedCapo, selectedFingers);
                break;
            case R.id.remove_chords_bt:
                chordNames.remove(position);
                capoList.remove(position);
                fingerList.remove(position);
                chordListAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }
}
