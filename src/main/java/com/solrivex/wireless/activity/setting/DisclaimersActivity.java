/*
 * Loads a fixed disclaimer page into a WebView with JavaScript turned on, and opens any link the
 * page follows in that same WebView. A progress bar is shown while each page loads and hidden when
 * it finishes. The back icon closes the screen.
 */
package com.solrivex.wireless.activity.setting;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;

@SuppressLint({ "SetJavaScriptEnabled"})
public class DisclaimersActivity extends BaseActivity {
	private ImageView back_imageview;
	private WebView disclaimers_webview;
	private ProgressBar progressbar;
	RelativeLayout top;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.disclaimers_content_layout);
		super.onCreate(savedInstanceState);
		// Registers this screen in the application's shared activity list.
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		disclaimers_webview = (WebView) findViewById(R.id.disclaimers_webview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void initListener() {
		back_imageview.setOnClickListener(this);
		disclaimers_webview.getSettings().setJavaScriptEnabled(true);
		disclaimers_webview.setWebViewClient(new WebViewClient() {

			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of handing the link to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs for every page this WebView starts, including links followed from the
				// disclaimer page, and onPageFinished hides the bar again.
				progressbar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressbar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	protected void initData() {
		disclaimers_webview.loadUrl("http://free.service.example/static/html/role.html");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview:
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
