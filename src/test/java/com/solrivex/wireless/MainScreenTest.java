/*
 * Drives the main tab activity, its web home page and the native home fragment under Robolectric,
 * against the backend Host sets up. The checks look at views, started intents, toasts and dialogs.
 * Static helpers reset the application's shared static fields before a screen opens, pump the main
 * looper until a condition holds, and read popups, visibility and loaded images. Each test builds
 * a new Host first, because open and the assertions depend on the backend and device state it
 * sets. Several tests switch the joined SSID or network type partway through to reach other
 * branches.
 */
package com.solrivex.wireless;

import static com.solrivex.wireless.Host.app;
import static com.solrivex.wireless.Host.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.activity.discover.GameActivity;
import com.solrivex.wireless.activity.home.HomeFragment;
import com.solrivex.wireless.activity.home.HomeFragmentWeb;
import com.solrivex.wireless.adapter.HomeListViewAdapter;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.model.RecommendBean;
import com.solrivex.wireless.service.LoginService;
import com.solrivex.wireless.util.MyBaseCode64;
import com.solrivex.wireless.util.ViewUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The main screen, the home page in a WebView, the native home page. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/** An SSID the app takes for its hotspot (WifiUtils.IsSameSSID). */
	static final String HOTSPOT = "无线宜兴";
	/**
	 * FILES is the local directory whose files are compared byte for byte with what the app saved.
	 * UPLOAD is the prefix of the image URLs handed to the app.
	 */
	static final String FILES = "stubs/server/data/files/", UPLOAD = "http://media.portal.example:8080/Data/Upload/";
	/**
	 * SHOP is the prefix of the link that an ad or recommend row opens, completed by a shop id and
	 * sometimes a distance.
	 */
	static final String SHOP = "http://media.portal.example:8080/app/Manage/ShopsInfo?shop_id=", API = "http://portal.example:8080/Service/Api/";

	/**
	 * Reads the text of the TextView with that id inside view. It fails with a cast or null error
	 * if the id names another kind of widget or is absent.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String str(int id) {
		return app().getString(id);
	}

	/** The main screen as the splash leaves it: the user's phone saved, the Wi-Fi manager known. */
	static MainFragmentActivity open(Host host, String tel) {
		// These statics outlive a single test, so each open resets them. A leftover unread count
		// or update flag would change the badge and popup assertions.
		MyApplication.tel = tel;
		MyApplication.unReadCount = 0;
		MainActivity.isExistUpdate = false;
		// Set before the activity is built, so that it is already in place when onCreate runs.
		MyApplication.wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		// A null host resets only the state. Tests that build the activity through their own
		// ActivityController use this form.
		return host == null ? null : host.open(MainFragmentActivity.class);
	}

	/** Runs the main looper as Host.run does, but leaves the started activities and services to the test. */
	static boolean until(long ms, BooleanSupplier done) throws InterruptedException {
		// Each pass checks the condition, idles the main looper 50 ms of virtual time, then sleeps
		// 50 ms of real time so background threads such as HTTP calls can progress. The deadline
		// uses the wall clock, so 10000 means ten real seconds whatever the looper's clock shows.
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); Thread.sleep(50)) {
			// Returns false on timeout instead of failing, which leaves the assertion to the
			// caller. A condition that is already true returns true without running the looper at
			// all.
			if (System.currentTimeMillis() > end)
				return false;
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return true;
	}

	static Intent started() throws InterruptedException {
		// The timeout result is ignored. If no start came, getNextStartedActivity returns null and
		// the caller's next dereference fails.
		until(10000, () -> shadowOf(app()).peekNextStartedActivity() != null);
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The image came from the network or a cache, not the loader's stub. */
	static boolean loaded(ImageView view) {
		// The loader first shows default_image, so any drawable not created from that resource
		// counts as loaded. A null drawable does not.
		return view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.default_image;
	}

	static View popup(Activity a) {
		// Popup windows are added to the window manager, not to the activity's view tree. They are
		// found among the shadow window manager's views by the framework's PopupDecorView class
		// name, and the first match is returned.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews())
			if (v.getClass().getName().contains("PopupDecorView"))
				return v;
		return null;
	}

	static String visible(View... views) {
		// One character per view: V for VISIBLE, - for INVISIBLE or GONE. For example, wifi and
		// sign shown with mobile gone reads VV-.
		String out = "";
		for (View v : views)
			out += v.getVisibility() == View.VISIBLE ? "V" : "-";
		return out;
	}

	@Test
	public void mainScreenLogsInToThePortalShowsUnreadAndPopupAndExitsOnDoubleBack() throws Exception {
		Host host = new Host().backend().device(true, false);
		// Joining the SSID the app takes for its hotspot is what drives the portal login below.
		Host.join(HOTSPOT);
		String[] posted = new String[1];
		// A real HTTP server on a free loopback port plays the portal. It records the URL-decoded
		// body of the login POST and answers 200 with no body.
		HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		portal.createContext("/login", ex -> {
			posted[0] = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8");
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		portal.start();
		// The app takes the portal address from saved data, so pointing portal_url at the local
		// server routes the login there.
		MyApplication.saveData(app(), "portal_url", "http://127.0.0.1:" + portal.getAddress().getPort() + "/login");
		MainFragmentActivity hotspot = open(host, "13900000611");
		View dot = hotspot.findViewById(R.id.update_imageview);
		// the portal lets the device on: the "connected" popup, closed by a touch
		assertTrue(host.run(10000, () -> posted[0] != null && dot.getVisibility() == View.VISIBLE && popup(hotspot) != null));
		// The dst parameter carries the gateway and the device IP as the app built them. On
		// failure the message shows the whole decoded body.
		assertTrue(posted[0], posted[0].contains("dst=http://172.16.0.3/wifiapp/?ipaddr=172.16.1.23&return_to="));
		assertEquals(3, MyApplication.unReadCount);
		// The popup's first grandchild is the image that takes the closing touch.
		View image = ((ViewGroup) ((ViewGroup) popup(hotspot)).getChildAt(0)).getChildAt(0);
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		host.run(500);
		assertNull(popup(hotspot));
		// on another network the portal's answer shows none
		Host.join("HomeNet");
		posted[0] = null;
		MainFragmentActivity a = open(host, "13900000611");
		assertTrue(host.run(10000, () -> posted[0] != null));
		host.run(2000);
		portal.stop(0);
		assertNull(popup(a));

		// message -2: back to the home tab
		a.findViewById(R.id.setting_view).performClick();
		host.run(500);
		MainFragmentActivity.handler.sendEmptyMessage(-2);
		host.run(500);
		assertTrue(a.findViewById(R.id.home_webview).isShown());
		assertFalse(a.findViewById(R.id.changeuser_layout).isShown());

		// Host counts exits. The second back is expected to throw SecurityException on the app's
		// exit path, and the count rising by exactly one confirms that path was taken.
		int exits = Host.exits;
		a.onBackPressed();
		// The first back only shows the double-click hint. Only a second back within the window
		// ends the app.
		assertEquals(str(R.string.double_click_exit), ShadowToast.getTextOfLatestToast());
		try {
			a.onBackPressed();
			fail("the second back within 2 s exits");
		} catch (SecurityException e) {
			assertEquals(exits + 1, Host.exits);
		}
	}

	@Test
	public void tabsSwapFragmentsAndIconsAndHomeAgainReloads() throws Exception {
		Host host = new Host().backend().device(true, true);
		MainFragmentActivity a = open(host, "13900000612");
		View dot = a.findViewById(R.id.update_imageview);
		// Waiting for the update dot first ensures the home tab's startup work is done before tabs
		// are switched.
		assertTrue(host.run(10000, () -> dot.getVisibility() == View.VISIBLE));
		// Five parallel arrays share one index per tab: the button, its icon, a view found only on
		// that tab's screen, and the pressed and unpressed icon drawables.
		int[] tabs = { R.id.newsinfo_view, R.id.map_view, R.id.discover_view, R.id.setting_view, R.id.home_view };
		int[] icons = { R.id.newsinfo_imageview, R.id.map_imageview, R.id.discover_imageview, R.id.setting_imageview, R.id.home_imageview };
		int[] marks = { R.id.info_viewpager, R.id.change2list_layout, R.id.content_item_layout, R.id.changeuser_layout, R.id.home_webview };
		int[] pressed = { R.drawable.menu_newsinfo_pressed, R.drawable.menu_map_pressed, R.drawable.menu_search_pressed,
				R.drawable.menu_my_pressed, R.drawable.menu_home_pressed };
		int[] unpressed = { R.drawable.menu_newsinfo_unpressed, R.drawable.menu_map_unpressed, R.drawable.menu_search_unpressed,
				R.drawable.menu_my_unpressed, R.drawable.menu_home_unpressed };
		WebView web = a.findViewById(R.id.home_webview);
		// Kept so the test can later show that returning to home through the tabs does not reload
		// the page.
		String page = shadowOf(web).getLastLoadedUrl();
		for (int i = 0; i < tabs.length; i++) {
			// The phone changes before each click. The loop's return to home must keep the old
			// page, while the later home tap on home reloads with the newest phone.
			MyApplication.tel = "13900000613";
			a.findViewById(tabs[i]).performClick();
			host.run(500);
			for (int j = 0; j < tabs.length; j++) {
				View mark = a.findViewById(marks[j]);
				// For tab i, only mark j equal to i may be shown. A mark missing from the tree
				// counts as hidden, and the "i/j" label names the failing pair.
				assertEquals(i + "/" + j, i == j, mark != null && mark.isShown());
				// The icon's background must come from the pressed drawable only on the selected
				// tab, and from the unpressed one on the other four.
				int icon = shadowOf(a.findViewById(tabs[j]).findViewById(icons[j]).getBackground()).getCreatedFromResId();
				assertEquals(i + "/" + j, i == j ? pressed[j] : unpressed[j], icon);
			}
		}
		// back on home the page is as it was and the dot is gone; home tapped on home reloads (now with the new phone)
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, dot.getVisibility());
		a.findViewById(R.id.home_view).performClick();
		// The mall URL carries the phone encoded by MyBaseCode64 and the device IP. The phone here
		// is the last one set in the loop.
		assertEquals("http://mall.portal.example/mobile/free_api2.php?username=" + MyBaseCode64.encode("13900000613")
				+ "&ip=172.16.1.23", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void rescansForTheHotspotEveryHalfHourOnWifi() throws Exception {
		Host host = new Host().backend().device(true, false);
		Host.join(HOTSPOT);
		// Only the static state is reset. The activity comes from a controller so the test can
		// destroy it later.
		open(null, "13900000614");
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		host.run(1000);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Two rounds show the timer repeats. At 29 minutes no service has started; at 30 the scan
		// shows its progress dialog.
		for (int round = 0; round < 2; round++) {
			looper.idleFor(Duration.ofMinutes(29));
			assertNull(shadowOf(app()).getNextStartedService());
			looper.idleFor(Duration.ofMinutes(1));
			// the scan's progress dialog, then (on the hotspot) the login service
			ProgressDialog scan = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertEquals(str(R.string.search_wifi_ing), shadowOf(scan).getMessage().toString());
			// Five more seconds let the scan finish and, on the hotspot SSID, start LoginService.
			looper.idleFor(Duration.ofSeconds(5));
			assertEquals(LoginService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
			// Dismissed so the next round's dialog is a new one.
			scan.dismiss();
		}
		// On mobile data a full 31 minutes passes with no service start, so the rescan applies
		// only on Wi-Fi.
		Host.network(ConnectivityManager.TYPE_MOBILE);
		looper.idleFor(Duration.ofMinutes(31));
		assertNull(shadowOf(app()).getNextStartedService());
		// closed: no more rescans
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Destroyed while back on Wi-Fi, so only the timer's cancellation keeps a scan from
		// starting in the next 31 minutes.
		c.destroy();
		looper.idleFor(Duration.ofMinutes(31));
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void homePageLoadsTheMallSharesWhatThePageTellsAndGoesBack() throws Exception {
		Host host = new Host().backend().device(true, false);
		Host.join(HOTSPOT);
		// Cleared so the wait below can tell when the index data arrives.
		MyApplication.indexBean = null;
		MainFragmentActivity a = open(host, "13900000621");
		WebView web = a.findViewById(R.id.home_webview);
		String mall = "http://mall.portal.example/mobile/free_api2.php?username=" + MyBaseCode64.encode("13900000621") + "&ip=172.16.1.23";
		// The web home page is loaded at once, before any network answer.
		assertEquals(mall, shadowOf(web).getLastLoadedUrl());
		// GetIndex: the location of the hotspot's shop (172.16.1.x: 街角咖啡)
		assertTrue(host.run(10000, () -> MyApplication.indexBean != null));
		assertEquals(31.4989, MyApplication.lat, 1e-9);
		assertEquals(119.7095, MyApplication.lng, 1e-9);

		View share = a.findViewById(R.id.share_textview);
		// The share button stays hidden until the page reports something to share.
		assertEquals(View.GONE, share.getVisibility());
		// The page's JavaScript bridge, registered as yxapp, is called directly as page script
		// would call it, with title, description, image URL and link.
		String goods = "http://mall.portal.example/mobile/goods.php?id=1";
		((HomeFragmentWeb.JavaScriptInterface) shadowOf(web).getJavascriptInterface("yxapp"))
				.tellShare("拿铁咖啡", "第二杯半价", UPLOAD + "goods.png", goods);
		assertTrue(host.run(5000, () -> share.getVisibility() == View.VISIBLE));
		share.performClick();
		// The share goes out through a chooser, so the actual SEND intent is read from its
		// EXTRA_INTENT.
		Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
		// The subject is the title. The text is the description, a newline, then the link.
		assertEquals("拿铁咖啡|第二杯半价\n" + goods, send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT));
		Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached stream must hold the same bytes as the image the backend served, which
		// shows the app saved it to a local file before sharing.
		assertArrayEquals(Files.readAllBytes(Paths.get(FILES + "goods.png")), Files.readAllBytes(new File(picture.getPath()).toPath()));

		// a link in the page: the back button shows and goes back in the page's history
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Robolectric's WebView keeps no history by itself, so entries are pushed by hand to give
		// the page a step to go back to.
		shadowOf(web).pushEntryToHistory(mall);
		// A link clicked in the page loads in the same WebView.
		client.shouldOverrideUrlLoading(web, goods);
		assertEquals(goods, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(goods);
		// Finishing a page that has history is what brings the back button up.
		client.onPageFinished(web, goods);
		a.findViewById(R.id.back_button).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// the Wi-Fi icon: reconnect? → the guide
		a.findViewById(R.id.wifi_imageview).performClick();
		// Host.click presses the positive button of the reconnect dialog the Wi-Fi icon opened.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(GuideActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// The main screen finishes once it hands over to the guide.
		assertTrue(a.isFinishing());
	}

	@Test
	public void wifiBadgeTellsHotspotWifiOr4gAnd3g() {
		new Host().backend().device(true, false);
		Host.join(HOTSPOT);
		open(null, "13900000622");
		ActivityController<MainFragmentActivity> c = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		View wifi = c.get().findViewById(R.id.wifi_imageview), sign = c.get().findViewById(R.id.sign_imageview);
		TextView mobile = c.get().findViewById(R.id.hotwifi_textview);
		// On the hotspot: the Wi-Fi icon and the sign show, and the mobile label is hidden.
		assertEquals("VV-", visible(wifi, sign, mobile));
		assertFalse(ViewUtils.keyBoardIsShow(c.get()));
		Host.join("HomeNet");
		// Each pause and resume makes the badges reflect the network state changed just before.
		c.pause().resume();
		assertEquals("V--", visible(wifi, sign, mobile));
		Host.network(ConnectivityManager.TYPE_MOBILE);
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		c.pause().resume();
		// On mobile data only the text badge shows. LTE reads 4G and UMTS reads 3G.
		assertEquals("--V", visible(wifi, sign, mobile));
		assertEquals("4G", mobile.getText().toString());
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		c.pause().resume();
		assertEquals("3G", mobile.getText().toString());
	}

	@Test
	public void nativeHomeShowsShopAdsAndRecommendsPagedByPullAndScroll() throws Exception {
		Host host = new Host().backend().device(true, true);
		MyApplication.indexBean = null;
		MainFragmentActivity a = open(host, "13900000623");
		assertTrue(host.run(10000, () -> MyApplication.indexBean != null));
		// The native HomeFragment is swapped in by hand for whatever fragment currently fills the
		// content area.
		HomeFragment home = new HomeFragment();
		a.switchContent(a.getSupportFragmentManager().findFragmentById(R.id.content), home);
		host.run(1000);
		View view = home.getView();
		assertEquals("街角咖啡", text(view, R.id.title_textview));
		ViewPager pager = view.findViewById(R.id.viewpager);
		// The index data holds three ads, giving three pager pages and three dots.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) view.findViewById(R.id.dot_layout)).getChildCount());
		// Clicking the first ad opens shop 1's page with no distance appended.
		pager.getChildAt(0).performClick();
		assertEquals(SHOP + "1", started().getStringExtra("link_url"));

		// pulled down: page 1 (10 rows); scrolled to the end: page 2 (2 more)
		XListView list = view.findViewById(R.id.scrollview);
		pull(list);
		// The wrapped adapter counts only data rows. The outer one also counts header and footer.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(host.run(10000, () -> rows.getCount() == 10));
		int all = list.getAdapter().getCount();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// A scroll where first is 0 and the visible count equals the total means the last row is
		// on screen, which loads the next page.
		list.onScroll(list, 0, all, all);
		assertTrue(host.run(10000, () -> rows.getCount() == 12));
		assertEquals("馄饨", ((TextView) rows.getView(11, null, list).findViewById(R.id.name_textview)).getText().toString());
		View row = rows.getView(9, null, list);
		// 625 lies in the 500 to 999 range, which shows whole metres.
		assertEquals("625m", text(row, R.id.dis_textview));
		assertTrue(host.run(10000, () -> loaded(row.findViewById(R.id.imageview))));
		row.findViewById(R.id.item).performClick();
		// The shop link already has a query, so the distance joins it with &.
		assertEquals(SHOP + "2&distance=625", started().getStringExtra("link_url"));

		// offline the pull ends at once; a start with no shop and a page coming after the fragment left crash nothing
		Host.network(-1);
		assertEquals("", Host.texts(pull(list).getAdapter().getView(0, null, list)));
		Host.network(ConnectivityManager.TYPE_WIFI);
		// Index data with an empty Ad list gives a fragment with no shop.
		MyApplication.indexBean = ParseUtil.getInstance().obtainHomeData("{\"data\":{\"Ad\":[]}}");
		HomeFragment bare = new HomeFragment();
		a.switchContent(home, bare);
		host.run(500);
		XListView list2 = pull(bare.getView().findViewById(R.id.scrollview));
		// The fragment is removed while its page request is still running. The wait passes once
		// the header is empty and nothing has thrown.
		a.getSupportFragmentManager().beginTransaction().remove(bare).commit();
		assertTrue(host.run(10000, () -> Host.texts(list2.getAdapter().getView(0, null, list2)).isEmpty()));
	}

	static XListView pull(XListView list) {
		// A down followed by an up 790 px lower reads as a long pull-down, which the tests rely on
		// to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 800, 0));
		return list;
	}

	@Test
	public void recommendRowsTellDistanceStrikeOldPriceAndLinkWithDistance() {
		new Host().backend();
		// Any activity that has been set up works as the adapter's context.
		Activity context = Robolectric.buildActivity(GameActivity.class).setup().get();
		HomeListViewAdapter adapter = new HomeListViewAdapter(context);
		adapter.list = new ArrayList<RecommendBean>();
		// Parallel arrays pair each distance with its label. Under 500 reads "<500m", 500 to 999
		// reads whole metres, 1000 to 1500 reads "< 2km", and 2400 reads "< 3km".
		int[] metres = { 0, 499, 500, 999, 1000, 1499, 1500, 2400 };
		String[] texts = { "<500m", "<500m", "500m", "999m", "< 2km", "< 2km", "< 2km", "< 3km" };
		for (int i = 0; i < metres.length; i++) {
			RecommendBean bean = new RecommendBean();
			bean.distance = metres[i];
			// Even rows get a link without a query and odd rows one with a query, to check whether
			// ? or & joins the distance.
			bean.link_url = i % 2 == 0 ? "http://shop.example/a" : "http://shop.example/a?id=1";
			bean.oprice = "28";
			bean.img_url = UPLOAD + "goods.png";
			adapter.list.add(bean);
		}
		// Clicking a row opens a page only with a network, so Wi-Fi is set before the clicks.
		Host.network(ConnectivityManager.TYPE_WIFI);
		for (int i = 0; i < metres.length; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(texts[i], text(row, R.id.dis_textview));
			TextView old = row.findViewById(R.id.oprice_textview);
			assertEquals("￥28", old.getText().toString());
			// The old price must be drawn struck through.
			assertTrue((old.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
			row.findViewById(R.id.item).performClick();
			assertEquals(adapter.list.get(i).link_url + (i % 2 == 0 ? "?" : "&") + "distance=" + metres[i],
					shadowOf(context).getNextStartedActivity().getStringExtra("link_url"));
		}
		// a recycled row keeps no price of the item it showed
		adapter.list.get(1).oprice = null;
		assertEquals("", text(adapter.getView(1, adapter.getView(0, null, null), null), R.id.oprice_textview));
		// no network: a toast, nothing opens
		Host.network(-1);
		adapter.getView(0, null, null).findViewById(R.id.item).performClick();
		assertNull(shadowOf(context).getNextStartedActivity());
		assertEquals(str(R.string.nonet), ShadowToast.getTextOfLatestToast());
	}
}
