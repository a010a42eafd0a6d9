/*
 * Tests the settings tab of MainFragmentActivity and the screens it opens: update check, terms,
 * feedback, push messages, profile editing with AgeDialog's wheel, and switching user. login
 * registers a user over HTTP and sets the MyApplication static fields the app reads as logged-in
 * state. get reads a response as UTF-8 text, tap clicks and waits for a new screen of a given
 * class, settingsTab opens the tab and waits for the nickname, and drag sends a touch gesture to a
 * wheel. Each test logs in with a different phone number, and PushJobsTest reuses login, tap and
 * settingsTab.
 */
package com.solrivex.wireless.activity.setting;

import static com.solrivex.wireless.Host.click;
import static com.solrivex.wireless.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.solrivex.wireless.Host;
import com.solrivex.wireless.MainActivity;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.activity.home.AdWebActivity;
import com.solrivex.wireless.activity.login.LoginActivity_2;
import com.solrivex.wireless.activity.pushmsg.PushMsgMainActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.ProfileBean;
import com.solrivex.wireless.model.UserBean;
import com.solrivex.wireless.util.LibSk;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
	/**
	 * Each test instance builds its own Host with the backend and device setup before any test
	 * method runs.
	 */
	private final Host host = new Host().backend().device(true, true);

	/** A registered user, logged in as LoginBiz leaves the app (userBean, tel). */
	public static void login(String tel, String nickname) throws Exception {
		// The registration answer is JSON text, and the user id is taken from its "id" field with
		// a regular expression.
		String user = get("http://api.service.example:8080/Solrivex/User/UserRegister?phone=" + tel + "&nickname=" + nickname + "&password=x");
		Matcher id = Pattern.compile("\"id\":\"(\\d+)\"").matcher(user);
		// The result of find is not checked, so an answer without an id fails at group(1) with
		// IllegalStateException.
		id.find();
		MyApplication.userBean = new UserBean();
		MyApplication.userBean.id = id.group(1);
		MyApplication.tel = tel;
		MyApplication.wifiManager = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		// isLauncher marks the app as already launched; PushJobsTest shows that push routing
		// differs when it is false.
		MyApplication.isLauncher = true;
	}

	public static String get(String url) throws Exception {
		// try-with-resources closes the stream. The body is read to its end and decoded as UTF-8
		// so that non-ASCII fields compare as text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Taps v and runs until the app has opened a new cls screen, which it returns. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T tap(Host host, View v, Class<T> cls) {
		// The count is taken before the click so that an already open screen of the same class
		// cannot satisfy the wait.
		int n = host.screens.size();
		v.performClick();
		// Both conditions are needed: a new screen must exist and the newest must be of cls. The
		// class name is the failure message.
		assertTrue(cls.getSimpleName(), host.run(10000, () -> host.screens.size() > n && cls.isInstance(host.screens.get(host.screens.size() - 1))));
		return (T) host.screens.get(host.screens.size() - 1);
	}

	public static MainFragmentActivity settingsTab(Host host, String nickname) {
		MainFragmentActivity main = host.open(MainFragmentActivity.class);
		main.findViewById(R.id.setting_view).performClick();
		// The nickname appears only after the tab has loaded the profile, so waiting for it marks
		// the load as finished.
		assertTrue(host.run(10000, () -> nickname.equals(text(main, R.id.username_textview))));
		return main;
	}

	@Test
	public void settingsTabAndProfile() throws Exception {
		login("13800000101", "Ann");
		get("http://server.example:8080/Solrivex/User/UpdateUser?phone=13800000101&ages=80%E5%90%8E&sex=%E5%A5%B3");
		// The flag shows the update dot. Clicking update hides it, and the check reports that the
		// app is up to date.
		MainActivity.isExistUpdate = true;
		MainFragmentActivity main = settingsTab(host, "Ann");
		assertEquals("13800000101", text(main, R.id.user_tel_textview));
		assertEquals("v1.0", text(main, R.id.version_tetview));
		assertEquals(View.VISIBLE, main.findViewById(R.id.update_dot).getVisibility());
		main.findViewById(R.id.update_layout).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.update_dot).getVisibility());
		assertTrue(host.run(10000, () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast())));

		// The terms screen's WebView loads a fixed role page, and its back button finishes it.
		DisclaimersActivity terms = tap(host, main.findViewById(R.id.disclaimers_layout), DisclaimersActivity.class);
		assertEquals("http://free.service.example/static/html/role.html",
				shadowOf((WebView) terms.findViewById(R.id.disclaimers_webview)).getLastLoadedUrl());
		terms.findViewById(R.id.back_imageview).performClick();
		assertTrue(terms.isFinishing());
		tap(host, main.findViewById(R.id.feed_layout), FeedActivity.class);
		tap(host, main.findViewById(R.id.pushmsg_layout), PushMsgMainActivity.class);

		// the profile as loaded: nickname, age, sex; a new nickname, an age from the wheel, saved
		ProfileActivity profile = tap(host, main.findViewById(R.id.modifypass_layout), ProfileActivity.class);
		assertEquals("Ann", ((ProfileBean) profile.getIntent().getSerializableExtra("data")).nickname);
		assertEquals("80后", text(profile, R.id.year_text));
		assertTrue(((CompoundButton) profile.findViewById(R.id.female_button)).isChecked());
		((EditText) profile.findViewById(R.id.nickname_text)).setText("Anna");
		profile.findViewById(R.id.year_text).performClick();
		AgeDialog age = profile.ageDialog;
		// The wheel starts on 80 for 80后. A drag of -1 moves one item toward the larger decades,
		// so OK sets 90后 and closes the dialog.
		assertEquals(80, age.age_view.getCurrentYearValue());
		drag(age.age_view, -1);
		age.findViewById(R.id.ok_textview).performClick();
		assertEquals("90后", text(profile, R.id.year_text));
		assertFalse(age.isShowing());
		profile.findViewById(R.id.ok_button).performClick();
		assertTrue(host.run(10000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(get("http://server.example:8080/Solrivex/User/UserInfo?phone=13800000101").contains("\"nickname\":\"Anna\",\"ages\":\"90\\u540e\",\"sex\":\"\\u5973\""));
		assertTrue(host.run(10000, () -> "Anna".equals(text(main, R.id.username_textview))));

		// Change-user asks for confirmation first. The saved tel is stored here so the test can
		// check that confirming removes it.
		main.findViewById(R.id.changeuser_layout).performClick();
		MyApplication.saveData(main, "tel", "13800000101");
		LoginActivity_2 login = tap(host, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE), LoginActivity_2.class);
		assertNull(MyApplication.obtainData(main, "tel", null));
		assertEquals("SettingFragment", login.getIntent().getStringExtra("from"));
		// logged in as another phone: back on the tab, that user's nickname and phone
		get("http://server.example:8080/Solrivex/User/UserRegister?phone=13800000105&nickname=Eve&password=" + LibSk.encryptMD5("pw"));
		((EditText) login.findViewById(R.id.tel_text)).setText("13800000105");
		((EditText) login.findViewById(R.id.pass_text)).setText("pw");
		login.findViewById(R.id.login_button).performClick();
		assertTrue(host.run(10000, () -> login.isFinishing()));
		// Robolectric does not pass the result back by itself; receiveResult gives main the
		// login's result code and intent.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertTrue(host.run(10000, () -> "Eve".equals(text(main, R.id.username_textview))));
		assertEquals("13800000105", text(main, R.id.user_tel_textview));
	}

	@Test
	public void settingsRules() throws Exception {
		login("13800000102", "Bo");
		// With no update the dot stays hidden.
		MainActivity.isExistUpdate = false;
		MainFragmentActivity main = settingsTab(host, "Bo");
		assertEquals(View.GONE, main.findViewById(R.id.update_dot).getVisibility());
		// the unread dot follows the count: 1 shows it, 2 counts one read
		View dot = main.findViewById(R.id.readflag_imageview);
		// The count starts at 2. Message 1 shows the dot, and each message 2 reads one: 2 to 1
		// keeps the dot, 1 to 0 hides it.
		MyApplication.unReadCount = 2;
		SettingFragment.handler.sendEmptyMessage(1);
		host.run(200);
		assertEquals(View.VISIBLE, dot.getVisibility());
		SettingFragment.handler.sendEmptyMessage(2);
		host.run(200);
		assertEquals(View.VISIBLE, dot.getVisibility());
		SettingFragment.handler.sendEmptyMessage(2);
		host.run(200);
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(0, MyApplication.unReadCount);

		// wifi_flag is true only on the hotspot with a 172 address
		Host.join("无线宜兴");
		assertTrue(linkOf(tap(host, main.findViewById(R.id.checkwifi_layout), AdWebActivity.class)).endsWith("app_auth?phone_number=13800000102&wifi_flag=true"));
		Host.join("CoffeeShop");
		assertTrue(linkOf(tap(host, main.findViewById(R.id.checkwifi_layout), AdWebActivity.class)).endsWith("app_auth?phone_number=13800000102&wifi_flag=false"));

		// no network: the terms are not opened
		int screens = host.screens.size();
		Host.network(-1);
		main.findViewById(R.id.disclaimers_layout).performClick();
		host.run(300);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals(screens, host.screens.size());
	}

	private static String linkOf(Activity a) {
		return a.getIntent().getStringExtra("link_url");
	}

	/** The user drags the wheel by whole items (negative: downwards, to the items above). */
	static void drag(View wheel, int items) {
		// h is 40 dp in pixels, and each item moves the finger h + 1 pixels. At density 1 with
		// items -1 the finger goes from y 200 down to 241; positive counts move it up.
		float h = 40 * wheel.getResources().getDisplayMetrics().density, y = 200;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y - items * (h + 1), 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, y - items * (h + 1), 0));
	}

	@Test
	public void profileRules() throws Exception {
		login("13800000103", "Cy");
		// loaded from UserInfo when not given, and handed to the settings tab
		List<Object> toSettings = new ArrayList<Object>();
		// Replaces the static handler to capture each msg.obj sent to the settings tab; the test
		// sets it back to null at the end.
		SettingFragment.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				toSettings.add(msg.obj);
			}
		};
		// Opened without a data extra, so the profile is fetched from the server and the first
		// captured message carries it.
		ProfileActivity p = host.open(ProfileActivity.class);
		assertTrue(host.run(10000, () -> "Cy".equals(text(p, R.id.nickname_text))));
		assertEquals("Cy", ((ProfileBean) toSettings.get(0)).nickname);
		CompoundButton male = (CompoundButton) p.findViewById(R.id.male_button), privateSex = (CompoundButton) p.findViewById(R.id.private_sex_button);
		// A user with no saved sex starts on the private option.
		assertTrue(privateSex.isChecked());
		// leaving "private" by a tap on male keeps male; leaving it by the box picks female
		male.performClick();
		assertTrue(male.isChecked());
		assertFalse(privateSex.isChecked());
		privateSex.performClick();
		assertFalse(male.isChecked());
		privateSex.performClick();
		assertTrue(((CompoundButton) p.findViewById(R.id.female_button)).isChecked());

		// empty nickname, then empty age
		((EditText) p.findViewById(R.id.nickname_text)).setText("");
		p.findViewById(R.id.ok_button).performClick();
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		((EditText) p.findViewById(R.id.nickname_text)).setText("Cyd");
		p.findViewById(R.id.ok_button).performClick();
		assertEquals("请选择年龄", ShadowToast.getTextOfLatestToast());
		// a private age and sex are saved as such
		p.findViewById(R.id.private_age_button).performClick();
		assertEquals("保密", text(p, R.id.year_text));
		assertFalse(p.findViewById(R.id.year_text).isEnabled());
		privateSex.performClick();
		p.findViewById(R.id.ok_button).performClick();
		assertTrue(host.run(10000, () -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(get("http://server.example:8080/Solrivex/User/UserInfo?phone=13800000103").contains("\"nickname\":\"Cyd\",\"ages\":\"\\u4fdd\\u5bc6\",\"sex\":\"\\u4fdd\\u5bc6\""));

		// the connect page box is the saved flag "isshow"
		p.findViewById(R.id.passconnect_checkbox).performClick();
		assertEquals("1", MyApplication.obtainData(p, "isshow", null));
		p.findViewById(R.id.passconnect_checkbox).performClick();
		assertNull(MyApplication.obtainData(p, "isshow", null));

		// a refusal (a phone the server does not know)
		MyApplication.tel = "13800000199";
		p.findViewById(R.id.ok_button).performClick();
		assertTrue(host.run(10000, () -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
		// The static handler is cleared so later tests do not send to this test's list.
		SettingFragment.handler = null;
	}

	@Test
	public void ageDialogWheel() {
		ProfileActivity p = host.open(ProfileActivity.class);
		// the current value picks the item (items are 110, 100, 90 ... 50); OK hands back the decade with the unit
		String[][] cases = { { "10", "10后" }, { "00", "00后" }, { "90", "90后" }, { "50", "50后" }, { "", "10后" } };
		for (String[] c : cases) {
			List<String> got = new ArrayList<String>();
			AgeDialog d = new AgeDialog(p, value -> got.add(value));
			d.currentAge = c[0];
			d.show();
			d.findViewById(R.id.ok_textview).performClick();
			assertEquals(c[0], c[1], got.get(0));
			d.dismiss();
		}
		// The null listener is never called because the dialog is only cancelled.
		AgeDialog d = new AgeDialog(p, null);
		d.currentAge = "60";
		d.show();
		// From 60 one item up reaches 50, the last item; three more stay at 50, so the wheel stops
		// at its end.
		drag(d.age_view, 1);
		assertEquals(50, d.age_view.getCurrentYearValue());
		drag(d.age_view, 3);
		assertEquals(50, d.age_view.getCurrentYearValue());
		d.findViewById(R.id.cancel_textview).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void feedback() throws Exception {
		login("13800000104", "Di");
		FeedActivity f = host.open(FeedActivity.class);
		// An empty text gives a toast and stays on the screen.
		f.findViewById(R.id.commit_textview).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.feed_editext)).setText("信号很好 & 快");
		Host.network(-1);
		// Without a network the submission only shows a toast; after Wi-Fi returns, the same click
		// submits, finishes the screen and thanks the user.
		f.findViewById(R.id.commit_textview).performClick();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		Host.network(ConnectivityManager.TYPE_WIFI);
		f.findViewById(R.id.commit_textview).performClick();
		assertTrue(host.run(10000, () -> f.isFinishing()));
		assertEquals("反馈提交成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
	}
}
