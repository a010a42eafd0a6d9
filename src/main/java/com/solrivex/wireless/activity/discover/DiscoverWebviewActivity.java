/*
 * Shows a web page whose URL and title come from the launching intent, in a WebView with
 * JavaScript, DOM storage and an app-private database directory turned on. The title, compared
 * against string resources, decides whether the search and share buttons appear. Link taps stay
 * inside the WebView, and a progress bar is shown while each page loads. Share sends the URL the
 * screen was opened with, and search swaps in a fixed endpoint.
 */
package com.solrivex.wireless.activity.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.share.ShareUils;

/**
 * 探索
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class DiscoverWebviewActivity extends BaseActivity {

	private ImageButton share_textview;
	private ImageButton back_button;// 返回
	private TextView title_textview;// 界面名称
	private ProgressBar progressbar;// 进度条
	private String title;
	private ImageButton search_button;
	private String url;
	private WebView webview;
	/**
	 * Created on the first share tap and reused for later taps.
	 */
	ShareUils shareUils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		share_textview = getView(R.id.share_textview);
		title_textview = getView(R.id.title_textview);
		search_button = getView(R.id.search_button);
		back_button = getView(R.id.back_button);
		webview = getView(R.id.webview);
		progressbar = getView(R.id.progressbar);
	}

	@Override
	protected void initListener() {
		back_button.setOnClickListener(this);
		share_textview.setOnClickListener(this);

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// 需要数据库支持
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);

		// The WebView's database files are kept in a private directory obtained through
		// Context.getDir.
		String dir = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		// 设置数据库缓存路径
		settings.setDatabasePath(dir);
		// 用户代理
		String userAgent = settings.getUserAgentString();
		// Keeps the default user agent and appends a fixed app token after a space, so the pages
		// can tell requests come from this screen.
		StringBuffer sb = new StringBuffer(userAgent);
		sb.append(" ");
		sb.append("SolriVexFree");
		settings.setUserAgentString(sb.toString());

		webview.setWebChromeClient(new WebChromeClient() {
			/**
			 * 当WebView的数据库超出了“db可使用的额度”时，WebView将回调该方法。
			 */
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,// 已使用额度大小
					WebStorage.QuotaUpdater quotaUpdater) {
				// Whenever the database quota is exceeded, the quota is set to a fixed 5 MB
				// (5*1024*1024 = 5,242,880 bytes), whatever estimatedSize says.
				quotaUpdater.updateQuota(5 * 1024 * 1024);
				super.onExceededDatabaseQuota(url, databaseIdentifier,
						currentQuota, estimatedSize, totalUsedQuota,
						quotaUpdater);
			}

			/**
			 * 当WebView的缓存达到了它的最大尺寸的时候，WebView会回调该方法，该方法传递现在已经使用了的空间大小和能分配的最大空间。
			 */
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the space asked for, e.g. a need of 1 MB yields a 2 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
				super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota,
						quotaUpdater);
			}

		});
		webview.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps navigation in this WebView instead of
			// handing it to a browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
				view.loadUrl(url);
				return true;
			};

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only the bar's visibility changes: it is shown when a page starts and hidden
				// when it finishes, with no progress value set.
				progressbar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressbar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});

		search_button.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		title = getIntent().getStringExtra("title");
		title_textview.setText(title);
		// Visibility depends on the title text being equal to localized string resources, so
		// editing those strings changes which buttons appear.
		if (getString(R.string.discover_item_10).equals(title)) {
			search_button.setVisibility(View.VISIBLE);
		} else {
			search_button.setVisibility(View.GONE);
		}

		if (getString(R.string.discover_item_10).equals(title)
				|| getString(R.string.discover_item_4).equals(title)) {
			share_textview.setVisibility(View.VISIBLE);
		} else {
			share_textview.setVisibility(View.GONE);
		}

		url = getIntent().getStringExtra("url");
		webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		case R.id.share_textview:
			if (shareUils == null) {
				shareUils = new ShareUils(this);
			}
			// The shared link is the URL read from the intent, not any page reached later by
			// navigation. The title is passed as both title and text.
			shareUils.showShare(null, title, title, url, null, null);
			break;
		case R.id.search_button:
			// Search replaces the current page with a fixed endpoint.
			webview.loadUrl("http://portal.example:8080/Service/Api/FindBike");
			break;
		default:
			break;
		}
	}

}
