/*
 * Drives the news tab of MainFragmentActivity under Robolectric through Host, which opens screens,
 * runs the looper until a condition holds and serves the app's HTTP requests. newsTab opens the
 * tab on Wi-Fi. list, row and rows find the XListView of an attached pager page and count its
 * article rows. The tests cover the title strip that follows and moves the ViewPager, paging and
 * pull-to-refresh, opening NewsInfoDetailActivity from rows and sliders, going back and sharing on
 * the article page, and ParseUtil.obtainNewsInfo on paged, HTML, unreachable and missing answers.
 */
package com.solrivex.wireless.activity.newsinfo;

import static com.solrivex.wireless.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivex.wireless.Host;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.model.NewsInfoBean;
import com.solrivex.wireless.model.ParseUtil;

import java.io.File;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The news tab, its lists and the article page, through the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Tests append the offset, so API + 0 asks for the first ten items and API + 10 for the next
	 * ten.
	 */
	static final String API = "http://media.sample-host.example/api2?size=10&type=news&offset=";

	/**
	 * Wi-Fi is set before the screen opens because rows and refreshes only show a toast without a
	 * network, as the end of listLoadsPagesRefreshesAndOpensArticles checks.
	 */
	private MainFragmentActivity newsTab(Host host) {
		Host.network(ConnectivityManager.TYPE_WIFI);
		MainFragmentActivity main = host.open(MainFragmentActivity.class);
		main.findViewById(R.id.newsinfo_view).performClick();
		// Runs 500 ms of looper time so the tab's pager pages can attach before callers look for
		// them.
		host.run(500);
		return main;
	}

	/** The list of the pager's page that shows the given text (each page is a NewsInfoListFragment). */
	private static XListView list(Activity a, String shown) {
		// Only attached pages are children of the pager, so the search covers those and not every
		// adapter position.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.info_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			XListView list = (XListView) pager.getChildAt(i).findViewById(R.id.newsinfo_listview);
			if (Host.texts(list).contains(shown)) {
				return list;
			}
		}
		// Returned when no attached page shows the text yet, so callers poll until the result is
		// non-null.
		return null;
	}

	/** The first article's row. */
	private static View row(XListView list) {
		// Child indexes count only visible views, while positions count from the adapter's top.
		// Header count minus first visible position therefore gives the child of the first
		// article: one header, scrolled to the top, gives child 1.
		return list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private static int rows(XListView list) {
		// The adapter count includes the header and footer views, so subtracting both leaves only
		// articles: 10 after the first page, 12 after the second is appended.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void titlesFollowThePagerAndMoveIt() {
		Activity main = newsTab(new Host().backend());
		ViewPager pager = (ViewPager) main.findViewById(R.id.info_viewpager);
		// At item 0 the previous label is empty because nothing comes before the first title.
		assertEquals("|报料|新闻", text(main, R.id.pre_textview) + "|" + text(main, R.id.current_textview) + "|" + text(main, R.id.next_textview));
		main.findViewById(R.id.next_textview).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("报料|新闻|文化", text(main, R.id.pre_textview) + "|" + text(main, R.id.current_textview) + "|" + text(main, R.id.next_textview));
		// Moving the pager directly, without a label click, also updates the labels; item 3 is the
		// last, so the next label is empty.
		pager.setCurrentItem(3);
		assertEquals("文化|资讯|", text(main, R.id.pre_textview) + "|" + text(main, R.id.current_textview) + "|" + text(main, R.id.next_textview));
		main.findViewById(R.id.pre_textview).performClick();
		assertEquals(2, pager.getCurrentItem());
		// a new process restores the pages before the tab has read its titles
		shadowOf(android.os.Looper.getMainLooper()).idle();
		NewsInfoIndexFragment.titleList = null;
		main.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void listLoadsPagesRefreshesAndOpensArticles() {
		final Host host = new Host().backend();
		final Activity main = newsTab(host);
		main.findViewById(R.id.next_textview).performClick();
		// The next-label click moved to page 1; the wait lasts until that page's list shows a full
		// first page of ten rows.
		assertTrue(host.run(10000, () -> list(main, "新闻第1条") != null && rows(list(main, "新闻第1条")) == 10));
		final XListView list = list(main, "新闻第1条");
		// the sliders in the header pager, one dot each; the articles with thumbnails, titles and excerpts
		ViewPager sliders = (ViewPager) list.findViewById(R.id.viewpager);
		// The two top items of the first page become two slider pages with one dot each, matching
		// topList in newsParsingAndPaging.
		assertEquals(2, sliders.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) list.findViewById(R.id.dot_layout)).getChildCount());
		View row = row(list);
		// The first row is the article with ID 8 in newsParsingAndPaging, so its title and excerpt
		// come from that item.
		assertEquals("新闻第3条 新闻栏目的第3条内容摘要", ((TextView) row.findViewById(R.id.newsinfo_title_textview)).getText()
				+ " " + ((TextView) row.findViewById(R.id.newsinfo_desc_textview)).getText());
		final ImageView thumb = (ImageView) row.findViewById(R.id.newsinfo_imageview);
		// Thumbnails load asynchronously, so the test polls until the ImageView holds a
		// BitmapDrawable.
		assertTrue(host.run(10000, () -> thumb.getDrawable() instanceof BitmapDrawable));

		// scrolling to the end loads the next page and appends it; pulling down at the top reloads page 0
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.setSelection(list.getAdapter().getCount() - 2);
		assertTrue(host.run(10000, () -> rows(list) == 12));
		list.setSelection(0);
		host.run(200);
		// Pulling down at the top reloads page 0, which replaces the appended rows and takes the
		// count back to 10.
		pull(list);
		assertTrue(host.run(10000, () -> rows(list) == 10));

		// a row and a slider open the article with the category's title
		row(list).findViewById(R.id.layout).performClick();
		// host.screens lists the opened activities in order, so the last one is the newest.
		assertTrue(host.run(10000, () -> host.screens.get(host.screens.size() - 1) instanceof NewsInfoDetailActivity));
		Intent opened = host.screens.get(host.screens.size() - 1).getIntent();
		assertEquals("新闻", opened.getStringExtra("title"));
		// The url extra is the parsed URL of the first article, ID 8.
		assertEquals("http://media.sample-host.example/archives/8", opened.getStringExtra("url"));
		sliders.getChildAt(0).findViewById(R.id.imageview).performClick();
		// Three screens: the main screen, the article from the row and the article from the first
		// slider, ID 6.
		assertTrue(host.run(10000, () -> host.screens.size() == 3));
		assertTrue(host.screens.get(2).getIntent().getStringExtra("url").endsWith("/archives/6"));

		// no network: a row and a refresh only tell so
		Host.network(-1);
		row(list).findViewById(R.id.layout).performClick();
		host.run(300);
		assertEquals(3, host.screens.size());
		assertEquals(main.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
	}

	private static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10 and moves 200 dp lower, converted to pixels by density: at
		// density 1 that is y 210. Events are 100 ms apart.
		float down = 10, up = 10 + 200 * list.getResources().getDisplayMetrics().density;
		// DOWN, MOVE and UP are dispatched in order, as one gesture.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, down, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, up, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, up, 0));
	}

	@Test
	public void articlePageGoesBackInThePageFirstAndShares() throws Exception {
		Host host = new Host().backend();
		String article = "http://media.sample-host.example/archives/3";
		NewsInfoDetailActivity page = host.open(NewsInfoDetailActivity.class,
				new Intent(Host.app(), NewsInfoDetailActivity.class).putExtra("title", "新闻").putExtra("url", article));
		WebView web = (WebView) page.findViewById(R.id.newsinfo_webview);
		ShadowWebView shadow = shadowOf(web);
		assertEquals("新闻", text(page, R.id.webview_title_textview));
		// The page loads the article URL with bodyMarginTop=50 appended as a query.
		assertEquals(article + "?bodyMarginTop=50", shadow.getLastLoadedUrl());

		// a link followed in the page: back returns to the article, then leaves
		shadow.pushEntryToHistory(article);
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://media.sample-host.example/archives/4"));
		shadow.pushEntryToHistory("http://media.sample-host.example/archives/4");
		// With history present, back calls goBack once and leaves the activity running.
		page.findViewById(R.id.back_imageview).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertTrue(!page.isFinishing());

		// the page tells what to share; the picture is downloaded before the share sheet opens
		NewsInfoDetailActivity.JavaScriptInterface yxapp = (NewsInfoDetailActivity.JavaScriptInterface) shadow.getJavascriptInterface("yxapp");
		yxapp.tellShare("新闻第3条", "摘要", "http://media.portal.example:8080/Data/Upload/news.png", article);
		page.findViewById(R.id.share_textview).performClick();
		Intent chooser = null;
		// Polls up to 200 times at 50 ms intervals, about 10 s, idling the main looper each time
		// so the download's result is delivered and the chooser started.
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			chooser = shadowOf(Host.app()).getNextStartedActivity();
		}
		assertNotNull(chooser);
		// The chooser carries the send intent in EXTRA_INTENT. The text is the summary, a newline
		// and the link.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("新闻第3条", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("摘要\n" + article, share.getStringExtra(Intent.EXTRA_TEXT));
		// The stream is a local file named after the picture URL's last segment and must be
		// non-empty.
		File picture = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("news.png", picture.getName());
		assertTrue(picture.length() > 0);

		// With no history left, back finishes the activity.
		page.findViewById(R.id.back_imageview).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void newsParsingAndPaging() {
		new Host().backend();
		NewsInfoBean page0 = ParseUtil.getInstance().obtainNewsInfo(API + 0);
		// The first page holds ten list items and two top items.
		assertEquals(10, page0.list.size());
		assertEquals(2, page0.topList.size());
		NewsInfoBean a = page0.list.get(0);
		assertEquals("8 新闻第3条 新闻栏目的第3条内容摘要 http://media.sample-host.example/archives/8 http://media.portal.example:8080/Data/Upload/news.png",
				a.ID + " " + a.title + " " + a.excerpt + " " + a.URL + " " + a.thumbnail_url);
		// The second page holds the remaining 2 items; offset 20 gives an empty list rather than
		// null.
		NewsInfoBean page1 = ParseUtil.getInstance().obtainNewsInfo(API + 10);
		assertEquals(2, page1.list.size());
		assertEquals(0, ParseUtil.getInstance().obtainNewsInfo(API + 20).list.size());
		// an HTML page, no answer, or nothing there
		assertNull(ParseUtil.getInstance().obtainNewsInfo("http://api.example:8080/Solrivex/Manage/ShopsInfo?shop_id=1"));
		assertNull(ParseUtil.getInstance().obtainNewsInfo("http://127.0.0.1:9/api2?size=10&offset=0&type=news"));
		assertNull(ParseUtil.getInstance().obtainNewsInfo("http://api.example:8080/nothing"));
	}
}
