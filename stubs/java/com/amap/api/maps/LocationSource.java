// Stand-in for the map SDK's source of the my-location fix: the map activates it when my-location is
// enabled and takes the fixes through the listener it passes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {

		void onLocationChanged(Location location);
	}
}
