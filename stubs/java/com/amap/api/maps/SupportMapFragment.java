// Stand-in for the map SDK's map fragment (support library): it shows a MapView and hands out its AMap.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private MapView mapView;

	public AMap getMap() {
		if (mapView == null) {
			mapView = new MapView(getActivity());
		}
		return mapView.getMap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getMap();
		return mapView;
	}
}
