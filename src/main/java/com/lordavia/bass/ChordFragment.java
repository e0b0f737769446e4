/*
 * Lets the user play 16 string views while a chord, picked from a one-row grid, decides what each
 * string sends. On each resume, loadChords reads a JSON chord list from the app's files directory,
 * or from an asset when that file is absent, and splits it into parallel lists of names, capo
 * arrays and fingerings. initWaves finds the strings and registers a touch listener with
 * MainActivity that tracks up to ten pointers in pointerWaves and held strings in wavePressed. A
 * newly pressed string goes through playWave and computeFret, using currentCapo from the selected
 * chord, and the result is sent to the host activity as an OnFretSelectListener.
 */
package com.lordavia.bass;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.bass.model.StoragePaths;
import com.lordavia.bass.utils.DisplayUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChordFragment extends Fragment implements View.OnClickListener {
    private ArrayList<String> chordNames;
    private ArrayList<Chords> chordList ;
    private ArrayList<int[]> capos;
    private ArrayList<int[]> fingers;
    private String json;
    private ChordSelectAdapter adapter;
    private GridView chordGrid;
    /**
     * Added to MainActivity in initWaves; the same object is removed in onDestroy and
     * unregisterTouch and added again by registerTouch.
     */
    private MainActivity.TouchListener touchListener;//触摸事件处理
    private float density;
    private OnFretSelectListener fretListener;//绑定fret的监听器，用于向父Activity通知fret按动事件
    private boolean[] wavePressed;//琴弦点中与否的标志组
    /**
     * One slot per pointer index, holding a string index or -1; slots stay packed from the front
     * because later entries shift down when a pointer lifts or leaves the strings.
     */
    private int[] pointerWaves;//各个触摸点按到的琴弦对应数组
    private WaveView[] waves;//根据琴弦组件生成的琴弦对象组
    private int[] waveIds;
    /**
     * Starts false, so the touch listener ignores every event until setTouchEnabled(true) is
     * called.
     */
    private boolean touchEnabled;
    private View rootView;
    int selectedIndex = 0;//记录选中的和弦的位置

    /**
     * Four fret values, one per string group 0 to 3 as chosen by playWave; reset to the first
     * chord on each load and replaced by the tapped chord in the grid.
     */
    int[] currentCapo;//capo信息，对应常用和弦名单

    public ChordFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.chord_fragment, container, false);
        // initWaves needs rootView for its lookups, so it runs here; chords load later, in
        // onResume.
        initWaves();
        Log.e("test", "chord_onCreateView");
        return rootView;
    }

    /**
     * 加载和弦转换列表
     */
    private void loadChords() {
        chordGrid = (GridView) rootView.findViewById(R.id.chordAdapter);

        chordNames = new ArrayList<>();
        chordList = new ArrayList<>();
        capos = new ArrayList<>();
        fingers = new ArrayList<>();


        // A file of this name in the files directory is used in place of the bundled asset.
        String path = StoragePaths.getFilesPath(getActivity()) + File.separator + "default_chords_list.json"; // path is a file to read
        File file = new File(path);
        if (file.isFile() && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(path);
                byte[] buffer = new byte[1024];
                int hasRead = 0;
                StringBuilder sb = new StringBuilder("");
                // Reads 1024-byte chunks until read reports no more bytes, turning each chunk into
                // a String as it goes.
                while ((hasRead = fis.read(buffer)) > 0) {

                    sb.append(new String(buffer, 0, hasRead));

                }

                fis.close();
                json = new String(sb);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            json = readAsset("default_chords_list.json");
        }

        if (json.trim() != "[]") {

            Gson gson = new Gson();
            //指定要转化的类型
            Type type = new TypeToken<List<Chords>>() {
            }.getType();
            // Empty text, from a file or asset that could not be read, counts as no chords.
            List<Chords> list = gson.fromJson(json.trim().isEmpty() ? "[]" : json, type);
            //遍历解析出的和弦，存入和弦列表
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                Chords chords = (Chords) iterator.next();
                chordList.add(chords);
            }
            chordNames = new ArrayList<>();
            //遍历和弦列表，取出capo、指法与名称
            for (int i = 0; i < chordList.size(); i++) {
                capos.add(chordList.get(i).getCapo());
                fingers.add(chordList.get(i).getFingers());
                chordNames.add(chordList.get(i).getName());
            }

            adapter = new ChordSelectAdapter(getActivity(), chordNames);

            chordGrid.setAdapter(adapter);

            // With no chords every string plays open: computeFret(0, wave, group) gives -2 -
            // group.
            if (chordList.size() == 0) {
                currentCapo = new int[]{0, 0, 0, 0};
            } else {
                currentCapo = chordList.get(0).getCapo();
            }

            // Pixel width of 150 per cell plus 30 between cells: 4 chords give 4*150 + 3*30 = 690.
            // With the column count equal to the chord count, the grid stays on one row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(adapter.getCount() * 150 + (adapter.getCount() - 1) * 30, ViewGroup.LayoutParams.WRAP_CONTENT);
            chordGrid.setLayoutParams(params);
            chordGrid.setNumColumns(chordNames.size());// 设置列数量=列表集合数
            chordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    // 设置选中项
                    adapter.setSelectedIndex(position);
                    selectedIndex = position;

                    // Only currentCapo changes here, so strings already held keep the fret they
                    // were sent and new presses use the tapped chord.
                    currentCapo = chordList.get(position).getCapo();
                }
            });
        }
    }

    /**
     * 初始化琴弦的各组件
     */
    private void initWaves() {
        // Strings are found by resource name ctn1 to ctn16 and stored at indexes 0 to 15.
        waveIds = new int[16];
        for (int i = 1; i < 17; i++) {
            String waveName = "ctn" + i;//琴弦ID符串拼接
            int waveId = getResources().getIdentifier(waveName, "id", getActivity().getPackageName());
            waveIds[i - 1] = waveId;
        }
        waves = new WaveView[16];//琴弦组件创建
        wavePressed = new boolean[16];
        for (int i = 0; i < waveIds.length; i++) {//初始化琴弦组件
            waves[i] = (WaveView) rootView.findViewById(waveIds[i]);//初始化琴弦布局
            waves[i].setClickable(false);
            wavePressed[i] = false;
        }
        // Every slot starts at -1, meaning no pointer holds a string.
        pointerWaves = new int[10];//创建十个点的触发矩阵
        for (int i = 0; i < pointerWaves.length; i++)
            pointerWaves[i] = -1;//触发点均为-1，没有触发任何弦
        touchListener = new MainActivity.TouchListener() { //触发事件监听器，用于调用
            /**
             * @param event 触发事件参数
             */
            @Override
            public void onTouch(MotionEvent event) {
                // Returning before any update means touches made while disabled leave pointerWaves
                // and wavePressed as they were.
                if (!touchEnabled) return;   //和弦页隐藏时不响应
                int pCount = event.getPointerCount();//获取触发点的个数
                for (int i = 0; i < pCount; i++) {  //遍历每一个触发点
                    // Each pointer in the event is hit-tested again; a pointer over no string
                    // skips the switch, and only the MOVE cleanup below can act for it.
                    int wave = findWaveAt(event.getX(i), event.getY(i), waves);//得到触发点下方对应着的琴弦
                    boolean pointerUsed = false;   //判断触发点好使否使用判断
                    
                    if (wave != -1) {//触发点下有对应的琴弦
                        switch (event.getActionMasked()) {//接受事件类型
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                //触发点按下时，相应点触发，对应的琴弦触发声音
                                if (i != 0) {   //触发点不为第一个时
                                    if (pointerWaves[i - 1] == -1) //前一个触发点对应的琴弦值为-1
                                        pointerWaves[i - 1] = wave;  //前一个触发点为触发点
                                    else
                                        pointerWaves[i] = wave;  //当前点为触发点
                                } else  //第一个触发点时，直接将触发点存入第一个触发数组中
                                    pointerWaves[i] = wave;
                                // wavePressed stops a string from sounding a second time while
                                // another pointer already holds it.
                                if (!wavePressed[wave]) {    //判断原来此处的琴弦是否被点击
                                    //wave不同，当前点不属于其他触发点
                                    playWave(wave);
                                    wavePressed[wave] = true;
                                }
                                break;
                            case MotionEvent.ACTION_UP:          //完全松开
                            case MotionEvent.ACTION_POINTER_UP:  //多点触发时，一个点松开
                                // Only the pointer that lifted is handled; the others in the same
                                // event fall through.
                                if (event.getActionIndex() == i) {//去除抬起的点
                                    // Drops slot i by shifting every later slot down one and
                                    // putting -1 at the end: [3, 7, -1, ...] with pointer 0
                                    // lifting becomes [7, -1, ...].
                                    for (int n = i; n < 10; n++) {//按顺序将下一个触发点转移过来
                                        if (n != 9) {
                                            if (pointerWaves[n + 1] >= 0)
                                                pointerWaves[n] = pointerWaves[n + 1];
                                            else
                                                pointerWaves[n] = -1;
                                        } else
                                            pointerWaves[n] = -1;
                                    }
                                    //如果此处琴弦没有其他触发点，也要抬起
                                    boolean remove = false;
                                    // The string is released only when no remaining slot holds it,
                                    // so two fingers on one string keep it pressed until both have
                                    // lifted.
                                    for (int n = 0; n < pointerWaves.length; n++)   //其他触发点是否有此处?
                                        if (pointerWaves[n] == wave) {
                                            remove = true;
                                            break;
                                        }
                                    if (!remove)
                                        wavePressed[wave] = false;  //不存在其他点，抬起
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:  //移动时
                                int lastWave = pointerWaves[i];
                                boolean move = false;
                                // Scans down from lastWave + 15 to lastWave - 15, clamped to
                                // 0..15, and takes the first hit. With lastWave = -1 the scan
                                // starts at 15 too.
                                for (int k = Math.max(lastWave, 0) + 15; k >= lastWave - 15; k--) {
                                    if (k < 0 || k >= waves.length)
                                        continue;
                                    if (!isWaveHit(event.getX(i), event.getY(i), waves[k], k))
                                        continue;
                                    pointerUsed = true;          //指定触发点使用
                                    if (k == lastWave)
                                        continue;                //仍在原弦上，继续向下查找
                                    // The slot is cleared first so this pointer does not count
                                    // itself as still holding lastWave.
                                    pointerWaves[i] = -1;        //与原触发点分离
                                    boolean isUsed = false;      //lastWave是否有其他触发点在用
                                    boolean isPressed = false;   //k是否有其他弦触发
                                    // Only slots below pCount are checked, that is, the pointers
                                    // in this event.
                                    for (int n = 0; n < pCount; n++) {  //其他任一触发点
                                        if (pointerWaves[n] == lastWave)  //如果存在其他触发点在lastWave处
                                            isUsed = true;
                                        if (pointerWaves[n] == k)   //如果某个触发点在k处，则k有弦触发
                                            isPressed = true;
                                    }
                                    // k sounds only if no other current pointer already holds it.
                                    if (!isPressed) {
                                        playWave(k);
                                        wavePressed[k] = true;   //k处出发
                                    }
                                    pointerWaves[i] = k;     //指定触发点对应到k
                                    // Both branches stop the scan at the first string other than
                                    // lastWave; lastWave is released only if no other pointer
                                    // still holds it.
                                    if (!isUsed) {
                                        wavePressed[lastWave] = false;   //原来的弦
                                        move = true;
                                        break;
                                    } else {
                                        move = true;
                                        break;
                                    }
                                }
                                // Leaves the switch; this is also the last case, so the outcome is
                                // the same without it.
                                if (move) {
                                    break;
                                }
                        }
                    }
                    // A moving pointer that hit no string but still held one releases that string
                    // and loses its slot, with later slots shifting down as on a lift.
                    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) { //如果移动到无效区域
                        if (!pointerUsed && pointerWaves[i] != -1) {
                            wavePressed[pointerWaves[i]] = false;
                            for (int n = i; n < 10; n++) {
                                if (n != 9) {
                                    if (pointerWaves[n + 1] >= 0)
                                        pointerWaves[n] = pointerWaves[n + 1];
                                    else
                                        pointerWaves[n] = -1;
                                } else
                                    pointerWaves[n] = -1;
                            }
                        }
                    }
                }
            }
        };
        ((MainActivity) getActivity()).addTouchListener(touchListener);//注册该触发事件监听器
    }


    @Override
    public void onDestroy() {  //销毁时接触注册触摸监听
        // Removes the same listener object that initWaves or registerTouch added.
        super.onDestroy();
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
    }

    /**
     * Both register and unregister reuse the listener built in initWaves, so they depend on
     * onCreateView having run.
     */
    public void unregisterTouch() //解注册
    {
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
    }

    public void registerTouch() //注册
    {
        ((MainActivity) getActivity()).addTouchListener(touchListener);
    }


    public void onResume() {
        super.onResume();
        // Each resume builds a new adapter and new lists, and currentCapo returns to the first
        // chord.
        loadChords();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /*
        读assets里的文件
         */
    private String readAsset(String fileName) {
        // Stays empty if the asset cannot be opened or read, and loadChords then parses it as no
        // chords.
        String result = "";
        try {
            InputStream in = getActivity().getAssets().open(fileName);
            //获取文件的字节数
            int length = in.available();
            //创建byte数组
            byte[] buffer = new byte[length];
            //将文件中的数据写到字节数组中
            in.read(buffer);
            in.close();
            result = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement OnFretSelectListener, or this cast throws
        // ClassCastException.
        fretListener = (OnFretSelectListener) getActivity();
        density = getResources().getDisplayMetrics().density;//初始化计算大小计算所需的密度
    }

    private void playWave(int i) {
        // Strings 0-2 use group 0, 3-5 group 1, 6-8 group 2 and 9-11 group 3, then 12 to 15 each
        // use groups 0 to 3 in turn. Example: string 7 with currentCapo[2] = 3 sends (3 - 1) +
        // 2*22 = 46. An index outside 0 to 15 sends nothing.
        if (i < 3)
            notifyFretListener(i, computeFret(currentCapo[0], i, 0));
        else if (i < 6)
            notifyFretListener(i, computeFret(currentCapo[1], i, 1));
        else if (i < 9)
            notifyFretListener(i, computeFret(currentCapo[2], i, 2));
        else if (i < 12)
            notifyFretListener(i, computeFret(currentCapo[3], i, 3));
        else if (i == 12) {
            notifyFretListener(i, computeFret(currentCapo[0], i, 0));
        } else if (i == 13) {
            notifyFretListener(i, computeFret(currentCapo[1], i, 1));
        } else if (i == 14) {
            notifyFretListener(i, computeFret(currentCapo[2], i, 2));
        } else if (i == 15) {
            notifyFretListener(i, computeFret(currentCapo[3], i, 3));
        }
    }

    /**
     * Passes the string index and computed fret to the host; the log line runs only when the
     * listener is set.
     */
    private void notifyFretListener(int first, int second) {
        if (fretListener != null) {
            Log.e("test", "ID：" + first + "   -I-" +":" + second);
        }
        fretListener.onFretSelected(first, second);
    }

    /**
     * 0 (open string) maps to -2 - group, -1 stays -1, and other values become (oldFret - 1) +
     * group * 22. Example: oldFret 3 in group 2 gives 2 + 44 = 46; oldFret 0 in group 3 gives -5.
     */
    private int computeFret(int oldFret, int wave, int capo) {
        int newFret = 0;
        if (oldFret == 0) {//原fret为0时，空弦，返回 -2 - capo
            newFret = -2 - capo;
        } else if (oldFret == -1) {//若原当前返回fret既capo为-1，则直接将所演奏fret设置为-1既空
            newFret = -1;
        } else {//否则按capo参数每组22品顺延
            newFret = (oldFret - 1) + capo * 22;
        }
        return newFret;
    }
    public interface OnFretSelectListener {//用于与父容器联系的接口
        void onFretSelected(int wave, int fret);
    }
    /**
     * Returns the first string, in index order, whose bounds moved down by 135 dp strictly contain
     * the point, or -1; a point exactly on an edge misses.
     */
    private int findWaveAt(float x, float y, WaveView[] w) {
        //得到真实坐标
        int offsetY = (int) DisplayUtils.dpToPx(getActivity(), 135);
        //寻找响应范围
        for (int i = 0; i < w.length; i++) {
            if (x > w[i].getLeft() && x < w[i].getRight() && y > w[i].getTop() + offsetY &&
                    y < w[i].getBottom() + offsetY) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies the same bounds test as findWaveAt to one given view.
     */
    private boolean isWaveHit(float x, float y, WaveView w, int wId) {//边界判断
        int offsetY = (int) DisplayUtils.dpToPx(getActivity(), 135);

        if ((x > w.getLeft()) && (x < w.getRight()) && (y > w.getTop() + offsetY) &&
                (y < w.getBottom() + offsetY)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set by the owner to gate the touch listener; while false nothing plays and no press state
     * changes.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }
}
