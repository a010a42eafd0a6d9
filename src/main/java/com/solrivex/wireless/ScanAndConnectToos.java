/*
 * Finds and joins the Wi-Fi network whose SSID begins with SOLRIVEXFREE in any case, reporting
 * each stage to an OnNetConnectListener. openWifiAndstartScan turns Wi-Fi on and allows 10 scans
 * instead of 5, or reports success at once if the matching network is already joined. startScan
 * then polls once a second until a match appears in wifiList or the count runs out, and posts
 * DEALSCANRESULT. connect must follow a scan because it reads wifiList: it adds and enables the
 * strongest match, then OTAIN_IP polls for an address for up to IP_TIME_OUT ticks. Both loops stop
 * while ConnectActivity.isPassed is true.
 */
package com.solrivex.wireless;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.util.net.WifiUtil;

import java.util.List;

public class ScanAndConnectToos {
	private WifiManager wifiManager;
	private WifiInfo currentWifiInfo;
	public Activity activity;
	public OnNetConnectListener connectListener;

	public static final String GOAL_WIFI_SSID = "SolriVexFree";
	public static final String GOAL_WIFI_PASS = "";
	public static final String GOAL_WIFI_SSID_UPPER = "SOLRIVEXFREE";
	public static final int SCAN_SUCCESS = 5;
	public static final int CONNECT_SUCCESS = 2;
	public static final int OTAIN_IP = -1;
	public static final int DEALSCANRESULT = 4;
	public static final int IP_TIME_OUT = 15;
	public static final int CONNECT_TIMEOUT = 3;
	public static final int NOUSEABLEWIFI = 10;
	public static final int NOYIXINGFREE = 11;
	public static final int WIFI_TYPE = 1;
	/**
	 * Static and reset to 5 by each constructor; openWifiAndstartScan raises it to 10 when it had
	 * to switch Wi-Fi on.
	 */
	public static int SCAN_TIME = 5;
	int count = SCAN_TIME;
	List<ScanResult> wifiList = null;

	/**
	 * Each tick refreshes wifiList and reports the remaining count. It stops when the list from
	 * the previous tick already holds a match or count reaches 0, then posts DEALSCANRESULT.
	 */
	Runnable scanRunnable = new Runnable() {

		@Override
		public void run() {
			if (!ConnectActivity.isPassed) {
				if (!checkIsExistGoalWifi() && count > 0) {
					currentWifiInfo = wifiManager.getConnectionInfo();
					wifiManager.startScan();
					wifiList = wifiManager.getScanResults();
					connectListener.onScanNet(count);
					count--;
					handler.postDelayed(scanRunnable, 1000);

				} else {
					count = 0;
					handler.sendEmptyMessage(DEALSCANRESULT);
				}
			}
		}
	};
	protected int ipTimeout = IP_TIME_OUT;
	/**
	 * Polls once a second; success needs a nonzero IP and a matching SSID, and it also starts
	 * MyApplication.asyncObtainIp. After 15 failed ticks it reports onConnectOverTime and resets
	 * the counter for the next attempt.
	 */
	Runnable obtainIpRunnable = new Runnable() {

		@Override
		public void run() {
			if (!ConnectActivity.isPassed) {
				if (ipTimeout == 0) {
					ipTimeout = IP_TIME_OUT;
					connectListener.onConnectOverTime();
				} else {
					ipTimeout--;
					currentWifiInfo = wifiManager.getConnectionInfo();
					int IP = currentWifiInfo == null ? 0 : currentWifiInfo.getIpAddress();
					if (IP != 0 && IsSameSSID(currentWifiInfo.getSSID())) {
						MyApplication.asyncObtainIp();
						connectListener.onConnectSuccess();
					} else {
						handler.postDelayed(obtainIpRunnable, 1000);
					}
				}
			}
		}
	};
	public static boolean isResetNet;


	public interface OnNetConnectListener {
		public void onScanNet(int count);

		public void onScanNetSuccess();

		public void onScanNetFaild();

		public void onNetConnecting();

		public void onConnectSuccess();

		public void onConnectFaild();

		public void onConnectOverTime();
	}

	/**
	 * OTAIN_IP restarts the IP poll from a full timeout after removing any pending copy;
	 * DEALSCANRESULT reports the scan outcome.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case OTAIN_IP:
				currentWifiInfo = wifiManager.getConnectionInfo();
				ipTimeout = IP_TIME_OUT;
				handler.removeCallbacks(obtainIpRunnable);
				handler.post(obtainIpRunnable);
				break;
			case DEALSCANRESULT:
				dealScanResult();

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	public ScanAndConnectToos(Activity activity,
			OnNetConnectListener connectListener) {

		SCAN_TIME = 5;

		this.activity = activity;
		this.connectListener = connectListener;
	}

	public void openWifiAndstartScan() {
		// network state 1: wifi
		if (1 != NetTools.getInstance()
				.getNetworkState(activity)) {
			NetTools.getInstance().setWifiStatus(activity, true);
			SCAN_TIME = 10;
		} else {

			if (isConnectGoalWifi()) {
				connectListener.onConnectSuccess();
				return;
			}
		}

		startScan();

	}

	private boolean isConnectGoalWifi() {
		MyApplication.wifiManager = wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		currentWifiInfo = wifiManager.getConnectionInfo();
		if (currentWifiInfo != null) {
			String currentWifi = currentWifiInfo.getSSID();
			int IP = currentWifiInfo.getIpAddress();
			if (IsSameSSID(currentWifi) && IP != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: the SSID "SolriVexFree_5G" in quotes becomes SOLRIVEXFREE_5G after uppercasing and
	 * quote removal, and it matches by prefix. Null, or a value that DevUtils.checkStringIsNull
	 * does not accept, returns false.
	 */
	@SuppressLint("DefaultLocale")
	public static boolean IsSameSSID(String SSID) {

		if (DevUtils.checkStringIsNull(SSID)) {
			String tempSsid = SSID.toUpperCase().replaceAll("\"", "");
			if (tempSsid.equals(GOAL_WIFI_SSID_UPPER)
					|| tempSsid.startsWith(GOAL_WIFI_SSID_UPPER)
					|| tempSsid.equals("\"" + GOAL_WIFI_SSID_UPPER + "\"")
					|| tempSsid.startsWith("\"" + GOAL_WIFI_SSID_UPPER + "\"")) {
				return true;
			}
		}
		return false;
	}

	public void startScan() {
		MyApplication.wifiManager = wifiManager = (WifiManager) activity
				.getSystemService(Context.WIFI_SERVICE);
		count = SCAN_TIME;
		handler.removeCallbacks(scanRunnable);
		handler.post(scanRunnable);
	}

	/**
	 * Uses the last stored scan list; returns false when no scan has been taken or the list is
	 * empty.
	 */
	private boolean checkIsExistGoalWifi() {
		if (wifiList != null && !wifiList.isEmpty()) {
			int size = wifiList.size();
			for (int i = 0; i < size; i++) {
				if (IsSameSSID(wifiList.get(i).SSID)) {
					return true;
				}
			}
		}
		return false;
	}

	private void dealScanResult() {
		if (!checkIsExistGoalWifi()) {
			connectListener.onScanNetFaild();
		} else {
			connectListener.onScanNetSuccess();
		}

	}

	/**
	 * Among the matching scan results it keeps the one with the strongest signal, since
	 * compareSignalLevel below 0 means the kept one is weaker. The network is added and enabled
	 * only if a config was built and ConnectActivity.isPassed is false; otherwise onConnectFaild
	 * is reported.
	 */
	public void connect() {
		if (!isConnectGoalWifi()) {
			connectListener.onNetConnecting();
			ScanResult result = null;
			boolean isContainWifi = false;
			for (int i = 0; i < wifiList.size(); i++) {
				ScanResult tempResult = wifiList.get(i);
				String ssid = tempResult.SSID;
				if (IsSameSSID(ssid)
						&& (result == null || WifiManager.compareSignalLevel(
								result.level, tempResult.level) < 0)) {
					result = wifiList.get(i);
				}
			}

			if (result != null) {
				WifiConfiguration config = WifiUtil.createWifiInfo(
						result.SSID, GOAL_WIFI_PASS, WIFI_TYPE, wifiManager);
				if (config != null  && !ConnectActivity.isPassed) {
					int networkId = wifiManager.addNetwork(config);
					wifiManager.enableNetwork(networkId, true);
					isContainWifi = true;
				}
			}

			if (!isContainWifi) {
				connectListener.onConnectFaild();
			} else {
				ipTimeout = IP_TIME_OUT;
				handler.sendEmptyMessage(OTAIN_IP);

			}
		} else {
			connectListener.onConnectSuccess();
		}
	}

}
