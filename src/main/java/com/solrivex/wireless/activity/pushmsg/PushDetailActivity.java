/*
 * Shows a pushed message's web page in a WebView with JavaScript, DOM storage and a private
 * database path, and keeps link navigation inside that view. The first URL comes from the "url"
 * intent extra. After that, other code can load a new page by sending the static handler a message
 * with what 0 and the URL as obj. The static isActivte flag is set in onCreate and cleared on back
 * or destroy. onDestroy also nulls the handler, so senders must check both before posting.
 */
package com.solrivex.wireless.activity.pushmsg;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solrivex.wireless.R;
import com.solrivex.wireless.base.BaseActivity;

public class PushDetailActivity extends BaseActivity {
	/**
	 * Static so the screen can be reached without a reference to the activity. It is null after
	 * onDestroy.
	 */
	public static Handler handler;
	public static boolean isActivte;
	private ImageView back_imageview;
	private String url;
	private WebView pushmsg_webview;
	private ProgressBar progressbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pushmsg_detail_layout);

		super.onCreate(savedInstanceState);
		isActivte = true;
		
	}
	
	@Override
	protected void initViews() {
		back_imageview = getView(R.id.back_imageview);
		pushmsg_webview = getView(R.id.pushmsg_webview);
		progressbar = getView(R.id.progressbar);
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The message object is converted with toString, so a message with what 0 must
					// carry a non-null obj.
					String url = msg.obj.toString();
					pushmsg_webview.loadUrl(url);
					break;

				
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		} ;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initListener() {
		back_imageview.setOnClickListener(this);
		WebSettings webSettings = pushmsg_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setDatabaseEnabled(true);
		// The WebView database files go in the app's private "database" directory.
		String dbPath = this
				.getApplicationContext().getDir("database", PushDetailActivity.this.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dbPath);
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setUserAgentString("SolriVexFree");
		
		pushmsg_webview.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota, long estimatedSize,
					long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants a fixed 5 × 1024 × 1024 = 5,242,880 bytes, whatever size was estimated.
				quotaUpdater.updateQuota(5 * 1024 * 1024);
				super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
			}

			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				// Doubles the requested space; for example, 1 MB needed becomes a 2 MB quota.
				quotaUpdater.updateQuota(spaceNeeded * 2);
				super.onReachedMaxAppCacheSize(spaceNeeded, totalUsedQuota, quotaUpdater);
			}
			
		});
		

		pushmsg_webview.setWebViewClient(new WebViewClient(){  

            // Loading the URL here and returning true keeps followed links inside this WebView
            // instead of handing them to another app.
            @Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url) {  
                view.loadUrl(url); 
                return true;  
            }  

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The progress bar is shown for each page start and hidden in onPageFinished,
				// including navigations inside the page.
				progressbar.setVisibility(ProgressBar.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressbar.setVisibility(ProgressBar.GONE);
				super.onPageFinished(view, url);
			}
          
        });  
		
	}
	

	@Override
	protected void initData() {
		url = getIntent().getStringExtra("url");
		pushmsg_webview.loadUrl(url);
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
		// Cleared before finishing, so a push arriving during the exit does not see the screen as
		// open.
		isActivte = false;
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		isActivte = false;
		handler = null;
		super.onDestroy();
	}

	
}
