/*
 * Lists the audio files in the app's audio directory, newest first, after making sure storage can
 * be read. Loading runs in LoadAudioTask on the thread pool and hands the result to
 * AudioListAdapter on the main thread; a counter lets only the latest of overlapping loads be
 * shown. A broadcast receiver registered in onCreate and removed in onDestroy reloads the list on
 * request and, when ads are removed, also hides the ad view. The lifecycle methods pass resume,
 * pause and destroy on to the ad helper when one exists.
 */
package com.lordavia.bass;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.bass.adapter.AudioListAdapter;
import com.lordavia.bass.model.StoragePaths;
import com.lordavia.common.ReceiverUtils;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.widget.WrapContentLinearLayoutManager;
import com.lordavia.core.ad.LifecycleHelper;
import com.lordavia.core.ad.analytics.Analytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AudioListActivity extends BaseActivity implements View.OnClickListener {

    private AudioListAdapter adapter;
    private RecyclerView recyclerView;

    private LinearLayout adContainer;
    private LifecycleHelper adHelper;
    /**
     * Both actions start a new LoadAudioTask, which makes any load still running outdated.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ReceiverUtils.ACTION_RELOAD)) {
                new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if (intent.getAction().equals(ReceiverUtils.ACTION_REMOVE_ADS)) {
                new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                View view = findViewById(R.id.ad);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        findViewById(R.id.back).setOnClickListener(this);
        recyclerView = findViewById(R.id.audioListView);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new AudioListAdapter(this);
        recyclerView.setAdapter(adapter);
        ReceiverUtils.register(refreshReceiver);

        // From Android M, reading storage is a runtime permission; without it the list loads only
        // after the user grants it in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
        } else {
            new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adContainer != null) {
            SharedPreferences sp = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
            long disableTime = sp.getLong("KEY_NO_AD_EXPIRE", -1);
            // Ads stay hidden when no helper exists, when a stored no-ad expiry time lies in the
            // future, or when ad removal was bought. A value of -1 means no expiry is stored; an
            // expiry one hour ahead keeps them hidden for that hour.
            if (adHelper == null || (disableTime != -1 && System.currentTimeMillis() < disableTime)
                    || sp.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }

            if (adHelper != null) {
                adHelper.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adHelper != null) {
            adHelper.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregister(refreshReceiver);
        if (adHelper != null) {
            adHelper.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().trackPage("音频列表界面");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 20) {
            // Only the first entry is checked, matching the single permission asked for with code
            // 20; a denial closes the screen.
            if (permissions.length > 0 && grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadAudioTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                finish();
            }
        }
    }

    private int loadCount;

    /**
     * Loads may overlap on the thread pool; only the latest one started shows its list.
     */
    private class LoadAudioTask extends AsyncTask<String, Integer, List<File>> {
        /**
         * Each new task takes the next number from loadCount when it is created, before it runs.
         */
        private final int load = ++loadCount;

        @Override
        protected List<File> doInBackground(String... params) {
            return loadAudioFiles(params);
        }

        @Override
        protected void onPostExecute(List<File> files) {
            // If task 1 finishes after task 2 was created, its load value 1 no longer equals
            // loadCount 2 and its list is dropped.
            if (load == loadCount) {
                showFiles(files);
            }
        }

        protected List<File> loadAudioFiles(String... params) {
            File directory = StoragePaths.getAudioDirectory(AudioListActivity.this);
            // listFiles returns null when the directory is missing or cannot be read, which leaves
            // the list empty.
            File[] files = directory.listFiles();
            ArrayList<File> audioFiles = new ArrayList<>();

            if (files != null) {
                for (File file : files) {
                    // Skips subdirectories and any name containing .temp.
                    if (file.isFile() && !file.getName().contains(".temp")) audioFiles.add(file);

                }
            }

            // Newest files first
            Collections.sort(audioFiles, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    // Compares the long times directly instead of subtracting them, so no long
                    // difference has to be cast to int.
                    return file1.lastModified() > file2.lastModified() ? -1 : file1.lastModified() == file2.lastModified() ? 0 : 1;
                }
            });

            return audioFiles;
        }

        protected void showFiles(List<File> files) {
            // The adapter gets a fresh list of its own rather than the task's.
            List<File> newFiles = new ArrayList<>();
            newFiles.addAll(files);

            adapter.setFiles(newFiles);
        }

    }
}
