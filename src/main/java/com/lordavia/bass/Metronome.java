/*
 * Runs a metronome screen that drives the shared MetronomePlayer. Tempo comes from plus and minus
 * buttons or from tapping, both clamped to 30 to 500 BPM, and beats per measure from a radio group
 * whose listener updates beatsPerMeasure and pushes both values to the player. The BPM text view
 * holds the tempo: applyBpmAndMeasure parses it each time settings reach the player. Leaving by
 * the toolbar or the back key stops playback and stores the BPM and measure in the default
 * preferences, which applyDefaultSettings reads back on creation.
 */
package com.lordavia.bass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordavia.bass.engine.metronome.MetronomeCallback;
import com.lordavia.common.act.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Metronome extends BaseActivity implements MetronomeCallback {

    private ImageButton addButton;
    private ImageButton reduceButton;
    private RadioGroup measureGroup;

    /**
     * BPM derived from taps; stays 0 until two taps have been recorded.
     */
    int currentBpm = 0;
    private int beatsPerMeasure = 4;
    private ImageView playButton;
    /**
     * Mirrors the play button's icon; togglePlayback itself goes by the player's own state.
     */
    boolean playing;
    private int selectedMeasureId;
    private MetronomePlayer player = MetronomePlayer.getInstance();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_metronome);
        context = this;
        toolbar = (Toolbar) findViewById(R.id.toolbar_more);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stop();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = prefs.edit();
                // Parsing the shown text saves whatever BPM is on screen, including one set by
                // tapping.
                editor.putInt("default_bpm", Integer.parseInt(bpmText.getText().toString()));
                editor.putInt("default_measure", beatsPerMeasure);
                editor.commit();
                finish();
            }
        });
        // initViews must run first: it assigns bpmText and measureGroup, which
        // applyDefaultSettings uses.
        initViews();
        player.attach(this);
        applyDefaultSettings();
        tapTracker = new TapTempo();
        player.setMeasure(beatsPerMeasure);

        applyDefaultSettings();
        tapTracker = new TapTempo();
        player.setMeasure(beatsPerMeasure);

        playButton = (ImageView) findViewById(R.id.btnPlayStop);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon flip before togglePlayback starts or stops the player.
                if (playing) {
                    playing = false;
                    playButton.setImageResource(R.drawable.ic_media_play);
                } else {
                    playing = true;
                    playButton.setImageResource(R.drawable.ic_media_pause);
                }
                togglePlayback();
            }
        });

    }



    private void applyDefaultSettings() {
        final int DEFAULT_BPM = 120;
        final int DEFAULT_MEASURE = 4;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int defaultBpm = prefs.getInt("default_bpm", DEFAULT_BPM);
        bpmText.setText(Integer.toString(defaultBpm));

        // A stored measure of 1 to 6 maps to a radio id. Any other value leaves measureId at 0,
        // and the measure of 4 is checked.
        int defaultMeasure = prefs.getInt("default_measure", DEFAULT_MEASURE);
        int measureId = 0;
        switch (defaultMeasure) {
            case 1:
                measureId = R.id.measure1;
                break;

            case 2:
                measureId = R.id.measure2;
                break;

            case 3:
                measureId = R.id.measure3;
                break;

            case 4:
                measureId = R.id.measure4;
                break;

            case 5:
                measureId = R.id.measure5;
                break;

            case 6:
                measureId = R.id.measure6;
                break;
        }
        // Checking a different button fires the listener set in initViews, which sets
        // beatsPerMeasure. When measure 4 is stored, initViews has already checked it, nothing
        // fires and the field keeps its initial 4.
        int rid = measureId != 0 ? measureId : R.id.measure4;
        measureGroup.check(rid);
    }

    private void applyBpmAndMeasure() {
        // Parses the shown text, so it must hold a plain integer.
        player.setBpm(Integer.parseInt(bpmText.getText().toString()));
        player.setMeasure(beatsPerMeasure);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initViews() {
        bpmText = (TextView) findViewById(R.id.bpmTextView);
        if (bpmText == null) {
            bpmText.setText("120");
        }
        setupTapArea();

        addButton = (ImageButton) findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One step up, then held to 30..500; for example 500 becomes 501 and is clamped
                // back to 500.
                int value = Integer.parseInt(bpmText.getText().toString());
                value = value + 1;
                if (value < 30) {
                    value = 30;
                }
                if (value > 500) {
                    value = 500;
                }
                bpmText.setText(Integer.toString(value));
                // The player gets the new values before refresh is called.
                applyBpmAndMeasure();
                player.refresh();
            }
        });
        reduceButton = (ImageButton) findViewById(R.id.reduce);
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int value = Integer.parseInt(bpmText.getText().toString());
                // One step down with the same clamp; 30 becomes 29 and then 30 again.
                value = value - 1;
                if (value < 30) {
                    value = 30;
                }
                if (value > 500) {
                    value = 500;
                }
                bpmText.setText(Integer.toString(value));
                applyBpmAndMeasure();
                player.refresh();
            }
        });
        measureGroup = (RadioGroup) findViewById(R.id.bpc);
        measureGroup.check(R.id.measure4);

        measureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button to its beat count 1..6 and remembers its id.
                switch (checkedId) {

                    case R.id.measure1:
                        beatsPerMeasure = 1;
                        selectedMeasureId = R.id.measure1;
                        break;

                    case R.id.measure2:
                        beatsPerMeasure = 2;
                        selectedMeasureId = R.id.measure2;
                        break;

                    case R.id.measure3:
                        beatsPerMeasure = 3;
                        selectedMeasureId = R.id.measure3;
                        break;

                    case R.id.measure4:
                        beatsPerMeasure = 4;
                        selectedMeasureId = R.id.measure4;
                        break;

                    case R.id.measure5:
                        beatsPerMeasure = 5;
                        selectedMeasureId = R.id.measure5;
                        break;

                    case R.id.measure6:
                        beatsPerMeasure = 6;
                        selectedMeasureId = R.id.measure6;
                        break;
                }

                applyBpmAndMeasure();
                group.check(selectedMeasureId);
                player.refresh();
            }

        });

    }

    TapTempo tapTracker;
    Timer resetTimer;
    TextView bpmText;
    private Toolbar toolbar;
    private Context context;

    private void setupTapArea() {
        View area = findViewById(R.id.actTempo);
        area.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the touch-down counts as a tap; returning true keeps the rest of the
                // gesture on this view, and any running playback is stopped.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onTap();
                    if (playing) {
                        player.stop();
                        playing = false;
                        playButton.setImageResource(R.drawable.ic_media_play);
                    }
                    return true;
                }

                return false;
            }
        });
    }

    public void onTap() {
        vibrate(50L);

        tapTracker.tap();

        // Each tap pushes the two-second reset further away, so taps only build a tempo while they
        // keep coming.
        restartTempoTimer();
        updateBpmDisplay();
    }

    private void restartTempoTimer() {
        cancelResetTimer();
        scheduleReset();
    }

    private void cancelResetTimer() {
        // A cancelled Timer cannot be scheduled again, which is why scheduleReset makes a new one
        // each time.
        if (resetTimer != null) {
            resetTimer.cancel();
        }
    }

    // Clears the recorded taps after two seconds without a tap
    private void scheduleReset() {
        // Runs as a daemon thread; the reset task runs on that thread, not the main thread.
        resetTimer = new Timer("reset-bpm-calculator", true);
        resetTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                tapTracker.reset();
            }
        }, 2000);
    }

    private void updateBpmDisplay() {
        updateFromTaps();

        // The shown value stays until at least two taps have produced a BPM.
        if (currentBpm > 0) {
            bpmText.setText(Integer.toString(currentBpm));
        }
    }

    private void updateFromTaps() {
        int tapCount = 2;
        // Needs at least two recorded taps; the result is then clamped, so a getBpm of 20 shows 30
        // and one of 620 shows 500.
        if (tapTracker.tapTimes.size() >= tapCount) {
            currentBpm = tapTracker.getBpm();
            int lowerLimit = 30;
            if (currentBpm < lowerLimit) {
                currentBpm = lowerLimit;
            }

            int upperLimit = 500;
            if (currentBpm > upperLimit) {
                currentBpm = upperLimit;
            }
        }
    }

    /**
     * Resets the screen to the saved BPM and measure.
     */
    public void clickAssumeDefaultValues(View v) {
        applyDefaultSettings();
    }

    public void clickSetDefault(View v) {
    }

    public void clickTapTempo(View v) {
    }

    public void togglePlayback() {
        // Settings are pushed before start so playback begins at the shown BPM and measure.
        if (!player.isPlaying()) {
            applyBpmAndMeasure();
            player.start();
        } else
            player.stop();
    }

    public void stopPlayback() {
        if (player.isPlaying()) {
            player.stop();
        }
    }

    @Override
    public void onBeat() {

    }

    @Override
    public void onReset() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Handles only the first back event, not key repeats; it stops playback, saves the same
        // values as the toolbar button and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            stopPlayback();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();

            editor.putInt("default_bpm", Integer.parseInt(bpmText.getText().toString()));
            editor.putInt("default_measure", beatsPerMeasure);
            // commit writes synchronously, so the values are stored before the screen finishes.
            editor.commit();
            finish();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending tap reset so its timer thread does not outlive the screen.
        cancelResetTimer();
    }
}
