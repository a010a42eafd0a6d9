/*
 * Robolectric tests of the login, registration, forgotten-password and changed-password flows,
 * driven by typing into each screen's fields and clicking its buttons, with asynchronous work
 * awaited through host.run polls. setUp starts each test with a backend and a device state, and
 * wipes the saved tel and pass and MyApplication's user statics. Helpers register accounts
 * directly over HTTP, read SMS codes by capturing console output, find the newest screen of a
 * class in host.screens, and hand a finished screen's result back to its caller. Saved passwords
 * are read back with MyApplication.obtainData.
 */
package com.solrivex.wireless.activity.login;

import static com.solrivex.wireless.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solrivex.wireless.Host;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.activity.setting.ModifyPassActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.service.LoginService;
import com.solrivex.wireless.util.LibSk;
import com.solrivex.wireless.util.net.NetGet;

import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The login, registration and password jobs, through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private Host host;

	@Before
	public void setUp() {
		// The backend and the device state are set before any screen opens.
		host = new Host().backend().device(true, true);
		// Clearing the saved account matters because LoginActivity logs in by itself from a saved
		// tel and pass, as the second half of the first test shows.
		save(null, null);
		// These statics outlive a screen, so each test clears them to start logged out.
		MyApplication.userBean = null;
		MyApplication.tel = null;
	}

	@Test
	public void registerFromTheLoginScreenThenLogInWithTheSavedAccount() {
		String tel = "13951000001";
		LoginActivity login = host.open(LoginActivity.class);
		// Both links are clicked; the poll waits for the registration screen, and the next assert
		// checks that the forgotten-password screen opened too.
		login.findViewById(R.id.forgetpass_textview).performClick();
		login.findViewById(R.id.regist_textview).performClick();
		host.run(10000, () -> find(host, RegesterTelActivity.class) != null);
		assertNotNull(find(host, ForgetpassActivity.class));
		RegesterTelActivity step1 = find(host, RegesterTelActivity.class);
		type(step1, R.id.tel_text, tel);
		// The click runs inside sms, after console capture begins, so a code printed during the
		// click itself is not missed.
		String code = sms(host, tel, () -> step1.findViewById(R.id.nextstep_button).performClick());
		assertTrue(host.run(10000, () -> find(host, RegesterActivity.class) != null));
		RegesterActivity step2 = find(host, RegesterActivity.class);
		assertEquals(tel, text(step2, R.id.tel_text));
		// The nickname and password contain a space and "&"; the nickname read back from userBean
		// below shows it arrived unchanged.
		type(step2, R.id.nickname_text, "小 王&1");
		type(step2, R.id.pass_text, "pw 1");
		type(step2, R.id.repass_text, "pw 1");
		type(step2, R.id.validcode_text, code);
		step2.findViewById(R.id.commitregester_button).performClick();
		// The second step finishes only once registration has succeeded.
		assertTrue(host.run(10000, () -> step2.isFinishing()));
		assertEquals(step2.getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());
		// Results are passed back by hand: step 2's result finishes step 1, and step 1's result
		// makes the login screen log in and open MainFragmentActivity.
		handBack(step2, step1);
		assertTrue(step1.isFinishing());
		handBack(step1, login);
		assertTrue(host.run(10000, () -> find(host, MainFragmentActivity.class) != null));
		assertEquals("小 王&1", MyApplication.userBean.nickname);
		// Registration saves the plain password under "pass".
		assertEquals("pw 1", MyApplication.obtainData(login, "pass", null));

		// the saved account fills the older login screen and logs in
		host.screens.clear();
		// With the old screens gone, find sees only new ones, and with userBean cleared the login
		// below can only come from the saved account.
		MyApplication.userBean = null;
		LoginActivity again = host.open(LoginActivity.class);
		// The saved tel is filled in before the automatic login.
		assertEquals(tel, text(again, R.id.tel_text));
		assertTrue(host.run(10000, () -> find(host, MainFragmentActivity.class) != null));
		assertEquals("小 王&1", MyApplication.userBean.nickname);
	}

	@Test
	public void logInWithPasswordAndFromTheSettingsWithALoginCode() {
		String tel = "13951000002";
		// The account is created over HTTP, so the test starts from a known user without going
		// through the registration screens.
		register(tel, "secret");
		LoginActivity_2 login = host.open(LoginActivity_2.class);
		type(login, R.id.tel_text, tel);
		type(login, R.id.pass_text, "secret");
		login.findViewById(R.id.login_button).performClick();
		assertTrue(host.run(10000, () -> find(host, MainFragmentActivity.class) != null));
		// A password login sets MyApplication.tel and saves the password.
		assertEquals(tel, MyApplication.tel);
		assertNotNull(MyApplication.userBean.id);
		assertEquals("secret", MyApplication.obtainData(login, "pass", null));

		// "change user" in the settings: the code logs in as the password, then back to the settings
		host.screens.clear();
		MyApplication.userBean = null;
		// Opened from the settings, the screen finishes after login instead of opening
		// MainFragmentActivity, as the asserts below check.
		LoginActivity_2 again = host.open(LoginActivity_2.class,
				new Intent(Host.app(), LoginActivity_2.class).putExtra("from", "SettingFragment"));
		TextView getCode = (TextView) again.findViewById(R.id.getvalid_textview);
		// The code-request click runs inside sms so the printed code is captured.
		String code = sms(host, tel, () -> getCode.performClick());
		assertTrue(host.run(10000, () -> again.getString(R.string.validcode_prompt).equals(ShadowToast.getTextOfLatestToast())));
		// After more than a second of countdown, the button is disabled and its text ends with the
		// time-limit suffix.
		host.run(1100);
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith(again.getString(R.string.timelimit)));
		// The code is typed into the password field, and it is what gets saved as "pass".
		type(again, R.id.pass_text, code);
		again.findViewById(R.id.login_button).performClick();
		assertTrue(host.run(10000, () -> again.isFinishing()));
		// Waiting lets any late start of MainFragmentActivity show before the assert that there is
		// none.
		host.run(500);
		assertNull(find(host, MainFragmentActivity.class));
		assertNotNull(MyApplication.userBean);
		assertEquals(code, MyApplication.obtainData(again, "pass", null));
	}

	@Test
	public void loginScreenRefusals() {
		String tel = "13951000003";
		register(tel, "right");
		LoginActivity_2 login = host.open(LoginActivity_2.class);
		// Both empty-field refusals are shown synchronously, empty tel before empty password, so
		// they need no polling.
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.empty_tel), ShadowToast.getTextOfLatestToast());
		type(login, R.id.tel_text, tel);
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.empty_pass), ShadowToast.getTextOfLatestToast());
		type(login, R.id.pass_text, "wrong");
		login.findViewById(R.id.login_button).performClick();
		// A wrong password is refused with the server's text and leaves the user logged out.
		assertTrue(host.run(10000, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(MyApplication.userBean);
		type(login, R.id.tel_text, "13951000099");
		login.findViewById(R.id.getvalid_textview).performClick();
		// Asking for a login code for an unregistered number is refused by the server.
		assertTrue(host.run(10000, () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
		// A seven-digit number is refused locally with the same message as an empty field.
		type(login, R.id.tel_text, "1395100");
		login.findViewById(R.id.getvalid_textview).performClick();
		assertEquals(login.getString(R.string.empty_tel), ShadowToast.getTextOfLatestToast());
		assertNull(find(host, MainFragmentActivity.class));
	}

	@Test
	public void registrationChecksEachField() {
		RegesterTelActivity step1 = host.open(RegesterTelActivity.class);
		// A ten-digit number is refused locally before any request.
		type(step1, R.id.tel_text, "1395100000");
		step1.findViewById(R.id.nextstep_button).performClick();
		assertEquals(step1.getString(R.string.empty_tel), ShadowToast.getTextOfLatestToast());
		// With Host.network(-1) the next step reports no network; Host.network(1) is set back
		// before the rest of the test.
		Host.network(-1);
		type(step1, R.id.tel_text, "13951000004");
		step1.findViewById(R.id.nextstep_button).performClick();
		assertEquals(step1.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
		Host.network(1);

		String tel = "13951000004";
		register(tel, "taken");
		// The screen is opened with the tel and the expected code as extras, so "123456" is the
		// only code accepted and "654321" is refused.
		RegesterActivity step2 = host.open(RegesterActivity.class, new Intent(Host.app(), RegesterActivity.class)
				.putExtra("tel", tel).putExtra("validCode", "123456"));
		// Each row gives a field id name, the text to type and the name of the expected message
		// string. Fields keep their text between rows, so each row reaches its own check only
		// after the earlier rows' checks pass.
		String[][] steps = { { "pass_text", "", "empty_pass" }, { "pass_text", "abc", "empty_repass" },
				{ "repass_text", "abd", "password_different" }, { "repass_text", "abc", "input_validcode" },
				{ "validcode_text", "654321", "input_validcode_error" }, { "validcode_text", "123456", "empty_nickname" } };
		for (String[] s : steps) {
			type(step2, id(s[0]), s[1]);
			step2.findViewById(R.id.commitregester_button).performClick();
			// getIdentifier turns the string name into its resource id, and the name is used as
			// the failure message.
			assertEquals(s[2], step2.getString(step2.getResources().getIdentifier(s[2], "string", step2.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		type(step2, R.id.nickname_text, "n");
		step2.findViewById(R.id.commitregester_button).performClick();
		// The tel was registered above, so the server refuses it and the screen stays open.
		assertTrue(host.run(10000, () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(step2.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReplacedSoOnlyTheNewOneLogsIn() {
		String tel = "13951000005";
		register(tel, "old");
		// A saved account lets the test check that the saved password is replaced.
		save(tel, "old");
		ForgetpassActivity forget = host.open(ForgetpassActivity.class);
		type(forget, R.id.tel_editext, tel);
		String code = sms(host, tel, () -> forget.findViewById(R.id.getvalidcode_button).performClick());
		assertTrue(host.run(10000, () -> forget.getString(R.string.validcode_prompt).equals(ShadowToast.getTextOfLatestToast())));
		forget.findViewById(R.id.commit_button).performClick();
		assertEquals(forget.getString(R.string.input_validcode), ShadowToast.getTextOfLatestToast());
		// The typed code is always wrong: "000001" when the real one is "000000", otherwise
		// "000000".
		type(forget, R.id.validcode_editext, code.equals("000000") ? "000001" : "000000");
		forget.findViewById(R.id.commit_button).performClick();
		assertEquals(forget.getString(R.string.input_validcode_error), ShadowToast.getTextOfLatestToast());
		type(forget, R.id.validcode_editext, code);
		forget.findViewById(R.id.commit_button).performClick();
		// A right code with no new password asks for one.
		assertEquals(forget.getString(R.string.newpassword), ShadowToast.getTextOfLatestToast());
		type(forget, R.id.newpass_editext, "new");
		forget.findViewById(R.id.commit_button).performClick();
		assertTrue(host.run(10000, () -> forget.isFinishing()));
		assertEquals(forget.getString(R.string.modify_pass_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("new", MyApplication.obtainData(forget, "pass", null));
		// Logging in through LoginBiz shows the server now takes only the new password.
		assertEquals("密码错误", logIn(host, tel, "old"));
		assertEquals("ok", logIn(host, tel, "new"));
	}

	@Test
	public void changedPasswordIsChecked() {
		String tel = "13951000006";
		register(tel, "old");
		save(tel, "old");
		ModifyPassActivity modify = host.open(ModifyPassActivity.class);
		// Each row is field id name, text to type and the expected message name; texts carry on
		// from row to row, and the two new passwords differ only in the last character.
		String[][] steps = { { "oldpass_text", "", "oldpassword" }, { "oldpass_text", "old", "newpassword" },
				{ "newpass_text", "新 &1", "renewpassword" }, { "renewpass_text", "新 &2", "newpassword_different" } };
		for (String[] s : steps) {
			type(modify, id(s[0]), s[1]);
			modify.findViewById(R.id.commit_modify_button).performClick();
			assertEquals(s[2], modify.getString(modify.getResources().getIdentifier(s[2], "string", modify.getPackageName())),
					ShadowToast.getTextOfLatestToast());
		}
		// A matching repeat of the new password lets the change go through.
		type(modify, R.id.renewpass_text, "新 &1");
		modify.findViewById(R.id.commit_modify_button).performClick();
		assertTrue(host.run(10000, () -> modify.isFinishing()));
		assertEquals(modify.getString(R.string.modify_pass_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("新 &1", MyApplication.obtainData(modify, "pass", null));
		assertEquals("密码错误", logIn(host, tel, "old"));
		assertEquals("ok", logIn(host, tel, "新 &1"));
	}

	@Test
	public void loginServiceLogsTheSavedUserInAndStops() {
		// With no saved account, since setUp cleared it, the service stops itself without logging
		// in; the arguments are the start flags and the start id.
		LoginService idle = Robolectric.buildService(LoginService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(idle).isStoppedBySelf());
		assertNull(MyApplication.userBean);
		String tel = "13951000007";
		register(tel, "pw");
		save(tel, "pw");
		LoginService service = Robolectric.buildService(LoginService.class).create().startCommand(0, 2).get();
		// With a saved account, the service stops only after the login has finished.
		assertTrue(host.run(10000, () -> shadowOf(service).isStoppedBySelf()));
		assertNotNull(MyApplication.userBean.id);
		assertEquals(tel, MyApplication.tel);
	}

	// helpers

	public static void save(String tel, String pass) {
		// Passing nulls is how setUp clears the saved account.
		MyApplication.saveData(Host.app(), "tel", tel);
		MyApplication.saveData(Host.app(), "pass", pass);
	}

	/** A user the stand-in knows, registered as RegesterActivity does it. */
	public static void register(String tel, String pass) {
		// doGet must return a body for the registration to count.
		assertNotNull(new NetGet("http://tv.portal.example:8080/Portal/User/UserRegister?phone=" + tel + "&nickname=n&password="
				+ LibSk.encryptMD5(pass)).doGet());
	}

	/** LoginBiz's answer: "ok", or the refusal's text. */
	static String logIn(Host host, String tel, String pass) {
		// A one-element array lets the anonymous listener store its answer.
		String[] result = new String[1];
		new LoginBiz().login(Host.app(), tel, pass, new LoginBiz.OnLoginListener() {
			@Override
			public void onLoginSuccess(String value) {
				result[0] = "ok";
			}

			@Override
			public void onLoginFaild(String value) {
				result[0] = value;
			}
		});
		// The poll's result is ignored, so a missing callback within ten seconds makes this return
		// null.
		host.run(10000, () -> result[0] != null);
		return result[0];
	}

	public static <T extends Activity> T find(Host host, Class<T> cls) {
		// Searching from the end returns the newest screen of that class, or null.
		for (int i = host.screens.size() - 1; i >= 0; i--)
			if (cls.isInstance(host.screens.get(i)))
				return cls.cast(host.screens.get(i));
		return null;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static int id(String name) {
		// Resolves an id by its resource name, returning 0 if no such id exists.
		return Host.app().getResources().getIdentifier(name, "id", Host.app().getPackageName());
	}

	/** The callee's result handed to the screen that started it for a result. */
	static void handBack(Activity callee, Activity caller) {
		// receiveResult delivers the callee's result code and data to the caller as its
		// onActivityResult.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/** Does action and reads what the host or the stand-in prints until it matches; returns group 1. */
	public static String printed(Host host, String regex, Runnable action) {
		// Only println(String) is intercepted; each line is echoed to the real console and
		// collected. StringBuffer is synchronized, so lines can come from whichever thread prints
		// them while the test thread reads.
		PrintStream console = System.out;
		StringBuffer seen = new StringBuffer();
		System.setOut(new PrintStream(console, true) {
			@Override
			public void println(String line) {
				console.println(line);
				seen.append(line).append('\n');
			}
		});
		// One matcher is reset to the whole buffer on every poll, so a match is found wherever it
		// was printed.
		Matcher m = Pattern.compile(regex).matcher("");
		try {
			action.run();
			// Polls up to ten seconds until the pattern appears.
			host.run(10000, () -> m.reset(seen.toString()).find());
		} finally {
			// System.out is restored even if the action throws.
			System.setOut(console);
		}
		// The pattern is checked again after the poll so that a timeout fails with the regex as
		// its message.
		assertTrue(regex, m.reset(seen.toString()).find());
		return m.group(1);
	}

	/** The code in the SMS the stand-in "sends" to tel. */
	static String sms(Host host, String tel, Runnable action) {
		// Captures the first six digits after the non-digits that follow the prefix; for example,
		// "SMS to 13951000001: code 123456" gives "123456".
		return printed(host, "SMS to " + tel + ": \\D*(\\d{6})", action);
	}
}
