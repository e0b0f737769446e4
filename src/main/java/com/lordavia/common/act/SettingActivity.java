/*
 * Settings screen whose rows (rating, Pro store page, more apps, feedback mail, audio list, player
 * list, metronome) all go through one onClick that branches on the view id. An ad slot is filled
 * either at once, when AdManager returns a view synchronously, or later through its listener. A
 * registered receiver hides that slot again when the remove-ads broadcast arrives. The chord flag
 * read in onCreate is forwarded to the player list. When that list returns result code 4, the
 * chosen player name is passed to MainActivity and this screen closes.
 */
package com.lordavia.common.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavia.bass.AudioListActivity;
import com.lordavia.bass.MainActivity;
import com.lordavia.bass.Metronome;
import com.lordavia.bass.PlayerListActivity;
import com.lordavia.bass.R;
import com.lordavia.common.MyApp;
import com.lordavia.common.ReceiverUtils;
import com.lordavia.common.ads.AdManager;
import com.lordavia.common.store.StoreLauncher;
import com.lordavia.core.ad.AdViewCallbacks;
import com.lordavia.core.ad.LifecycleHelper;
import com.lordavia.core.ad.analytics.Analytics;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView commentView;
	private TextView proView;
	private TextView moreAppsView;
	private TextView audiosView;
	private TextView playerView;
	private TextView metronomeView;
	private Toolbar toolbar;
	private SharedPreferences prefs;
	private LinearLayout buyLayout;
	private LinearLayout moreAppsLayout;
	private View protipsLine;
	private LinearLayout adContainer;
	private View adLine;
	private LifecycleHelper lifecycleHelper;
	/**
	 * True only when the launching intent carried chord == 5. It is forwarded to
	 * PlayerListActivity as a boolean extra.
	 */
	private boolean chordFlag;

	/**
	 * Registered in onCreate and unregistered in onDestroy. On the remove-ads action it hides both
	 * the ad container and its divider line, which initViews may have made visible.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(ReceiverUtils.ACTION_REMOVE_ADS)){
				adContainer.setVisibility(View.GONE);
				adLine.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		prefs = getSharedPreferences("PRE_DEFAULT", MODE_PRIVATE);
		// initViews runs before the receiver is registered because onReceive touches adContainer
		// and adLine, which are only assigned there.
		initViews();

		ReceiverUtils.register(receiver);

		// A missing extra yields the default 1, which is not 5, so chordFlag stays false.
		if(getIntent().getIntExtra("chord", 1)==5){
			chordFlag = true;
		}
		else {
			chordFlag = false;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if(lifecycleHelper != null){
			lifecycleHelper.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(lifecycleHelper != null) {
			lifecycleHelper.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(lifecycleHelper != null) {
			lifecycleHelper.onDestroy();
		}

		// Pairs with the register call in onCreate so the receiver does not outlive this activity.
		ReceiverUtils.unregister(receiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.getInstance().trackPage("设置界面");
	}

	private void initViews() {
		adContainer = (LinearLayout) findViewById(R.id.lvAds);
		adLine = findViewById(R.id.lvadsline);
		// getAdView may hand back a view right away or deliver one later through onLoadAdView.
		// Both paths add it to the container and show the divider line.
		View adView = AdManager.getInstance().getAdView(AdManager.settingAdConfig, new AdViewCallbacks.AdViewListener() {
			@Override
			public boolean onLoadAdView(View adView) {
				// A late delivery after the activity is destroyed is refused by returning false,
				// so the ad is not attached to a dead layout. Returning true reports that the view
				// was taken.
				if(!activityDestroyed) {
					adContainer.addView(adView);
					adContainer.setVisibility(View.VISIBLE);
					adLine.setVisibility(View.VISIBLE);
					return true;
				}
				return false;
			}

			@Override
			public void onLoadAdViewFailed() {
			}
		});
		// Synchronous path: the same three steps as the listener, in a different order.
		if(adView!=null){
			adContainer.setVisibility(View.VISIBLE);
			adContainer.addView(adView);
			adLine.setVisibility(View.VISIBLE);
		}

		buyLayout = (LinearLayout) findViewById(R.id.ll_buy);
		moreAppsLayout = (LinearLayout) findViewById(R.id.moreapps);
		commentView = (TextView) findViewById(R.id.tv_comment);
		proView = (TextView) findViewById(R.id.llPGetPro);
		moreAppsView = (TextView) findViewById(R.id.tv_moreapp);
		protipsLine = findViewById(R.id.line_protips);
		audiosView = (TextView) findViewById(R.id.tv_audios);
		playerView = (TextView) findViewById(R.id.tv_player);
		metronomeView = (TextView) findViewById(R.id.tv_metronome);
		SharedPreferences foot = getSharedPreferences("date",
				MODE_PRIVATE);
		foot.getInt("foot", 0);
		toolbar = (Toolbar) findViewById(R.id.toolbar_more);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		commentView.setOnClickListener(this);
		proView.setOnClickListener(this);
		moreAppsView.setOnClickListener(this);
		audiosView.setOnClickListener(this);
		playerView.setOnClickListener(this);
		metronomeView.setOnClickListener(this);
		findViewById(R.id.tv_advice_problem).setOnClickListener(this);

		// Purchased users see neither the buy entry nor the more-apps entry.
		if(MyApp.isPurchased()){  //付費后先隐藏
			buyLayout.setVisibility(View.GONE);
			moreAppsLayout.setVisibility(View.GONE);
		}
		//当前包名与Pro版相同时隐藏Pro入口
		if ("com.lordavia.realbassguitar".equals("com.lordavia.realbassguitar.pro")) {
			proView.setVisibility(View.GONE);
			buyLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// All clickable rows share this listener and are told apart by view id. An unmatched id
		// does nothing.
		if (v.getId() == R.id.tv_comment) {
			StoreLauncher.openRating(this);
			Analytics.getInstance().trackEvent("点击","去评论-设置","");
		} 
		else if(v.getId() == R.id.tv_advice_problem){
			sendFeedback();
		}
		else if (v.getId() == R.id.llPGetPro) {
			Analytics.getInstance().trackEvent("点击","设置-Pro下载","");
			StoreLauncher.openAppPage(this, "com.lordavia.realbassguitar.pro");
		} else if (v.getId() == R.id.tv_moreapp) {
			Analytics.getInstance().trackEvent("点击","设置-其他APP","");
			StoreLauncher.openMoreApps(this);
		} else if (v.getId() == R.id.tv_audios) {
			startActivity(new Intent(this, AudioListActivity.class));
		} else if (v.getId() == R.id.tv_player) {
			Intent intent = new Intent(this, PlayerListActivity.class);
			intent.putExtra("chord", chordFlag);
			// Request code 1 is sent here, but onActivityResult branches only on resultCode.
			startActivityForResult(intent, 1);
		} else if(v.getId() == R.id.tv_metronome) {
			startActivity(new Intent(this,Metronome.class));
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 means the player list returned a choice. The name goes to a fresh
		// MainActivity and this screen finishes. A caller returning code 4 must supply a data
		// intent, because data is read directly.
		if(resultCode==4){
			String name = data.getStringExtra("player");
			data.getBooleanExtra("chord", false);
			Intent intent = new Intent(this,MainActivity.class);
			intent.putExtra("player", name);
			startActivity(intent);
			finish();
		}
	}

	private void sendFeedback() {
		// ACTION_SENDTO with a mailto URI offers only apps that handle mail. The body starts with
		// the device info, followed by the localized prompt.
		Uri uri = Uri.parse("mailto:feedback@mail.example");  
		  
	      //创建启动系统邮件发送的Action  
	      Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
	      //添加邮件主题  
	      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.advice_problem)); 
	      //添加发送内容  
	      intent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo()+getString(R.string.prease_describe_adviceandproblem)); 
	      startActivity(intent);  
		
	}
	
	
	/**
	 * Builds key=value lines: ANDROID_VERSION, APP_VERSION_NAME, APP_NAME, BRAND and PHONE_MODEL.
	 * If the package lookup throws, the output reads "APP_VERSION_NAME=" followed directly by the
	 * newline and then BRAND, with no APP_NAME line.
	 */
	private String buildDeviceInfo(){
		StringBuilder sb = new StringBuilder();
		sb.append("ANDROID_VERSION=");
		sb.append(android.os.Build.VERSION.RELEASE).append("\n");
		sb.append("APP_VERSION_NAME=");
		try{
			PackageInfo info = getPackageManager().getPackageInfo(
					      getPackageName(), PackageManager.GET_META_DATA);
			sb.append(info.versionName);
			sb.append("\nAPP_NAME=");
			sb.append( getString( info.applicationInfo.labelRes));
		}catch (PackageManager.NameNotFoundException e) {
		}
		sb.append("\n");
		sb.append("BRAND=").append(android.os.Build.BRAND).append("\n");
		sb.append("PHONE_MODEL=").append(android.os.Build.MODEL).append("\n");
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press (repeat count 0) finishes the screen and consumes the event.
		// Held-key repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
