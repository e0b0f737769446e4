package com.lordavia.bass.model;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.lordavia.common.MyApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the 92 notes of a four-string bass and renders recorded takes to WAV files.
 * <p>
 * No sample files ship with the app: every note is synthesised as a plucked string
 * (Karplus-Strong), 16-bit mono PCM. Key stnN plays sound N - 1: stn1..4 are the open strings
 * E1 A1 D2 G2, and stn(5 + 22g + f - 1) is string g (0..3) at fret f (1..22).
 */
public class PlayerManager {
    private static final int SAMPLE_RATE = 22050;
    private static final int KEY_COUNT = 92;
    private static final int FRETS = 22;
    private static final int[] OPEN_STRINGS = {28, 33, 38, 43};   // E1 A1 D2 G2 as MIDI notes
    private static final int NOTE_SAMPLES = SAMPLE_RATE * 6 / 5;   // 1.2 s
    private static final int FADE_SAMPLES = SAMPLE_RATE / 16;      // last 60 ms fade to silence
    private static final int VOICE_COUNT = 8;                      // notes that may ring at once
    private static final String TEMP_NAME = "recording.temp";

    private static PlayerManager instance;

    private Context appContext;
    private volatile byte[][] sounds;   // little-endian PCM, index stn number - 1
    private volatile boolean ready = false;
    private int generation = 0;         // bumped by every load and release, so a stale load is dropped

    private final AudioTrack[] voices = new AudioTrack[VOICE_COUNT];
    private final int[] voiceFrames = new int[VOICE_COUNT];   // length of each voice's note
    private int nextVoice = 0;

    // 录制：每个音符相对开始时间的毫秒数
    private final List<Hit> hits = new ArrayList<>();
    private boolean recording = false;
    private long recordStart = 0;

    private static class Hit {
        final long offset;
        final byte[] pcm;

        Hit(long offset, byte[] pcm) {
            this.offset = offset;
            this.pcm = pcm;
        }
    }

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Synthesises the sounds of the given type (1 acoustic, 2 finger, 3 slap) on the shared pool;
     * isReady() turns true when they are done.
     */
    public void loadSounds(Context context, final int type) {
        appContext = context.getApplicationContext();
        final int load;
        synchronized (this) {
            load = ++generation;
            ready = false;
        }
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                byte[][] made = new byte[KEY_COUNT][];
                for (int i = 0; i < KEY_COUNT; i++) {
                    made[i] = synthesize(midiNote(i), type, i);
                }
                synchronized (PlayerManager.this) {
                    // A release or a newer load since this one started wins.
                    if (load == generation) {
                        sounds = made;
                        ready = true;
                    }
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Drops the sounds and silences every note still ringing.
     */
    public void release() {
        synchronized (this) {
            generation++;
            ready = false;
            sounds = null;
        }
        releaseVoices();
    }

    /**
     * Back in front: frees the tracks whose notes have ended (or that the system took back while
     * away), so new notes get fresh ones. A note still ringing is left alone.
     */
    public void resume() {
        synchronized (voices) {
            for (int i = 0; i < VOICE_COUNT; i++) {
                if (voices[i] != null && (voices[i].getState() != AudioTrack.STATE_INITIALIZED
                        || voices[i].getPlaybackHeadPosition() >= voiceFrames[i])) {
                    voices[i].release();
                    voices[i] = null;
                }
            }
        }
    }

    /**
     * Plays the note of key view stnN (N from the view's entry name).
     */
    public void playStringSound(int viewId) {
        byte[][] current = sounds;
        if (current == null) {
            return;
        }
        String name = appContext.getResources().getResourceEntryName(viewId);
        byte[] pcm = current[Integer.parseInt(name.substring(3)) - 1];
        synchronized (voices) {
            // The oldest voice is cut when all of them are in use.
            if (voices[nextVoice] != null) {
                voices[nextVoice].release();
            }
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
            track.write(pcm, 0, pcm.length);
            track.play();
            voices[nextVoice] = track;
            voiceFrames[nextVoice] = pcm.length / 2;
            nextVoice = (nextVoice + 1) % VOICE_COUNT;
        }
        synchronized (hits) {
            if (recording) {
                hits.add(new Hit(System.currentTimeMillis() - recordStart, pcm));
            }
        }
    }

    /**
     * Starts a new take: every note played from now on is logged with its offset.
     */
    public void startRecording() {
        synchronized (hits) {
            hits.clear();
            recordStart = System.currentTimeMillis();
            recording = true;
        }
    }

    /**
     * Ends the take and mixes its notes at their offsets into the temporary WAV file, in the
     * background. The callback runs on the main thread.
     */
    public void processRecording(final SaveCallbacks.SaveSuccessCallback callback) {
        final List<Hit> take;
        synchronized (hits) {
            recording = false;
            take = new ArrayList<>(hits);
        }
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    writeWav(getTempFile(), mix(take));
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    success = false;
                }
                final boolean result = success;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    /**
     * Moves the temporary file to name + ".wav" in the audio folder. The callback (main thread)
     * gets the saved path, or null when the name is taken and overwrite is false, or the move
     * failed.
     */
    public void saveRecordFile(final SaveCallbacks.SaveNameCallback callback, final String name, final boolean overwrite) {
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File target = new File(StoragePaths.getAudioDirectory(appContext), name + ".wav");
                String path = null;
                // renameTo replaces an existing file.
                if ((overwrite || !target.exists()) && getTempFile().renameTo(target)) {
                    path = target.getAbsolutePath();
                }
                final String saved = path;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSaved(saved);
                    }
                });
            }
        });
    }

    /**
     * Forgets the take and deletes its temporary file.
     */
    public void discardRecording() {
        synchronized (hits) {
            recording = false;
            hits.clear();
        }
        getTempFile().delete();
    }

    private File getTempFile() {
        return new File(StoragePaths.getAudioDirectory(appContext), TEMP_NAME);
    }

    private void releaseVoices() {
        synchronized (voices) {
            for (int i = 0; i < VOICE_COUNT; i++) {
                if (voices[i] != null) {
                    voices[i].release();
                    voices[i] = null;
                }
            }
        }
    }

    /**
     * MIDI note of sound index i (stn number - 1).
     */
    private static int midiNote(int i) {
        if (i < OPEN_STRINGS.length) {
            return OPEN_STRINGS[i];
        }
        int string = (i - OPEN_STRINGS.length) / FRETS;
        int fret = (i - OPEN_STRINGS.length) % FRETS + 1;
        return OPEN_STRINGS[string] + fret;
    }

    /**
     * Karplus-Strong plucked string. A noise burst one period long circulates in a delay line
     * through a two-tap low-pass (brightness) with a loss per period (decay), and a first-order
     * all-pass tunes the fractional part of the period. The types differ in excitation,
     * brightness and decay: acoustic a plain pick, finger a soft dark pluck that rings longer,
     * slap a bright hard hit with a short click and a quicker decay.
     */
    private static byte[] synthesize(int midi, int type, long seed) {
        double smooth;      // one-pole smoothing of the noise burst (softer attack)
        double pick;        // pluck position as a fraction of the string
        double damping;     // weight of the older tap: 0.5 darkest, lower is brighter
        double decay;       // seconds to fall 60 dB
        double click;       // level of the attack click
        if (type == 1) {
            smooth = 0.3;
            pick = 0.2;
            damping = 0.4;
            decay = 2.2;
            click = 0;
        } else if (type == 2) {
            smooth = 0.8;
            pick = 0.35;
            damping = 0.5;
            decay = 2.5;
            click = 0;
        } else {
            smooth = 0;
            pick = 0.1;
            damping = 0.2;
            decay = 1.2;
            click = 0.6;
        }
        double freq = 440.0 * Math.pow(2, (midi - 69) / 12.0);
        double period = SAMPLE_RATE / freq;
        // Loop delay = whole samples + low-pass delay (damping) + all-pass delay (0.1..1.1).
        int length = (int) Math.floor(period - damping - 0.1);
        double fraction = period - damping - length;
        double allpass = (1 - fraction) / (1 + fraction);
        double gain = Math.pow(10, -3.0 / (decay * freq));

        Random random = new Random(seed * 31 + type);
        double[] line = new double[length];
        double last = 0;
        for (int i = 0; i < length; i++) {
            last = (1 - smooth) * (random.nextDouble() * 2 - 1) + smooth * last;
            line[i] = last;
        }
        // Plucking at a point removes the harmonics with a node there.
        int offset = Math.max(1, (int) Math.round(pick * length));
        double[] burst = new double[length];
        double mean = 0;
        for (int i = 0; i < length; i++) {
            burst[i] = line[i] - line[(i + length - offset) % length];
            mean += burst[i];
        }
        mean /= length;
        for (int i = 0; i < length; i++) {
            line[i] = burst[i] - mean;
        }

        double[] out = new double[NOTE_SAMPLES];
        int index = 0;
        double previous = 0, apIn = 0, apOut = 0, peak = 0;
        for (int n = 0; n < NOTE_SAMPLES; n++) {
            double current = line[index];
            double lowpass = gain * ((1 - damping) * current + damping * previous);
            previous = current;
            double shifted = allpass * lowpass + apIn - allpass * apOut;
            apIn = lowpass;
            apOut = shifted;
            line[index] = shifted;
            index = (index + 1) % length;
            double sample = current;
            if (click > 0) {
                sample += click * (random.nextDouble() * 2 - 1) * Math.exp(-n / (0.004 * SAMPLE_RATE));
            }
            out[n] = sample;
            peak = Math.max(peak, Math.abs(sample));
        }

        // Peak at 60 % of full scale leaves room for a few notes at once.
        double scale = 0.6 * Short.MAX_VALUE / peak;
        byte[] pcm = new byte[NOTE_SAMPLES * 2];
        for (int n = 0; n < NOTE_SAMPLES; n++) {
            double fade = Math.min(1.0, (NOTE_SAMPLES - n) / (double) FADE_SAMPLES);
            int value = (int) Math.round(out[n] * scale * fade);
            pcm[2 * n] = (byte) value;
            pcm[2 * n + 1] = (byte) (value >> 8);
        }
        return pcm;
    }

    /**
     * Adds the notes at their offsets, clipped to 16 bits.
     */
    private static byte[] mix(List<Hit> take) {
        int total = 0;
        for (Hit hit : take) {
            int start = (int) (hit.offset * SAMPLE_RATE / 1000);
            total = Math.max(total, start + hit.pcm.length / 2);
        }
        int[] sum = new int[total];
        for (Hit hit : take) {
            int start = (int) (hit.offset * SAMPLE_RATE / 1000);
            for (int n = 0; n < hit.pcm.length / 2; n++) {
                sum[start + n] += (hit.pcm[2 * n] & 0xff) | (hit.pcm[2 * n + 1] << 8);
            }
        }
        byte[] pcm = new byte[total * 2];
        for (int n = 0; n < total; n++) {
            int value = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[n]));
            pcm[2 * n] = (byte) value;
            pcm[2 * n + 1] = (byte) (value >> 8);
        }
        return pcm;
    }

    /**
     * A RIFF/WAVE file: 44-byte header (PCM, mono, 16 bit) and the samples.
     */
    private static void writeWav(File file, byte[] pcm) throws IOException {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII"));
        header.putInt(36 + pcm.length);
        header.put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII"));
        header.putInt(16);                  // fmt chunk size
        header.putShort((short) 1);         // PCM
        header.putShort((short) 1);         // mono
        header.putInt(SAMPLE_RATE);
        header.putInt(SAMPLE_RATE * 2);     // bytes per second
        header.putShort((short) 2);         // bytes per frame
        header.putShort((short) 16);        // bits per sample
        header.put("data".getBytes("US-ASCII"));
        header.putInt(pcm.length);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            out.write(header.array());
            out.write(pcm);
        } finally {
            out.close();
        }
    }
}
