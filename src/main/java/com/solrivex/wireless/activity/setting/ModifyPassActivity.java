/*
 * Form for changing the account password. The old password, the new password and its repeat are
 * checked on the device first. The new password is then sent to the server in an HTTP GET,
 * together with the phone number stored under "tel". onClick runs the checks in order and stops at
 * the first failure with a toast. commitModify shows a progress dialog, sends the request and
 * handles the reply as parsed by ParseUtil, saving the new password under "pass" and closing the
 * screen on code "0".
 */
package com.solrivex.wireless.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ModifyPassActivity extends BaseActivity {
	private EditText oldpass_text;
	private EditText newpass_text;
	private EditText renewpass_text;
	private Button commit_modify_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.modifypass_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {
		oldpass_text = (EditText) findViewById(R.id.oldpass_text);
		newpass_text = (EditText) findViewById(R.id.newpass_text);
		renewpass_text = (EditText) findViewById(R.id.renewpass_text);
		commit_modify_button = (Button) findViewById(R.id.commit_modify_button);
	}

	@Override
	protected void initListener() {
		commit_modify_button.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.commit_modify_button:
			// 提交修改
			String oldpassStr = oldpass_text.getText().toString();
			// The checks run in this order and only the first failure is reported: old password
			// empty, new empty, repeat empty, new and repeat different, no network.
			if ("".equals(oldpassStr.trim())) {
				Toast.makeText(this, R.string.oldpassword, Toast.LENGTH_SHORT).show();
			} else {
				String newpassStr = newpass_text.getText().toString();
				if ("".equals(newpassStr.trim())) {
					Toast.makeText(this, R.string.newpassword, Toast.LENGTH_SHORT).show();
				} else {
					String renewpassStr = renewpass_text.getText().toString();
					if ("".equals(renewpassStr.trim())) {
						Toast.makeText(this, R.string.renewpassword, Toast.LENGTH_SHORT).show();
					} else {
						// The two values are compared untrimmed, although emptiness is checked on
						// trimmed text, so "abc " and "abc" count as different.
						if (!newpassStr.equals(renewpassStr)) {
							Toast.makeText(this, R.string.newpassword_different, Toast.LENGTH_SHORT).show();
						} else {
							if (NetTools.getInstance().getNetworkState(this) == 0) {
								Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT).show();
							} else {
								commitModify(oldpassStr, newpassStr);
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 修改密码
	 */
	private void commitModify(String oldpassStr, final String newpassStr) {
		// Only back can cancel the dialog. Cancelling does not stop the request, so its callbacks
		// still run.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.commit_modify_ing));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		String encodedPass;
		try {
			// Encoding lets characters such as '&' or '+' in the password reach the server intact.
			// UTF-8 is always available in Java, so the fallback is not expected to run.
			encodedPass = URLEncoder.encode(newpassStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encodedPass = newpassStr;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://tv.service.example:8080/Solrivex/User/UpdatePassword?phone="
				+ MyApplication.obtainData(this, "tel", null)
				+ "&password=" + encodedPass, new AsyncHttpResponseHandler() {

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
					// On success the new password is saved under "pass" before the screen closes,
					// so later reads of that key return the value just set. On another code the
					// server's text is shown when present, or else the default message. A reply
					// that does not parse always gets the default message.
					if ("0".equals(bean.code)) {
						Toast.makeText(ModifyPassActivity.this, R.string.modify_pass_ok, Toast.LENGTH_SHORT).show();
						MyApplication.saveData(ModifyPassActivity.this, "pass", newpassStr);
						onBackPressed();
					} else {
						Toast.makeText(ModifyPassActivity.this,
								DevUtils.checkStringIsNull(bean.text) ? bean.text : getString(R.string.modify_pass_no),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ModifyPassActivity.this, R.string.modify_pass_no, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
