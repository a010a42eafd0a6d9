/*
 * Shows a web page passed in through the intent, with an optional title, inside a WebView.
 * initListener turns on JavaScript, sets a fixed user agent and installs a client that shows the
 * progress bar while a page loads and routes link clicks. initData then loads the page. Links with
 * a tel: scheme open the dialer through DevUtils, and all other links stay inside this WebView.
 */
package com.solrivex.wireless.activity.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.util.DevUtils;

public class AdWebActivity extends BaseActivity {

	private ImageView home_imageview;
	protected TextView title_textview;
	protected WebView webview;
	private ProgressBar progressbar;
	RelativeLayout top_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.product_webview_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {
		top_layout = (RelativeLayout) findViewById(R.id.top_layout);
		home_imageview = (ImageView) findViewById(R.id.home_imageview);
		title_textview = (TextView) findViewById(R.id.title_textview);
		// findViewById only finds these views once the layout has been set in onCreate.
		webview = (WebView) findViewById(R.id.webview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initListener() {
		home_imageview.setOnClickListener(this);
		// 获取webview的WebSettings对象
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// 修改webview的UserAgent
		settings.setUserAgentString("SolriVexFree");
		// The progress bar becomes visible when each page load starts and is hidden when it
		// finishes.
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				progressbar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressbar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null) {
					if (!url.startsWith("tel:")) {
						view.loadUrl(url);
					} else {
						if (-1 != url.indexOf(':')) {
							String telnum = url.substring(url.lastIndexOf(':') + 1);
							DevUtils.dialWithView(AdWebActivity.this, telnum);
						}
					}
				}
				return true;
			}

		});

	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		if (title != null) {
			title_textview.setText(title);
		}
		String link_url = intent.getStringExtra("link_url");
		if (link_url != null) {
			// A height=50 parameter is appended, joined with & when the link already has a query:
			// page?id=3 becomes page?id=3&height=50, and page becomes page?height=50. Without a
			// link_url extra nothing is loaded.
			if (link_url.contains("?")) {
				webview.loadUrl(link_url + "&height=50");
			} else {
				webview.loadUrl(link_url + "?height=50");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_imageview:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
