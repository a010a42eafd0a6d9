/*
 * A single shared instance of helpers without state; each call looks up ConnectivityManager,
 * WifiManager or TelephonyManager again from the context it is given, and getLocalIpAddress walks
 * the network interfaces directly.
 */
package com.solrivex.wireless.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络状态工具
 */
public class NetTools {

	private static final NetTools instance = new NetTools();

	public static NetTools getInstance() {
		return instance;
	}

	/**
	 * 当前网络: 0 无网络, 1 wifi, 2 移动网络
	 */
	public int getNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected yet, counts as 0.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Any other connected type, such as ethernet or bluetooth, also reports 0.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 0;
	}

	/**
	 * 打开或关闭wifi
	 */
	public void setWifiStatus(Context context, boolean enabled) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// setWifiEnabled needs the CHANGE_WIFI_STATE permission, and its boolean result is not
		// returned, so the caller cannot tell whether the switch happened.
		wifiManager.setWifiEnabled(enabled);
	}

	/**
	 * wifi是否已打开
	 */
	public boolean isWifiActive(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * 本机第一个非回环的IPv4地址
	 */
	public String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Interfaces and addresses are visited in the order the system reports them,
					// so with several IPv4 interfaces the first one found is returned; null means
					// none was found or a SocketException occurred.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 移动网络类型, TelephonyManager.NETWORK_TYPE_*
	 */
	public int getMobileNetType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The value comes straight from TelephonyManager and is not checked against
		// getNetworkState.
		return tm.getNetworkType();
	}
}
