// Stand-in for the location SDK's listener of fixes from LocationManagerProxy.
package com.amap.api.location;

public interface AMapLocationListener {

	void onLocationChanged(AMapLocation location);
}
