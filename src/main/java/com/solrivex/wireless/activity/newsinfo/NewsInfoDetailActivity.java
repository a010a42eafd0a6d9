/*
 * Shows the web page named by the intent's title and url extras in a WebView, with a back button
 * that walks the page history and a share action. Pages call the yxapp bridge's tellShare to store
 * the share name, text, picture and link. The share button then downloads that picture in the
 * background and passes its local path, together with the stored fields, to the share dialog. A
 * progress bar shows while a page loads or the picture downloads.
 */
package com.solrivex.wireless.activity.newsinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.share.ShareUils;
import com.solrivex.wireless.util.Const;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.Utils;

/**
 * wap页面
 * 
 */
public class NewsInfoDetailActivity extends BaseActivity {
	private ImageView back_imageview;
	private TextView webview_title_textview;
	private WebView newsinfo_webview;
	private String title, url;
	ShareUils shareUils;
	RelativeLayout top;
	private ImageButton share_textview;
	/**
	 * Set only by tellShare from page script; they stay null until a page calls it.
	 */
	private String shareName, shareInfo, sharePic, shareUrl;
	private ProgressBar progressbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.newsinfo_main_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		top = (RelativeLayout) findViewById(R.id.top);
		share_textview = getView(R.id.share_textview);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		webview_title_textview = (TextView) findViewById(R.id.webview_title_textview);
		newsinfo_webview = (WebView) findViewById(R.id.newsinfo_webview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initListener() {
		share_textview.setOnClickListener(this);
		WebSettings settings = newsinfo_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// 设置ua
		settings.setUserAgentString(settings.getUserAgentString()
				+ " SolriVexFree");

		back_imageview.setOnClickListener(this);

		newsinfo_webview.setWebViewClient(new WebViewClient() {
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
				// Loading the link in this same view and returning true keeps navigation inside
				// the activity instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}
		});
		setJsCallBack();
	}

	private void setJsCallBack() {
		JavaScriptInterface jsInterface = new JavaScriptInterface();
		// Exposed to page script as window.yxapp. Only methods annotated @JavascriptInterface,
		// here tellShare, can be called from script.
		newsinfo_webview.addJavascriptInterface(jsInterface, "yxapp");
	}

	@Override
	protected void initData() {
		
		Intent intent = getIntent();		
		title = intent.getStringExtra("title");
		webview_title_textview.setText(title);
		// A fixed query is appended, so an extra of news/1 loads news/1?bodyMarginTop=50.
		url = intent.getStringExtra("url") + "?bodyMarginTop=50";
		
		newsinfo_webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview:
			// Back steps through the page history first and leaves the screen only when there is
			// no earlier page.
			if (newsinfo_webview.canGoBack()) {
				newsinfo_webview.goBack();
			} else {
				onBackPressed();
			}
			break;
		case R.id.share_textview:
			progressbar.setVisibility(View.VISIBLE);
			if (null == shareUils) {
				shareUils = new ShareUils(this);
			}
			// 下载图片
					new AsyncTask<String, Integer, String>() {
						@Override
						protected String doInBackground(String... params) {
							String imagePath = null;
							// The file is named after the last path segment of the picture
							// address, so .../img/a.jpg is saved as a.jpg. If the check fails,
							// null is passed to showShare as the local path.
							if (DevUtils.checkStringIsNull(sharePic)) {
								imagePath = Utils.downloadFile(sharePic,
										Const.DEFAULT_TEMPIMAGE_FOLDER,
										sharePic.substring(sharePic
												.lastIndexOf("/") + 1));
							}
							return imagePath;
						}

						@Override
						protected void onPostExecute(String result) {
							progressbar.setVisibility(View.GONE);
							shareUils.showShare(null, shareName, shareInfo,
									shareUrl, sharePic,
									result);
							super.onPostExecute(result);
						}
					}.execute("");
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A visible progress bar is hidden by the first back press instead of leaving the screen.
		if (progressbar.isShown()) {
			progressbar.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}

	public class JavaScriptInterface {
		@JavascriptInterface
		public void tellShare(String name, String info, String pic, String url) {
			shareName = name;
			shareInfo = info;
			sharePic = pic;
			shareUrl = url;
		}
	}
}
