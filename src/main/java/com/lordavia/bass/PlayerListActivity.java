/*
 * Shows the recordings in the app's record directory in a RecyclerView. ScanFilesTask reads the
 * folder on a pool thread and passes the sorted list to FileListAdapter. A scan starts from
 * onCreate once read permission is present or granted. Another starts each time storageReceiver
 * gets a reload or remove-ad broadcast. The receiver is registered in onCreate and unregistered in
 * onDestroy. scanCount is shared by all scan tasks, so only the newest scan's result reaches the
 * adapter.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.bass.adapter.FileListAdapter;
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

/**
 * Lists the regular files in the app's record directory, newest first, and rescans whenever a
 * refresh or remove-ad broadcast arrives.
 */
public class PlayerListActivity extends BaseActivity implements View.OnClickListener {
    private FileListAdapter fileAdapter;
    private RecyclerView fileListView;
    private LinearLayout adContainer;
    private LifecycleHelper adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_list);
        findViewById(R.id.back).setOnClickListener(this);
        fileListView = (RecyclerView) findViewById(R.id.playerListView);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fileListView.setLayoutManager(layoutManager);

        fileAdapter = new FileListAdapter(this);
        fileListView.setAdapter(fileAdapter);



        // Registered here and released in onDestroy, so broadcasts trigger rescans for the whole
        // life of the screen, not only while it is in the foreground.
        ReceiverUtils.register(storageReceiver);
        // Runtime permission checks exist only from API 23. On older systems the permission is
        // granted at install, so the scan starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // The request code 20 must match the check in onRequestPermissionsResult, which
                // starts the scan once the user grants access.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 20);
            } else {
                new ScanFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            new ScanFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adContainer != null) {
            SharedPreferences settings = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
            long expire = settings.getLong("KEY_NO_AD_EXPIRE", -1);
            // The ad area is hidden when there is no adManager, when a stored no-ad expiry lies in
            // the future, or when removal was bought. For example, an expiry of now plus one hour
            // hides it for that hour, and -1 means no expiry is stored.
            if ((adManager == null || (expire != -1 && System.currentTimeMillis() < expire)) || settings.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
                adContainer.setVisibility(View.GONE);
            } else {
                adContainer.setVisibility(View.VISIBLE);
            }
            if (adManager != null) {
                adManager.onResume();
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.onPause();
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so no rescan is started on a destroyed
        // activity.
        ReceiverUtils.unregister(storageReceiver);
        if (adManager != null) {
            adManager.onDestroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a page view to Analytics each time the screen becomes visible.
        Analytics.getInstance().trackPage("音频列表界面");
    }

    /**
     * Counts the scans started so far. Each new task takes the next number as its ticket.
     */
    private int scanCount;

    /**
     * Runs on the thread pool, so several scans can overlap. Only the latest one started replaces
     * the adapter's list when it finishes.
     */
    private class ScanFilesTask extends AsyncTask<String, Integer, List<File>> {
        /**
         * Example: tasks 1 and 2 overlap. When task 1 finishes, scanCount is already 2, so its
         * result is dropped.
         */
        private final int scan = ++scanCount;

        protected List<File> doInBackground(String... files) {
            File targetDir = StoragePaths.getRecordDir(PlayerListActivity.this);
            // listFiles returns null when the directory is missing or unreadable. That case, like
            // an empty folder, gives an empty list.
            File[] all = targetDir.listFiles();
            List<File> audioFiles = new ArrayList<>();
            if (all != null && all.length > 0) {
                for (File file : all) {
                    // Subdirectories are skipped; only regular files are listed.
                    if (file.isFile()) {
                        audioFiles.add(file);
                    }
                }
            }
            // Newest files first
            Collections.sort(audioFiles, new Comparator<Object>() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByModified((File) o1, (File) o2);
                }

                public int compareByModified(File f1, File f2) {
                    // Sorts in descending order of modification time. For example, times 200 and
                    // 100 give -1, so the file with 200 comes first. Equal times give 0 and keep
                    // their listing order, because Collections.sort is stable.
                    return f1.lastModified() > f2.lastModified() ? -1 : (f1.lastModified() == f2.lastModified()) ? 0 : 1;
                }
            });
            return audioFiles;
        }

        protected void onPostExecute(List<File> result) {
            // Drops results from a scan that a newer scan has replaced.
            if (scan == scanCount) {
                showFiles(result);
            }
        }

        protected void showFiles(List<File> files) {
            // Hands the adapter a fresh list, separate from the one the background thread built.
            List<File> other = new ArrayList<>();
            other.addAll(files);
            fileAdapter.setFiles(other);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    private BroadcastReceiver storageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions rescan the folder. Remove-ads also hides the ad view if the layout has
            // one.
            if (intent.getAction().equals(ReceiverUtils.ACTION_RELOAD)) {
                new ScanFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else if (intent.getAction().equals(ReceiverUtils.ACTION_REMOVE_ADS)) {
                new ScanFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                View adView = findViewById(R.id.ad);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 20) {
            // Denying the permission, or an interrupted request with empty results, closes the
            // screen, because the list cannot be read without it.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ScanFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Only the first back event closes the screen. Repeated events from a held key go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
