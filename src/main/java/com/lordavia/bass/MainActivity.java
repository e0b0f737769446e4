/*
 * Runs the main playing screen of a bass instrument app: it hosts a key-list fragment and a
 * chord/fret fragment, plays each touched string through the shared PlayerManager, and animates
 * the touched view. While recording, every touch is stored in the static recordedNotes map under
 * its elapsed time in 10 ms ticks; stopping appends an empty list as an end marker and hands the
 * take to PlayerManager's save flow, with a name dialog in between. Takes from intents, bundled
 * song assets or another screen's result are parsed into the same map, and togglePlayback walks it
 * with a 10 ms Timer. Background threads reach the views only through uiHandler messages or
 * runOnUiThread.
 */
package com.lordavia.bass;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.bass.model.PlayerManager;
import com.lordavia.bass.model.SaveCallbacks;
import com.lordavia.bass.model.StoragePaths;
import com.lordavia.bass.utils.Note;
import com.lordavia.bass.utils.RecordCodec;
import com.lordavia.common.MyApp;
import com.lordavia.common.ReceiverUtils;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.common.act.SplashActivity;
import com.lordavia.common.dialog.ExitDialogFragment;
import com.lordavia.common.widget.CountdownDialog;
import com.lordavia.common.widget.LoadingDialog;
import com.lordavia.common.widget.RecordManageDialog;
import com.lordavia.common.widget.SaveNameDialog;
import com.lordavia.core.ad.analytics.Analytics;
import com.lordavia.core.service.ads.AdUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives fret selections from ChordFragment and key presses from KeyboardFragment, and turns
 * both into the same sound, animation and recording path.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ChordFragment.OnFretSelectListener, KeyboardFragment.OnKeyPressListener {
    /**
     * Shown while pageIndex is 1; playback moves it to each played key through seekToKey.
     */
    private KeyboardFragment listFragment;
    /**
     * Shown while pageIndex is 2; the chords button swaps it with listFragment.
     */
    private ChordFragment chordFragment;
    private ImageButton changeTypeButton, chordsListButton, settingButton;
    private LinearLayout bannerLayout;
    private ImageButton metronomeButton, adButton, randomButton;
    private ImageButton chordButton;
    private ImageButton recordButton;
    /**
     * Shown only during playback as the stop control; on tap it cancels playTimer and sends
     * message 2.
     */
    public ImageButton recordPauseButton;
    /**
     * 录制相关
     */
    private static boolean recording = false;    //是否正处于录制中
    /**
     * Reference point for tick keys: a note's key is (now - recordStartTime) / 10, so a touch 2.37
     * s into a take lands under key 237.
     */
    private static long recordStartTime = 0;    //录制的开始时间
    /**
     * Written by recording and by every loader, and read by the playback timer thread. A key with
     * an empty list is the end marker that stops playback. Being static, the map is shared by
     * every instance of the activity.
     */
    private static Map<Long, List<Note>> recordedNotes = new HashMap<>(); // 内存中的和弦音符记录
    SharedPreferences prefs;
    AlertDialog.Builder typeDialogBuilder;
    private TextView countText;
    /**
     * 1 shows the key list and 2 shows the chord fragment; the chords button persists it under
     * "currentPage".
     */
    private int pageIndex;
    /**
     * Set to this activity in onCreate, so dialogs built from it get an activity context.
     */
    private static Context appContext;
    private LoadingDialog saveDialog;
    private LoadingDialog processDialog;
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;
    /**
     * Static so the countdown messages can reuse one dialog between ticks; message 4 rebuilds it
     * whenever it is missing or hidden.
     */
    private static CountdownDialog countdownDialog;     //倒计时对话框

    private String[] typeNames;
    private String[] songNames;

    /**
     * Set to true when the playback timer starts, and set back to false by togglePlayback or by
     * message 2.
     */
    private boolean playing = false;                    //是否正在播放
    private Timer playTimer = null;                    //播放定时器

    /**
     * Set before a redirect to the splash screen, so that onDestroy leaves the shared player
     * unreleased.
     */
    private boolean exiting = false;

    int soundType;           // 弹奏类型，对应 typeNames 的下标

    /**
     * Built while the activity is being constructed on the main thread, so its messages run on the
     * main looper even when sent from the timer or countdown threads.
     */
    private final MessageHandler uiHandler = new MessageHandler(this);

    /**
     * Main-thread message codes: 1 moves the key list to key arg1 - 1, 2 ends playback, 3 is a
     * hint and is ignored, 4 shows or refreshes the countdown, and 5 ends the countdown and starts
     * recording. The weak reference is only checked for null before a message is handled.
     */
    private class MessageHandler extends Handler {
        private final WeakReference<MainActivity> activityRef;

        public MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 1) {
                    // arg1 is the note's tune, and the list is moved to tune - 1, the same id that
                    // the timer passed to highlightStringById; for example, tune 12 seeks to key
                    // 11.
                    int tune = msg.arg1;
                    listFragment.seekToKey(tune - 1);
                } else if (msg.what == 2) {//播放结束
                    // Undoes everything togglePlayback changed when it started: the labels, the
                    // stop button and the clickable state of the other controls.
                    playing = false;
                    countText.setVisibility(View.GONE);
                    recordPauseButton.setVisibility(View.GONE);
                    recordButton.setVisibility(View.VISIBLE);
                    settingButton.setClickable(true);
                    metronomeButton.setClickable(true);
                    metronomeButton.setLongClickable(true);
                    adButton.setClickable(true);
                    changeTypeButton.setClickable(true);
                    randomButton.setClickable(true);
                    chordsListButton.setClickable(true);
                    recordButton.setImageResource(R.drawable.record);
                    recordButton.setClickable(true);
                    Toast.makeText(activity, R.string.playover, Toast.LENGTH_SHORT).show();
                } else if (msg.what == 3) {
                    //提示消息，此处不做处理
                } else if (msg.what == 4) {   //倒计时刷新
                    // countdown is the static value that startCountdown has just decremented, so
                    // the dialog shows 3, then 2, then 1.
                    if (countdownDialog != null) {
                        if (countdownDialog.isShowing()) {
                            countdownDialog.setText(String.valueOf(countdown));
                        } else {
                            countdownDialog = new CountdownDialog(appContext);
                            countdownDialog.setCancelable(false);
                            countdownDialog.setText(String.valueOf(countdown));

                            countdownDialog.show();
                        }
                    } else {
                        countdownDialog = new CountdownDialog(appContext);
                        countdownDialog.setCancelable(false);
                        countdownDialog.setText(String.valueOf(countdown));

                        countdownDialog.show();
                    }
                } else if (msg.what == 5) {//倒计时结束
                    // Order matters: recordStartTime is set and the map cleared before
                    // PlayerManager starts recording, so every touch after this point gets a key
                    // measured from the new start. The recording icon was set when the record
                    // button was tapped, and its animation starts here.
                    countdownDialog.dismiss();
                    ((AnimationDrawable) activity.recordButton.getDrawable()).start();
                    activity.recordButton.setClickable(true);
                    recording = true;
                    recordStartTime = System.currentTimeMillis();
                    recordedNotes.clear();
                    PlayerManager.getInstance().startRecording();
                }
            }
        }
    }

    /**
     * startCountdown decrements before it checks, so from 4 it sends message 4 three times, about
     * 1 s apart, and message 5 when the value reaches 0.
     */
    private static int countdown = 4;
    Handler handler = new Handler();
    Runnable startRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            countdown = 4;
            countdown--;
            if (countdown <= 0) {
                recordButton.setVisibility(View.VISIBLE);
                recordButton.setImageResource(R.drawable.recording_icon);
                ((AnimationDrawable) recordButton.getDrawable()).start();
                recording = true;
                recordStartTime = System.currentTimeMillis();
                recordedNotes.clear();
                PlayerManager.getInstance().startRecording();
                // 停止循环
                handler.removeCallbacks(startRecordingRunnable);
            }
        }
    };

    /**
     * Reads the saved sound type and page before building the views and fragments. initViews must
     * run before initFragments, because initFragments changes the buttons that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = this;
        setContentView(R.layout.activity_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The default type of 2 is the third entry of typeNames.
        soundType = prefs.getInt("type", 2);
        // initFragments reads "currentPage" and overwrites this value, so the page that is shown
        // comes from that key.
        pageIndex = prefs.getInt("currIndex", 1);
        initViews();
        initFragments();

        //检查是否有问题
        if (!PlayerManager.getInstance().isReady()) {
            // With no sound set loaded, the activity closes and reopens the splash screen; exiting
            // keeps onDestroy from releasing the player.
            exiting = true;
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        }

        //启动屏幕常亮
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A screen-bright wake lock that is created here, acquired in onResume and released in
        // onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        //显示广告按钮
        if (!MyApp.isAdFree()) {
            // The ad button is shown only when the app is not ad-free.
            adButton.setVisibility(View.VISIBLE);
        } else {
            adButton.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        // A chord take passed in as JSON is loaded into the cleared map and played at once;
        // loadRecordJson adds 1 to each tune.
        String chordRecordJson = intent.getStringExtra("chordRecordJson");
        if (chordRecordJson != null) {
            recordedNotes.clear();
            loadRecordJson(chordRecordJson);
            //直接开始播放
            togglePlayback();
        }
        // A "player" take first switches to the key list when the chord page is showing, because
        // playback drives the key list. On API 23 and later without storage permission, that click
        // only requests the permission and the page stays as it is.
        String str = intent.getStringExtra("player");
        if (str != null) {
            if (pageIndex == 2) {
                chordsListButton.performClick();
            }
            recordedNotes.clear();
            loadRecordJson(str);
            togglePlayback();
        }
    }

    /**
     * Looks up the controls, sends their taps to onClick, and fills the two name arrays that the
     * dialogs use by index.
     */
    private void initViews() {
        countText = (TextView) findViewById(R.id.countText);
        recordPauseButton = (ImageButton) findViewById(R.id.recordpause);   //录制停止/播放停止
        changeTypeButton = (ImageButton) findViewById(R.id.changed);   //非和弦页面切换类型
        adButton = (ImageButton) findViewById(R.id.playad);   //控制广告
        recordButton = (ImageButton) findViewById(R.id.record); // 录制按钮
        settingButton = (ImageButton) findViewById(R.id.setting); // 设置
        chordsListButton = (ImageButton) findViewById(R.id.chords); // 和弦和音符列表的切换
        chordButton = (ImageButton) findViewById(R.id.btn_chord); // 弹奏和弦
        metronomeButton = (ImageButton) findViewById(R.id.metronome); // 节拍器
        randomButton = (ImageButton) findViewById(R.id.suiji); // 随机一下

        changeTypeButton.setOnClickListener(this);
          /*控制广告*/
        adButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        settingButton.setOnClickListener(this); // 设置
        chordsListButton.setOnClickListener(this); // 和弦和音符列表的切换
        chordButton.setOnClickListener(this); //弹奏和弦
        metronomeButton.setOnClickListener(this);
        randomButton.setOnClickListener(this);
        recordPauseButton.setOnClickListener(this); // 录制播放暂停

        // 随机一下的歌曲名称
        songNames = new String[5];
        // These five names are indexed in the same order as the asset files chosen in the
        // random-song dialog's switch.
        songNames[0] = "Born";
        songNames[1] = "Bites Dust";
        songNames[2] = "Smells";
        songNames[3] = "Carry";
        songNames[4] = "Breath Take";

        // A long press on the metronome opens the Metronome screen, and a tap toggles the built-in
        // metronome.
        metronomeButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(MainActivity.this, Metronome.class);
                startActivity(intent);
                // Returning true consumes the long press, so the tap handler does not also run
                // on release.
                return true;
            }
        });

        //非和弦弹奏类型
        typeNames = new String[3];
        // The position of each name is the sound-type index that is stored under "type" and passed
        // to setSoundType.
        typeNames[0] = getString(R.string.acoustic_type);
        typeNames[1] = getString(R.string.finger_type);
        typeNames[2] = getString(R.string.slap_type);

    }

    /**
     * Dispatches every button tap by view id. The record and chords buttons first require storage
     * permission on API 23 and later.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record:
                // 创建保存文件夹 6.0权限处理
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without the permission, this tap only requests it, with request code 11, and
                    // does nothing else.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        break;
                    }
                }
                // 是否正处于录制中
                if (!playing) {
                    // A tap during playback is ignored. While recording, a tap stops the take;
                    // otherwise it starts the countdown.
                    if (recording) {
                        recordButton.setImageResource(R.drawable.record);
                        recording = false;
                        changeTypeButton.setVisibility(View.VISIBLE);
                        //不为空才需要存储
                        if (!recordedNotes.isEmpty()) {
                            // The end marker goes one tick after the take ends; a take that stops
                            // 4.25 s after the start gets an empty list at key 425, where the
                            // timer stops. A take with no notes is not saved.
                            long time = (System.currentTimeMillis() - recordStartTime) / 10;    //录制的时长，以10毫秒为单位
                            recordedNotes.put(time, Arrays.asList(new Note[0]));
                            //保存录制
                            saveRecording();
                        }
                    } else {
                        // 开始录音倒计时
                        countdown = 4;
                        // Taps are ignored until the countdown ends, so only one countdown runs.
                        recordButton.setClickable(false);
                        // The type button is hidden during the countdown and the take, and the
                        // stop branch shows it again.
                        changeTypeButton.setVisibility(View.GONE);
                        // The animated recording icon is put in place now, and message 5 starts
                        // its animation.
                        recordButton.setImageResource(R.drawable.recording_icon);
                        startCountdown();
                    }
                }
                break;
            // Opening the settings also stops a running metronome and resets its icon.
            case R.id.setting:
                startActivity(new Intent(this, SettingActivity.class));
                if (MetronomePlayer.getInstance().isPlaying()) {
                    metronomeButton.setImageResource(R.drawable.metronome);
                    MetronomePlayer.getInstance().stop();
                }
                break;
            case R.id.metronome: { // 节拍器
                // The tempo comes from the "default_bpm" preference and defaults to 120.
                int defaultBPM = PreferenceManager.getDefaultSharedPreferences(this).getInt("default_bpm", 120);
                if (!MetronomePlayer.getInstance().isPlaying()) { // 节拍器未运行
                    MetronomePlayer.getInstance().setBpm(defaultBPM);
                    MetronomePlayer.getInstance().start();
                    metronomeButton.setImageResource(R.drawable.metronome_draw);
                    ((AnimationDrawable) metronomeButton.getDrawable()).start();
                } else { // 节拍器正在运行
                    MetronomePlayer.getInstance().stop();
                    metronomeButton.setImageResource(R.drawable.metronome);
                }
                break;
            }
            case R.id.recordpause:
                /*暂停播放音乐*/
                if (playTimer != null) {
                    //提前停止播放
                    playTimer.cancel();
                    // Message 2 sets playing to false and restores the controls. playTimer stays
                    // non-null, but togglePlayback's start branch replaces it.
                    Message msg = new Message();
                    msg.what = 2;
                    uiHandler.sendMessage(msg);
                }
                break;
            case R.id.playad:
                AdUtils.show(this, "zYGLtE02SXY");
                break;
            case R.id.changed:
                // The single-choice list is preselected with the stored type. A pick shows the
                // processing dialog and reloads the sounds, and the thread started in setSoundType
                // dismisses the dialog once the player is ready.
                typeDialogBuilder = new AlertDialog.Builder(appContext);
                typeDialogBuilder.setSingleChoiceItems(typeNames, prefs.getInt("type", 2), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The processing dialog is built once and reused, and it cannot be
                        // cancelled while the sounds load.
                        if (processDialog == null) {
                            processDialog = new LoadingDialog(appContext);
                            processDialog.setShowProgress(false);
                            processDialog.setMessage(appContext.getString(R.string.saveing));
                            processDialog.setCanceledOnTouchOutside(false);
                            processDialog.setCancelable(false);
                            processDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    System.out.print("setOnCancelListener");

                                }
                            });
                        }
                        processDialog.setMessage(appContext.getString(R.string.music_processing));
                        processDialog.show();
                        setSoundType(which);
                        dialog.dismiss();
                    }
                });

                typeDialogBuilder.show();
                break;
            // Plays a bundled song; the chord page is switched to the key list first, because
            // playback drives the key list.
            case R.id.suiji:
                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setItems(songNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, final int i) {
                        if (pageIndex == 2) {
                            chordsListButton.performClick();
                        }
                        switch (i) {
                            case 0:
                                loadSong("born.json");
                                break;
                            case 1:
                                loadSong("bites dust.json");
                                break;
                            case 2:
                                loadSong("Smells.json");
                                break;
                            case 3:
                                loadSong("Carry.json");
                                break;
                            case 4:
                                loadSong("breathtake.json");
                                break;
                            default:
                                break;
                        }
                    }
                });
                b.show();
                break;
            // Opens the chord-playing screen with a plain startActivity.
            case R.id.btn_chord://弹奏界面
                Intent intent = new Intent(this, TunsActivity.class);
                startActivity(intent);
                break;

            // Toggles between the two pages: it swaps their visibility, enables touch only on the
            // visible fragment and moves touch registration to it, so only one fragment reacts to
            // a touch.
            case R.id.chords:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                        break;
                    }
                }
                // The transaction is committed only in the branch that matches pageIndex; any
                // other value leaves the page unchanged but still saves it.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                //进入和弦
                if (pageIndex == 1) {

                    transaction.show(chordFragment);
                    transaction.hide(listFragment);
                    //列表fragment设置不可触摸
                    chordFragment.setTouchEnabled(true);
                    listFragment.setTouchEnabled(false);
                    listFragment.unregisterTouch();
                    chordFragment.registerTouch();

                    chordsListButton.setImageResource(R.drawable.chord_lb);
                    chordButton.setVisibility(View.VISIBLE);
                    changeTypeButton.setVisibility(View.GONE);
                    pageIndex = 2;
                    transaction.commit();
                } else if (pageIndex == 2) {
                    transaction.hide(chordFragment);
                    transaction.show(listFragment);
                    listFragment.registerTouch();
                    chordFragment.unregisterTouch();
                    listFragment.setTouchEnabled(true);
                    chordFragment.setTouchEnabled(false);
                    transaction.commit();
                    chordButton.setVisibility(View.GONE);
                    changeTypeButton.setVisibility(View.VISIBLE);
                    chordsListButton.setImageResource(R.drawable.chord_list);
                    pageIndex = 1;
                }
                // Saved synchronously under "currentPage", which initFragments reads on the next
                // launch.
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edi = pre.edit();
                edi.putInt("currentPage", pageIndex);
                edi.commit();
                break;
            default:
                break;
        }
    }

    /**
     * 加载指定名称的歌曲
     *
     * @param fileName
     */
    private void loadSong(String fileName) {
        // readAsset returns an empty string rather than null on failure, so the load and the
        // playback still run.
        String content = readAsset(fileName);
        // An unreadable asset gives an empty string, which fails JSON parsing and leaves only the
        // end marker in the map.
        if (content != null) {
            recordedNotes.clear();
            loadRecordJson(content);
            togglePlayback();
        }
    }

    /**
     * Reads a whole asset in one read, into a buffer sized by available(), and decodes it with the
     * platform default charset. An IOException leaves the result as the initial empty string.
     */
    private String readAsset(String file) {
        String content = "";
        try (InputStream in = getAssets().open(file)) {
            int length = in.available();
            byte[] buffer = new byte[length];
            in.read(buffer);


            content = new String(buffer);


        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /*设置弹奏类型并重新加载音色*/
    public void setSoundType(int index) {
        // The player's sound sets are numbered from 1, so type index 0 loads set 1. The old sounds
        // are released before the new ones load, and the choice is saved under "type".
        PlayerManager.getInstance().release();
        PlayerManager.getInstance().loadSounds(appContext, index + 1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("type", index);
        soundType = index;
        editor.commit();
        // Polls isReady in a loop with no pause until the new set is loaded, then dismisses the
        // processing dialog shown by the type picker.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Log.e("test", "load--" + PlayerManager.getInstance().isReady());
                while (true) {
                    if (PlayerManager.getInstance().isReady()) {
                        processDialog.dismiss();
                        break;
                    }
                }

                super.run();
            }
        };
        thread.start();
        Log.e("test", "load" + PlayerManager.getInstance().isReady());
        Toast.makeText(this, getString(R.string.choise) + typeNames[index], Toast.LENGTH_SHORT).show();
    }


    /**
     * 按住琴弦回调
     *
     * @param string 琴弦索引
     * @param fret   品数索引
     */
    @Override
    public void onFretSelected(int string, int fret) {
        // -1 means no fret. Otherwise the string becomes 1-based; an open string (-2 - g) plays
        // stn(g + 1) and a fret is shifted by 5, so string 0, fret 0 ripples ctn1 and plays stn5.
        if (fret != -1) {
            onTuneTouched(string + 1, fret < -1 ? -1 - fret : fret + 5);
        }
    }

    /**
     * 按住琴键回调
     *
     * @param key 琴键id
     */
    @Override
    public void onKeyPressed(int key) {
        // -1 means no key; any other value is used directly as the "stn" view suffix.
        if (key != -1) {
            highlightStringById(key);
        }
    }

    /**
     * Adds both fragments to the same container and hides the one that does not match the saved
     * page, so only one is visible. Touch is enabled only on the visible one.
     */
    private void initFragments() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        listFragment = new KeyboardFragment();
        chordFragment = new ChordFragment();

        // The default is 1, the key list.
        pageIndex = prefs.getInt("currentPage", 1);

        transaction.add(R.id.fragment_content, listFragment);
        transaction.add(R.id.fragment_content, chordFragment);
        // 只显示对应内容
        if (pageIndex == 2) {
            // On the chord page, the chord-only buttons are set up here just as the chords button
            // would set them.
            transaction.hide(listFragment);
            changeTypeButton.setVisibility(View.GONE);
            chordButton.setVisibility(View.VISIBLE);
            chordsListButton.setImageResource(R.drawable.chord_lb);
            chordFragment.setTouchEnabled(true);
            listFragment.setTouchEnabled(false);
        } else {
            transaction.hide(chordFragment);
            listFragment.setTouchEnabled(true);
            chordFragment.setTouchEnabled(false);
        }
        transaction.commit();
    }

    /**
     * Counts down once per second. The first step runs on a new thread and later steps are posted
     * to uiHandler on the main thread. Steps from 4: 3, 2, 1 each send message 4, and 0 sends
     * message 5, which starts the take.
     */
    public void startCountdown() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                countdown--;
                if (countdown <= 0) {
                    uiHandler.sendEmptyMessage(5);
                } else {
                    uiHandler.sendEmptyMessage(4);
                    uiHandler.postDelayed(this, 1000);
                }
            }
        };
        new Thread(runnable).start();
    }

    //开始或者停止播放
    public void togglePlayback() {
        // Stopping here cancels the timer and sends message 2, which restores the controls.
        if (playing) {
            playing = false;
            if (playTimer != null) {
                playTimer.cancel();
                playTimer = null;
            }
            uiHandler.sendEmptyMessage(2);
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText(R.string.playing);
            settingButton.setClickable(false);
            metronomeButton.setLongClickable(false);
            metronomeButton.setClickable(false);
            adButton.setClickable(false);
            changeTypeButton.setClickable(false);
            randomButton.setClickable(false);
            chordsListButton.setClickable(false);
            recordPauseButton.setVisibility(View.VISIBLE);
            recordPauseButton.setImageResource(R.drawable.playing_icon);
            ((AnimationDrawable) recordPauseButton.getDrawable()).start();
            recordButton.setVisibility(View.GONE);
            playing = true;
            // An AtomicLong, so the counter can safely be read and advanced from the timer's
            // thread.
            final AtomicLong tickCounter = new AtomicLong(0);
            playTimer = new Timer();
            // This fires every 10 ms on the timer's own thread. Each tick advances the counter by
            // one and plays the notes stored under that tick, so a key of 150 sounds about 1.5 s
            // after start. The counter's first value is 0.
            playTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long tick = tickCounter.getAndIncrement();
                    // Ticks with no stored notes pass in silence.
                    if (recordedNotes.containsKey(tick)) {
                        List<Note> tickNotes = recordedNotes.get(tick);
                        // An empty list is the end marker, either from a stopped take or added
                        // after a parse error. The loop below then has nothing to play.
                        if (tickNotes.isEmpty()) {
                            //预录结束或者手动停止了
                            playTimer.cancel();
                            Message cmsg = new Message();
                            cmsg.what = 2;
                            uiHandler.sendMessage(cmsg);
                        }
                        for (Note note : tickNotes) {
                            int id = note.getTune();
                            // Ids below 1000 are notes: the string is sounded and animated as
                            // stn(tune - 1), and message 1 moves the key list to that same key.
                            // Ids of 1000 and above become hint messages with arg1 = id - 1000,
                            // which the handler ignores.
                            if (id < 1000) {
                                /*震动琴弦*/
                                highlightStringById(note.getTune() - 1);
                                Message msg = new Message();
                                msg.what = 1;
                                msg.arg1 = note.getTune();
                                msg.obj = note.getView();
                                uiHandler.sendMessage(msg);
                            } else { //提示消息,此处可以用于自定义播放
                                Message msg = new Message();
                                msg.what = 3;
                                int m = id - 1000;
                                msg.arg1 = m;
                                uiHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            }, 0, 10);
        }
    }

    /**
     * Parses an array of {"time": int, "tunes": [int]} objects into the map without clearing it
     * first; callers clear it when they want a fresh take. Each time is one tick key, and a
     * repeated time replaces the earlier entry.
     */
    private void loadRecordJson(String recordJson) {
        try {
            JSONArray noteArray = new JSONArray(recordJson);
            for (int i = 0; i < noteArray.length(); i++) {
                JSONObject note = noteArray.getJSONObject(i);
                // The time is read as an int and widened, so keys beyond the int range cannot be
                // loaded.
                long key = note.getInt("time");
                JSONArray tunes = note.getJSONArray("tunes");
                List<Note> notes = new ArrayList<>();
                for (int j = 0; j < tunes.length(); j++) {
                    int id = tunes.getInt(j);
                    // Each tune is shifted up by 1, and playback subtracts 1 again; JSON tune 5
                    // becomes Note 6 and plays stn5.
                    id = id + 1;
                    Note mnote = new Note(id, null);
                    notes.add(mnote);
                }
                recordedNotes.put(key, notes);
            }
        } catch (Exception e) {
            // For example, if the parse fails after keys up to 300 were stored, the end marker
            // goes at 301, and a failure before any key goes at 0.
            e.printStackTrace();
            // Unreadable text ends the take after the notes read so far, so playback stops.
            recordedNotes.put(recordedNotes.isEmpty() ? 0L : Collections.max(recordedNotes.keySet()) + 1, new ArrayList<Note>());
        }
    }

    /*录制后对操作进行存储*/

    private void saveRecording() {
        // The loading dialog is built once and reused by showSaveDialog for the naming step.
        if (saveDialog == null) {
            saveDialog = new LoadingDialog(this);
            saveDialog.setShowProgress(false);
            saveDialog.setMessage(getString(R.string.saveing));
            saveDialog.setCanceledOnTouchOutside(false);
            saveDialog.setCancelable(false);
            saveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

        }
        saveDialog.setMessage(getString(R.string.in_processing));
        saveDialog.show();
        // PlayerManager prepares the recorded audio first; only when that succeeds does the user
        // name the take.
        PlayerManager.getInstance().processRecording(new SaveCallbacks.SaveSuccessCallback() {
            @Override
            public void onSuccess() {
                saveDialog.dismiss();
                showSaveDialog();
            }

            @Override
            public void onFailure() {
                saveDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showSaveDialog() {
        // The dialog can't be dismissed by a tap outside; it ends through confirm or cancel.
        SaveNameDialog dialog = new SaveNameDialog(this, getResources());
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setResultListener(new SaveNameDialog.SaveNameResultListener() {
            @Override
            public void onConfirm(final String name, boolean overwrite) {
                // The same loading dialog covers the file save.
                saveDialog.setMessage(getString(R.string.saveing));
                saveDialog.show();
                PlayerManager.getInstance().saveRecordFile(new SaveCallbacks.SaveNameCallback() {
                    @Override
                    public void onSaved(String path) {
                        saveDialog.dismiss();
                        // An empty path means the save failed; otherwise the record manager opens
                        // on the new file.
                        if (TextUtils.isEmpty(path)) {
                            Toast.makeText(MainActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            showRecordDialog(path);
                        }

                        // Whether or not the save worked, the note map is also written as an
                        // encoded text file in the record folder.
                        try {
                            // Locale.US keeps the digits in the file name in ASCII on every device
                            // locale.
                            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
                            //保存文件
                            String temp = MyApp.getInstance().getString(R.string.app_name_common) + "_" + simple.format(new Date()) + ".txt";    //文件名
                            // The name is the app name, then "_", then a stamp to the second, then
                            // ".txt"; two saves in the same second get the same path.
                            String txtFilePath = StoragePaths.getRecordDir(MyApp.getInstance()) + File.separator + temp; //文件保存路径
                            String fileSave = RecordCodec.encode(recordedNotes);
                            try (FileOutputStream out = new FileOutputStream(txtFilePath)) {
                                out.write(fileSave.getBytes());
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                }, name, overwrite);
            }

            // Cancelling the name dialog discards the audio that PlayerManager prepared.
            @Override
            public void onCancel() {
                PlayerManager.getInstance().discardRecording();
            }
        });
        dialog.show();
    }

    private void showRecordDialog(String recordPath) {
        // Opened after a successful save, with actions to delete or replay the saved take.
        RecordManageDialog recordDialog = new RecordManageDialog(MainActivity.this, 1, recordPath, new RecordManageDialog.RecordManageListener() {
            @Override
            public void onDelete(String path) {
                File file = new File(path);
                // The toast is shown only when the file was actually deleted.
                if (file.delete()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.delete_succeed, file.getName()), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPlay() {
                // 如果是和弦界面，则切换回列表界面
                if (pageIndex == 2) {
                    // Switches to the key list first, because playback drives the key list.
                    chordsListButton.performClick();
                }
                // Re-encodes the map and loads it back into the same map without clearing it, so
                // each tick's entry is replaced by its parsed copy, and then plays it.
                String fileContent = RecordCodec.encode(recordedNotes);
                loadRecordJson(fileContent);
                togglePlayback();
            }

        });
        recordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        recordDialog.show();
    }

    /**
     * Any result that carries a "recordJson" extra replaces the take and plays it, whatever the
     * request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*调用弹奏界面，传递弹奏的音符过来进行播放*/
        if (data != null) {
            Bundle bundle = data.getExtras();
            String str = bundle.getString("recordJson");
            if (str != null) {
                recordedNotes.clear();
                JSONArray noteArray;
                try {
                    noteArray = new JSONArray(str);
                    for (int i = 0; i < noteArray.length(); i++) {
                        JSONObject note = noteArray.getJSONObject(i);
                        long key = note.getInt("time");
                        JSONArray tunes = note.getJSONArray("tunes");
                        List<Note> notes = new ArrayList<>();
                        for (int j = 0; j < tunes.length(); j++) {
                            // Unlike loadRecordJson, no 1 is added here, so tune 5 plays as stn4.
                            int id = tunes.getInt(j);
                            Note mnote = new Note(id, null);
                            notes.add(mnote);
                        }
                        recordedNotes.put(key, notes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The playback starts 10 ms later on the main thread, after the result has been
                // handled.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //直接开始播放
                        togglePlayback();
                    }
                }, 10);
            }
        }
    }

    /**
     * @param position 琴弦上的位置编号
     * @param fret 品编号，为 -2 时取 position
     */
    private boolean onTuneTouched(final int position, final int fret) {
        // Sounds and animates a fret touch. position picks the ripple view "ctn" + position and
        // the fret picks the sound view "stn" + fret. While recording, a Note with the fret index
        // is stored under the current tick. Returns false.
        int fretIndex = fret;
        if (fretIndex == -2) {
            fretIndex = position;
        }
        // Views are found by name: position selects the ripple view "ctn" + position and the
        // fret selects "stn" + fret. For example, position 2 with fret 7 uses ctn2 and stn7.
        int cvid = getResources().getIdentifier("ctn" + position, "id", getPackageName());
        // Views are looked up by name at runtime; a name with no matching id gives no view.
        int svid = getResources().getIdentifier("stn" + fretIndex, "id", getPackageName());
        final WaveView zoneView = (WaveView) findViewById(cvid);
        final WaveView keyView = (WaveView) findViewById(svid);
        /*此处播放音效*/
        PlayerManager.getInstance().playStringSound(keyView.getId());

        // Touches in the same 10 ms tick are grouped in one list and play together.
        if (recording) {
            long time = (System.currentTimeMillis() - recordStartTime) / 10;
            Note note = new Note(fretIndex, keyView);
            if (recordedNotes.containsKey(time)) {
                recordedNotes.get(time).add(note);
            } else {
                List<Note> notes = new ArrayList<>();
                notes.add(note);
                recordedNotes.put(time, notes);
            }
        }

        // The thread only posts the animation to the UI thread; the views are changed only inside
        // runOnUiThread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                zoneView.setMaxRadius(70f);
                                zoneView.setStyle(Paint.Style.STROKE);
                                zoneView.setColor(Color.rgb(0xf1, 0x87, 0x05));
                                zoneView.setInterpolator(new LinearOutSlowInInterpolator());
                                zoneView.start();

                                ImageView strimageView0 = (ImageView) findViewById(R.id.tuns1);
                                ImageView strimageView1 = (ImageView) findViewById(R.id.tuns2);
                                ImageView strimageView2 = (ImageView) findViewById(R.id.tuns3);
                                ImageView strimageView3 = (ImageView) findViewById(R.id.tuns4);

                                // Positions 1-3, 4-6, 7-9 and 10-12 shake the four string images
                                // in order, and 13-16 map to them one to one; position 5 shakes
                                // tuns2. Other positions shake none.
                                if (position <= 3) {
                                    animateString(strimageView0);
                                } else if (position <= 6) {
                                    animateString(strimageView1);
                                } else if (position <= 9) {
                                    animateString(strimageView2);
                                } else if (position <= 12) {
                                    animateString(strimageView3);
                                }
                                if (position == 13) {
                                    animateString(strimageView0);
                                } else if (position == 14) {
                                    animateString(strimageView1);
                                } else if (position == 15) {
                                    animateString(strimageView2);
                                } else if (position == 16) {
                                    animateString(strimageView3);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        return false;
    }

    private boolean highlightStringById(final int id) {
        // Plays, records and animates the key "stn" + id. The sound is played only when such a
        // view exists, but the note is recorded either way. Returns false.
        int sid = getResources().getIdentifier("stn" + id, "id", getPackageName());
        final WaveView keyView = (WaveView) findViewById(sid);
        /*此处播放音效*/
        if (keyView != null) {
            PlayerManager.getInstance().playStringSound(keyView.getId());
        }
        // Recorded under the current tick, as in onTuneTouched, with the raw id as the tune.
        if (recording) {
            long time = (System.currentTimeMillis() - recordStartTime) / 10;
            Note note = new Note(id, keyView);
            if (recordedNotes.containsKey(time)) {
                recordedNotes.get(time).add(note);
            } else {
                List<Note> notes = new ArrayList<>();
                notes.add(note);
                recordedNotes.put(time, notes);
            }
        }

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A note with no key view has nothing to ripple or shake.
                                if (keyView == null) {
                                    return;
                                }
                                keyView.setMaxRadius(70f);
                                keyView.setStyle(Paint.Style.STROKE);
                                keyView.setColor(Color.rgb(0xf1, 0x87, 0x05));
                                keyView.setInterpolator(new LinearOutSlowInInterpolator());
                                keyView.start();

                                ImageView strimageView0 = (ImageView) findViewById(R.id.tunsline1);
                                ImageView strimageView1 = (ImageView) findViewById(R.id.tunsline2);
                                ImageView strimageView2 = (ImageView) findViewById(R.id.tunsline3);
                                ImageView strimageView3 = (ImageView) findViewById(R.id.tunsline4);

                                if (id == 1) {
                                    animateString(strimageView0);
                                } else if (id == 2) {
                                    animateString(strimageView1);
                                } else if (id == 3) {
                                    animateString(strimageView2);
                                } else if (id == 4) {
                                    animateString(strimageView3);
                                } else if (id < 27) {
                                    animateString(strimageView0);
                                } else if (id < 49) {
                                    animateString(strimageView1);
                                } else if (id < 71) {
                                    animateString(strimageView2);
                                } else {
                                    animateString(strimageView3);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
        return false;
    }

    /**
     * Stops a running playback before the activity closes; message 2 then restores the controls.
     */
    @Override
    public void finish() {
        //如果正在播放，则提前停止播放
        if (playing) {
            playTimer.cancel();
            Message cmsg = new Message();
            cmsg.what = 2;
            uiHandler.sendMessage(cmsg);
        }
        super.finish();
    }

    /**
     * Listeners get every touch of the activity before normal dispatch; the fragments'
     * registerTouch and unregisterTouch calls choose which one receives it.
     */
    public void addTouchListener(TouchListener listener) {
        touchListeners.add(listener);
    }

    public void removeTouchListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    /**
     * Kept in the order they were added; null entries are skipped during dispatch.
     */
    private ArrayList<TouchListener> touchListeners = new ArrayList<TouchListener>();

    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    /**
     * Listeners see the event first, but the activity and its views still get it afterwards, and
     * nothing a listener does changes the return value.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        for (TouchListener listener : touchListeners) {
            if (listener != null)
                listener.onTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The shake animation is loaded afresh for each call.
     */
    private void animateString(ImageView view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_string1);
        view.startAnimation(animation);
    }

    /**
     * Reacts only to the ads-removed action; onDestroy unregisters it through ReceiverUtils.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_REMOVE_ADS hides the banner.
            if (action.equals(ReceiverUtils.ACTION_REMOVE_ADS)) {
                //关闭banner广告
                bannerLayout.setVisibility(View.GONE);
            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the page name to analytics each time the screen becomes visible.
        Analytics.getInstance().trackPage("主界面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检测是否ok
        if (!PlayerManager.getInstance().isReady()) {
            exiting = true;
            finish();
            startActivity(new Intent(this, SplashActivity.class));
        } else {
            PlayerManager.getInstance().resume();
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("test", "onPause");

        //取消常亮状态
        // Not held when onResume went back to the splash instead.
        if (wakeLock != null && wakeLock.isHeld()) {
            // Releasing only a held lock avoids an exception when onResume redirected without
            // acquiring it.
            wakeLock.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("test", "onDestroy");
        // A redirect to the splash screen leaves the shared player loaded.
        if (!exiting) {
            PlayerManager.getInstance().release();
        }
        ReceiverUtils.unregister(actionReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first press of Back shows the exit dialog and consumes the key; repeats of a held
        // key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //返回键弹出退出对话框
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitDialog() {
        ExitDialogFragment dialog = new ExitDialogFragment();
        dialog.show(getFragmentManager(), "BottomExitDialogFragment");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same "player" path as in onCreate, for an intent delivered to the running instance;
        // the map is cleared before the page switch and the load.
        String str = intent.getStringExtra("player");
        if (str != null) {
            recordedNotes.clear();
            if (pageIndex == 2) {
                chordsListButton.performClick();
            }
            loadRecordJson(str);
            togglePlayback();
        }
    }
}
