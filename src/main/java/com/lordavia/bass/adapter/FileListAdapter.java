package com.lordavia.bass.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Saved note records with ad rows between pages. Picking a row returns its JSON text to the
 * screen that opened the list, with result code 4.
 */
public class FileListAdapter extends FileRowAdapter {

    public FileListAdapter(Context context) {
        super(context);
    }

    /**
     * Hands the record's text back as "player", with the "chord" flag the list was opened with.
     */
    @Override
    protected void onFileClick(File file) {
        String json;
        try {
            json = readText(file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Activity activity = (Activity) context;
        Intent data = new Intent();
        data.putExtra("player", json);
        data.putExtra("chord", activity.getIntent().getBooleanExtra("chord", false));
        activity.setResult(4, data);
        activity.finish();
    }

    private static String readText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
