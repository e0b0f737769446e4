/*
 * Turns touches into presses on 92 key views in a strip that scrolls sideways, and reports each
 * newly pressed key to the host activity through OnKeyPressListener as key index + 1. onCreateView
 * finds the keys, wires a SeekBar and two step buttons that scroll the strip and record
 * scrollOffset, and registers a touch listener with MainActivity. The listener tracks up to 20
 * pointers in pointerKeys and held keys in keyPressed, and its hit tests shift keys from index 4
 * upward by 90 dp and by scrollOffset. touchEnabled only silences the callback; press tracking
 * goes on while it is false.
 */
package com.lordavia.bass;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.lordavia.bass.utils.DisplayUtils;

public class KeyboardFragment extends Fragment {
    private boolean[] keyPressed;//琴键点中与否的标志组
    /**
     * One slot per pointer index, holding a key index or -1, kept packed from the front by
     * shifting on lift or on leaving the keys.
     */
    private int[] pointerKeys;//各个触摸点按到的琴键对应数组
    private WaveView[] keys;//根据琴键组件生成的Key对象组
    private int[] keyIds;//琴键组件Id组
    private SeekBar seekBar;
    private View keysView;
    private OnKeyPressListener callback;//琴键事件监听
    private float density;
    private boolean touchEnabled;
    /**
     * Current horizontal scroll of the keys view in pixels, set on each SeekBar change and
     * subtracted in both hit tests.
     */
    private float scrollOffset=0;
    /**
     * Last SeekBar value, 0 to 100, which the step buttons start from.
     */
    private int progress=0;
    private ImageButton leftButton;
    private ImageButton rightButton;

    private MainActivity.TouchListener touchListener;

    public KeyboardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.main_fragment, container, false);

        // Keys are found by resource name stn1 to stn92 and stored at indexes 0 to 91.
        keyIds = new int[92];
        for (int i = 1; i < 93; i++) {
            String keyName = "stn" + i;//琴键ID符串拼接
            int keyId = getResources().getIdentifier(keyName, "id", getActivity().getPackageName());
            keyIds[i - 1] = keyId;//获取各琴键组件并装入数组中
        }
        keys = new WaveView[92];//琴键组件创建
        keyPressed = new boolean[92];
        for (int i = 0; i < keyIds.length; i++) {//初始化琴键组件
            keys[i] = (WaveView) view.findViewById(keyIds[i]);//初始化琴键布局
            keys[i].setClickable(false);
            keyPressed[i] = false;
        }
        pointerKeys = new int[20];
        for (int i = 0; i < pointerKeys.length; i++) {
            pointerKeys[i] = -1;
        }

        // This 50 dp, together with the screen width, is left out of the scroll range.
        final int keysMargin = (int) DisplayUtils.dpToPx(getActivity(), 50);
        WindowManager wm = this.getActivity().getWindowManager();

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        final int screenWidth = outMetrics.widthPixels;


        seekBar = (SeekBar) view.findViewById(R.id.seekbar);//滚动条
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // The range is the measured width less the screen width and the 50 dp margin,
                // scaled by progress. Example: width 3000, screen 1920 and margin 150 px give 930,
                // so progress 50 scrolls to 465. getMeasuredWidth is 0 until the view has been
                // measured.
                keysView.scrollTo((int) ((progressValue / 100f) * (keysView.getMeasuredWidth() - screenWidth - keysMargin)), 0);
                scrollOffset=(progressValue / 100f) * (keysView.getMeasuredWidth() - screenWidth - keysMargin);
                progress=progressValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        leftButton = (ImageButton) view.findViewById(R.id.btn_left);//向左滚动按钮
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);//向右滚动按钮

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back by 33, or to 0 when less than 33 remains: 50 gives 17, 20 gives 0.
                if (progress>=33) {
                    seekBar.setProgress(progress - 33);
                }else if (progress>=66) {
                    seekBar.setProgress(progress - 66);
                }else {
                    seekBar.setProgress(0);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps forward by 33, or to 100 from 66 up: 40 gives 73, 70 gives 100. A change
                // in progress runs onProgressChanged, which scrolls the strip.
                if (progress<66) {
                    seekBar.setProgress(progress + 33);
                }else {
                    seekBar.setProgress(100);
                }
            }
        });

        keysView = view.findViewById(R.id.Keys);
        // A recreated view replaces the listener of the old one.
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
        touchListener = new MainActivity.TouchListener() {
            @Override
            public void onTouch(MotionEvent e) {
                int pCount = e.getPointerCount();
                for (int i = 0; i < pCount; i++) {
                    // Each pointer is tested against all keys on every event; a pointer over no
                    // key skips the switch.
                    int key = findKeyAt(e.getX(i), e.getY(i), keys);
                    Log.e("test","key"+key);
                    boolean pointerUsed = false;
                    if (key != -1) {
                        switch (e.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_DOWN:
                                // A new pointer takes the slot before its own index when that slot
                                // is free, else its own slot, the same rule as for the chord
                                // strings.
                                if (i != 0) {
                                    if (pointerKeys[i - 1] == -1)
                                        pointerKeys[i - 1] = key;
                                    else
                                        pointerKeys[i] = key;
                                } else
                                    pointerKeys[i] = key;
                                // keyPressed is set even while touchEnabled is false, so a key
                                // held through enabling stays silent until it is lifted and
                                // pressed again.
                                if (!keyPressed[key]) {
                                    if (touchEnabled && callback != null)
                                        callback.onKeyPressed(key + 1);
                                    keyPressed[key] = true;
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_POINTER_UP:
                                if (e.getActionIndex() == i) {
                                    // Drops slot i by shifting later slots down one, with -1 at
                                    // slot 19: [12, 40, -1, ...] with pointer 0 lifting becomes
                                    // [40, -1, ...].
                                    for (int n = i; n < 20; n++) {
                                        if (n != 19) {
                                            if (pointerKeys[n + 1] >= 0)
                                                pointerKeys[n] = pointerKeys[n + 1];
                                            else
                                                pointerKeys[n] = -1;
                                        } else
                                            pointerKeys[n] = -1;
                                    }
                                    // The key is released only when no remaining slot holds it.
                                    boolean remove = false;
                                    for (int n = 0; n < pointerKeys.length; n++)
                                        if (pointerKeys[n] == key) {
                                            remove = true;
                                            break;
                                        }
                                    if (!remove)
                                        keyPressed[key] = false;
                                }
                                break;
                            case MotionEvent.ACTION_MOVE:
                                int lastKey = pointerKeys[i];
                                boolean move = false;
                                // Scans from lastKey + 92 down to lastKey - 92, clamped to 0 to
                                // 91, so every key is checked and the highest index hit comes
                                // first; a hit on lastKey itself only marks the pointer as used.
                                for (int k = lastKey + 92; k >= lastKey - 92; k--) {
                                    if (k < 0 || k >= keys.length)
                                        continue;
                                    if (!isKeyHit(e.getX(i), e.getY(i), keys[k], k))
                                        continue;
                                    pointerUsed = true;
                                    if (k != lastKey) {
                                        // The slot is cleared first so this pointer does not count
                                        // itself as still holding lastKey.
                                        pointerKeys[i] = -1;
                                        boolean isUsed = false;
                                        boolean isPressed = false;
                                        // Only the pointers in this event are checked, and k
                                        // sounds only if none of them already holds it.
                                        for (int n = 0; n < pCount; n++) {
                                            if (pointerKeys[n] == lastKey)
                                                isUsed = true;
                                            if (pointerKeys[n] == k)
                                                isPressed = true;
                                        }
                                        if (!isPressed) {
                                            if (touchEnabled && callback != null)
                                                callback.onKeyPressed(k + 1);
                                            keyPressed[k] = true;
                                        }
                                        pointerKeys[i] = k;
                                        // lastKey is released only when no other current pointer
                                        // holds it; either way the scan stops at this key.
                                        if (!isUsed) {
                                            keyPressed[lastKey] = false;
                                            move = true;
                                            break;
                                        }
                                        move = true;
                                        break;
                                    }
                                }
                                if (move) {
                                    break;
                                }
                        }
                    }
                    // A moving pointer that hit no key but still held one releases it and loses
                    // its slot, with later slots shifting down.
                    if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                        if (!pointerUsed && pointerKeys[i] != -1) {
                            keyPressed[pointerKeys[i]] = false;
                            for (int n = i; n < 20; n++) {
                                if (n != 19) {
                                    if (pointerKeys[n + 1] >= 0)
                                        pointerKeys[n] = pointerKeys[n + 1];
                                    else
                                        pointerKeys[n] = -1;
                                } else
                                    pointerKeys[n] = -1;
                            }
                        }
                    }
                }
            }
        };
        ((MainActivity) getActivity()).addTouchListener(touchListener);
        return view;
    }


    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host activity must implement OnKeyPressListener or this cast throws; density is kept
        // for findKeyAt.
        callback = (OnKeyPressListener) getActivity();
        density = getResources().getDisplayMetrics().density;
    }

    public void seekToKey(int key) {
        // Keys up to 10 go to progress 0, 11-16 to 36, 17-22 to 72 and 23-26 to 100; the blocks
        // 27-48, 49-70 and 71-92 repeat this as 6, 6, 6 and 4 keys at 0, 36, 72 and 100. Example:
        // key 35 gives 36, key 90 gives 100.
        if (key <= 10 || (key > 26 && key <= 32) || (key > 48 && key <= 54) || (key > 70 && key <= 76)) {
            seekBar.setProgress(0);
        } else if ((key > 10 && key <= 16) || (key > 32 && key <= 38) || (key > 54 && key <= 60) || (key > 76 && key <= 82)) {
            seekBar.setProgress(36);
        } else if ((key > 16 && key <= 22) || (key > 38 && key <= 44) || (key > 60 && key <= 66) || (key > 82 && key <= 88)) {
            seekBar.setProgress(72);
        } else
            seekBar.setProgress(100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
    }

    /**
     * Both methods reuse the listener built in onCreateView.
     */
    public void unregisterTouch() {
        ((MainActivity) getActivity()).removeTouchListener(touchListener);
    }

    public void registerTouch() {
        ((MainActivity) getActivity()).addTouchListener(touchListener);
    }

    private int findKeyAt(float x, float y, WaveView[] k) {
        //得到真实坐标
        int offsetX = (int) (90 * density + 0.5f);
        int offsetY = (int) (135 * density + 0.5f);
        for (int i = 0; i < k.length; i++) {
            //寻找响应范围
            if (i < 4) {
                if (x > k[i].getLeft() && x < k[i].getRight() && y > k[i].getTop() + offsetY &&
                        y < k[i].getBottom() + offsetY) {
                    return i;
                }
            } else {
                if (x > k[i].getLeft() + offsetX - scrollOffset && x < k[i].getRight() + offsetX - scrollOffset && y > k[i].getTop() + offsetY &&
                        y < k[i].getBottom() + offsetY) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The same test as findKeyAt for one key, with kId choosing fixed or scrolled bounds and the
     * offsets taken from DisplayUtils.dpToPx.
     */
    private boolean isKeyHit(float x, float y, WaveView k, int kId) {
        int offsetX=0;
        int offsetY=0;
        offsetX=(int) DisplayUtils.dpToPx(getActivity(),90);
        offsetY= (int) DisplayUtils.dpToPx(getActivity(),135);
        if (kId < 4) {
            if ((x > k.getLeft()) && (x < k.getRight()) && (y > k.getTop() + offsetY) &&
                    (y < k.getBottom() + offsetY)) {
                return true;
            } else {
                return false;
            }
        } else {
            if (x > k.getLeft() + offsetX - scrollOffset && x < offsetX + k.getRight() - scrollOffset && y > k.getTop() + offsetY &&
                    y < k.getBottom() + offsetY) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Gates only onKeyPressed; pressed-key tracking keeps running while this is false.
     */
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Receives the key index + 1, so values run from 1 to 92.
     */
    public interface OnKeyPressListener {
        void onKeyPressed(int midiIndex);
    }
}
