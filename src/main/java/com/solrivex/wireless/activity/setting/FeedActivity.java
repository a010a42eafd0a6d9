/*
 * Lets the user type feedback and sends it to the server in an HTTP GET with the user's id and the
 * URL-encoded text. onClick first checks that the text is not blank and that a network is
 * available, and only then does commitFeed run. commitFeed shows a progress dialog and sends the
 * request. It parses any response with ParseUtil, leaves the screen on code "0", and otherwise
 * shows the server's message or a default one.
 */
package com.solrivex.wireless.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.model.BaseBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.view.StatelistTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedActivity extends BaseActivity {
	private ImageView back_imageview;
	private StatelistTextView commit_textview;
	private EditText feed_editext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.feed_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		commit_textview = (StatelistTextView) findViewById(R.id.commit_textview);
		feed_editext = (EditText) findViewById(R.id.feed_editext);

		commit_textview.setDefaultBgStype(getColor(this, R.color.red_2), 8.0f, 0, 0)
				.setPressedBgStype(getColor(this, R.color.red), 8.0f, 0, 0).setStateDrawable();
	}

	@Override
	protected void initListener() {
		back_imageview.setOnClickListener(this);
		commit_textview.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview:
			onBackPressed();
			break;
		case R.id.commit_textview:
			// 意见反馈
			String feedStr = feed_editext.getText().toString();
			// Text made only of whitespace counts as empty, but the untrimmed text is what gets
			// sent.
			if ("".equals(feedStr.trim())) {
				Toast.makeText(this, R.string.empty_feed, Toast.LENGTH_SHORT).show();
			} else {
				// A network state of 0 is treated as offline.
				if (NetTools.getInstance().getNetworkState(this) == 0) {
					Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT).show();
				} else {
					commitFeed(feedStr);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 反馈意见
	 */
	private void commitFeed(String value) {
		// Back can cancel the dialog but a touch outside cannot. Cancelling does not stop the
		// request, so its callbacks still run.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.commit_question));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		String encodedValue;
		try {
			// Encoding keeps spaces, '&' and other reserved characters from splitting the query
			// string. Every Java platform must support UTF-8, so the fallback to raw text is not
			// expected to run.
			encodedValue = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedValue = value;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://tv.service.example:8080/Solrivex/User/AddFeedback?uid=" + MyApplication.userBean.id
				+ "&content=" + encodedValue,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						// A failure only dismisses the dialog, and no message is shown.
						close(progressDialog);
						super.onFailure(error, content);
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						close(progressDialog);
						BaseBean bean = ParseUtil.getInstance().regester(content);
						if (bean != null) {
							// Code "0" means the feedback was accepted: a toast is shown and the
							// screen is left. Otherwise the server's text is shown when DevUtils
							// reports it non-empty, or the default failure string when it does
							// not. A null parse result also gets the default.
							if ("0".equals(bean.code)) {
								Toast.makeText(FeedActivity.this, R.string.commit_feed_ok, Toast.LENGTH_SHORT).show();
								onBackPressed();
							} else {
								Toast.makeText(FeedActivity.this,
										DevUtils.checkStringIsNull(bean.text) ? bean.text : getString(R.string.commit_feed_no),
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(FeedActivity.this, R.string.commit_feed_no, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}
}
