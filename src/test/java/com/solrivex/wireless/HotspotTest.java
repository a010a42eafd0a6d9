/*
 * Drives the app's hotspot flows end to end under Robolectric on the Wi-Fi that Host simulates,
 * and checks both saved state and what Host printed. Each test sets scan results, the joined
 * network and the active network type through Host and the shadows, then opens a screen. Host.run
 * then turns the main looper until a condition holds, opening whatever the app starts and printing
 * screens, dialogs and toasts, which the tests read back from the captured output. Process exits
 * are counted by Host's security manager and read through exits.
 */
package com.solrivex.wireless;

import static com.solrivex.wireless.Host.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.service.WifiService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hotspot jobs: Welcome, GuideActivity, ConnectActivity, WifiUtils and WifiService, on the host's Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class HotspotTest {
	/**
	 * The real standard output, echoed to during the test and restored in tearDown.
	 */
	private final PrintStream stdout = System.out;
	/**
	 * Collects every line printed during the test, including Host's "screen:", "dialog:", "toast:"
	 * and "service:" lines, for contains and indexOf checks.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Host host;

	@Before
	public void setUp() {
		System.setOut(new PrintStream(out, true) {
			@Override
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				stdout.write(b, off, len);
			}
		});
		// The saved portal_url points at the local backend, so any login the app starts during a
		// test goes there.
		host = new Host().backend();
	}

	@After
	public void tearDown() {
		// Without this, later tests would keep writing into this test's buffer.
		System.setOut(stdout);
	}

	@Test
	public void welcomeJoinsTheHotspotInRange() {
		// The hotspot is in range at -40 but not joined, so Welcome has to enable it; Host.step
		// joins once the enabled SSID appears in the scan.
		host.device(true, false);
		host.open(Welcome.class);
		// run returns true only if the predicate turned true before the time ran out.
		assertTrue(host.run(10000, () -> opened(MainActivity.class)));
		WifiConfiguration config = enabled();
		assertEquals("\"SolriVexFree\"", config.SSID);
		// An open network, matching the scan's [ESS] capabilities.
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		String printed = out.toString();
		// Host prints a dialog as "dialog: [texts]", so this prefix means the obtain-IP message is
		// the dialog's first visible text.
		assertTrue(printed.contains("dialog: [" + text(R.string.obtain_ip)));
		assertTrue(printed.contains("toast: " + text(R.string.wifi_weak)));// no connection yet: -127 dBm
		// The login service was started before the main screen opened.
		assertTrue(printed.indexOf("service: LoginService") < printed.indexOf("screen: MainActivity"));
	}

	@Test
	public void welcomeWithoutTheHotspotByNetworkState() {
		scan(result("OtherNet", -40));
		shadowOf(wifi()).setConnectionInfo(new WifiInfo() {// not on any network: no SSID
			@Override
			public String getSSID() {
				return null;
			}
		});
		host.open(Welcome.class);// first launch: the guide
		assertTrue(host.run(10000, () -> opened(GuideActivity.class)));
		shadowOf(wifi()).setConnectionInfo(null);
		// The first launch sets startFlag to "1" before handing over to the guide.
		assertEquals("1", data("startFlag"));

		Host.network(ConnectivityManager.TYPE_MOBILE);// mobile: go on, or exit
		welcomeShows(R.string.no_solrivex_wifi);
		// Positive goes on: startFlag is removed and the main screen opens.
		click(DialogInterface.BUTTON_POSITIVE);
		assertNull(data("startFlag"));
		assertTrue(host.run(10000, () -> opened(MainActivity.class)));
		welcomeShows(R.string.no_solrivex_wifi);
		// Negative exits; exits requires the counter to rise by exactly one.
		assertTrue(exits(() -> click(DialogInterface.BUTTON_NEGATIVE)));
		assertNull(data("startFlag"));

		Host.network(-1);// none: exit, or retry through the guide
		// With no network the button roles are the other way round: negative retries through the
		// guide, positive exits.
		welcomeShows(R.string.nonet_2);
		click(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(host.run(10000, () -> opened(GuideActivity.class)));
		welcomeShows(R.string.nonet_2);
		assertTrue(exits(() -> click(DialogInterface.BUTTON_POSITIVE)));

		Host.network(ConnectivityManager.TYPE_WIFI);// Wi-Fi: a toast, and on
		MyApplication.saveData(Host.app(), "startFlag", "1");
		// Cleared so that opened(MainActivity) cannot match the screen opened earlier in this
		// test.
		host.screens.clear();
		host.open(Welcome.class);
		assertTrue(host.run(10000, () -> opened(MainActivity.class)));
		// With Wi-Fi active the same message comes as a toast instead of a dialog.
		assertEquals(text(R.string.no_solrivex_wifi), ShadowToast.getTextOfLatestToast());

		MyApplication.saveData(Host.app(), "startFlag", "1");
		Welcome welcome = host.open(Welcome.class);
		// Back on Welcome exits and clears startFlag too.
		assertTrue(exits(welcome::onBackPressed));
		assertNull(data("startFlag"));
	}

	@Test
	public void guideShowsItsPagesThenLeaves() {
		// Wi-Fi on, an empty scan list, nothing joined.
		host.device(false, false);
		GuideActivity guide = host.open(GuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewpager);
		LinearLayout dots = guide.findViewById(R.id.dot_layout);
		// Three pages with one dot each; dot 0 starts with the active drawable.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.dim_active33, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		View first = pager.getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.imageview).getVisibility());
		// The first page's title is waited for through run rather than checked straight away.
		assertTrue(host.run(10000, () -> first.findViewById(R.id.imageview_title).getVisibility() == View.VISIBLE));

		pager.setCurrentItem(2);
		// Gives the page change's callbacks time to run before the dots are read.
		host.run(200);
		assertEquals(R.drawable.dim_active33, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dim_normal3, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		// The guide's leaving view starts ConnectActivity with isOpenWifi true and finishes the
		// guide.
		Intent next = leave(guide.findViewById(R.id.regester_textview));
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isOpenWifi", false));
		assertTrue(guide.isFinishing());

		guide = host.open(GuideActivity.class);// later runs go straight on
		assertTrue(guide.isFinishing());
		// No run has happened since open, so the guide's start request is still queued and is read
		// directly.
		assertEquals(ConnectActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		guide = host.open(GuideActivity.class);
		guide.onBackPressed();
		// Back asks for confirmation instead of leaving.
		assertTrue(shows(R.string.exit_confirm));
	}

	@Test
	public void guideLeavesByHotspotAndTick() {
		MyApplication.saveData(Host.app(), "guide_is_showed", "1");
		// Guide shown and ISSHOW ticked, so the guide skips its pages and picks the next screen
		// from the network state.
		MyApplication.saveData(Host.app(), ConnectActivity.ISSHOW, "1");
		Host.network(ConnectivityManager.TYPE_MOBILE);// ticked, some network: the splash
		assertEquals(MainActivity.class.getName(), leaveGuide().getComponent().getClassName());
		Host.network(-1);// ticked, no network: the connect page
		assertEquals(ConnectActivity.class.getName(), leaveGuide().getComponent().getClassName());
		Host.join(Host.SSID);// on the hotspot: the connect page, which goes on
		Intent next = leaveGuide();
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
		// Opens the intent through Host, as if the app had started it.
		host.startActivity(next);
		assertTrue(host.run(10000, () -> opened(MainActivity.class)));
	}

	@Test
	public void connectScansThenJoinsTheStrongest() {
		// An empty scan, so the first search finds nothing.
		scan();
		ConnectActivity connect = host.open(ConnectActivity.class);
		Button button = connect.findViewById(R.id.connect_button);
		TextView prompt = connect.findViewById(R.id.prompt_textview);
		// Before the click the button offers to turn Wi-Fi on.
		assertEquals(text(R.string.open_wifi), button.getText().toString());
		button.performClick();
		assertTrue(host.run(10000, () -> text(R.string.text_scan).equals(prompt.getText().toString())));
		assertEquals(View.VISIBLE, connect.findViewById(R.id.imageview2).getVisibility());
		scan(result("SolriVexFree", -80), result("SOLRIVEXFREE-2", -45), result("OtherNet", -30));// the hotspot comes in range
		// Only names matching the hotspot count, whatever their case or suffix: of -80 and -45 the
		// stronger -45 wins, while OtherNet at -30 is ignored.
		assertTrue(host.run(15000, () -> text(R.string.oneley_conncet).equals(button.getText().toString())));
		assertEquals(text(R.string.text_scansuccess), prompt.getText().toString());
		button.performClick();
		// The prompt changes as soon as the button is clicked.
		assertEquals(text(R.string.text_connect), prompt.getText().toString());
		assertTrue(host.run(20000, () -> opened(MainActivity.class)));
		assertEquals("\"SOLRIVEXFREE-2\"", enabled().SSID);
		assertTrue(connect.isFinishing());
	}

	@Test
	public void connectRetriesSkipsAndTicks() {
		scan(result("OtherNet", -40));
		// Wi-Fi is active but the hotspot is out of range; isOpenWifi starts the search as soon as
		// the screen opens.
		Host.network(ConnectivityManager.TYPE_WIFI);
		ConnectActivity connect = host.open(ConnectActivity.class, new Intent(Host.app(), ConnectActivity.class).putExtra("isOpenWifi", true));
		TextView prompt = connect.findViewById(R.id.prompt_textview);
		assertTrue(host.run(15000, () -> text(R.string.noscan_wifi).equals(prompt.getText().toString())));
		// After the not-found prompt the screen scans again by itself.
		assertTrue(host.run(8000, () -> text(R.string.text_scan).equals(prompt.getText().toString())));// the retry

		View check = connect.findViewById(R.id.checkimageview);
		// The tick layout toggles ISSHOW between "1" and removed, and swaps the check drawable
		// with it.
		connect.findViewById(R.id.noshowlayout).performClick();
		assertEquals("1", data(ConnectActivity.ISSHOW));
		assertEquals(R.drawable.icon_checkbox_check, shadowOf(check.getBackground()).getCreatedFromResId());
		connect.findViewById(R.id.noshowlayout).performClick();
		assertNull(data(ConnectActivity.ISSHOW));
		assertEquals(R.drawable.icon_checkbox, shadowOf(check.getBackground()).getCreatedFromResId());

		Host.network(-1);// skip with no network: a dialog, stay
		connect.findViewById(R.id.pass_button).performClick();
		assertTrue(shows(R.string.nonet));
		assertFalse(connect.isFinishing());
		Host.network(ConnectivityManager.TYPE_MOBILE);
		connect.findViewById(R.id.pass_button).performClick();
		// With some network, skipping sets the static isPassed and goes on.
		assertTrue(ConnectActivity.isPassed);
		assertTrue(host.run(10000, () -> opened(MainActivity.class)));

		Host.join(Host.SSID);// already on the hotspot: straight on
		host.screens.clear();
		host.open(ConnectActivity.class, new Intent(Host.app(), ConnectActivity.class).putExtra("isOpenWifi", true));
		assertTrue(host.run(10000, () -> opened(MainActivity.class)));
		List<Object> got = new ArrayList<Object>();// each check tells the listener once
		// The proxy records the name of whichever listener method is called.
		ScanAndConnectToos toos = new ScanAndConnectToos(connect, (ScanAndConnectToos.OnNetConnectListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ScanAndConnectToos.OnNetConnectListener.class }, (p, m, a) -> got.add(m.getName())));
		toos.openWifiAndstartScan();
		toos.connect();
		// Already joined, so each of the two calls gives one onConnectSuccess and nothing else.
		assertEquals(Arrays.asList("onConnectSuccess", "onConnectSuccess"), got);
	}

	@Test
	public void wifiUtilsScansJoinsAndHandsOn() {
		host.device(true, false);
		Activity activity = host.open(Activity.class);
		List<Object> got = new ArrayList<Object>();
		// got::add records whatever WifiUtils hands its listener.
		new WifiUtils(activity, got::add).openWifiAndstartScan();
		// The search dialog shows as soon as the scan starts.
		assertTrue(shows(R.string.search_wifi_ing));
		List<String> seen = new ArrayList<String>();
		assertTrue(host.run(20000, () -> {
			// The dialog's text changes during the run, so each turn's visible texts are kept.
			seen.add(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
			return !got.isEmpty();
		}));
		// One turn showed the obtain-IP message followed by 19 as its next text.
		assertTrue(seen.contains(" [" + text(R.string.obtain_ip) + " 19]"));
		assertTrue(got.get(0) instanceof ProgressDialog);
		assertEquals("\"SolriVexFree\"", enabled().SSID);
		assertTrue(out.toString().contains("service: LoginService"));
	}

	@Test
	public void wifiUtilsDialogs() {
		Activity activity = host.open(Activity.class);
		List<Object> got = new ArrayList<Object>();
		WifiUtils utils = new WifiUtils(activity, got::add);
		// A static flag, cleared so the assertion below proves that the positive button sets it.
		WifiUtils.isResetNet = false;
		// Sent straight to the handler, skipping any scan.
		utils.handler.sendEmptyMessage(WifiUtils.NOUSEABLEWIFI);// no address: other network, or retry
		assertTrue(host.run(10000, () -> shows(R.string.nonet_3)));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(WifiUtils.isResetNet);
		// No run since the click, so the settings request is still queued.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(Host.app()).getNextStartedActivity().getAction());
		utils.handler.sendEmptyMessage(WifiUtils.NOUSEABLEWIFI);
		assertTrue(host.run(10000, () -> shows(R.string.nonet_3)));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(GuideActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		// Negative hands over to the guide and finishes the screen.
		assertTrue(activity.isFinishing());

		scan(result("OtherNet", -40));// no hotspot, first time: the guide
		Host.network(ConnectivityManager.TYPE_WIFI);
		activity = host.open(Activity.class);
		new WifiUtils(activity, got::add).openWifiAndstartScan();
		assertTrue(host.run(10000, () -> opened(GuideActivity.class)));
		assertEquals("1", data("startFlag"));
		activity = host.open(Activity.class);// then: go on without it
		new WifiUtils(activity, got::add).openWifiAndstartScan();
		// startFlag is now set, so the dialog shows instead of the guide.
		assertTrue(host.run(10000, () -> shows(R.string.no_wifi_or_weak_2)));
		click(DialogInterface.BUTTON_NEGATIVE);
		// A single null, so none of the earlier WifiUtils in this test called the listener before
		// this negative click.
		assertEquals(Arrays.asList((Object) null), got);
		assertNull(data("startFlag"));
		new WifiUtils(activity, null).noSolriVexFree();// the main screen's rescan has no listener
		assertTrue(shows(R.string.no_wifi_or_weak_2));
		click(DialogInterface.BUTTON_NEGATIVE);
		Host.join(Host.SSID);
		new WifiUtils(activity, null).openWifiAndstartScan();
		// On the hotspot the search ends and its dialog closes without any listener.
		assertTrue(host.run(10000, () -> !ShadowDialog.getLatestDialog().isShowing()));
		scan();// nothing found in ten tries: the search dialog closes too
		WifiUtils utils2 = new WifiUtils(activity, got::add);
		utils2.openWifiAndstartScan();
		// One idleFor instead of host.run, so Host.step neither joins nor opens anything
		// meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(shows(R.string.no_wifi_or_weak_2));
		assertFalse(utils2.progressDialog.isShowing());
		Host.network(-1);// or, with no network, exit
		new WifiUtils(activity, got::add).noSolriVexFree();
		assertTrue(shows(R.string.nonet_4));
		// Here the positive button exits.
		assertTrue(exits(() -> click(DialogInterface.BUTTON_POSITIVE)));
	}

	@Test
	public void wifiServiceJoinsJstv() {
		WifiManager wm = wifi();
		wm.setWifiEnabled(false);
		scan();// the scan's results come after the service has asked for them
		List<Integer> got = new ArrayList<Integer>();
		// Replaces the static handler to record the codes of the messages the service posts.
		MainActivity.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		Host.app().startService(new Intent(Host.app(), WifiService.class));
		// Lets the service ask for a scan while the results are still empty.
		host.run(300);
		scan(result(Host.SSID, -40), result("jstv2.4G", -50));
		// Waits for both an enabled network and a -1 message.
		assertTrue(host.run(10000, () -> enabled() != null && got.contains(-1)));
		assertTrue(wm.isWifiEnabled());
		WifiConfiguration config = enabled();
		// jstv2.4G is chosen over the open hotspot and gets WPA_PSK.
		assertEquals("\"jstv2.4G\"", config.SSID);
		assertTrue(config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		got.clear();// already on it: not added again
		Host.app().startService(new Intent(Host.app(), WifiService.class));
		// A second start posts exactly two messages.
		assertTrue(host.run(10000, () -> got.size() == 2));
		// The same configuration object is still the enabled one, so no new network was added.
		assertSame(config, enabled());
	}

	@Test
	public void ssidMatching() {
		// Matching ignores quotes and case and allows a suffix; a bare prefix, an empty name, an
		// unknown SSID and null all fail.
		for (String ssid : new String[] { "SolriVexFree", "\"SolriVexFree\"", "solrivexfree", "\"SOLRIVEXFREE-5G\"" }) {
			assertTrue(ssid, ScanAndConnectToos.IsSameSSID(ssid));
			assertTrue(ssid, WifiUtils.IsSameSSID(ssid));
		}
		for (String ssid : new String[] { "OtherNet", "SolriVex", "<unknown ssid>", "", null }) {
			assertFalse(ssid, ScanAndConnectToos.IsSameSSID(ssid));
			assertFalse(ssid, WifiUtils.IsSameSSID(ssid));
		}
		// WifiUtils also accepts this name; ScanAndConnectToos is not asked about it.
		assertTrue(WifiUtils.IsSameSSID("无线宜兴-1"));
	}

	private static WifiManager wifi() {
		return (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
	}

	private static ScanResult result(String ssid, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		// The last BSSID part comes from the level, 10 + |level| % 90: -40 gives 50, -45 gives 55,
		// -80 gives 90, -30 gives 40, so each level used here gets its own BSSID.
		result.BSSID = "00:11:22:33:44:" + (10 + Math.abs(level) % 90);
		result.capabilities = "[ESS]";
		result.level = level;
		return result;
	}

	private static void scan(ScanResult... results) {
		// Replaces the whole scan list; with no arguments it empties it.
		shadowOf(wifi()).setScanResults(Arrays.asList(results));
	}

	private static WifiConfiguration enabled() {
		// The configuration of the last enabled network id, or null while none has been enabled.
		Pair<Integer, Boolean> last = shadowOf(wifi()).getLastEnabledNetwork();
		return last == null ? null : shadowOf(wifi()).getWifiConfiguration(last.first);
	}

	private static String text(int id) {
		return Host.app().getString(id);
	}

	private static String data(String key) {
		// Defaults to null, so a removed key reads as null.
		return MyApplication.obtainData(Host.app(), key, null);
	}

	private boolean opened(Class<?> cls) {
		// Searches host.screens, which tests clear to ignore screens opened earlier.
		for (Activity screen : host.screens) {
			if (cls.isInstance(screen)) {
				return true;
			}
		}
		return false;
	}

	/** A later launch (startFlag set) without the hotspot, until its dialog shows. */
	private void welcomeShows(int message) {
		MyApplication.saveData(Host.app(), "startFlag", "1");
		host.screens.clear();
		host.open(Welcome.class);
		// Opens Welcome again with startFlag set and waits until the given dialog is showing.
		assertTrue(host.run(10000, () -> shows(message)));
	}

	private static boolean shows(int message) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Host.texts skips invisible views, so only shown text can match.
		return dialog != null && dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains(text(message));
	}

	/** Whether the action ends the app's process (MyApplication.exit). */
	private static boolean exits(Runnable action) {
		int before = Host.exits;
		try {
			// Host's security manager throws SecurityException to stop System.exit, so it is
			// swallowed here and the counter decides.
			action.run();
		} catch (SecurityException e) {
			// System.exit, stopped by the host
		}
		return Host.exits == before + 1;
	}

	/** The activity a tap on the guide's leaving view starts. */
	private static Intent leave(View view) {
		// The click runs at once; its start request stays queued until read.
		view.performClick();
		return shadowOf(Host.app()).getNextStartedActivity();
	}

	/** The activity a later run of the guide goes on to. */
	private Intent leaveGuide() {
		GuideActivity guide = host.open(GuideActivity.class);
		assertTrue(guide.isFinishing());
		Intent next = shadowOf(Host.app()).getNextStartedActivity();
		// A later guide run finishes at once and marks its start request with its own TAG as
		// "from".
		assertEquals(GuideActivity.TAG, next.getStringExtra("from"));
		return next;
	}
}
