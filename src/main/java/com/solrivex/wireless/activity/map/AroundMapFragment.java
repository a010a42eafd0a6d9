/*
 * Shows nearby Wi-Fi shops as markers on an AMap map and in a list that can be shown or hidden,
 * fetched for the current coordinates. onCreateView builds the views, sets up the map once and
 * starts the fetch when a network is present. The background task fills list; onPostExecute then
 * closes the progress dialog through the static handler, redraws the markers and gives the same
 * list to the adapter. Each marker carries its AroundShopBean, which onMarkerClick reads back to
 * open that shop's page. The camera centre and zoom are saved whenever the camera settles and
 * restored once the map has loaded.
 */
package com.solrivex.wireless.activity.map;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.home.ProductWebActivity;
import com.solrivex.wireless.adapter.AroundListAdapter;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.AroundShopBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.service.LocalService;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.net.NetTools;

import java.util.ArrayList;
import java.util.List;

public class AroundMapFragment extends Fragment implements LocationSource,
		AMap.OnMarkerClickListener, View.OnClickListener,
		AMap.OnCameraChangeListener, AMap.OnMapLoadedListener {

	/**
	 * Filled in init from the SupportMapFragment with id map. Later init calls reuse it because
	 * the lookup only runs while it is null.
	 */
	private AMap aMap;
	/**
	 * The map's location callback, received in activate. moveToLocation pushes the application's
	 * stored location through it so the location layer can draw the dot.
	 */
	LocationSource.OnLocationChangedListener listener;
	/**
	 * Shops from the latest fetch, written by the background task and read by both the marker loop
	 * and the adapter.
	 */
	ArrayList<AroundShopBean> list;
	/**
	 * Markers currently on the map, kept so clearMarker can remove them before a new set is drawn.
	 */
	List<Marker> markers;
	/**
	 * Replaced on every init call. Message 0 recentres on the stored location, message 1 closes
	 * the progress dialog, and any other value is ignored.
	 */
	public static Handler handler;
	private AroundListAdapter adapter;
	private ProgressDialog progressDialog;
	private ImageButton back_button;
	private LinearLayout change2list_layout, list_layout;
	private ImageView change2list_imageview;
	private ListView aroudnshop_listview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.around_map_fragment_layout,
				container, false);
		back_button = (ImageButton) view.findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		change2list_layout = (LinearLayout) view
				.findViewById(R.id.change2list_layout);
		change2list_layout.setOnClickListener(this);
		change2list_imageview = (ImageView) view
				.findViewById(R.id.change2list_imageview);
		list_layout = (LinearLayout) view.findViewById(R.id.list_layout);

		aroudnshop_listview = (ListView) view
				.findViewById(R.id.aroudnshop_listview);
		adapter = new AroundListAdapter(getActivity());
		aroudnshop_listview.setAdapter(adapter);

		// init must run before the fetch, because addShop2Map adds markers to aMap.
		init();

		// 0 means no network connection
		if (0 == NetTools.getInstance()
				.getNetworkState(getActivity())) {
			Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT)
					.show();
		} else {
			getAroundShop();
		}

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is acted on. Request code 1111 re-runs the fetch, which redraws
		// the markers and the list.
		if (Activity.RESULT_OK == resultCode) {
			if (1111 == requestCode) {
				getAroundShop();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void init() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					moveToLocation();
					break;
				case 1:
					close(progressDialog);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// The null check keeps the location style and listeners from being applied a second time
		// to a map that is already set up.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);
		myLocationStyle.strokeWidth(0);

		aMap.setMyLocationStyle(myLocationStyle); // 设置小蓝点的图标
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapLoadedListener(this);
	}

	private void showProgressdialog(String description) {
		// Any dialog already showing is cancelled first, so repeated fetches do not stack dialogs.
		// The new dialog can be dismissed with back but not by touching outside it.
		close(progressDialog);
		progressDialog = ProgressDialog.show(getActivity(), null, description);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	protected void close(Dialog dialog) {
		if (null != dialog) {
			dialog.cancel();
		}
	}

	private void getAroundShop() {

		double lat_, lng_;
		lat_ = lng_ = 0.0;

		// The application's current position is used only when both coordinates are non-zero;
		// otherwise the home shop from indexBean is used, and otherwise both stay 0.0. For
		// example, lat 0.0 with lng 113.2 counts as unknown and falls back to the shop.
		if (0.0 != MyApplication.lat && 0.0 != MyApplication.lng) {
			lat_ = MyApplication.lat;
			lng_ = MyApplication.lng;
		} else if (null != MyApplication.indexBean
				&& null != MyApplication.indexBean.shopBean) {
			lat_ = MyApplication.indexBean.shopBean.shop_lat;
			lng_ = MyApplication.indexBean.shopBean.shop_long;
		}

		showProgressdialog(getString(R.string.loading_aroundshop));

		// The coordinates are appended in Java's default double formatting, followed directly by
		// whatever getUid returns.
		final String url = "http://api.example:8080/Solrivex/Manage/AnAllWifi" + "?lat=" + lat_ + "&long="
				+ lng_ + MyApplication.getUid();
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread. The result is stored in the field instead of being
				// returned, so onPostExecute reads list directly.
				list = ParseUtil.getInstance().obtainAroundShop(url);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Message 1 closes the progress dialog. The markers and the adapter are then both
				// updated from the same list on the UI thread.
				handler.sendEmptyMessage(1);
				addShop2Map();
				adapter.list = list;
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}.execute("");
	}

	private void addShop2Map() {
		// A null or empty result leaves the existing markers in place and does not move the
		// camera.
		if (null == list || list.isEmpty()) {
			return;
		}
		clearMarker();
		moveToLocation();
		int size;
		markers = new ArrayList<Marker>();
		MarkerOptions makerOptions;

		// 设定自定义图标
		size = list.size();
		for (int i = 0; i < size; i++) {
			AroundShopBean shopBean = list.get(i);
			makerOptions = new MarkerOptions().title(shopBean.wifi_name)
					.position(
							new LatLng(shopBean.shop_lat, shopBean.shop_long));
			// Status 1, 2 or 3 picks one of three icons; any other status leaves the icon unset.
			switch (shopBean.status) {
			case 1:
				makerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map1));
				break;
			case 2:
				makerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map2));
				break;
			case 3:
				makerOptions.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map3));
				break;
			}

			// This runs after the status icon is chosen, so a shop whose gateway equals the home
			// shop's gateway gets the mymap icon instead.
			if (null != MyApplication.indexBean) {
				if (shopBean.gateway.equals(MyApplication.indexBean.gateway)) {
					makerOptions.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.mymap));
				}
			}

			Marker marker = aMap.addMarker(makerOptions);
			// The bean is attached to the marker so onMarkerClick can recover it with a cast.
			marker.setObject(shopBean);
			markers.add(marker);
		}
	}

	private void clearMarker() {
		if (null != markers && !markers.isEmpty()) {
			int size = markers.size();
			for (int i = 0; i < size; i++) {
				// Each marker is removed from the map before the list is emptied; clearing the
				// list alone would leave the markers drawn.
				markers.get(i).remove();
			}
			markers.clear();
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {

		final AroundShopBean bean = (AroundShopBean) marker.getObject();
		// A shop_id of "0" only shows a centred no-bound-shop toast. Any other id opens the shop
		// info page with that id in the query. Returning true marks the click as handled.
		if (!"0".equals(bean.shop_id)) {
			Intent shop_Intent = new Intent(getActivity(),
					ProductWebActivity.class);
			shop_Intent.putExtra("title", bean.shop_name);
			shop_Intent.putExtra("url",
					"http://api.example:8080/Solrivex/Manage/ShopsInfo?shop_id=" + bean.shop_id);
			startActivity(shop_Intent);
		} else {
			Toast toast = Toast.makeText(getActivity(),
					getString(R.string.no_bind_shop), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		return true;
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void activate(OnLocationChangedListener locationListener) {
		// Keeps the callback, starts LocalService and immediately shows the stored location.
		// deactivate is empty.
		listener = locationListener;

		// 启动定位服务
		Intent intent = new Intent(getActivity(), LocalService.class);
		getActivity().startService(intent);
		moveToLocation();
	}

	private void moveToLocation() {

		// The location dot is updated only when both a callback and a stored location exist. The
		// camera moves to MyApplication.lat and lng either way, including 0.0, 0.0 when no
		// position is known.
		if (null != listener && null != MyApplication.aLocation) {
			listener.onLocationChanged(MyApplication.aLocation);
		}
		moveMap(MyApplication.lat, MyApplication.lng);
	}

	private void moveMap(double lat, double lng) {
		if (null != aMap) {
			// The zoom comes from the value saved by onCameraChangeFinish, with "17" used before
			// anything is saved. Float.parseFloat turns the string back into a zoom level.
			String zoomStr = MyApplication.obtainData(getActivity(), "zoom", "17");
			float zoom = Float.parseFloat(zoomStr);
			aMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom((new LatLng(lat, lng)), zoom));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.fadein_2,
					R.anim.right_slide_out_2);
			break;
		case R.id.change2list_layout:
			// The list panel toggles on its current visibility, and the button image switches
			// between the list and map icons.
			if (list_layout.isShown()) {
				list_layout.setVisibility(View.GONE);
				change2list_imageview
						.setBackgroundResource(R.drawable.map_list);
			} else {
				list_layout.setVisibility(View.VISIBLE);
				change2list_imageview
						.setBackgroundResource(R.drawable.map_switch);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCameraChange(CameraPosition position) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Zoom and centre are stored as strings, for example zoom 15.5 as "15.5", so that moveMap
		// and onMapLoaded can parse them back.
		MyApplication.saveData(getActivity(), "zoom", "" + position.zoom);
		MyApplication.saveData(getActivity(), "lat", "" + position.target.latitude);
		MyApplication.saveData(getActivity(), "lon", "" + position.target.longitude);
	}

	@Override
	public void onMapLoaded() {
		String lat = MyApplication.obtainData(getActivity(), "lat", null);
		String lon = MyApplication.obtainData(getActivity(), "lon", null);
		// The saved centre is applied only if both strings pass the check. A fetch that finishes
		// later can still move the camera again through moveToLocation.
		if (DevUtils.checkStringIsNull(lat)
				&& DevUtils.checkStringIsNull(lon)) {
			moveMap(Double.parseDouble(lat), Double.parseDouble(lon));
		}
	}
}
