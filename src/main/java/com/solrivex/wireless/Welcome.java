/*
 * Launch screen that makes sure the device is on the target open Wi-Fi network before moving on.
 * onResume enables Wi-Fi and starts scanRunnable, which polls scan results once a second.
 * dealScanResult then reports success, joins a matching access point, or chooses a fallback. Every
 * outcome is delivered as a message to handler, which on the main thread shows dialogs, starts
 * obtainIpRunnable to wait for an address, or leaves through redirect or the guide screen. The
 * runnables and the handler share wifiManager, currentWifiInfo, wifiList, count, ipTimeout and
 * progressDialog, and startScan must run first because it assigns wifiManager.
 */
package com.solrivex.wireless;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.service.LoginService;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.imageload_2.ImageLoader;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.util.net.WifiUtil;

import java.util.List;

/**
 * 欢迎页：扫描并连接无线宜兴网络
 */

public class Welcome extends BaseActivity {

	private ImageView ad_imageview;
	ProgressDialog progressDialog;
	private WifiManager wifiManager;
	private WifiInfo currentWifiInfo;
	/**
	 * Number of scan attempts so far; reset to zero when the scan loop ends.
	 */
	int count = 0;

	/**
	 * Latest scan results, never cleared here, so on a later resume scanRunnable finds it non-null
	 * and goes straight to dealScanResult with the earlier list.
	 */
	List<ScanResult> wifiList = null;

	Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			// Retries only while no list has been returned, at most 10 runs 1000 ms apart (about
			// 10 s); an empty but non-null list ends the loop at once, and dealScanResult treats
			// empty like null.
			if (wifiList == null && count < 10) {
				currentWifiInfo = wifiManager.getConnectionInfo();
				wifiManager.startScan();
				wifiList = wifiManager.getScanResults();
				count++;
				handler.postDelayed(scanRunnable, 1000);
			} else {
				count = 0;
				dealScanResult();
			}
		}
	};

	/**
	 * Polls left before giving up on an address; copied from IP_TIME_OUT when the instance is
	 * built and restored after success or timeout.
	 */
	protected int ipTimeout = IP_TIME_OUT;
	public static int IP_TIME_OUT = 8;

	Runnable obtainIpRunnable = new Runnable() {

		@Override
		public void run() {
			// With 8 polls 500 ms apart, the first immediate, the runs at 8 down to 1 each
			// decrement and poll, and the run that finds 0, about 4 s in, reports NOUSEABLEWIFI.
			if (ipTimeout == 0) {
				ipTimeout = IP_TIME_OUT;
				close(progressDialog);
				handler.sendEmptyMessage(WifiUtils.NOUSEABLEWIFI);
			} else {
				ipTimeout--;
				currentWifiInfo = wifiManager.getConnectionInfo();
				int IP = currentWifiInfo == null ? 0 : currentWifiInfo.getIpAddress();
				// An address alone is not enough: the connection must also be to the target SSID,
				// so an address held on another network keeps polling.
				if (IP != 0 && IsSameSSID(currentWifiInfo.getSSID())) {
					MyApplication.asyncObtainIp();
					ipTimeout = IP_TIME_OUT;
					close(progressDialog);
					// 1 s for the connection to settle, without holding the main thread
					handler.sendEmptyMessageDelayed(WifiUtils.CONNECT_SUCCESS, 1000);
				} else {
					handler.postDelayed(obtainIpRunnable, 500);
				}
			}
		}
	};

	/**
	 * 统一处理
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WifiUtils.OTAIN_IP: {
				currentWifiInfo = wifiManager.getConnectionInfo();
				// RSSI is in dBm, so a reading such as -60 is below -50 and shows the weak-signal
				// toast; the wait for an address still goes ahead.
				if (currentWifiInfo != null && currentWifiInfo.getRssi() < -50) {
					Toast toast = Toast.makeText(Welcome.this, R.string.wifi_weak, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				close(progressDialog);
				// Unlike the scan stage, this dialog can be dismissed with Back, but nothing stops
				// obtainIpRunnable when it is.
				progressDialog = ProgressDialog.show(Welcome.this, null, getString(R.string.obtain_ip));
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				post(obtainIpRunnable);
				break;
			}
			case WifiUtils.NOUSEABLEWIFI: {// 没有网络链接
				noUseableWifi();
				break;
			}
			case WifiUtils.SEARCH_AND_CONNECT_AGAIN:// 没有连接wifi
				// Setting startFlag makes the next failed scan go to noUseableWifi instead of the
				// guide; noUseableWifi's buttons and onBackPressed clear it again.
				MyApplication.saveData(Welcome.this, "startFlag", "1");
				// 引导页
				startActivity(new Intent(Welcome.this, GuideActivity.class));
				finish();
				overridePendingTransition(R.anim.activity_fadein, R.anim.activity_out);
				break;
			case WifiUtils.CONNECT_TIMEOUT: {// 超时
				timeoutPrompt();
				break;
			}
			case WifiUtils.CONNECT_SUCCESS: {// 成功
				redirect();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes any main screen instance still alive before this screen takes over.
		if (null != MainFragmentActivity.instance) {
			MainFragmentActivity.instance.finish();
		}
		MyApplication.isLauncher = true;
		MyApplication.activityList.add(this);
		setContentView(R.layout.welcome_layout);
		ad_imageview = (ImageView) findViewById(R.id.ad_imageview);
		String ad = MyApplication.obtainData(this, "ad", null);
		// When checkStringIsNull accepts the stored ad URL it is loaded into the image view with
		// the login drawable as placeholder; otherwise the login drawable is shown directly.
		if (DevUtils.checkStringIsNull(ad)) {
			new ImageLoader(this, MyApplication.imageloadCache, MyApplication.imageloadFileCache, true).setStub_id(R.drawable.login).DisplayImage(ad, this, ad_imageview, handler);
		} else {
			ad_imageview.setBackgroundResource(R.drawable.login);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Asks NetTools to turn Wi-Fi on whenever the network state is anything but 1, then
		// restarts the scan on every resume.
		if (!(1 == NetTools.getInstance().getNetworkState(this))) {
			NetTools.getInstance().setWifiStatus(this, true);
		}
		startScan();
	}

	/**
	 * Matches case-insensitively, both bare and wrapped in the double quotes that WifiInfo.getSSID
	 * adds. No SSID (no connection info) does not match.
	 */
	private static boolean IsSameSSID(String SSID) {
		return SSID != null && ("SolriVexFree".toUpperCase().equals(SSID.toUpperCase()) || ("\"" + "SolriVexFree".toUpperCase() + "\"").equals(SSID.toUpperCase()));
	}

	public void startScan() {
		// Assigns wifiManager, which the runnables and the handler dereference, and publishes it
		// on MyApplication.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		MyApplication.wifiManager = wifiManager;
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		handler.post(scanRunnable);
	}

	/**
	 * 扫描结果处理
	 */
	private void dealScanResult() {
		if (wifiList == null || wifiList.isEmpty()) {
			handler.sendEmptyMessage(WifiUtils.NOUSEABLEWIFI);
			return;
		}
		String currentWifi = null;
		if (currentWifiInfo != null) {
			currentWifi = currentWifiInfo.getSSID();
		}
		// A current connection to the target SSID counts as success here without checking for an
		// IP address.
		if (IsSameSSID(currentWifi)) {
			handler.sendEmptyMessage(WifiUtils.CONNECT_SUCCESS);
		} else {
			boolean isContainWifi = false;
			// Joins the first matching access point whose open configuration can be built; if
			// createWifiInfo returns null the loop moves on to the next match.
			for (int i = 0; i < wifiList.size(); i++) {
				String ssid = wifiList.get(i).SSID;
				if (IsSameSSID(ssid)) {
					WifiConfiguration config = WifiUtil.createWifiInfo(ssid, "", WifiUtils.WIFI_TYPE, wifiManager);
					if (config != null) {
						int networkId = wifiManager.addNetwork(config);
						// Passing true disables the other configured networks so the device
						// attaches to this one.
						wifiManager.enableNetwork(networkId, true);
						isContainWifi = true;
						handler.sendEmptyMessage(WifiUtils.OTAIN_IP);
						break;
					}
				}
			}
			if (!isContainWifi) {
				String startFlag = MyApplication.obtainData(this, "startFlag", null);
				// No saved startFlag sends the user to the guide instead of the no-Wi-Fi prompt.
				if (startFlag == null) {
					handler.sendEmptyMessage(WifiUtils.SEARCH_AND_CONNECT_AGAIN);
					return;
				}
				handler.sendEmptyMessage(WifiUtils.NOUSEABLEWIFI);
			}
		}
	}

	private void timeoutPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt).setMessage(R.string.timeout).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
		builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.exit(Welcome.this);
			}
		}).create().show();
	}

	/**
	 * 无可用wifi网络
	 */
	private void noUseableWifi() {
		// NetTools state 2 offers continue or exit, state 0 offers exit or the guide, and any
		// other state shows a toast and continues to the main screen.
		if (NetTools.getInstance().getNetworkState(this) == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.prompt).setMessage(R.string.no_solrivex_wifi).setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.goon, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing startFlag means the next launch that finds no target network goes
					// to the guide first.
					MyApplication.saveData(Welcome.this, "startFlag", null);
					redirect();
				}
			}).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.saveData(Welcome.this, "startFlag", null);
					onBackPressed();
				}
			}).create().show();
		} else if (NetTools.getInstance().getNetworkState(this) == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
			builder.setTitle(R.string.prompt).setMessage(R.string.nonet_2).setIcon(android.R.drawable.ic_dialog_info);
			builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onBackPressed();
				}
			}).setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(Welcome.this, GuideActivity.class));
					finish();
					overridePendingTransition(R.anim.activity_fadein, R.anim.activity_out);
				}
			}).create().show();
		} else {
			Toast.makeText(this, R.string.no_solrivex_wifi, Toast.LENGTH_SHORT).show();
			redirect();
		}
	}

	private void redirect() {
		// Starts LoginService before opening the main screen, then finishes this one so Back does
		// not return here.
		startService(new Intent(this, LoginService.class));
		startActivity(new Intent(this, MainActivity.class));
		finish();
		overridePendingTransition(R.anim.activity_fadein, R.anim.activity_out);
	}

	@Override
	public void onBackPressed() {
		// Clears startFlag before exiting so the next launch begins on the guide path.
		MyApplication.saveData(this, "startFlag", null);
		MyApplication.exit(this);
	}
}
