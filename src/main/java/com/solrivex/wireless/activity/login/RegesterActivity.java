/*
 * Collects the registration details for a phone number handed over by RegesterTelActivity, checks
 * them locally and sends them to the register endpoint. The phone and the expected verification
 * code arrive as intent extras in initData, and the entered code must match that extra before any
 * request is made. A reply with code "0" returns the phone and the entered password to the caller
 * as RESULT_OK extras and finishes, and RegesterTelActivity passes that result on.
 */
package com.solrivex.wireless.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.solrivex.wireless.util.LibSk;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.view.StatelistTextView;

/**
 * 验证手机后的注册界面
 * 
 * 
 */
public class RegesterActivity extends BaseActivity {

	private EditText tel_text;
	private EditText nickname_text;
	private EditText pass_text;
	private EditText repass_text;
	private EditText validcode_text;
	private StatelistTextView commitregester_button;
	private LinearLayout back_layout;
	/**
	 * Holds the expected code from the validCode extra; if the extra is missing it is null, and
	 * every entered code is then rejected.
	 */
	String validCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regester_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		tel_text = (EditText) findViewById(R.id.tel_text);
		nickname_text = (EditText) findViewById(R.id.nickname_text);
		pass_text = (EditText) findViewById(R.id.pass_text);
		repass_text = (EditText) findViewById(R.id.repass_text);
		validcode_text = (EditText) findViewById(R.id.validcode_text);
		commitregester_button = (StatelistTextView) findViewById(R.id.commitregester_button);
		commitregester_button.setDefaultBgStype(0, 0, 0, 0)
				.setPressedBgStype(getColor(this, R.color.black_3), 0, 0, 0)
				.setStateDrawable();
		setBgAlpha(tel_text);
		setBgAlpha(nickname_text);
		setBgAlpha(pass_text);
		setBgAlpha(repass_text);
		setBgAlpha(validcode_text);
	}

	@Override
	protected void initListener() {
		back_layout.setOnClickListener(this);
		commitregester_button.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	private void setBgAlpha(EditText text) {
		// Alpha 180 out of 255 makes each input background partly transparent.
		text.getBackground().setAlpha(180);
	}

	@Override
	protected void initData() {
		String tel = getIntent().getStringExtra("tel");
		tel_text.setText(tel);
		validCode = getIntent().getStringExtra("validCode");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;

		case R.id.commitregester_button:
			String telvalue = tel_text.getText().toString();
			String nickname, passvalue, repassvalue, validcode;
			// The checks stop at the first failure, in this order: the phone (non-blank and at
			// least 11 characters counted before trimming), the password, the repeated password,
			// then the code, the nickname and the network.
			if ("".equals(telvalue.trim()) || telvalue.length() < 11) {
				Toast.makeText(this, R.string.empty_tel, Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				passvalue = pass_text.getText().toString();
				if ("".equals(passvalue.trim())) {
					Toast.makeText(this, R.string.empty_pass,
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					repassvalue = repass_text.getText().toString();
					if ("".equals(repassvalue.trim())) {
						Toast.makeText(this, R.string.empty_repass,
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The two passwords are compared exactly and untrimmed, so a trailing
						// space in one makes them differ even though both passed the blank checks.
						if (!passvalue.equals(repassvalue)) {
							Toast.makeText(this, R.string.password_different,
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

				}
			}
			validcode = validcode_text.getText().toString();
			// The empty-code toast appears when DevUtils.checkStringIsNull returns false.
			if (!DevUtils.checkStringIsNull(validcode)) {
				Toast.makeText(this, R.string.input_validcode,
						Toast.LENGTH_SHORT).show();
			} else {
				// This is an exact, case-sensitive match against the extra, and no server call in
				// this class verifies the code.
				if (!validcode.equals(validCode)) {
					Toast.makeText(this, R.string.input_validcode_error,
							Toast.LENGTH_SHORT).show();
				} else {
					nickname = nickname_text.getText().toString();
					if ("".equals(nickname.trim())) {
						Toast.makeText(this, R.string.empty_nickname,
								Toast.LENGTH_SHORT).show();
					} else if (NetTools.getInstance().getNetworkState(this) == 0) {
						Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT)
								.show();
					} else {
						commitRegester(telvalue, nickname, passvalue);
					}
				}
			}
		}
	}

	private void commitRegester(final String telvalue, final String nickname,
			final String passvalue) {
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				getString(R.string.regesting));
		// Back can dismiss the progress dialog, but taps outside it cannot.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// the nickname is free text and must be encoded to stay one query value
		String url = "http://tv.portal.example:8080/Portal/User/UserRegister?phone=" + telvalue + "&nickname=" + Uri.encode(nickname)
				+ "&password=" + LibSk.encryptMD5(passvalue);
		httpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// A failed request only closes the dialog, and no message is shown.
				close(dialog);
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String value) {
				close(dialog);
				BaseBean bean = ParseUtil.getInstance().regester(value);
				if (bean != null) {
					if ("0".equals(bean.code)) {
						Toast.makeText(RegesterActivity.this,
								R.string.register_ok, Toast.LENGTH_SHORT)
								.show();

						// The caller receives the password as typed, not the encryptMD5 value that
						// was sent to the server.
						Intent intent = new Intent();
						intent.putExtra("tel", telvalue);
						intent.putExtra("pass", passvalue);
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						// The server's text is preferred when checkStringIsNull accepts it;
						// otherwise the generic register-failure message is shown.
						Toast.makeText(
								RegesterActivity.this,
								DevUtils.checkStringIsNull(bean.text) ? bean.text
										: getString(R.string.register_no),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegesterActivity.this,
							R.string.register_no, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
