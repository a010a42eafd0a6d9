/*
 * Exercises the splash activity: the start info it fetches decides the ad (image, video or none)
 * and the version check, after which it counts down to the login screen or skips to the main
 * screen. Each test starts from Host's backend and device with no saved user. startFile replaces
 * the backend's start answer through a system property. hold ties up the backend so requests get
 * no answer, and alert waits for the next AlertDialog to show. tearDown clears the property and
 * the reset-net flag so later tests see the default start answer and network handling.
 */
package com.solrivex.wireless;

import static com.solrivex.wireless.activity.login.LoginJobsTest.find;
import static com.solrivex.wireless.activity.login.LoginJobsTest.printed;
import static com.solrivex.wireless.activity.login.LoginJobsTest.register;
import static com.solrivex.wireless.activity.login.LoginJobsTest.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.activity.login.LoginActivity_2;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.Data;
import com.solrivex.wireless.util.update.DownUpdateUtil;
import com.solrivex.wireless.util.update.MyService;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The splash (MainActivity): its ad, the saved user's login, the version check and no answer. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	private static final String MEDIA = "http://media.portal.example:8080/Data/Upload/";
	private Host host;

	@Before
	public void setUp() {
		host = new Host().backend().device(true, true);
		// No saved credentials, so the first splash ends on the login screen.
		save(null, null);
		MyApplication.userBean = null;
		// Reset so a flag left by a test that declined an update does not leak into the next one.
		MainActivity.isExistUpdate = false;
	}

	@After
	public void tearDown() {
		System.clearProperty("backend.start");
		WifiUtils.isResetNet = false;
	}

	@Test
	public void imageAdCountsDownToTheLoginScreenOrSkipsToTheMainScreen() {
		MainActivity splash = host.open(MainActivity.class);
		TextView skip = (TextView) splash.findViewById(R.id.pass_textview);
		assertTrue(host.run(10000, () -> skip.getVisibility() == View.VISIBLE));
		// Timed from the moment skip shows, the move to the login screen takes at least 2.5 s of
		// looper time, the countdown.
		long shown = SystemClock.uptimeMillis();
		assertTrue(host.run(10000, () -> find(host, LoginActivity_2.class) != null));
		assertTrue(SystemClock.uptimeMillis() - shown >= 2500);
		assertEquals("0", ((TextView) splash.findViewById(R.id.time_textview)).getText().toString());
		assertTrue(splash.imageloadComplate);
		// The image ad's URL is saved under "ad".
		assertEquals(MEDIA + "loading.png", MyApplication.obtainData(splash, "ad", null));

		String tel = "13952000001";
		// A registered, saved user makes the splash log in. The main screen is then reached
		// through skip instead of the countdown.
		register(tel, "pw");
		save(tel, "pw");
		MainActivity again = host.open(MainActivity.class);
		View skip2 = again.findViewById(R.id.pass_textview);
		assertTrue(host.run(10000, () -> MyApplication.userBean != null && skip2.getVisibility() == View.VISIBLE));
		skip2.performClick();
		assertTrue(host.run(10000, () -> find(host, MainFragmentActivity.class) != null));
		assertTrue(again.isFinishing());
	}

	@Test
	public void videoAdPlaysToItsEndAndNoAdCountsDown() throws Exception {
		startFile("mp4", MEDIA + "ad.mp4", "1.0", "0");
		// A 3000 ms video, so playing it to its end outlasts the 2.5 s bound checked below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "ad.mp4"), new ShadowMediaPlayer.MediaInfo(3000, 0));
		MainActivity splash = host.open(MainActivity.class);
		View surface = splash.findViewById(R.id.video_surfceview);
		assertTrue(host.run(10000, () -> surface.getVisibility() == View.VISIBLE));
		long playing = SystemClock.uptimeMillis();
		// While the video plays, the image view is hidden.
		assertEquals(View.GONE, splash.findViewById(R.id.welcome_iimageview).getVisibility());
		assertTrue(host.run(10000, () -> find(host, LoginActivity_2.class) != null));
		assertTrue(SystemClock.uptimeMillis() - playing >= 2500);

		// start info with an ad that has no url: the same countdown, then the login screen
		startFile("png", "", "1.0", "0");
		// Cleared so that find sees only the screen this splash starts.
		host.screens.clear();
		MainActivity plain = host.open(MainActivity.class);
		long opened = SystemClock.uptimeMillis();
		assertTrue(host.run(10000, () -> find(host, LoginActivity_2.class) != null));
		assertTrue(SystemClock.uptimeMillis() - opened >= 2500);
		assertEquals("0", ((TextView) plain.findViewById(R.id.time_textview)).getText().toString());

		// start info that does not parse: the same
		Files.write(Paths.get(System.getProperty("backend.start")), new byte[0]);
		host.screens.clear();
		host.open(MainActivity.class);
		assertTrue(host.run(10000, () -> find(host, LoginActivity_2.class) != null));
	}

	@Test
	public void newerVersionOffersTheUpdate() throws Exception {
		// Any installed version below the offered 1.0 triggers the update offer.
		shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName()).versionName = "0.9";
		AlertDialog offer = alert(() -> host.open(MainActivity.class));
		assertEquals(Host.app().getString(R.string.find_newversion), shadowOf(offer).getTitle());
		// Declining continues to the login screen and leaves isExistUpdate set.
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(host.run(10000, () -> find(host, LoginActivity_2.class) != null));
		assertTrue(MainActivity.isExistUpdate);

		// update: the apk is downloaded to the SD card and MyService opens the installer with it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(Data.PROJECT_DIR).mkdirs();
		host.screens.clear();
		MainActivity[] splash = new MainActivity[1];
		AlertDialog update = alert(() -> splash[0] = host.open(MainActivity.class));
		// The installer intent is expected in the output, as an intent to view the apk that goes
		// outside the app.
		printed(host, "outside the app: (Intent \\{ act=android.intent.action.VIEW .*vnd.android.package-archive)",
				() -> update.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		String apk = DownUpdateUtil.myServiceIntent.getStringExtra(MyService.FILEPATH);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/solrivex.apk")), Files.readAllBytes(Paths.get(apk)));
		assertNull(find(host, LoginActivity_2.class));
		// Accepting the update keeps the splash open and starts no login screen.
		assertFalse(splash[0].isFinishing());

		// the update cancelled before the apk comes: no installer, the splash goes on
		DownUpdateUtil.myServiceIntent = null;
		host.screens.clear();
		alert(() -> host.open(MainActivity.class));
		// With the backend held, the download hangs, so the cancel lands before any apk data.
		try (Socket slow = hold()) {
			Host.click(DialogInterface.BUTTON_POSITIVE);
			Host.click(DialogInterface.BUTTON_NEGATIVE);
		}
		assertTrue(host.run(10000, () -> find(host, LoginActivity_2.class) != null));
		assertNull(DownUpdateUtil.myServiceIntent);

		// the apk's host does not answer: the progress closes, the failure shows, the splash goes on
		startFile("png", MEDIA + "loading.png", "1.0", "0");
		Path start = Paths.get(System.getProperty("backend.start"));
		// The download URL is pointed at port 9 on the same host, so the download cannot reach the
		// backend.
		Files.write(start, new String(Files.readAllBytes(start), "UTF-8").replace(":8080/Data/Upload/solrivex", ":9/solrivex").getBytes("UTF-8"));
		host.screens.clear();
		alert(() -> host.open(MainActivity.class));
		Host.click(DialogInterface.BUTTON_POSITIVE);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(host.run(10000, () -> find(host, LoginActivity_2.class) != null));
		assertFalse(progress.isShowing());
		assertEquals(Host.app().getString(R.string.connecttimeout), ShadowToast.getTextOfLatestToast());

		// a forced update refused ends the app
		startFile("png", MEDIA + "loading.png", "2.0", "1");
		AlertDialog forced = alert(() -> host.open(MainActivity.class));
		assertEquals(Host.app().getString(R.string.quit_update), forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		int exits = Host.exits;
		forced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(host.run(10000, () -> Host.exits > exits));
	}

	@Test
	public void noAnswerOffersTheConnectScreen() throws Exception {
		// Held, the backend never answers GetStart, so the splash offers the no-network prompt.
		try (Socket slow = hold()) {
			AlertDialog prompt = alert(() -> host.open(MainActivity.class));
			assertEquals(Host.app().getString(R.string.nonet), shadowOf(prompt).getMessage());
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(host.run(10000, () -> find(host, ConnectActivity.class) != null));
		}

		// back from the system's network settings with still no network: WifiUtils' dialog
		WifiUtils.isResetNet = true;
		Host.network(-1);
		assertEquals(Host.app().getString(R.string.nonet_3), shadowOf(alert(() -> host.open(MainActivity.class))).getMessage());
	}

	/** A client whose request body never comes: it holds the stand-in's single server thread on port 8080. */
	private static Socket hold() throws Exception {
		// Port 8080 is where the backend listens. The headers promise a 9-byte body that is never
		// sent, so the request stays open.
		Socket slow = new Socket("127.0.0.1", 8080);
		OutputStream out = slow.getOutputStream();
		out.write("POST /slow HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Length: 9\r\n\r\n".getBytes());
		out.flush();
		// The pause gives the server time to accept the connection before the test goes on.
		Thread.sleep(300);
		return slow;
	}

	/** The alert dialog that action leads to, once it shows. */
	private AlertDialog alert(Runnable action) {
		// Remembered so that a dialog already showing from earlier does not count as the new one.
		Dialog old = ShadowDialog.getLatestDialog();
		action.run();
		assertTrue(host.run(10000, () -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The stand-in's GetStart answer for this test: its ad and version. */
	private static void startFile(String type, String url, String version, String isForce) throws Exception {
		File file = File.createTempFile("start", ".json");
		file.deleteOnExit();
		// The start answer holds the ad's type and url and the Android version block. Its download
		// URL is MEDIA plus the apk name, and isForce is "1" for a forced update.
		Files.write(file.toPath(), String.format("{\"Loading\":{\"type\":\"%s\",\"url\":\"%s\"},\"Version\":{\"Android\":{\"Tips\":\"1.新 2.快\","
				+ "\"Version\":\"%s\",\"downurl\":\"%ssolrivex.apk\",\"isForce\":\"%s\"}}}", type, url, version, MEDIA, isForce).getBytes("UTF-8"));
		System.setProperty("backend.start", file.getPath());
	}
}
