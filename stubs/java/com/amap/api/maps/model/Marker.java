// Stand-in for the map SDK's marker: its options and the object the app hangs on it; the map that
// added it removes it and shows or hides its info window.
package com.amap.api.maps.model;

public abstract class Marker {

	private final MarkerOptions options;
	private Object object;

	protected Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public abstract void remove();

	public abstract void showInfoWindow();

	public abstract void hideInfoWindow();
}
