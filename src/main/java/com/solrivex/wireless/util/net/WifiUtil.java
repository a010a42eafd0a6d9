/*
 * Builds WifiConfiguration objects from an SSID, password and security type, and formats the
 * integer IPv4 address from WifiInfo; nothing is added to or enabled in WifiManager here, except
 * that saved networks with the same quoted SSID are removed.
 */
package com.solrivex.wireless.util.net;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * wifi配置工具
 */
public class WifiUtil {

	/**
	 * 生成wifi配置, 已保存的同名配置先删除
	 * 
	 * @param type 1 无密码, 2 WEP, 3 WPA-PSK
	 * @return 未知类型时为null
	 */
	public static WifiConfiguration createWifiInfo(String ssid, String password, int type, WifiManager wifiManager) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration holds the SSID in double quotes, so the quoted form is also what
		// matches saved entries below.
		config.SSID = "\"" + ssid + "\"";
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			for (WifiConfiguration existing : configs) {
				if (config.SSID.equals(existing.SSID)) {
					wifiManager.removeNetwork(existing.networkId);
				}
			}
		}
		// The removal above runs before the type check, so an unknown type still deletes the saved
		// network and then returns null.
		switch (type) {
		case 1:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 2:
			// The key is quoted like the SSID and stored in slot 0, which is also the slot used to
			// transmit.
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 3:
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			break;
		default:
			return null;
		}
		return config;
	}

	/**
	 * WifiInfo.getIpAddress() 转成 a.b.c.d
	 */
	public static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}
}
