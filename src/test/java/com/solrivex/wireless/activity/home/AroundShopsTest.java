/*
 * Robolectric tests that open the around-shops map and list screens through Host and check what
 * they show and which screens they start. The map test seeds a GPS last-known fix, polls host.run
 * until the activity has markers, then checks the dialog sequence, the marker info window and the
 * two settings links. The list test parses shops with ParseUtil, passes them as the "data" extra,
 * and checks the rows, their distances and the page intent that a row click starts.
 */
package com.solrivex.wireless.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.solrivex.wireless.Host;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.setting.FeedActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.AroundShopBean;
import com.solrivex.wireless.model.ParseUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** home.AroundMapActivity and AroundListActivity, started by intent, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AroundShopsTest {

	@Test
	public void mapLocatesThenShowsShopsWithInfoWindows() {
		Host host = new Host().backend();
		// Clearing the static fix makes the activity locate again from the seeded one; the
		// latitude assert below then proves the value came from this fix and not from an earlier
		// test.
		MyApplication.aLocation = null;
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5021);
		fix.setLongitude(119.7151);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		// Setting the last-known location before the activity opens means a fix is available as
		// soon as it asks.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		final AroundMapActivity a = host.open(AroundMapActivity.class);

		// locating with its dialog, then the shops nearest that fix
		assertTrue(host.run(10000, () -> a.markers != null));
		// host.run polled until markers appeared, so by now both the locating and the shop loading
		// have finished.
		assertEquals(31.5021, MyApplication.aLocation.getLatitude(), 1e-9);
		assertEquals(5, a.markers.size());
		// Each shown dialog adds its message, plus " shown" if it is still up, so the expected
		// string needs exactly two progress dialogs, in that order, both dismissed; any other
		// dialog type would fail the cast.
		StringBuilder dialogs = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			dialogs.append(shadowOf((ProgressDialog) d).getMessage()).append(d.isShowing() ? " shown;" : ";");
		}
		assertEquals(a.getString(R.string.localing) + ";" + a.getString(R.string.loading_aroundshop) + ";", dialogs.toString());

		// a marker shows its info window with the shop's name; a tap on the map hides it
		View map = a.findViewById(R.id.mapView);
		a.onMarkerClick(a.markers.get(0));
		// The map view's texts, as Host.texts renders them, hold the shop name only while the info
		// window is up, and are empty again after the map tap.
		assertEquals(" [书香书店]", Host.texts(map));
		a.onMapClick(new LatLng(31.5, 119.7));
		assertEquals("", Host.texts(map));

		// the Wi-Fi settings and "add Wi-Fi" (feedback)
		a.findViewById(R.id.setting_wifi_textview).performClick();
		// getNextStartedActivity removes the intent it returns, so each click is checked against
		// its own intent.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
		a.findViewById(R.id.add_wifi_textview).performClick();
		assertEquals(FeedActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listShowsTheShopsItIsGivenAndOpensTheirPages() {
		Host host = new Host().backend();
		// The query uses the same coordinates as the map test's fix, so the same five shops come
		// back.
		ArrayList<AroundShopBean> shops = ParseUtil.getInstance().obtainAroundShop(
				"http://wifi.example:8080/Solrivex/Manage/AnAllWifi?lat=31.5021&long=119.7151&uid=1");
		AroundListActivity a = host.open(AroundListActivity.class, new Intent(Host.app(), AroundListActivity.class).putExtra("data", shops));
		// The loading animation is still running after the list is filled.
		assertTrue(((AnimationDrawable) a.findViewById(R.id.anim_imageview).getBackground()).isRunning());
		ListView list = (ListView) a.findViewById(R.id.aroudnshop_listview);
		assertEquals(5, list.getAdapter().getCount());
		// A null convertView makes the adapter build fresh rows for the first and the last of the
		// five positions.
		View first = list.getAdapter().getView(0, null, list), last = list.getAdapter().getView(4, null, list);
		// The near shop shows its distance in metres and the far one in kilometres.
		assertEquals("书香书店 15m", ((TextView) first.findViewById(R.id.shopname_textview)).getText() + " "
				+ ((TextView) first.findViewById(R.id.distance_textview)).getText());
		assertEquals("老街面馆 2.015km", ((TextView) last.findViewById(R.id.shopname_textview)).getText() + " "
				+ ((TextView) last.findViewById(R.id.distance_textview)).getText());
		last.performClick();
		Intent page = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ProductWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("老街面馆", page.getStringExtra("title"));
		// The fifth shop's page is built from its shop_id, 4.
		assertEquals("http://media.portal.example:8080/app/Manage/ShopsInfo?shop_id=4", page.getStringExtra("url"));
		// Nothing else is queued, so the click started exactly one screen.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		a.findViewById(R.id.back_layout).performClick();
		// The back layout finishes the list screen.
		assertTrue(a.isFinishing());
	}
}
