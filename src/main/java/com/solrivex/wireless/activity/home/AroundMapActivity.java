/*
 * Shows the user's position and nearby shops on an AMap map. The activity acts as the map's
 * LocationSource. On the first activation it reuses MyApplication.aLocation if one is cached;
 * otherwise it requests location updates and shows a progress dialog. locationOk stores lat and
 * lng, updates the location dot, fetches shops for that point and then stops updates. The parsed
 * shop list becomes markers with a custom info window, and the same list can be handed to
 * AroundListActivity.
 */
package com.solrivex.wireless.activity.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.setting.FeedActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.model.AroundShopBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.service.LocalService;

import java.util.ArrayList;
import java.util.List;

public class AroundMapActivity extends BaseActivity implements AMap.InfoWindowAdapter, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener, AMap.OnMapClickListener, LocationSource {

	private MapView mapView;

	private AMap aMap;

	private OnLocationChangedListener mListener;

	private LocationManagerProxy mAMapLocationManager;

	// 经纬度
	private double lat, lng;
	/**
	 * Stays true from onCreate until the first locationOk, so the cached location is used only on
	 * the first activation after the screen opens.
	 */
	private boolean isInit;

	private TextView setting_wifi_textview, add_wifi_textview;

	private ProgressDialog progressDialog;

	/**
	 * The last shop list parsed from the server. It is null until a request succeeds and is also
	 * the list passed to AroundListActivity.
	 */
	private ArrayList<AroundShopBean> list;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isInit = true;
		MyApplication.activityList.add(this);
		setContentView(R.layout.around_map_layout);
		inflater = LayoutInflater.from(this);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		if (LocalService.handler != null) {
			LocalService.handler.sendEmptyMessage(0);// 每次打开扫描附近的wifi地图activity的时候就获取最新的位置
		}
		if (aMap == null) {
			aMap = mapView.getMap();
			if (aMap != null) {
				setUpMap();
			}
		}
		setting_wifi_textview = (TextView) findViewById(R.id.setting_wifi_textview);
		add_wifi_textview = (TextView) findViewById(R.id.add_wifi_textview);
		setting_wifi_textview.setOnClickListener(this);
		add_wifi_textview.setOnClickListener(this);
	}

	/**
	 * Gives the location dot a custom icon with a transparent, zero-width accuracy circle. It then
	 * registers this activity as location source and as the handler for marker, info window and
	 * map clicks.
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);
		UiSettings settings = aMap.getUiSettings();
		settings.setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMapClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		// Request code 1111 links the result to onActivityResult, which also closes this screen
		// when the list screen returns RESULT_OK.
		case R.id.change2list_layout:
			Intent intent = new Intent(this, AroundListActivity.class);
			intent.putExtra("data", list);
			startActivityForResult(intent, 1111);
			break;
		case R.id.setting_wifi_textview:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.add_wifi_textview:
			intent = new Intent(this, FeedActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			if (1111 == requestCode) {
				onBackPressed();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		deactivate();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		deactivate();
		close(progressDialog);
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// 如果是打开这个activity后的第一次定位且本地有位置信息就直接用这个作为第一次定位显示的点
		// 只适用于是打开activity后的第一次
		if (isInit && MyApplication.aLocation != null) {
			locationOk(MyApplication.aLocation);
		} else {
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
			} else {
				mAMapLocationManager.removeUpdates(locationListener);
			}
			showProgressdialog(getString(R.string.localing));
			mAMapLocationManager.requestLocationUpdates("lbs", 5000, 10, locationListener);
		}
	}

	private AMapLocationListenerAdapter locationListener = new AMapLocationListenerAdapter() {
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			MyApplication.aLocation = aLocation;
			locationOk(aLocation);
		}
	};

	/**
	 * Closes any earlier dialog first, so only one progress dialog is open at a time. Back can
	 * cancel it, but a touch outside cannot.
	 */
	private void showProgressdialog(String msg) {
		close(progressDialog);
		progressDialog = ProgressDialog.show(this, null, msg);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * If the location is null or the listener is gone, the map update and shop request are
	 * skipped. deactivate still runs either way, so each activation takes one fix. The dot's
	 * rotation follows the camera bearing.
	 */
	private void locationOk(AMapLocation location) {
		isInit = false; // 显示完第一次后该值就为false
		if (mListener != null && location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			mListener.onLocationChanged(location);
			float rotate = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(rotate);
			getAroundShop();
		}
		deactivate();
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(locationListener);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * The query sends lat and long from the last fix plus the uid string from MyApplication. On
	 * success the body is parsed into list and drawn as markers. On failure only the dialog is
	 * closed, and existing markers remain.
	 */
	private void getAroundShop() {
		showProgressdialog(getString(R.string.loading_aroundshop));
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://wifi.example:8080/Solrivex/Manage/AnAllWifi?lat=" + lat + "&long=" + lng + MyApplication.getUid(),
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						close(progressDialog);
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						close(progressDialog);
						list = ParseUtil.getInstance().aroundShopResult(content);
						addShop2Map();
					}
				});
	}

	List<Marker> markers;

	private void clearMarker() {
		if (markers == null || markers.isEmpty()) {
			return;
		}
		final int size = markers.size();
		for (int i = 0; i < size; i++) {
			Marker marker = markers.get(i);
			marker.remove();
		}
		markers.clear();
	}

	/**
	 * A null or empty result returns before anything is cleared, so markers from an earlier load
	 * stay visible. Otherwise the old markers are removed and one is placed per shop at shop_lat
	 * and shop_long, titled with the shop name.
	 */
	private void addShop2Map() {
		if (list == null || list.isEmpty()) {
			return;
		}
		clearMarker();
		markers = new ArrayList<Marker>();
		final int size = list.size();
		for (int i = 0; i < size; i++) {
			final AroundShopBean shopBean = list.get(i);
			Marker shopMarker = aMap.addMarker(new MarkerOptions().title(shopBean.shop_name)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.location))
					.position(new LatLng(shopBean.shop_lat, shopBean.shop_long)));
			markers.add(shopMarker);
		}
	}

	@Override
	public View getInfoContents(com.amap.api.maps.model.Marker marker) {
		return null;
	}

	/**
	 * Builds a new view for each request that shows only the marker's title.
	 */
	@Override
	public View getInfoWindow(com.amap.api.maps.model.Marker marker) {
		View infowindow = inflater.inflate(R.layout.marker_item_layout, null);
		TextView marker_title_textview = (TextView) infowindow.findViewById(R.id.marker_title_textview);
		marker_title_textview.setText(marker.getTitle());
		return infowindow;
	}

	/**
	 * The marker last opened by a click, kept so that a tap on empty map can hide its info window.
	 */
	Marker marker;

	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		this.marker = clickedMarker;
		clickedMarker.showInfoWindow();
		return false;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		marker.hideInfoWindow();
	}

	@Override
	public void onMapClick(LatLng latLng) {
		if (marker != null) {
			marker.hideInfoWindow();
		}
	}

}
