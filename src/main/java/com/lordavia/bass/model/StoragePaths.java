package com.lordavia.bass.model;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files: private files (chord list, MIDI), note records and saved audio.
 */
public class StoragePaths {

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Note records written as JSON text after a take is saved.
     */
    public static File getRecordDir(Context context) {
        return getDir("record");
    }

    /**
     * Saved audio takes.
     */
    public static File getAudioDirectory(Context context) {
        return getDir("audio");
    }

    private static File getDir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Bass" + File.separator + name);
        dir.mkdirs();
        return dir;
    }
}
