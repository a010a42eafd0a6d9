/*
 * Shows a full-screen advert once a connection succeeds, and closes on a timer or when the user
 * skips it. initData asks the server for the advert record. On success it starts LocalService,
 * registers the JPush alias MyApplication.tel, and passes the parsed "ad_url" to ImageLoader
 * together with handler. handler turns message 0 into a five-second delayed finish through
 * runnable, and chains messages 11 and 12 into a delayed token upload. onBackPressed cancels that
 * pending runnable before finishing, and the skip text routes through it as well.
 */
package com.solrivex.wireless.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.service.LocalService;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.imageload_2.ImageLoader;

import java.util.Set;

public class ConnectOkAdActivity extends BaseActivity {
	private ImageView ad_imageview;
	private TextView pass_step_textview;
	View content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws an
		// AndroidRuntimeException.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.connect_ad_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initViews() {
		content = findViewById(R.id.content);
		ad_imageview = getView(R.id.ad_imageview);
		pass_step_textview=(TextView)findViewById(R.id.pass_step_textview);
		
		// Forces the root view to the screen width and height stored in MyApplication, so the
		// advert fills the display whatever the layout declares.
		ViewGroup.LayoutParams lp= content.getLayoutParams();
		lp.height=MyApplication.phoneheight;
		lp.width=MyApplication.phonewidth;
		content.setLayoutParams(lp);
		
	}

	@Override
	protected void initListener() {
		pass_step_textview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pass_step_textview:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://server.example:8080/Solrivex/Manage/GetOnlineAd",
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String response) {
						super.onFailure(error, response);
					}

					@Override
					public void onSuccess(int statusCode, String response) {
						// The service start and push registration happen only when the advert
						// request succeeds; on failure neither runs and the skip text is the only
						// way out.
						startService(new Intent(ConnectOkAdActivity.this,
								LocalService.class));

						JPushInterface
								.init(getApplicationContext());

						JPushInterface.setAliasAndTags(
								getApplicationContext(),
								MyApplication.tel, null,
								new TagAliasCallback() {
									@Override
									public void gotResult(int code,
											String alias, Set<String> tags) {
									}
								});

						String imageurl = ParseUtil.getInstance().getData(response,
								"ad_url");
						// With no ad_url value nothing is loaded, so no close is ever scheduled
						// and the screen stays until skipped or backed out of.
						if (imageurl != null) {
							// The pixel cap is 350 * 240 = 84000 passed through DevUtils.dip2px,
							// so the allowed decoded size grows with screen density; default_image
							// shows while loading.
							new ImageLoader(
									ConnectOkAdActivity.this,
									MyApplication.imageloadCache,
									MyApplication.imageloadFileCache, true)
									.setMaxNumOfPixels(
											DevUtils.dip2px(
													ConnectOkAdActivity.this,
													350 * 240))
									.setStub_id(R.drawable.default_image)
									.DisplayImage(imageurl,
											ConnectOkAdActivity.this,
											ad_imageview, handler);
						}
					}
				});
	}

	/**
	 * Receives the messages from the ImageLoader call above, which is given this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 广告加载完成，5秒后关闭
				this.postDelayed(runnable, 5000);
				break;
			// Message 11 waits 2000 ms and then sends message 12 to this same handler.
			case 11:
				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendEmptyMessage(12);
					}
				}, 2000);
				break;
			case 12:
				// Sends the phone number and MyApplication.regId to the SaveToken endpoint; both
				// outcomes are ignored, so a failed upload is not retried.
				AsyncHttpClient client = new AsyncHttpClient();
				client.get("http://server.example:8080/Solrivex/Manage/SaveToken?phone="
						+ MyApplication.tel + "&token=" + MyApplication.regId,
						new AsyncHttpResponseHandler() {
							@Override
							public void onFailure(Throwable error, String response) {
								super.onFailure(error, response);
							}

							@Override
							public void onSuccess(int statusCode, String response) {
								super.onSuccess(statusCode, response);
							}
						});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Removing the delayed runnable first stops the five-second close from calling finish
		// again after this activity is already finishing.
		handler.removeCallbacks(runnable);
		finish();
	}
}
