/*
 * Splash screen that waits on two independent tracks before opening MainActivity. The first is a
 * background task that loads the sound set and sets appLoaded. The second is an ad track that
 * first asks for permissions, then shows either a splash ad or a native ad. Both tracks call
 * tryProceed, which posts messages to SplashHandler: 1 ends the ad wait, 2 launches MainActivity,
 * and 3 ticks a 15-second skip countdown once per second. MyApp build flags pick which permissions
 * are requested and which ad is shown, while the launched and destroyed flags keep MainActivity
 * from starting twice or after teardown.
 */
package com.lordavia.common.act;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.bass.MainActivity;
import com.lordavia.bass.R;
import com.lordavia.bass.model.PlayerManager;
import com.lordavia.common.MyApp;
import com.lordavia.common.ads.AdManager;
import com.lordavia.common.ads.NativeAdLoader;
import com.lordavia.common.widget.PermissionDialog;
import com.lordavia.core.ad.AdViewCallbacks;
import com.lordavia.core.ad.AdFailCallbacks;
import com.lordavia.core.ad.Logger;
import com.lordavia.core.ad.LordaviaMediaView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {

    // 消息 1：广告超时  2：跳转主页  3：倒计时
    private static class SplashHandler extends Handler{

        /**
         * Weak reference so that delayed messages do not keep a finished activity alive.
         * handleMessage drops messages once the activity is gone or marked destroyed.
         */
        private WeakReference<SplashActivity> safeActivity;

        public SplashHandler(SplashActivity safeActivity) {
            this.safeActivity = new WeakReference<>(safeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SplashActivity activity = safeActivity.get();

            if(activity == null || activity.destroyed){
                return;
            }
            // Message 1 ends the ad wait: the ad is treated as failed, and tryProceed then
            // schedules message 2 if the sounds are loaded.
            if(msg.what==1){
                activity.adFailed = true  ;
                activity.tryProceed();
            }else if(msg.what==2) {
                activity.skipToMain();
            }else if(msg.what == 3){
                // Remaining seconds since showAdView set startTime. For example, 4.2 s elapsed
                // gives 15 - 4 = 11. At 15 s or more the countdown text is replaced by the skip
                // view.
                long countTime= 15 - (System.currentTimeMillis() - activity.startTime)/1000;
                if(countTime>=1) {
                    activity.countTimeView.setText(activity.getString(R.string.skip_time, countTime));
                }else{
                    activity.countTimeView.setVisibility(View.GONE);
                    activity.skipView.setVisibility(View.VISIBLE);
                }
                // Re-posts itself every second while the activity lives, even after the countdown
                // reaches zero. In this code only onPlayStart removes it.
                activity.handler.sendEmptyMessageDelayed(3,1000);
            }
        }
    }
    private SplashHandler handler;
    private Context context;

    private ViewGroup adContainer;
    private ShimmerFrameLayout shimmerLayout;
    private PermissionDialog permissionDialog;

    private View skipView;
    private TextView countTimeView;

    /**
     * Set in onDestroy. The handler, the native ad callbacks and skipToMain check it to ignore
     * late events.
     */
    private boolean destroyed = false;
    private long startTime = 0;
    /**
     * Guards skipToMain so that MainActivity is started at most once, even if both message 2 and
     * the skip button fire.
     */
    private boolean launched = false;
    /**
     * adFailed means the ad track is over (failed or timed out), appLoaded means the sounds are
     * ready, readyToShowAd means the phone-permission route is cleared, and storageGranted means
     * the storage route is cleared. tryProceed combines all four.
     */
    private boolean adFailed = false;
    private boolean appLoaded = false;
    private boolean readyToShowAd = false;
    private boolean storageGranted = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        // Purchased users get KEY_IS_COMMENTED set to true the first time. Once true, it is never
        // written again here.
        if (!getAppPreferences().getBoolean("KEY_IS_COMMENTED", false) && MyApp.isPurchased()) {
            SharedPreferences.Editor editor = getAppPreferences().edit();
            editor.putBoolean("KEY_IS_COMMENTED", true);
            editor.apply();
        }

        ImageView iconImageView = (ImageView) findViewById(com.facebook.ads.R.id.icon);
        if (MyApp.isAlternateIconBuild()) {
            iconImageView.setImageResource(R.mipmap.ic_launcher);
        } else {
            iconImageView.setImageResource(R.mipmap.ic_launcher);
        }

        // Created before checkPermissions, because the ad path may reach showAdView, which posts
        // messages, during that call.
        handler = new SplashHandler(this);
        skipView = findViewById(R.id.tv_skip);
        countTimeView = (TextView) findViewById(R.id.tv_count_time);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // appLoaded is set only by the sound-loading task, so skipping waits until the
                // sounds are ready.
                if(appLoaded) {
                    skipToMain();
                }else{
                    Toast.makeText(SplashActivity.this,"正在加载",Toast.LENGTH_SHORT).show();
                }
            }
        });
        checkPermissions();
        // 异步初始化音源
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int type = PreferenceManager.getDefaultSharedPreferences(context).getInt("type", 2);
                PlayerManager.getInstance().loadSounds(SplashActivity.this, type+1);
                while (!PlayerManager.getInstance().isReady()) {
                    // 等待加载完成
                }
                appLoaded = true;
                tryProceed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if(shimmerLayout!=null) {
            shimmerLayout.startShimmerAnimation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(shimmerLayout!=null) {
            shimmerLayout.stopShimmerAnimation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    // 第一步：检查权限
    private void checkPermissions() {
        // Three routes. The first loads the splash ad directly. The second, on M and above, asks
        // for the phone-related permissions before the splash ad. The third, on M and above, asks
        // only for storage before the native ad. Below M runtime permissions are granted at
        // install, so each route goes straight to its ad.
        if (MyApp.showsSplashAdDirectly()) {
            readyToShowAd = true;
            showSplashAd();
        } else if (MyApp.skipsLocationPermission() || MyApp.skipsSplashTimeout()  || MyApp.needsPhonePermissions()) { // 6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPhonePermissions();
            } else {
                readyToShowAd = true;
                showSplashAd();
            }
        }  else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission();
            } else {
                storageGranted = true;
                showNativeAd();
            }
        }
    }

    private void tryProceed(){
        // Proceeds only when both hold: none of the four flags is set or the splash ad is cleared
        // to show, and the user has purchased or storage is granted. Until appLoaded is true
        // nothing is scheduled; the sound task calls this again once ready.
        if( (!(MyApp.skipsSplashTimeout() || MyApp.needsPhonePermissions() || MyApp.skipsLocationPermission() || MyApp.requiresSplashAdReady()) || readyToShowAd) &&
                (MyApp.isPurchased() || storageGranted)) {
            if(adFailed && appLoaded){
                // Repeated tryProceed calls may queue several message 2s. skipToMain's launched
                // flag turns the extra ones into no-ops.
                handler.sendEmptyMessageDelayed(2, 500L);
            }
            if (appLoaded && !adFailed) { // 如果app已经加载成功，并广告还没加载完成 3秒后跳走
                Logger.debug("app已加载好，广告还没加载完成");
                // With skipsSplashTimeout set, no timeout is posted, so leaving the splash waits
                // for an ad failure or the skip button. Otherwise message 1 is posted after 3000
                // ms, or after 500 ms for the listed build flags.
                if (!MyApp.skipsSplashTimeout()) {
                    long delay = 3000L;
                    if(MyApp.isAlternateIconBuild() || MyApp.skipsLocationPermission() || MyApp.usesShortSplashDelay()) {
                        delay = 500L;
                    }
                    handler.sendEmptyMessageDelayed(1, delay);
                }
            }
        }
    }

    private void skipToMain() {
        // launched is set before anything else, so a second message 2 or skip click returns here
        // without effect. finish is called before startActivity.
        if(!launched && !destroyed){
            launched = true;
            this.finish();
            // 正常加载完成
            Intent intent = new Intent(this,MainActivity.class);
            Logger.debug("skip start MainActivity");
            startActivity(intent);
        }
    }

    private void showNativeAd(){
        // The ad may arrive synchronously as the return value or later through onLoadAdView. Both
        // paths show it and attach the media listener.
        View adView = AdManager.getInstance().getAdView(AdManager.splashAdConfig, new AdViewCallbacks.AdViewListener() {
            @Override
            public boolean onLoadAdView(View adView) {
                Logger.debug("showNativeAd onLoadAdView");
                if (destroyed) {
                   return false;
                } else {
                    showAdView(adView);
                    bindMediaListener(adView);
                    return true;
                }
            }

            @Override
            public void onLoadAdViewFailed() {
                Logger.debug("showNativeAd onLoadFaildAdView");
                // A failed native ad marks the ad track done. tryProceed then schedules the launch
                // once the sounds are loaded.
                if (!destroyed) {
                    adFailed = true;
                    tryProceed();
                }
            }
        });
        if(adView!=null){
            showAdView(adView);
            bindMediaListener(adView);
        }
    }

    private void bindMediaListener(View adView) {
        // Only media views get the listener. When playback starts, the skip view is shown, and
        // every pending timeout, launch and countdown message is removed at that moment. The
        // splash then stays until the user skips or a later tryProceed posts again.
        if(adView instanceof LordaviaMediaView){
            LordaviaMediaView mediaView = (LordaviaMediaView) adView;
            mediaView.setLordaviaMediaViewListener(new LordaviaMediaView.MediaViewListener2() {
                @Override
                public void onPlayStart() {
                    skipView.setVisibility(View.VISIBLE);
                    countTimeView.setVisibility(View.GONE);
                    handler.removeMessages(3);
                    handler.removeMessages(1);
                    handler.removeMessages(2);
                }

                @Override
                public void onPlayComplete() {

                }

                @Override
                public void onPlayError() {

                }
            });
        }
    }

    /**
     * Puts the ad into the placeholder and restarts the wait. Any earlier message 1, such as the
     * 3000 ms or 500 ms one from tryProceed, is removed, so only the 15 s timeout remains.
     * startTime anchors the countdown computed in handleMessage.
     */
    private void showAdView(View adView){
        findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
        RelativeLayout placeHolderLayout = (RelativeLayout) findViewById(R.id.fl_adplaceholder);
        placeHolderLayout.setVisibility(View.VISIBLE);
        placeHolderLayout.removeAllViews();
        placeHolderLayout.addView(adView);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 15 * 1000);
        //计时
        startTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(3, 1000);
        skipView.setVisibility(View.VISIBLE);
        countTimeView.setVisibility(View.VISIBLE);
        countTimeView.setText(getString(R.string.skip_time, 15L));
    }

    private void showSplashAd() {
        adContainer = (ViewGroup) findViewById(R.id.ll_ad);
        adContainer.setVisibility(View.VISIBLE);
        // Only failure is reported here. On success adFailed stays false, so leaving the splash
        // then depends on message 1 from tryProceed, the 15 s timeout if showAdView ran, or the
        // skip button.
        NativeAdLoader.getInstance().loadAd(adContainer, new AdFailCallbacks.AdFailListener() {
            @Override
            public void onAdFailed(String msg) {
                Logger.error("onAdFailed :"+msg);
                adFailed = true;
                tryProceed();
            }
        });
    }

    @TargetApi(23)
    private void requestStoragePermission() {
        // Request code 2048 marks the storage-only request. If storage is already granted, this
        // continues straight to the native ad.
        List<String> requestPermissions = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (requestPermissions.size() == 0) {
            storageGranted = true;
            showNativeAd();
        } else {
            String[] req = new String[requestPermissions.size()];
            requestPermissions.toArray(req);
            requestPermissions(req, 2048);
        }
    }

    @TargetApi(23)
    private void requestPhonePermissions() {
        // Request code 1024 marks the phone-related request, and location is added only when the
        // location skip flag is off. With nothing missing, any open permission dialog is dismissed
        // and the splash ad loads.
        List<String> requestPermissions = new ArrayList<>();

        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(!MyApp.skipsLocationPermission() ) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }

        if (requestPermissions.size() == 0) {
            readyToShowAd = true;
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            showSplashAd();
        } else {
            String[] req = new String[requestPermissions.size()];
            requestPermissions.toArray(req);
            requestPermissions(req, 1024);
        }
    }

    /**
     * Returns false on the first denied entry. An empty results array returns true.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 1024, both outcomes end with readyToShowAd set and the splash ad loading; a
        // denial only adds the long toast in the last branch. A 2048 result never reaches that
        // last branch.
        if (requestCode == 1024 && allGranted(grantResults)) { // 手机状态权限授权成功
            readyToShowAd = true;
            showSplashAd();
        } else if (requestCode == 2048) {
            if (allGranted(grantResults)) {
                storageGranted = true;
                showNativeAd();
                // tryProceed is called again here because the sound task may already have finished
                // and called it while storageGranted was still false.
                tryProceed();
            } else {
                // Storage denied: build an HTML list of the denied items joined by <br>. The
                // dialog is shown only if one is not already up; cancel closes the splash and
                // confirm asks for storage again.
                if (permissionDialog == null || !permissionDialog.isShowing()) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < permissions.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                sb.append(getString(R.string.desc_write_external_storage));
                            }
                            // The separator depends on the index, not on what was appended. With
                            // the single storage request, i is 0 and the length minus 1 is 0, so
                            // only the description is appended.
                            if (i < permissions.length - 1) {
                                sb.append(" <br> ");
                            }
                        }
                    }
                    permissionDialog = new PermissionDialog(this);
                    permissionDialog.setMessage(Html.fromHtml(sb.toString()));
                    permissionDialog.setListener(new PermissionDialog.PermissionDialogListener() {

                        @Override
                        public void onConfirm() {
                            // Re-runs the storage check, which either proceeds to the native ad or
                            // requests again with code 2048.
                            requestStoragePermission();
                        }

                        @Override
                        public void onCancel() {
                            // 关闭闪屏
                            SplashActivity.this.finish();
                        }
                    });
                    permissionDialog.show();
                }
            }
        } else {
            Toast.makeText(this, "应用缺少必要的权限！将会导致运行异常，" +
                    "请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            readyToShowAd = true;
            showSplashAd();
        }
    }

}
