/*
 * First registration step: it takes a phone number and asks the server to send a verification
 * code. When the reply's code is "0", it opens RegesterActivity with the phone and the reply's
 * data as the expected code. The result of that screen, requested with code 1111, is passed
 * unchanged to this screen's own caller, and this screen then finishes. The from extra only
 * changes back handling: when it is GuideActivity, pressing back also opens LoginActivity_2.
 */
package com.solrivex.wireless.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 用户注册输入手机号码页面
 * 
 * 
 */
public class RegesterTelActivity extends BaseActivity {

	private EditText tel_text;
	/**
	 * 进入下一步的按钮
	 */
	private StatelistTextView nextstep_button;
	/**
	 * 返回按钮
	 */
	private LinearLayout back_layout;
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regester_step1_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		tel_text = (EditText) findViewById(R.id.tel_text);
		nextstep_button = (StatelistTextView) findViewById(R.id.nextstep_button);
		nextstep_button.setDefaultBgStype(0, 0, 0, 0)
				.setPressedBgStype(getColor(this, R.color.black_3), 0, 0, 0)
				.setStateDrawable();
		setBgAlpha(tel_text);
	}

	@Override
	protected void initListener() {
		back_layout.setOnClickListener(this);
		nextstep_button.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void setBgAlpha(EditText text) {
		text.getBackground().setAlpha(180);
	}

	@Override
	protected void initData() {
		this.from = getIntent().getStringExtra("from");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;

		case R.id.nextstep_button:
			String telvalue = tel_text.getText().toString();
			// Same phone rule as the other screens: non-blank and at least 11 characters, counted
			// before trimming.
			if ("".equals(telvalue.trim()) || telvalue.length() < 11) {
				Toast.makeText(this, R.string.empty_tel, Toast.LENGTH_SHORT)
						.show();
			} else {
				if (NetTools.getInstance().getNetworkState(this) == 0) {
					Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT)
							.show();
				} else {
					getValidcode(telvalue);
				}
			}
			break;
		}
	}

	private void getValidcode(final String tel) {
		// Disabling the button blocks a second request while this one runs, and both callbacks
		// re-enable it.
		nextstep_button.setEnabled(false);
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				getString(R.string.check_phone));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://tv.portal.example:8080/Portal/User/SendMessage?phone=" + tel, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// isFinishing skips the dialog and the toast when the screen is closing before the
				// reply arrives, but the button is reset either way.
				if (!isFinishing()) {
					dialog.dismiss();
					Toast.makeText(RegesterTelActivity.this,
							R.string.validcode_send_no, Toast.LENGTH_SHORT)
							.show();
				}
				resetButton();
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String value) {
				resetButton();
				if (!isFinishing()) {
					dialog.dismiss();
					BaseBean bean = ParseUtil.getInstance().regester(value);
					if (bean != null) {
						if ("0".equals(bean.code)) {
							Toast.makeText(RegesterTelActivity.this,
									R.string.validcode_prompt,
									Toast.LENGTH_SHORT).show();
							// bean.data becomes the string that RegesterActivity later compares
							// the typed code against.
							redirect(tel, bean.data.toString());
						} else {
							Toast.makeText(
									RegesterTelActivity.this,
									DevUtils.checkStringIsNull(bean.text) ? bean.text
											: getString(R.string.validcode_send_no),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RegesterTelActivity.this,
								R.string.validcode_send_no, Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		});
	}

	private void redirect(String telvalue, String validCode) {
		Intent intent = new Intent(this, RegesterActivity.class);
		intent.putExtra("tel", telvalue);
		intent.putExtra("validCode", validCode);
		// 1111 is the request code that onActivityResult checks before it passes the result on.
		startActivityForResult(intent, 1111);
	}

	private void resetButton() {
		nextstep_button.setEnabled(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on; a result without data, or with another request code, still
		// reaches super but does not finish this screen.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (1111 == requestCode && data != null) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When this screen came from GuideActivity, LoginActivity_2 is started before the default
		// back behaviour closes this screen.
		if ("GuideActivity".equals(from)) {
			Intent intent = new Intent(this, LoginActivity_2.class);
			startActivity(intent);
		}
		super.onBackPressed();
	}
}
