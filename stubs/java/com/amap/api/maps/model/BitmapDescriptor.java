// Stand-in for the map SDK's marker image: it keeps the drawable resource id (nothing is drawn).
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
