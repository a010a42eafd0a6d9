/*
 * Implements AMapLocationListener with an empty onLocationChanged, so location updates are ignored
 * unless a subclass overrides it.
 */
package com.solrivex.wireless.activity.home;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位回调的空实现, 子类只重写需要的方法
 */
public class AMapLocationListenerAdapter implements AMapLocationListener {

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
	}
}
