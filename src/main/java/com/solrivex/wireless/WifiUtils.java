/*
 * Runs the connection flow for any Activity: it scans for the target open network, joins it, waits
 * for an address and hands the result to an OnNetConnectListener. startScan shows a
 * non-cancellable progress dialog and starts scanRunnable, and dealScanResult chooses success,
 * join or failure, each branch continuing as a message to handler. OTAIN_IP starts
 * obtainIpRunnable, which counts down while updating the dialog, and success ends in redirect,
 * which passes the still-open dialog to the listener. The runnables share count, wifiList,
 * currentWifiInfo, ipTimeout and progressDialog, and handler binds to the looper of the
 * constructing thread, so build this object on the main thread.
 */
package com.solrivex.wireless;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.service.LoginService;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.util.net.WifiUtil;

import java.util.List;

/**
 * wifi扫描工具类
 */
public class WifiUtils {
	private WifiManager wifiManager;
	private WifiInfo currentWifiInfo;
	int count = 0;
	List<ScanResult> wifiList = null;
	public Activity activity;
	/**
	 * Set whenever the user is sent to system settings from noUseableWifi; being static, it
	 * outlives this instance.
	 */
	public static boolean isResetNet;

	public static final String GOAL_WIFI_SSID = "SolriVexFree";
	public static final String GOAL_WIFI_SSID_UPPER = "SOLRIVEXFREE";

	public static final String GOAL_WIFI_PASS = "";
	public static final int WIFI_TYPE = 1;// 1 为没有密码
	/**
	 * Message codes carried in Message.what by this handler and by the launch screen's handler;
	 * they must stay distinct from each other.
	 */
	public static final int SEARCH_AND_CONNECT_AGAIN = 1;
	public static final int CONNECT_SUCCESS = 2;
	public static final int CONNECT_TIMEOUT = 3;

	public static final int NOUSEABLEWIFI = 10;
	public static final int NOYIXINGFREE = 11;

	/**
	 * Code for the stage that waits for an address after joining.
	 */
	public static final int OTAIN_IP = -1;

	public OnNetConnectListener connectListener;

	public WifiUtils(Activity activity, OnNetConnectListener connectListener) {
		super();
		this.activity = activity;
		this.connectListener = connectListener;
	}

	public void openWifiAndstartScan() {
		startScan();
	}

	@SuppressLint("DefaultLocale")
	public static boolean IsSameSSID(String SSID) {
		if (DevUtils.checkStringIsNull(SSID)) {
			// Uppercases and strips every double quote, then matches by prefix, so a quoted SSID
			// that begins with the target name still matches; input that checkStringIsNull rejects
			// returns false.
			SSID = SSID.toUpperCase().replaceAll("\"", "");
			if (SSID.startsWith(GOAL_WIFI_SSID_UPPER) || SSID.startsWith("无线宜兴") || SSID.startsWith("\"" + GOAL_WIFI_SSID_UPPER + "\""))
				return true;
		}
		return false;
	}

	/**
	 * 准备扫描
	 */
	public void startScan() {
		wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		MyApplication.wifiManager = wifiManager;
		wifiManager.isWifiEnabled();
		initProgressDialog(R.string.search_wifi_ing);
		// count restarts, but wifiList keeps any earlier results, so a repeat call with a
		// non-empty list goes straight to dealScanResult.
		count = 0;
		// Removing pending callbacks first keeps repeated calls from running two scan loops on the
		// same handler.
		handler.removeCallbacks(scanRunnable);
		handler.post(scanRunnable);
	}

	/**
	 * 扫描
	 */
	Runnable scanRunnable = new Runnable() {
		@Override
		public void run() {
			// Unlike the launch screen, an empty list is retried too, for at most 10 runs 1000 ms
			// apart before dealScanResult decides.
			if ((wifiList == null || wifiList.size() == 0) && count < 10) {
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
	 * 扫描结果处理
	 */
	private void dealScanResult() {
		if (wifiList == null || wifiList.isEmpty()) {
			// No scan results at all is reported as the target signal being absent, not as a
			// missing address.
			close(progressDialog);
			handler.sendEmptyMessage(NOYIXINGFREE);
			return;
		}
		String currentWifi = null;
		if (currentWifiInfo != null)
			currentWifi = currentWifiInfo.getSSID();
		int IP = currentWifiInfo == null ? 0 : currentWifiInfo.getIpAddress();
		// Success here needs both a matching SSID and a non-zero address.
		if (IsSameSSID(currentWifi) && IP != 0) {
			// 连接正确
			handler.sendEmptyMessage(CONNECT_SUCCESS);
		} else {
			// progressDialog is non-null here because startScan created it before the scan began.
			progressDialog.setMessage(activity.getString(R.string.waitfor_connect));
			boolean isContainWifi = false;
			for (int i = 0; i < wifiList.size(); i++) {// 查找无线信号
				String ssid = wifiList.get(i).SSID;
				if (IsSameSSID(ssid)) {
					// Builds an open configuration with the empty password and WIFI_TYPE; a null
					// result skips to the next matching entry.
					WifiConfiguration config = WifiUtil.createWifiInfo(ssid, GOAL_WIFI_PASS, WIFI_TYPE, wifiManager);
					if (config != null) {
						/* 加入 */
						int networkId = wifiManager.addNetwork(config);
						wifiManager.enableNetwork(networkId, true);
						isContainWifi = true;
						handler.sendEmptyMessage(OTAIN_IP);
						break;
					}
				}
			}
			if (!isContainWifi) {
				// 失败
				close(progressDialog);
				// Without a saved startFlag the guide is shown and the flag is set; once it is
				// set, later failures show noSolriVexFree instead.
				String startFlag = MyApplication.obtainData(activity, "startFlag", null);
				if (startFlag == null)// 第一次进入引导下载
					handler.sendEmptyMessage(SEARCH_AND_CONNECT_AGAIN);
				else
					handler.sendEmptyMessage(NOYIXINGFREE);
			}
		}
	}

	ProgressDialog progressDialog;

	protected void close(Dialog dialog) {
		// Cancels only while the activity is alive; a null dialog, a missing activity or a
		// finishing activity makes this a no-op.
		if (dialog != null && activity != null && !activity.isFinishing()) {
			dialog.cancel();
		}
	}

	public void initProgressDialog(int id) {
		close(progressDialog);
		progressDialog = ProgressDialog.show(activity, null, activity.getString(id));
		// Neither Back nor outside touches dismiss it, so only close removes it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Static and public; each instance copies it into ipTimeout, and OTAIN_IP resets it to 20.
	 */
	public static int IP_TIME_OUT = 20;
	protected int ipTimeout = IP_TIME_OUT;

	Runnable obtainIpRunnable = new Runnable() {

		@Override
		public void run() {
			// 20 polls 1000 ms apart, the first immediate, give roughly 20 s; the dialog shows the
			// remaining count from 19 down to 0, and the run that finds 0 reports NOUSEABLEWIFI.
			if (ipTimeout == 0) {
				ipTimeout = IP_TIME_OUT;
				close(progressDialog);
				handler.sendEmptyMessage(NOUSEABLEWIFI);// 获取IP超时
			} else {
				ipTimeout--;
				progressDialog.setMessage(activity.getString(R.string.obtain_ip) + " " + ipTimeout);
				currentWifiInfo = wifiManager.getConnectionInfo();
				int IP = currentWifiInfo == null ? 0 : currentWifiInfo.getIpAddress();
				// The address must belong to the target SSID; otherwise polling continues.
				if (IP != 0 && IsSameSSID(currentWifiInfo.getSSID())) {
					// 获取成功
					MyApplication.asyncObtainIp();
					ipTimeout = IP_TIME_OUT;
					close(progressDialog);
					// 1 s for the connection to settle, without holding the main thread
					handler.sendEmptyMessageDelayed(CONNECT_SUCCESS, 1000);
				} else
					handler.postDelayed(obtainIpRunnable, 1000);

			}
		}
	};

	/**
	 * 统一处理
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OTAIN_IP: {
				currentWifiInfo = wifiManager.getConnectionInfo();
				if (progressDialog == null) {
					Looper.prepare();
					initProgressDialog(R.string.obtain_ip);
					Looper.loop();
				} else
					progressDialog.setMessage(activity.getString(R.string.obtain_ip));
				// Restores the full countdown for each wait, and removeCallbacks keeps only one
				// polling chain alive.
				IP_TIME_OUT = 20;
				ipTimeout = IP_TIME_OUT;
				removeCallbacks(obtainIpRunnable);
				post(obtainIpRunnable);
				break;
			}
			case NOUSEABLEWIFI: {// 没有网络链接
				noUseableWifi();
				break;
			}
			case NOYIXINGFREE: {// 没有无线宜兴信号
				noSolriVexFree();
				break;
			}
			case SEARCH_AND_CONNECT_AGAIN: {// 第一次引导
				MyApplication.saveData(activity, "startFlag", "1");
				// 跳转到引导界面
				activity.startActivity(new Intent(activity, GuideActivity.class));
				activity.finish();
				activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_out);
				break;
			}
			case CONNECT_TIMEOUT: {// 超时
				timeoutPrompt();
				break;
			}
			case CONNECT_SUCCESS: {// 成功
				redirect();
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	private void timeoutPrompt() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.prompt).setMessage(R.string.timeout).setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false);
		builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.exit(activity);
			}
		}).create().show();
	}

	/**
	 * 无可用wifi网络
	 */
	private void noUseableWifi() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false);
		builder.setTitle(R.string.prompt).setMessage(R.string.nonet_3).setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(R.string.other_net, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Above API level 10 the general settings screen opens, otherwise the wireless
				// settings screen; both branches set isResetNet.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					isResetNet = true;
					activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				} else {
					isResetNet = true;
					activity.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		}).setNegativeButton(R.string.retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Retry restarts from the guide screen and finishes the calling activity.
				activity.startActivity(new Intent(activity, GuideActivity.class));
				activity.finish();
				activity.overridePendingTransition(R.anim.activity_fadein, R.anim.activity_out);
			}
		}).create().show();
	}

	/**
	 * 提示没有无线宜兴信号
	 */
	public void noSolriVexFree() {
		// Any NetTools state other than 0 lets the user continue without the target network,
		// reported to the listener with a null dialog; state 0 leaves only exit.
		if (NetTools.getInstance().getNetworkState(activity) != 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(false);
			builder.setTitle(R.string.prompt).setMessage(R.string.no_wifi_or_weak_2).setIcon(android.R.drawable.ic_dialog_alert);
			builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.saveData(activity, "startFlag", null);
					if (connectListener != null)
						connectListener.onNetConnect(null);// 网络未连接
				}
			}).setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.exit(activity);
				}
			}).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCancelable(false);
			builder.setTitle(R.string.prompt).setMessage(R.string.nonet_4).setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyApplication.exit(activity);
				}
			}).show();
		}
	}

	private void redirect() {
		// LoginService starts before the listener runs; the listener takes over the open progress
		// dialog, and with no listener the dialog is closed here.
		activity.startService(new Intent(activity, LoginService.class));
		if (connectListener != null)
			connectListener.onNetConnect(progressDialog);
		else
			close(progressDialog);
	}

	/**
	 * Receives the progress dialog still on screen after a successful join, or null when the user
	 * continues without the target network; this class does not close a dialog it hands over.
	 */
	public interface OnNetConnectListener {
		void onNetConnect(ProgressDialog progressDialog);
	}

}
