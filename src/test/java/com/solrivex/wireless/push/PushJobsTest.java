/*
 * Tests push handling: the receiver that turns push broadcasts into screens, the sender and
 * message lists opened from settings, PushMsgBiz's server calls and unread count, and DBHelper's
 * local message table. push sends a broadcast shaped like the push library's and idles the main
 * looper so the receiver has run before the test asserts. Static state such as the isActivte
 * flags, MyApplication.isLauncher, unReadCount and SettingFragment.handler is shared by the
 * screens, so each test sets what it relies on first. login, settingsTab and tap come from
 * SettingJobsTest.
 */
package com.solrivex.wireless.push;

import static com.solrivex.wireless.Host.click;
import static com.solrivex.wireless.activity.setting.SettingJobsTest.login;
import static com.solrivex.wireless.activity.setting.SettingJobsTest.settingsTab;
import static com.solrivex.wireless.activity.setting.SettingJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.solrivex.wireless.GuideActivity;
import com.solrivex.wireless.Host;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.activity.home.ProductWebActivity;
import com.solrivex.wireless.activity.pushmsg.PushDetailActivity;
import com.solrivex.wireless.activity.pushmsg.PushMsgActivity;
import com.solrivex.wireless.activity.pushmsg.PushMsgBean;
import com.solrivex.wireless.activity.pushmsg.PushMsgMainActivity;
import com.solrivex.wireless.activity.setting.FeedActivity;
import com.solrivex.wireless.activity.setting.SettingFragment;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.db.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	/**
	 * The page of the first message from the second sender, checked against the detail WebView.
	 */
	private static final String SHOP1 = "http://media.portal.example:8080/app/Manage/ShopsInfo?shop_id=1";
	private final Host host = new Host().backend().device(true, true);

	/** A push as the push service hands it on: a broadcast with its action, the app's category and the extras. */
	static void push(String action, String extra) {
		// The message id is always m1. A null extra leaves EXTRA_EXTRA out, which
		// receiverRoutesByTypeAndLaunch uses to check a push with no extras.
		Intent intent = new Intent(action).addCategory("com.solrivex.wireless").putExtra(JPushInterface.EXTRA_MSG_ID, "m1");
		Host.app().sendBroadcast(extra == null ? intent : intent.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		// Idling runs the receiver and anything it posts before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String row(ListView list, int i, int id) {
		// getChildAt counts only visible rows, so i is a visible index, not an adapter position.
		return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
	}

	@Test
	public void messagesFromTheSettings() throws Exception {
		login("13800000201", "Eve");
		// Clears the flags so routing starts as if no push screen were open.
		PushDetailActivity.isActivte = PushMsgActivity.isActivte = false;
		MainFragmentActivity main = settingsTab(host, "Eve");
		PushMsgMainActivity senders = tap(host, main.findViewById(R.id.pushmsg_layout), PushMsgMainActivity.class);
		ListView list = (ListView) senders.findViewById(R.id.pushmsg_listview);
		// The server lists three senders. Their unread count sets MyApplication.unReadCount to 3
		// and shows the settings tab's dot.
		assertTrue(host.run(10000, () -> list.getChildCount() == 3));
		assertEquals("书香书店", row(list, 0, R.id.title_textview));
		assertEquals("读书月活动", row(list, 0, R.id.content_textview));
		assertTrue(row(list, 0, R.id.time_textview).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(3, MyApplication.unReadCount);
		assertTrue(host.run(10000, () -> main.findViewById(R.id.readflag_imageview).getVisibility() == View.VISIBLE));

		// a sender: read, one unread fewer, its messages oldest first, each with its picture when it has one
		View flag = list.getChildAt(1).findViewById(R.id.readflag_textview);
		assertEquals(View.VISIBLE, flag.getVisibility());
		int n = host.screens.size();
		// Opening the sender at index 1 marks it read: the count drops from 3 to 2, its flag
		// hides, and PushMsgActivity opens with the sender as PortID.
		list.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, MyApplication.unReadCount);
		assertEquals(View.GONE, flag.getVisibility());
		assertTrue(host.run(10000, () -> host.screens.size() > n));
		PushMsgActivity messages = (PushMsgActivity) host.screens.get(n);
		assertEquals("街角咖啡", messages.getIntent().getStringExtra("PortID"));
		ListView detail = (ListView) messages.findViewById(R.id.pushmsg_listview);
		assertTrue(host.run(10000, () -> detail.getChildCount() == 2));
		assertEquals("新品上市", row(detail, 0, R.id.title_textview));
		assertEquals(View.VISIBLE, detail.getChildAt(0).findViewById(R.id.pushmsg_imageview).getVisibility());
		assertEquals(View.GONE, detail.getChildAt(1).findViewById(R.id.pushmsg_imageview).getVisibility());
		// Messages are listed oldest first, and the last of the two is selected.
		assertEquals(1, detail.getSelectedItemPosition());

		// a message's page; a URL push while it shows loads the new page
		PushDetailActivity page = tap(host, detail.getChildAt(0), PushDetailActivity.class);
		WebView web = (WebView) page.findViewById(R.id.pushmsg_webview);
		assertEquals(SHOP1, shadowOf(web).getLastLoadedUrl());
		int screens = host.screens.size();
		// An opened URL push while the detail page shows reloads that page's WebView; the screen
		// count saved above is checked after the next push too.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"1\",\"url\":\"http://shops.example/2\"}");
		host.run(300);
		assertEquals("http://shops.example/2", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.back_imageview).performClick();
		// Leaving the page clears its isActivte flag.
		assertFalse(PushDetailActivity.isActivte);

		// "clear" deletes this sender's messages
		messages.findViewById(R.id.clear_textview).performClick();
		// Confirming clear empties this sender's list, shows the empty text and hides the clear
		// button.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.run(10000, () -> messages.findViewById(R.id.emptytetxview).getVisibility() == View.VISIBLE));
		assertEquals(0, detail.getAdapter().getCount());
		assertEquals(View.GONE, messages.findViewById(R.id.clear_textview).getVisibility());
		// a message push for another sender while it is open switches to that sender
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"100\",\"portID\":\"无线城市\"}");
		assertTrue(host.run(10000, () -> detail.getChildCount() == 1));
		assertEquals("无线城市", ((TextView) messages.findViewById(R.id.title_textview)).getText().toString());
		assertEquals("欢迎使用免费无线", row(detail, 0, R.id.title_textview));
		assertEquals(screens, host.screens.size());

		// a long press (held, then let go) deletes a sender and opens none; it reloads; none left shows the empty text
		int before = host.screens.size();
		// A long press is a DOWN, one second of looper time and an UP. Confirming deletes the
		// sender, the list reloads to one row, and the release opens no screen.
		long t = SystemClock.uptimeMillis();
		list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		host.run(1000);
		list.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.run(10000, () -> list.getChildCount() == 1));
		assertEquals(before, host.screens.size());
		assertEquals("无线城市", row(list, 0, R.id.title_textview));
		// Deleting the last sender leaves an empty adapter and shows the empty text.
		list.getChildAt(0).performLongClick();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.run(10000, () -> senders.findViewById(R.id.emptytetxview).getVisibility() == View.VISIBLE));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void receiverRoutesByTypeAndLaunch() throws Exception {
		PushDetailActivity.isActivte = PushMsgActivity.isActivte = ProductWebActivity.isActivte = false;
		// A registration broadcast stores the registration id in MyApplication.regId.
		Host.app().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).addCategory("com.solrivex.wireless")
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-7"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("reg-7", MyApplication.regId);

		// not launched: a received notification waits; an opened one is routed by its type
		MyApplication.isLauncher = false;
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"1\",\"url\":\"http://a.example/\"}");
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
		// Types 1 and 4 go to PushDetailActivity, 3 to ProductWebActivity, 2 to GuideActivity and
		// 100 to PushMsgActivity.
		String[][] cases = { { "1", PushDetailActivity.class.getName() }, { "4", PushDetailActivity.class.getName() },
				{ "3", ProductWebActivity.class.getName() }, { "2", GuideActivity.class.getName() },
				{ "100", PushMsgActivity.class.getName() } };
		for (String[] c : cases) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":\"" + c[0] + "\",\"url\":\"http://a.example/" + c[0]
					+ "\",\"title\":\"T\",\"portID\":\"P\"}");
			Intent intent = shadowOf(Host.app()).getNextStartedActivity();
			assertEquals(c[0], c[1], intent.getComponent().getClassName());
			// Every routed start carries FLAG_ACTIVITY_NEW_TASK; Android requires it when a start
			// comes from outside an activity.
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
			// Type 100 passes portID as PortID, the other types pass url; type 2 passes neither.
			if (!c[0].equals("2")) {
				assertEquals(c[0].equals("100") ? "P" : "http://a.example/" + c[0],
						intent.getStringExtra(c[0].equals("100") ? "PortID" : "url"));
			}
		}
		// An unknown type, a missing type and missing extras each start nothing.
		for (String extra : new String[] { "{\"type\":\"7\",\"url\":\"http://a.example/\"}", "{\"url\":\"http://a.example/\"}", null }) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra);
			assertNull(extra, shadowOf(Host.app()).getNextStartedActivity());
		}

		// launched: a received notification is routed; type 2 leaves the main screen alone on its home tab
		login("13800000202", "Fay");
		MainFragmentActivity main = settingsTab(host, "Fay");
		FeedActivity feed = tap(host, main.findViewById(R.id.feed_layout), FeedActivity.class);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"2\"}");
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(feed.isFinishing());
		assertFalse(main.isFinishing());
		assertFalse(main.findViewById(R.id.username_textview).isShown());
		// a product push while the product page is open shows it there
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"3\",\"url\":\"http://shops.example/1\",\"title\":\"Shop\"}");
		assertTrue(host.run(10000, () -> host.screens.get(host.screens.size() - 1) instanceof ProductWebActivity));
		ProductWebActivity product = (ProductWebActivity) host.screens.get(host.screens.size() - 1);
		int screens = host.screens.size();
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"type\":\"3\",\"url\":\"http://shops.example/2\",\"title\":\"Shop 2\"}");
		host.run(300);
		assertEquals("http://shops.example/2", shadowOf((WebView) product.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("Shop 2", ((TextView) product.findViewById(R.id.title_textview)).getText().toString());
		assertEquals(screens, host.screens.size());
		// Backs out of the product page before the test ends.
		product.onBackPressed();
	}

	@Test
	public void unreadCountAndFailures() throws Exception {
		// tel is set directly, with no login. Each API URL ends in phone=.
		MyApplication.tel = "13800000203";
		// No settings tab handler is installed in this test.
		SettingFragment.handler = null;
		PushMsgBiz biz = new PushMsgBiz();
		List<Object[]> got = new ArrayList<Object[]>();
		PushMsgBiz.OnObtainPushMsgListener listener = (msg, list) -> got.add(new Object[] { msg, list });
		String api = "http://tv.service.example:8080/Solrivex/Api/";
		// the count of unread senders replaces the last one
		MyApplication.unReadCount = 9;
		biz.obtainMsg(api + "GetMyMessage?phone=", null, listener);
		assertTrue(host.run(10000, () -> got.size() == 1));
		assertEquals(3, MyApplication.unReadCount);
		// Fetching a sender's detail marks it read, so the next list fetch gives 2 even with a
		// null listener.
		biz.obtainMsg(api + "GetMessageDetail?phone=", "书香书店", listener);
		assertTrue(host.run(10000, () -> got.size() == 2));
		biz.obtainMsg(api + "GetMyMessage?phone=", null, null);
		assertTrue(host.run(10000, () -> MyApplication.unReadCount == 2));
		// The detail answer's first bean has the sender name as id and is_read 1.
		PushMsgBean read = (PushMsgBean) ((List<?>) got.get(1)[1]).get(0);
		assertEquals("书香书店", read.id);
		assertEquals(1, read.is_read);

		// an error page, a page that is no JSON and a refusal without data: no list, the count left as it was
		got.clear();
		// An error page, an HTML page and a refusal without data each call the listener with a
		// null list and leave the count at 2.
		biz.obtainMsg(api + "NoSuchThing?phone=", null, listener);
		biz.obtainMsg("http://media.portal.example:8080/app/Manage/ShopsInfo?shop_id=1&phone=", null, listener);
		biz.obtainMsg(api + "DeleteMessage?phone=", "nobody", listener);
		assertTrue(host.run(10000, () -> got.size() == 3));
		for (Object[] answer : got) {
			assertNull(answer[1]);
		}
		assertEquals(2, MyApplication.unReadCount);

		List<String> deleted = new ArrayList<String>();
		PushMsgBiz.OnDeleteMsgListener onDelete = new PushMsgBiz.OnDeleteMsgListener() {
			public void onDeleteMsgSuccess() {
				deleted.add("ok");
			}

			public void onDeleteMsgFaild(String error) {
				deleted.add("no " + error);
			}
		};
		// Each delete waits for its answer, so the order is fixed: the unknown sender fails with a
		// null error, then the known sender succeeds.
		biz.deleteMsg("nobody", onDelete);
		assertTrue(host.run(10000, () -> deleted.size() == 1));
		biz.deleteMsg("无线城市", onDelete);
		assertTrue(host.run(10000, () -> deleted.size() == 2));
		assertEquals("[no null, ok]", deleted.toString());
	}

	@Test
	public void localStoreOfMessages() throws Exception {
		// The table belongs to the application's DBHelper, not to a new instance.
		DBHelper db = MyApplication.dbHelper;
		db.insertPushMsg("t1", "c1", "2014-01-01", "http://a.example/1.png", "http://a.example/1", "A");
		// The sleeps separate the inserts in time; sender A's rows come back with t1 first.
		Thread.sleep(5);
		db.insertPushMsg("t2", "c2", "2014-01-02", "", "http://a.example/2", "A");
		Thread.sleep(5);
		db.insertPushMsg("t3", "c3", "2014-01-03", "", "http://a.example/3", "B");
		// queryAllPushMsg groups rows by username: two for A and one for B.
		Map<String, List<PushMsgBean>> all = db.queryAllPushMsg();
		assertEquals(2, all.get("A").size());
		assertEquals(1, all.get("B").size());
		PushMsgBean first = all.get("A").get(0);
		assertEquals("t1 c1 2014-01-01 http://a.example/1.png http://a.example/1 A",
				first.title + " " + first.content + " " + first.time + " " + first.imageUrl + " " + first.url + " " + first.username);
		// Rows are deleted by id, then by username; clearAllMsg then empties the table.
		db.deletePushMsg(first.id);
		List<PushMsgBean> a = db.queryAllPushMsgByUsername("A");
		assertEquals(1, a.size());
		assertEquals("t2", a.get(0).title);
		db.deletePushMsgByName("B");
		assertTrue(db.queryAllPushMsgByUsername("B").isEmpty());
		db.clearAllMsg();
		assertTrue(db.queryAllPushMsg().isEmpty());
	}
}
