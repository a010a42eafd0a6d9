/*
 * A started, unbound service makes sure Wi-Fi is on, records the connection at creation, then
 * scans on a worker thread. When it finds the "jstv2.4G" network, and that network is not the
 * recorded one, it adds a configuration for it through WifiUtil and enables it. It then notifies
 * MainActivity.handler with -1 and stops itself.
 */
package com.solrivex.wireless.service;

import android.app.Service;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.solrivex.wireless.MainActivity;
import com.solrivex.wireless.util.net.WifiUtil;

import java.util.List;

public class WifiService extends Service {
    /**
     * WifiManager
     */
    private WifiManager wifiManager;
    /*****************************************
     * CurrentWifiInfo
     */
    private WifiInfo currentWifiInfo;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init runs once per service instance, while each start command triggers a new scan.
        init();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startScan();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 初始化
     */
    private void init() {
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {// 判断是否打开
            // Enabling Wi-Fi completes asynchronously, which is why the scan loop retries.
            wifiManager.setWifiEnabled(true);
        }
        // The connection is captured once here, so later starts compare against this snapshot.
        currentWifiInfo = wifiManager.getConnectionInfo();
    }

    /**
     * 开启查找wifi
     */
    public void startScan() {
        // The scan runs on its own thread because it can sleep for about ten seconds.
        new Thread() {

            @Override
            public void run() {
                // startScan only requests a scan (and fails while Wi-Fi is still turning on), so
                // the results are read a second later, up to 10 tries, until the list holds some.
                List<ScanResult> wifiList = null;
                for (int i = 0; i < 10 && (wifiList == null || wifiList.isEmpty()); i++) {
                    wifiManager.startScan();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    wifiList = wifiManager.getScanResults();
                }
                if (wifiList == null || wifiList.isEmpty()) {
                    // With no results after all tries, the service stops without notifying anyone.
                    stopSelf();
                    return;
                }
                String currentWifi = null;
                if (currentWifiInfo != null) {
                    currentWifi = currentWifiInfo.getSSID();
                }

                for (int i = 0; i < wifiList.size(); i++) {
                    String ssid = wifiList.get(i).SSID;
                    // getSSID may return the name wrapped in quotes, so both forms are compared; a
                    // current value of "\"jstv2.4G\"" matches through the quoted form.
                    if (ssid.equals("jstv2.4G") && !ssid.equals(currentWifi) && !("\"" + ssid + "\"").equals(currentWifi)) {
                        WifiConfiguration config = WifiUtil.createWifiInfo(ssid, "YOUR_WIFI_PASSWORD", 3, wifiManager);
                        int networkId = wifiManager.addNetwork(config);
                        if (config != null) {
                            // Passing true as the second argument asks the system to disable other
                            // networks while connecting to this one.
                            wifiManager.enableNetwork(networkId, true);
                        }
                        MainActivity.handler.sendEmptyMessage(-1);
                        // Only the first match is configured.
                        break;
                    } else {
                        MainActivity.handler.sendEmptyMessage(-1);
                    }
                }

                // stopSelf is called from the worker thread once the scan result has been handled.
                stopSelf();
            }
        }.start();
    }
}
