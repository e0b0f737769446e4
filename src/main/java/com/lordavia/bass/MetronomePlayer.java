package com.lordavia.bass;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.bass.engine.metronome.MetronomeCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Metronome clicks. A background thread writes one beat of 16-bit mono PCM (a short synthesised
 * click, then silence) to a streaming AudioTrack at the set BPM. The first beat of each measure
 * is accented: higher and louder.
 */
public class MetronomePlayer {

    private static final int SAMPLE_RATE = 44100;
    // Shorter than one beat at 500 BPM (120 ms)
    private static final int CLICK_MS = 30;

    private static MetronomePlayer instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MetronomeCallback callback;
    private int bpm = 120;
    private int measure = 4;
    private boolean playing;
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> beats;
    private AudioTrack track;

    public static synchronized MetronomePlayer getInstance() {
        if (instance == null) {
            instance = new MetronomePlayer();
        }
        return instance;
    }

    public void attach(MetronomeCallback callback) {
        this.callback = callback;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
    }

    public void setMeasure(int measure) {
        this.measure = measure;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Starts clicking with the current BPM and measure, from the first beat of a measure.
     */
    public void start() {
        if (playing) {
            return;
        }
        playing = true;
        int beatFrames = SAMPLE_RATE * 60 / bpm;
        final byte[] accent = beatPcm(beatFrames, 1760, 0.9);
        final byte[] normal = beatPcm(beatFrames, 880, 0.5);
        final int beatsPerMeasure = measure;
        int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                AudioTrack.MODE_STREAM);
        audioTrack.play();
        track = audioTrack;
        executor = Executors.newSingleThreadScheduledExecutor();
        beats = executor.scheduleAtFixedRate(new Runnable() {
            int beat = 0;

            @Override
            public void run() {
                audioTrack.write(beat == 0 ? accent : normal, 0, accent.length);
                // A measure below 1 accents every beat
                if (++beat >= beatsPerMeasure) {
                    beat = 0;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onBeat();
                        }
                    }
                });
            }
        }, 0, beatFrames * 1000000L / SAMPLE_RATE, TimeUnit.MICROSECONDS);
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        beats.cancel(false);
        final AudioTrack audioTrack = track;
        // Queued behind a beat that is still being written
        executor.execute(new Runnable() {
            @Override
            public void run() {
                audioTrack.release();
            }
        });
        executor.shutdown();
        track = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onReset();
                }
            }
        });
    }

    /**
     * Applies a changed BPM or measure while playing: the beat cycle starts again. Nothing when
     * stopped, since start reads the values.
     */
    public void refresh() {
        if (playing) {
            stop();
            start();
        }
    }

    // One beat: a decaying sine click at freq, then silence up to beatFrames
    private static byte[] beatPcm(int beatFrames, double freq, double volume) {
        byte[] pcm = new byte[beatFrames * 2];
        int clickFrames = Math.min(beatFrames, SAMPLE_RATE * CLICK_MS / 1000);
        for (int i = 0; i < clickFrames; i++) {
            double t = (double) i / SAMPLE_RATE;
            short sample = (short) (volume * 32767 * Math.exp(-t * 150)
                    * Math.sin(2 * Math.PI * freq * t));
            // Little-endian 16-bit
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }
}
