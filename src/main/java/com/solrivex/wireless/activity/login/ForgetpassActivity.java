/*
 * Lets a user reset a forgotten password with a code sent by SMS to their phone. Tapping the
 * get-code button starts a 60-second countdown on that button, driven by a runnable reposted
 * through the handler, and sends a GET request. A successful response stores the code it returns
 * in serverValidCode. On commit, the typed code is checked against that stored value and the new
 * password must not be empty. If the network is up, a second request sends the phone number and
 * the MD5 of the new password. validcodeSendStatus is shared between the request callbacks and the
 * countdown: a value of -1 ends the countdown early.
 */
package com.solrivex.wireless.activity.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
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
import com.solrivex.wireless.util.LibSk;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.view.StatelistTextView;

/**
 * 找回密码界面
 */
public class ForgetpassActivity extends BaseActivity {
	private EditText tel_editext;
	private ImageView back_imageview;
	private EditText validcode_editext;
	private Button getvalidcode_button;
	private EditText newpass_editext;
	private StatelistTextView commit_button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.forgetpass_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);

	}
	@Override
	protected void initViews() {
		tel_editext = (EditText) findViewById(R.id.tel_editext);
		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		validcode_editext = (EditText) findViewById(R.id.validcode_editext);
		// The code box stays disabled until a code has been requested; the get-code click enables
		// it.
		validcode_editext.setEnabled(false);
		getvalidcode_button = (Button) findViewById(R.id.getvalidcode_button);
		newpass_editext = (EditText) findViewById(R.id.newpass_editext);
		commit_button = (StatelistTextView) findViewById(R.id.commit_button);
		// Default background style is all zeros; the pressed state uses the black_3 colour.
		commit_button.setDefaultBgStype(0, 0.0f, 0, 0)
		.setPressedBgStype(getColor(this, R.color.black_3), 0.0f, 0, 0)
		.setStateDrawable();
	}

	@Override
	protected void initListener() {
		back_imageview.setOnClickListener(this);
		getvalidcode_button.setOnClickListener(this);
		commit_button.setOnClickListener(this);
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
			case R.id.getvalidcode_button:
				// The number is kept in the tel field, so findPass later uses the number the code
				// was requested for, not whatever the box holds at commit time. The code treats a
				// true result from checkStringIsNull as "the number was entered".
				tel = tel_editext.getText().toString();
				if (DevUtils.checkStringIsNull(tel)) {
					validcode_editext.setEnabled(true);
					getValidcode(tel);
				}else{
					Toast.makeText(this, R.string.input_tel, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.commit_button:
				String validCode = validcode_editext.getText().toString();
				if ("".equals(validCode.trim())) {
					Toast.makeText(this, R.string.input_validcode, Toast.LENGTH_SHORT).show();
					return;
				}
				// serverValidCode stays null until a send succeeds, and equals(null) is false, so
				// committing before then always shows the wrong-code toast.
				if (!validCode.equals(serverValidCode)) {
					Toast.makeText(this, R.string.input_validcode_error, Toast.LENGTH_SHORT).show();
					return;
				}
				if ("".equals(newpass_editext.getText().toString().trim())) {
					Toast.makeText(this, R.string.newpassword, Toast.LENGTH_SHORT).show();
					return;
				}
				// Password change only proceeds through checkNet, which stops when there is no
				// network.
				checkNet();
				break;
			default:
				break;
		}
	}

	private Handler handler = new Handler();
	/**
	 * Countdown seconds; reset to 60 on each new request.
	 */
	int time = 60;
	/**
	 * 0 = request pending, 1 = code sent, -1 = send failed; -1 makes the next countdown tick stop
	 * the countdown.
	 */
	private int validcodeSendStatus;
	private String serverValidCode;
	String tel;
	/**
	 * Each tick decrements time, shows it on the button and reposts itself one second later. For
	 * example, starting at 60, the button shows 59 down to 1, and the next tick finds time == 1
	 * and resets the button.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if(time>1 && -1!=validcodeSendStatus){
				time--;
				getvalidcode_button.setText(time+getString(R.string.timelimit));
				handler.postDelayed(runnable, 1000);
			}else{
				resetButton();
			}
		};
	};
	private void getValidcode(String tel) {
		// The countdown only starts when the button is enabled, but the request below is sent in
		// either case.
		if(getvalidcode_button.isEnabled()){
			time = 60;
			// 清除上一次发送失败的状态，否则倒计时会立即结束
			validcodeSendStatus = 0;
			getvalidcode_button.setEnabled(false);
			// post (not postDelayed) runs the first tick at once, so the button shows 59
			// immediately.
			handler.post(runnable);
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("http://api.service.example:8080/Solrivex/User/SendMessage?phone="+tel, new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				// Resets the button now; the tick still queued then sees -1 and ends the
				// countdown.
				validcodeSendStatus=-1;
				Toast.makeText(ForgetpassActivity.this, R.string.validcode_send_no, Toast.LENGTH_SHORT).show();
				resetButton();
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String value) {
				// A null bean means the response could not be parsed; the countdown then ends on
				// its next tick because of the -1 status.
				BaseBean bean = ParseUtil.getInstance().regester(value);
				if (bean == null) {
					validcodeSendStatus=-1;
					Toast.makeText(ForgetpassActivity.this, R.string.validcode_send_no, Toast.LENGTH_SHORT).show();
					return;
				}
				// "0" is the success code, and data carries the code kept for the commit check.
				if ("0".equals(bean.code)) {
					serverValidCode = bean.data.toString();
					validcodeSendStatus=1;
					Toast.makeText(ForgetpassActivity.this, R.string.validcode_prompt, Toast.LENGTH_SHORT).show();
				} else {
					validcodeSendStatus=-1;
					// Prefers the server's own message and falls back to the generic send-failed
					// text.
					Toast.makeText(ForgetpassActivity.this, DevUtils.checkStringIsNull(bean.text) ? bean.text : getString(R.string.validcode_send_no), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	private void resetButton() {
		getvalidcode_button.setEnabled(true);
		getvalidcode_button.setText(R.string.getvalidcode);
	}
	private void checkNet() {
		// A network state of 0 is treated as offline.
		if (NetTools.getInstance().getNetworkState(this)==0){
			Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT).show();
			return;
		}
		findPass();
	}

	@Override
	protected void onDestroy() {
		// Stops pending countdown ticks so they don't touch the button after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
	private void findPass(){
		final String newpass = newpass_editext.getText().toString();
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.commit_ing));
		// Back can dismiss the dialog, but nothing cancels the request, so the callbacks still
		// run.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		AsyncHttpClient client = new AsyncHttpClient();
		// The password is sent as the MD5 of the plain text, with the phone number captured when
		// the code was requested.
		client.get("http://api.service.example:8080/Solrivex/User/ModifyPassword?phone="+tel+"&password="+LibSk.encryptMD5(newpass), new AsyncHttpResponseHandler(){

			@Override
			public void onFailure(Throwable error, String content) {
				close(progressDialog);
				Toast.makeText(ForgetpassActivity.this, R.string.modify_pass_no, Toast.LENGTH_SHORT).show();
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String value) {
				close(progressDialog);
				BaseBean bean = ParseUtil.getInstance().regester(value);
				if (bean == null) {
					Toast.makeText(ForgetpassActivity.this, R.string.modify_pass_no, Toast.LENGTH_SHORT).show();
					return;
				}
				if ("0".equals(bean.code)) { // 找回密码成功了
					Toast.makeText(ForgetpassActivity.this, R.string.modify_pass_ok, Toast.LENGTH_SHORT).show();
					// Stores the plain new password under "pass", the key LoginActivity reads for
					// auto-login.
					MyApplication.saveData(ForgetpassActivity.this, "pass", newpass);//保存新密码
					handler.removeCallbacks(runnable);
					finish();
				} else {
					Toast.makeText(ForgetpassActivity.this, R.string.modify_pass_no, Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	
}
