/*
 * Each test builds a Host with its backend, adding device(true, true) where the main screen is
 * opened, then drives the app by clicks and checks what was recorded: the next started activity or
 * service, the latest dialog or toast, or a web view's last loaded URL. The static helpers make
 * each of these checks one call; next and shared remove the start they read, so successive clicks
 * are checked in order and anything left over shows up in a final assertNull.
 */
package com.solrivex.wireless;

import static com.solrivex.wireless.Host.app;
import static com.solrivex.wireless.Host.click;
import static com.solrivex.wireless.Host.text;
import static com.solrivex.wireless.MainScreenTest.API;
import static com.solrivex.wireless.MainScreenTest.SHOP;
import static com.solrivex.wireless.MainScreenTest.loaded;
import static com.solrivex.wireless.MainScreenTest.open;
import static com.solrivex.wireless.MainScreenTest.started;
import static com.solrivex.wireless.MainScreenTest.str;
import static com.solrivex.wireless.MainScreenTest.text;
import static com.solrivex.wireless.MainScreenTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solrivex.wireless.activity.ConnectOkAdActivity;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.activity.NetErrorActivity;
import com.solrivex.wireless.activity.discover.DiscoverWebviewActivity;
import com.solrivex.wireless.activity.discover.GameActivity;
import com.solrivex.wireless.activity.discover.SearchActivity;
import com.solrivex.wireless.activity.discover.WaterSearchActivity;
import com.solrivex.wireless.activity.home.AdWebActivity;
import com.solrivex.wireless.activity.home.ProductWebActivity;
import com.solrivex.wireless.activity.map.AroundMapActivity;
import com.solrivex.wireless.adapter.HomeGridViewAdapter;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.Data;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.model.UserBean;
import com.solrivex.wireless.service.LocalService;
import com.solrivex.wireless.util.update.MyService;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The discover items and games with their downloads, the discover and web pages, the connected ad, the net error page, the shop grid. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPagesTest {

	/**
	 * Opens the main screen for tel through MainScreenTest.open, switches to the discover tab and
	 * runs the host for 500 ms so the items are in place before their container is returned.
	 */
	static ViewGroup discover(Host host, String tel) {
		MainFragmentActivity a = open(host, tel);
		a.findViewById(R.id.discover_view).performClick();
		host.run(500);
		return a.findViewById(R.id.content_item_layout);
	}

	/**
	 * Finds a child by tag equality; tags here are item names, keywords such as map, or URLs. A
	 * missing tag fails with the tag as the message.
	 */
	static View item(ViewGroup items, String tag) {
		for (int i = 0; i < items.getChildCount(); i++)
			if (tag.equals(items.getChildAt(i).getTag()))
				return items.getChildAt(i);
		throw new AssertionError(tag);
	}

	/**
	 * Registers a launcher activity named pkg + .Main under a MAIN/LAUNCHER filter, so
	 * getLaunchIntentForPackage(pkg) returns an intent and Utils.startAppByPackageName launches
	 * instead of returning false.
	 */
	static void install(String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** The next activity started, which must be of cls. */
	static Intent next(Class<?> cls) {
		// When nothing was started this fails with a NullPointerException rather than an assertion
		// message.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Reads the message view of the most recent dialog, which holds the text an AlertDialog was
	 * given as its message.
	 */
	static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Confirms the download; the progress dialog shows, the apk is saved, MyService hands it to the installer. */
	static void downloadsAndInstalls(String apk, String fileName) throws Exception {
		// Has to follow a click that left the download confirm dialog on top.
		click(DialogInterface.BUTTON_POSITIVE);
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.updating), shadowOf(progress).getTitle().toString());
		// The download runs in the background, so the test waits up to 10 s for the started
		// service that carries the file path.
		assertTrue(until(10000, () -> shadowOf(app()).peekNextStartedService() != null));
		Intent service = shadowOf(app()).getNextStartedService();
		String path = service.getStringExtra(MyService.FILEPATH);
		assertTrue(path.endsWith("/" + fileName));
		// The saved file has to match the served file byte for byte; apk names the file in
		// MainScreenTest.FILES, fileName the name it is saved under.
		assertArrayEquals(Files.readAllBytes(Paths.get(MainScreenTest.FILES + apk)), Files.readAllBytes(Paths.get(path)));
		// Robolectric only records service starts, so MyService is created here and given the
		// intent, with flags 0 and start id 1.
		Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
		Intent installer = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(path, installer.getData().getPath());
	}

	@Test
	public void discoverAppNotInstalledIsDownloadedAndInstalled() throws Exception {
		// The package behind this item is not installed, so the click asks to download it; the
		// confirm text is the prefix string, a space, the tag, a space and the suffix string.
		ViewGroup items = discover(new Host().backend().device(true, true), "13900000631");
		item(items, "宜兴客运").performClick();
		assertEquals(str(R.string.down_confirm_prefix) + " 宜兴客运 " + str(R.string.down_confirm_suffix), message());
		downloadsAndInstalls("ticket_yx.apk", "ticket_yx.apk");
	}

	@Test
	public void discoverItemsBranchOnTheirTags() throws Exception {
		ViewGroup items = discover(new Host().backend().device(true, true), "13900000632");
		item(items, "map").performClick();
		next(AroundMapActivity.class);
		// Installed before the click, so this item launches its app instead of prompting.
		install("cn.mucang.kaka.android");
		item(items, "违章查询").performClick();
		assertEquals("cn.mucang.kaka.android", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
		// The current dialog is kept so the next assertion proves that a new dialog opened.
		Object shown = ShadowDialog.getLatestDialog();
		item(items, "翼支付").performClick();
		assertTrue(message().contains("翼支付") && ShadowDialog.getLatestDialog() != shown);
		item(items, "game").performClick();
		next(GameActivity.class);
		item(items, "water").performClick();
		next(WaterSearchActivity.class);
		// URL-tagged items open DiscoverWebviewActivity with ?phone= and the number given to
		// discover appended to the tag.
		item(items, API + "Bike").performClick();
		Intent bike = next(DiscoverWebviewActivity.class);
		assertEquals(API + "Bike?phone=13900000632", bike.getStringExtra("url"));
		assertEquals(str(R.string.discover_item_10), bike.getStringExtra("title"));
		item(items, API + "Bus").performClick();
		Intent web = next(DiscoverWebviewActivity.class);
		assertEquals(API + "Bus?phone=13900000632", web.getStringExtra("url"));
		assertEquals(str(R.string.bus_search), web.getStringExtra("title"));
		assertEquals("线路", web.getStringExtra("searchname"));
		// No click above started an activity beyond those already taken by next.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void gameLaunchesWhenInstalledElseIsDownloaded() throws Exception {
		// Only the backend is set up; GameActivity is built directly without the main screen.
		new Host().backend();
		Activity hall = Robolectric.buildActivity(GameActivity.class).setup().get();
		GridView grid = hall.findViewById(R.id.game_gridview);
		String name = hall.getResources().getStringArray(R.array.game_name)[0];
		// The first cell is built straight from the adapter with no convertView.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(name, text(cell, R.id.game_name_textview));
		cell.performClick();
		assertTrue(message().contains(name));
		// The file guandan.apk is saved under the game's display name plus .apk.
		downloadsAndInstalls("guandan.apk", name + ".apk");
		String pkg = hall.getResources().getStringArray(R.array.game_packagename)[0];
		install(pkg);
		// After install the same cell launches the game package instead of downloading it.
		cell.performClick();
		assertEquals(pkg, started().getComponent().getPackageName());
	}

	/**
	 * extras are key, value pairs: ("title", t, "url", u) puts title = t and url = u; an odd count
	 * throws ArrayIndexOutOfBoundsException. setup takes the activity through create, start and
	 * resume.
	 */
	static <T extends Activity> T page(Class<T> cls, String... extras) {
		Intent intent = new Intent(app(), cls);
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Null until a URL has been loaded into R.id.webview.
	 */
	static String url(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/**
	 * Reads the chooser started by a share, unwraps its ACTION_SEND intent and returns
	 * subject|text, where the text is the shared text, a newline and the link.
	 */
	static String shared() {
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		return send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void waterSearchSwitchesTypeNeedsAnAccountAndShares() {
		// Set before the page is built; the asserted share link below carries this id and these
		// coordinates.
		MyApplication.userBean = new UserBean();
		MyApplication.userBean.id = "10001";
		MyApplication.lat = 31.5;
		MyApplication.lng = 119.7;
		WaterSearchActivity a = page(WaterSearchActivity.class);
		TextView water = a.findViewById(R.id.water_textview), gas = a.findViewById(R.id.gas_textview);
		// The water tab starts selected, with a black background.
		assertEquals(Color.BLACK, ((ColorDrawable) water.getBackground()).getColor());
		gas.performClick();
		assertEquals(Color.WHITE, ((ColorDrawable) water.getBackground()).getColor());
		assertEquals(Color.BLACK, ((ColorDrawable) gas.getBackground()).getColor());
		assertEquals(Color.WHITE, gas.getCurrentTextColor());
		// An empty account shows the empty_account toast and loads nothing.
		a.findViewById(R.id.search_button).performClick();
		assertEquals(str(R.string.empty_account), ShadowToast.getTextOfLatestToast());
		assertNull(url(a));
		((EditText) a.findViewById(R.id.account_edittext)).setText("A123");
		a.findViewById(R.id.search_button).performClick();
		// With the gas tab selected the search URL carries type=3.
		assertEquals(API + "SeachAll?username=A123&type=3", url(a));
		a.findViewById(R.id.share_textview).performClick();
		String title = str(R.string.discover_item_4);
		assertEquals(title + "|" + title + "\nhttp://portal.example:8080/Service/Api/Water?uid=10001&lat=31.5&long=119.7"
				+ "&from=singlemessage&isappinstalled=1", shared());
		MyApplication.userBean = null; // the page restored in a new process, before any login
		a.findViewById(R.id.share_textview).performClick();
		// With no user the uid in the shared link is 1.
		assertTrue(shared().endsWith("Water?uid=1&lat=31.5&long=119.7&from=singlemessage&isappinstalled=1"));
	}

	@Test
	public void discoverPagesShowTheirButtonsAndSearchOpensTheResultPage() {
		String bike = str(R.string.discover_item_10), bus = str(R.string.bus_search);
		// The bike page shows both a search button, which loads FindBike, and a share button.
		DiscoverWebviewActivity a = page(DiscoverWebviewActivity.class, "title", bike, "url", API + "Bike?phone=1");
		assertEquals(bike, text(a, R.id.title_textview));
		assertEquals(API + "Bike?phone=1", url(a));
		a.findViewById(R.id.search_button).performClick();
		assertEquals(API + "FindBike", url(a));
		a.findViewById(R.id.share_textview).performClick();
		assertEquals(bike + "|" + bike + "\nhttp://portal.example:8080/Service/Api/Bike?phone=1", shared());
		DiscoverWebviewActivity b = page(DiscoverWebviewActivity.class, "title", bus, "url", API + "Bus?phone=1");
		// The bus page hides both buttons, while a page titled discover_item_4 shows share even
		// with the URL x.
		assertFalse(b.findViewById(R.id.search_button).isShown() || b.findViewById(R.id.share_textview).isShown());
		assertTrue(page(DiscoverWebviewActivity.class, "title", str(R.string.discover_item_4), "url", "x")
				.findViewById(R.id.share_textview).isShown());

		// The condition is appended to the url extra, so Bus?line= and 12 give Bus?line=12; the
		// title is passed on and the search page finishes.
		SearchActivity s = page(SearchActivity.class, "title", bus, "url", API + "Bus?line=", "searchname", "线路");
		assertEquals("线路", text(s, R.id.search_name_textview));
		s.findViewById(R.id.searchbutton).performClick();
		// An empty condition only toasts and starts nothing.
		assertEquals(str(R.string.empty_search_condition), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		((EditText) s.findViewById(R.id.search_condition_editext)).setText("12");
		s.findViewById(R.id.searchbutton).performClick();
		Intent page = next(DiscoverWebviewActivity.class);
		assertEquals(API + "Bus?line=12", page.getStringExtra("url"));
		assertEquals(bus, page.getStringExtra("title"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void adPageDialsTelLinksAndProductPageShowsAPushedProduct() throws Exception {
		// AdWebActivity reads link_url rather than url and appends height=50: after & for SHOP +
		// 1, after ? for a URL with no query.
		AdWebActivity ad = page(AdWebActivity.class, "title", "街角咖啡 新品上市", "link_url", SHOP + "1");
		assertEquals("街角咖啡 新品上市", text(ad, R.id.title_textview));
		assertEquals(SHOP + "1&height=50", url(ad));
		assertEquals("http://shop.example/a?height=50", url(page(AdWebActivity.class, "link_url", "http://shop.example/a")));
		WebView web = ad.findViewById(R.id.webview);
		// tel: links are handled: the client returns true and starts ACTION_DIAL with the same
		// URI, while other links load in the same web view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:0510-80000001"));
		Intent dial = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0510-80000001", dial.getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/b");
		assertEquals("http://shop.example/b", url(ad));

		// The product page loads url as given, without the height parameter.
		new Host().backend();
		ProductWebActivity p = page(ProductWebActivity.class, "title", "街角咖啡", "url", SHOP + "1");
		assertEquals(SHOP + "1", url(p));
		// A notification-opened broadcast of type 3 with a title and url changes the open product
		// page in place, and no activity is started.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"3\",\"title\":\"书香书店\",\"url\":\"" + SHOP + "2\"}"));
		// The result of until is not asserted; the assertEquals below fails with the actual URL if
		// the page never changed.
		until(5000, () -> url(p).endsWith("2"));
		assertEquals(SHOP + "2", url(p));
		assertEquals("书香书店", text(p, R.id.title_textview));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void connectedAdShowsTheOnlineAdThenClosesAndNetErrorProbesTheServer() throws Exception {
		Host host = new Host().backend();
		MyApplication.tel = "13900000641";
		ConnectOkAdActivity ad = page(ConnectOkAdActivity.class);
		ImageView image = ad.findViewById(R.id.ad_imageview);
		assertTrue(until(10000, () -> loaded(image)));
		long shown = System.currentTimeMillis();
		// Showing the ad also started LocalService.
		assertEquals(LocalService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertFalse(ad.isFinishing());
		// host.run advances up to 10 s until the page finishes; the elapsed-time check shows it
		// stays at least 4.5 s after the image appears.
		assertTrue(host.run(10000, ad::isFinishing));
		assertTrue(System.currentTimeMillis() - shown >= 4500);
		ConnectOkAdActivity skipped = page(ConnectOkAdActivity.class);
		// The skip text finishes the page at once.
		skipped.findViewById(R.id.pass_step_textview).performClick();
		assertTrue(skipped.isFinishing());

		NetErrorActivity error = page(NetErrorActivity.class);
		// The error page's content is a single image; clicking it makes the page finish within 10
		// s with the connect_ok toast and RESULT_OK.
		View prompt = ((ViewGroup) error.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((BitmapDrawable) ((ImageView) prompt).getDrawable()).getBitmap() != null);
		prompt.performClick();
		assertTrue(host.run(10000, error::isFinishing));
		assertEquals(str(R.string.connect_ok), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(error).getResultCode());
	}

	@Test
	public void shopGridShowsLogosAndNamesAndOpensTheShopPage() throws Exception {
		new Host().backend();
		// Any activity serves as the adapter's context.
		Activity context = page(WaterSearchActivity.class);
		HomeGridViewAdapter grid = new HomeGridViewAdapter(context);
		// The list comes from the parsed around-shop response for a fixed point and holds five
		// shops.
		grid.list = ParseUtil.getInstance().obtainAroundShop(Data.AROUND_SHOP_URL + "31.4989&long=119.7095");
		assertEquals(5, grid.getCount());
		View cell = grid.getView(0, null, null);
		assertEquals(grid.list.get(0).shop_name, text(cell, R.id.textview));
		ImageView logo = cell.findViewById(R.id.item_imageview);
		// The logo loads asynchronously, so the test waits up to 10 s.
		assertTrue(until(10000, () -> loaded(logo)));
		cell.performClick();
		// The click may start the page after a delay, so the test waits for it before checking
		// title and url.
		until(10000, () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent page = next(ProductWebActivity.class);
		assertEquals(grid.list.get(0).shop_name, page.getStringExtra("title"));
		assertEquals(grid.list.get(0).shop_url, page.getStringExtra("url"));
	}
}
