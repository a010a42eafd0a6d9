// Stand-in for the map SDK's map controls settings (kept, nothing is drawn).
package com.amap.api.maps;

public class UiSettings {

	boolean myLocationButtonEnabled;

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}
}
