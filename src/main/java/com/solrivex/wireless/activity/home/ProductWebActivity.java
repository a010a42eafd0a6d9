/*
 * Shows a page in the inherited web view, first from the launching intent's "url" and "title"
 * extras, then again whenever the static handler gets message 0 with a URL in obj and a title in
 * its data bundle. isActivte is true from onCreate until back is pressed or the activity is
 * destroyed, so other code can check it before posting to handler.
 */
package com.solrivex.wireless.activity.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 商家/产品页面: 与广告页同一界面, 打开 "url", 标题 "title"
 */
public class ProductWebActivity extends AdWebActivity {
	public static boolean isActivte;
	public static Handler handler;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActivte = true;
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// obj must be non-null for message 0; a message with no "title" entry in its
					// data leaves the current title, because show skips null values.
					show(msg.obj.toString(), msg.getData().getString("title"));
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void initData() {
		show(getIntent().getStringExtra("url"), getIntent().getStringExtra("title"));
	}

	private void show(String url, String title) {
		if (title != null) {
			title_textview.setText(title);
		}
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		isActivte = false;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		isActivte = false;
		super.onDestroy();
	}
}
