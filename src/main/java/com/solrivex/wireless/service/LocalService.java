/*
 * Runs AMap location updates while the service is started: onCreate publishes the static handler
 * and registers locationListener, and each fix is stored in MyApplication.aLocation, lat and lng
 * while AroundMapFragment.handler, when set, gets message 0. Sending 0 to LocalService.handler
 * stops the service; onDestroy then unregisters the listener, releases the manager and clears
 * handler, so senders must check it for null.
 */
package com.solrivex.wireless.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.solrivex.wireless.activity.map.AroundMapFragment;
import com.solrivex.wireless.application.MyApplication;

/**
 * 定位服务: 把最新的位置存到MyApplication并通知地图; handler收到0即停止定位并退出
 */
public class LocalService extends Service {

	public static Handler handler;

	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Runs on every update; the two coordinates are copied out as plain doubles so readers need
	 * not hold the AMapLocation object.
	 */
	private AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			MyApplication.aLocation = aLocation;
			MyApplication.lat = aLocation.getLatitude();
			MyApplication.lng = aLocation.getLongitude();
			if (AroundMapFragment.handler != null) {
				AroundMapFragment.handler.sendEmptyMessage(0);// 地图移到新位置
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					stopSelf();
					break;
				default:
					break;
				}
			}
		};
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// Registers the listener with provider "lbs" and arguments 5000 and 10; updates keep
		// coming until onDestroy removes them.
		mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, locationListener);
	}

	@Override
	public void onDestroy() {
		mAMapLocationManager.removeUpdates(locationListener);
		mAMapLocationManager.destory();
		// Cleared so code reading the static field sees the service is gone instead of posting to
		// the handler of a destroyed service.
		handler = null;
		super.onDestroy();
	}
}
