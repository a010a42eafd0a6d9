package com.solrivex.wireless;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.solrivex.wireless.application.MyApplication;

import java.net.InetAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The host's part, for the start command and the tests: the device's Wi-Fi as the radio would give it, the
 * backend stand-in, the main looper kept running, the activities and services the app starts opened, and each
 * screen, dialog and toast the app shows printed in order. MyApplication.exit's System.exit is stopped and counted.
 */
public class Host {
	public static final String SSID = "SolriVexFree";
	public static int exits;
	public final List<Activity> screens = new ArrayList<Activity>();
	private int toasts;
	private Dialog dialog;

	static {
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
					if (e.getClassName().equals(MyApplication.class.getName())) {
						exits++;
						throw new SecurityException("MyApplication.exit");
					}
				}
			}
		});
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the backend stand-in and points the hotspot portal's login at it. */
	public Host backend() {
		BackendServer.start();
		MyApplication.saveData(app(), "portal_url", "http://127.0.0.1/login");
		return this;
	}

	/** Wi-Fi on, the hotspot in range (with the given signal) and, when joined, the connection with an address. */
	public Host device(boolean inRange, boolean joined) {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		List<ScanResult> results = new ArrayList<ScanResult>();
		if (inRange) {
			ScanResult result = new ScanResult();
			result.SSID = SSID;
			result.BSSID = "00:11:22:33:44:55";
			result.capabilities = "[ESS]";
			result.level = -40;
			results.add(result);
		}
		shadowOf(wm).setScanResults(results);
		if (joined) {
			join(SSID);
		}
		return this;
	}

	/** The radio's part: the network joined, with a 172.16 address, is the active Wi-Fi network. */
	public static void join(String ssid) {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setRssi(-40);
		try {
			shadowOf(info).setInetAddress(InetAddress.getByName("172.16.1.23"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(wm).setConnectionInfo(info);
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The active network: a ConnectivityManager type, or -1 for none. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	public <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app(), cls));
	}

	public <T extends Activity> T open(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		screens.add(activity);
		System.out.println("screen: " + cls.getSimpleName() + texts(activity.getWindow().getDecorView()));
		return activity;
	}

	/** Keeps the main looper running for up to ms milliseconds, or until done says so. */
	public boolean run(long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (done != null && done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				step();
			} catch (InterruptedException e) {
				return false;
			} catch (SecurityException e) {
				System.out.println("exit: the app ends its process");
				return done != null && done.getAsBoolean();
			}
		}
		return done != null && done.getAsBoolean();
	}

	public void run(long ms) {
		run(ms, null);
	}

	/** One turn of the host: the radio joins an enabled network, started activities and services open, what shows is printed. */
	@SuppressWarnings("unchecked")
	private void step() {
		WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		Pair<Integer, Boolean> enabled = shadowOf(wm).getLastEnabledNetwork();
		if (enabled != null) {
			WifiConfiguration config = shadowOf(wm).getWifiConfiguration(enabled.first);
			String ssid = config == null ? null : config.SSID.replace("\"", "");
			if (ssid != null && !("\"" + ssid + "\"").equals(wm.getConnectionInfo().getSSID())) {
				for (ScanResult result : wm.getScanResults()) {
					if (result.SSID.equals(ssid)) {
						join(ssid);
					}
				}
			}
		}
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				System.out.println("service: " + cls.getSimpleName());
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				System.out.println("service not found: " + intent);
			}
		}
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			startActivity(intent);
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			System.out.println("dialog:" + texts(latest.getWindow().getDecorView()));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	@SuppressWarnings("unchecked")
	public void startActivity(Intent intent) {
		if (intent.getComponent() == null) {
			System.out.println("outside the app: " + intent);
			return;
		}
		try {
			open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
		} catch (ClassNotFoundException e) {
			System.out.println("outside the app: " + intent);
		}
	}

	/** The text of a TextView on a screen, null while the screen does not hold it. */
	public static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** Clicks a button of the latest alert dialog; the dialog hands the click on through its handler. */
	public static void click(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts a view tree shows. */
	public static String texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out.isEmpty() ? "" : " " + out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
