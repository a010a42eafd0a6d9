/*
 * Robolectric tests for the hotspot map screen, its AroundMapFragment, LocalService and
 * ParseUtil's around-shop parsing. Static helpers seed a location fix through LocationManager, set
 * the home shop in MyApplication.indexBean, and reach the AMap, the fragment, a marker's icon
 * resource id by reflection, and the newest screen. The screen tests reset MyApplication's
 * location statics, open the activity and poll host.run until the fragment has markers, then check
 * markers, list rows, toasts and started pages.
 */
package com.solrivex.wireless.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.google.gson.JsonSyntaxException;
import com.solrivex.wireless.Host;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.home.ProductWebActivity;
import com.solrivex.wireless.adapter.AroundListAdapter;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.AroundShopBean;
import com.solrivex.wireless.model.IndexBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.service.LocalService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/** The map of hotspots (AroundMapFragment in map.AroundMapActivity) and LocalService, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** The device's location fix, as its LocationManager gives it. */
	static void fix(double lat, double lng, boolean last) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		// A last-known fix is available at once; a simulated one is delivered to registered
		// listeners as a new fix.
		if (last) {
			shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		} else {
			shadowOf(lm).simulateLocation(l);
		}
	}

	/** The home page's shop (GetIndex): the hotspot the device is on. */
	static void home(String gateway, double lat, double lng) {
		// The whole indexBean is replaced; the inner ShopBean needs its outer instance to be
		// created.
		MyApplication.indexBean = new IndexBean();
		MyApplication.indexBean.gateway = gateway;
		MyApplication.indexBean.shopBean = MyApplication.indexBean.new ShopBean();
		MyApplication.indexBean.shopBean.shop_lat = lat;
		MyApplication.indexBean.shopBean.shop_long = lng;
	}

	static AMap map(AroundMapActivity a) {
		// The AMap comes from the SupportMapFragment in R.id.map.
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static AroundMapFragment fragment(AroundMapActivity a) {
		// The map fragment is the one in R.id.content_layout.
		return (AroundMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_layout);
	}

	static int icon(Marker marker) throws Exception {
		// Reads the private fields Marker.options, then icon, then resId; if the library's field
		// names differ, getDeclaredField throws NoSuchFieldException. A marker without an icon
		// descriptor gives 0.
		Field options = Marker.class.getDeclaredField("options");
		options.setAccessible(true);
		Object o = options.get(marker);
		Field icon = o.getClass().getDeclaredField("icon");
		icon.setAccessible(true);
		Object descriptor = icon.get(o);
		if (descriptor == null) {
			return 0;
		}
		Field resId = descriptor.getClass().getDeclaredField("resId");
		resId.setAccessible(true);
		return resId.getInt(descriptor);
	}

	static Activity last(Host host) {
		// The newest screen; this throws if host.screens is empty.
		return host.screens.get(host.screens.size() - 1);
	}

	@Test
	public void mapLocatesAndShowsShopsAsMarkersAndList() {
		final Host host = new Host().backend();
		Host.network(ConnectivityManager.TYPE_WIFI);
		// With no stored position and no fix, the map has to wait for the seeded one, and the poll
		// waits until lat equals its 31.5021.
		MyApplication.lat = MyApplication.lng = 0.0;
		MyApplication.aLocation = null;
		// The home shop sits at 31.4989, 119.7095, away from the device's fix.
		home("172.16.1.1", 31.4989, 119.7095);
		fix(31.5021, 119.7151, true);
		final AroundMapActivity a = host.open(AroundMapActivity.class);
		final AroundMapFragment f = fragment(a);

		// the home shop's location is asked for until there is a fix; LocalService's fix moves the map there
		assertTrue(host.run(10000, () -> f.markers != null && MyApplication.lat == 31.5021));
		assertEquals(5, f.markers.size());
		assertEquals("SolriVexFree-街角咖啡", f.markers.get(0).getTitle());
		CameraPosition camera = map(a).getCameraPosition();
		assertEquals(31.5021, camera.target.latitude, 1e-9);
		assertEquals(119.7151, camera.target.longitude, 1e-9);

		// the list toggle shows the shops with their distances from there
		a.findViewById(R.id.change2list_layout).performClick();
		ListView list = (ListView) a.findViewById(R.id.aroudnshop_listview);
		assertEquals(View.VISIBLE, a.findViewById(R.id.list_layout).getVisibility());
		// Waiting lets the list lay out, so getChildAt(0) returns a row.
		host.run(200);
		View row = list.getChildAt(0);
		assertEquals("SolriVexFree-街角咖啡 0m", ((TextView) row.findViewById(R.id.shopname_textview)).getText() + " "
				+ ((TextView) row.findViewById(R.id.distance_textview)).getText());
		a.findViewById(R.id.change2list_layout).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.list_layout).getVisibility());

		// a marker opens the shop's page
		f.onMarkerClick(f.markers.get(0));
		// The page may open asynchronously, hence the poll on the newest screen.
		assertTrue(host.run(10000, () -> last(host) instanceof ProductWebActivity));
		assertEquals("街角咖啡", last(host).getIntent().getStringExtra("title"));
		// The page URL carries the shop's shop_id, 1.
		assertEquals("http://api.example:8080/Solrivex/Manage/ShopsInfo?shop_id=1", last(host).getIntent().getStringExtra("url"));

		// back closes the map
		a.findViewById(R.id.back_button).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void markerIconsDistancesAndShopsWithoutPage() throws Exception {
		final Host host = new Host().backend();
		Host.network(ConnectivityManager.TYPE_WIFI);
		MyApplication.lat = 31.5021;
		MyApplication.lng = 119.7151;
		home("172.16.2.1", 0, 0);
		final AroundMapActivity a = host.open(AroundMapActivity.class);
		final AroundMapFragment f = fragment(a);
		assertTrue(host.run(10000, () -> f.markers != null));
		// status 1, 2, 3 have their icons; the device's own hotspot (GetIndex's gateway) is marked as its own
		StringBuilder icons = new StringBuilder();
		for (Marker m : f.markers) {
			int icon = icon(m);
			// Any other icon id, including 0 when none is set, is written as ":?".
			icons.append(((AroundShopBean) m.getObject()).shop_id).append(icon == R.drawable.mymap ? ":mine " : icon == R.drawable.map1
					? ":1 " : icon == R.drawable.map2 ? ":2 " : icon == R.drawable.map3 ? ":3 " : ":? ");
		}
		// The markers come in the order 2, 1, 0, 3, 4; shop 4 has status 3 and the other three
		// have status 1.
		assertEquals("2:mine 1:1 0:1 3:1 4:3 ", icons.toString());

		// a hotspot without a shop (shop_id "0") tells so, centred, from a marker and from a row
		Marker square = f.markers.get(2);
		assertEquals("0", ((AroundShopBean) square.getObject()).shop_id);
		// The screen count is kept to check at the end that no page opened.
		int screens = host.screens.size();
		f.onMarkerClick(square);
		assertEquals(a.getString(R.string.no_bind_shop), ShadowToast.getTextOfLatestToast());
		// The toast is centred.
		assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());

		// a row opens the page of the hotspot's shop (shop_id), not of the hotspot record (id)
		AroundListAdapter adapter = new AroundListAdapter(a);
		// The list is set directly: a shop at 999 m and a hotspot without a shop at 1250 m.
		adapter.list = new ArrayList<AroundShopBean>();
		AroundShopBean bound = new AroundShopBean();
		bound.id = "7";
		bound.shop_id = "3";
		bound.shop_name = "鲜果超市";
		bound.distance = 999;
		AroundShopBean far = new AroundShopBean();
		far.shop_id = "0";
		far.distance = 1250;
		adapter.list.add(bound);
		adapter.list.add(far);
		View row = adapter.getView(0, null, null);
		// 999 m stays in metres; the 1250 m row below shows as "1.3km".
		assertEquals("999m", ((TextView) row.findViewById(R.id.distance_textview)).getText());
		row.performClick();
		Intent page = shadowOf(Host.app()).getNextStartedActivity();
		// The URL uses shop_id 3, not the record id 7.
		assertEquals("http://shops.example:8080/app/Manage/ShopsInfo?shop_id=3", page.getStringExtra("url"));
		View row2 = adapter.getView(1, null, null);
		assertEquals("1.3km", ((TextView) row2.findViewById(R.id.distance_textview)).getText());
		// Resetting makes sure the toast checked next comes from this click.
		ShadowToast.reset();
		row2.performClick();
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		assertEquals(a.getString(R.string.no_bind_shop), ShadowToast.getTextOfLatestToast());
		// Waiting lets any delayed screen appear before the count is compared.
		host.run(300);
		assertEquals(screens, host.screens.size());
	}

	@Test
	public void cameraRestoredWhenTheMapLoadsAndNoNetworkToast() {
		Host host = new Host().backend();
		// With no network, the saved zoom, lat and lon strings still set the camera, and no shops
		// load.
		Host.network(-1);
		MyApplication.aLocation = null;
		MyApplication.saveData(Host.app(), "zoom", "15.0");
		MyApplication.saveData(Host.app(), "lat", "31.49");
		MyApplication.saveData(Host.app(), "lon", "119.7");
		AroundMapActivity a = host.open(AroundMapActivity.class);
		host.run(500);
		assertEquals(a.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
		// No request was made, so markers stay null.
		assertNull(fragment(a).markers);
		CameraPosition camera = map(a).getCameraPosition();
		assertEquals(31.49, camera.target.latitude, 1e-9);
		assertEquals(119.7, camera.target.longitude, 1e-9);
		assertEquals(15f, camera.zoom, 0);
	}

	@Test
	public void localServiceKeepsTheFixTellsTheMapAndStopsOnExit() {
		final List<Integer> told = new ArrayList<Integer>();
		// The replaced static handler records each message's what code.
		AroundMapFragment.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
		// Creating the service sets its static handler.
		assertNotNull(LocalService.handler);
		fix(31.4921, 119.7011, false);
		// Idling the main looper delivers the simulated fix to the service.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31.4921, MyApplication.lat, 1e-9);
		assertEquals(119.7011, MyApplication.lng, 1e-9);
		assertEquals(31.4921, MyApplication.aLocation.getLatitude(), 1e-9);
		// The map handler received exactly one message, with what 0.
		assertEquals("[0]", told.toString());

		// MyApplication.exit stops the service before it ends the process
		try {
			// fail() runs only if exit returns normally.
			MyApplication.exit(null);
			fail();
		} catch (SecurityException e) {
			// the host refuses System.exit
		}
		// Idling runs the queued stop.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void aroundShopParsing() {
		// The backend is needed for the request below.
		new Host().backend();
		List<AroundShopBean> shops = ParseUtil.getInstance().obtainAroundShop(
				"http://api.example:8080/Solrivex/Manage/AnAllWifi?lat=31.5021&long=119.7151&uid=1");
		assertEquals(5, shops.size());
		AroundShopBean s = shops.get(0);
		// The fields in this order are id, shop_id, shop_name, wifi_name, gateway, shop_lat,
		// shop_long, status and distance.
		assertEquals("2 2 书香书店 SolriVexFree-书香书店 172.16.2.1 31.502 119.715 2 15", s.id + " " + s.shop_id + " " + s.shop_name
				+ " " + s.wifi_name + " " + s.gateway + " " + s.shop_lat + " " + s.shop_long + " " + s.status + " " + s.distance);
		// Only the last two shops' distances are compared.
		assertTrue(shops.get(4).distance >= shops.get(3).distance);
		// A port with nothing answering gives null.
		assertSame(null, ParseUtil.getInstance().obtainAroundShop("http://127.0.0.1:9/AnAllWifi"));
		// A distance given as the string "12" is read as the number 12.
		AroundShopBean t = ParseUtil.getInstance().aroundShopResult("[{\"shop_id\":\"0\",\"status\":3,\"distance\":\"12\"}]").get(0);
		assertEquals("0 3 12", t.shop_id + " " + t.status + " " + t.distance);
		// An empty body gives null.
		assertNull(ParseUtil.getInstance().aroundShopResult(""));
		try {
			// An object body throws JsonSyntaxException.
			ParseUtil.getInstance().aroundShopResult("{\"message\":{\"code\":\"1\"}}");
			fail();
		} catch (JsonSyntaxException e) {
			// a body that is not a list of shops is not caught
		}
	}
}
