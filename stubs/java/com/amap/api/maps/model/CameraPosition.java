// Stand-in for the map SDK's camera: the point at the centre of the map, the zoom level and the bearing.
package com.amap.api.maps.model;

public class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float bearing) {
		this.target = target;
		this.zoom = zoom;
		this.bearing = bearing;
	}
}
