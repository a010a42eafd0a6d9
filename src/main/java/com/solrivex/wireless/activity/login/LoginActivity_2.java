/*
 * Shows the login screen: it fades in background images on a timer, pre-fills the phone and
 * password saved by earlier logins, and sends the entered credentials through LoginBiz. A static
 * Handler created in initData runs both the fade sequence and the verification-code countdown, and
 * it can also fill the password field from a message. After a successful login the screen either
 * returns RESULT_OK when it was opened from SettingFragment or opens MainFragmentActivity, and it
 * finishes in both cases. Both runnables are removed from the handler in onDestroy so that no
 * pending step touches this screen's views afterwards.
 */
package com.solrivex.wireless.activity.login;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.model.BaseBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.Utils;
import com.solrivex.wireless.util.ViewUtils;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.view.StatelistTextView;

/**
 * 登录页面
 * 
 * 
 */
public class LoginActivity_2 extends BaseActivity {

	/**
	 * 淡入淡出的图片控件,类型为{@link ImageView}
	 */
	private ImageView fade_imageview_1, fade_imageview_2, fade_imageview_3;

	/**
	 * 所有的图片控件，类型为{@link View}
	 */
	private View[] views;

	/**
	 * 淡入淡出动画数组
	 */
	private Animation[] anims;

	/**
	 * 用于登录的手机号,包含验证码登录
	 */
	private EditText tel_text;
	/**
	 * 用于登录的密码,包含验证码登录
	 */
	private EditText pass_text;

	/**
	 * 登录按钮,类型为{@link StatelistTextView}
	 */
	private StatelistTextView login_button, getvalid_textview;

	/**
	 * 界面的布局开始计数
	 */
	int count = -1;

	/**
	 * 界面布局的启动、延迟作用
	 */
	public static Handler handler;

	/**
	 * 返回该页面从哪个Fragment中打开
	 */
	private String from;

	/**
	 * 登录的业务类
	 */
	private LoginBiz loginBiz;

	/**
	 * 界面淡入淡出的方法
	 */
	Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (count < views.length - 1) {
				int temp = count + 1;
				// With three views and count starting at -1, the first run animates view 0, the
				// second animates view 1, and the third finds temp equal to 2 and returns, so the
				// third image is never animated and the chain ends.
				if (temp == views.length - 1)
					return;
				views[temp].startAnimation(anims[temp]);
				count = temp;
				// Steps are 2000 ms apart; the first one is posted 1500 ms after initData.
				handler.postDelayed(fadeRunnable, 2000);
			}
		}
	};

	/**
	 * Set true just before MainFragmentActivity is opened after a login; nothing in this class
	 * sets it back to false.
	 */
	public static boolean fromLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.getScreenSize(this);
		setContentView(R.layout.login_layout_2);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {

		fade_imageview_1 = (ImageView) findViewById(R.id.fade_imageview_1);
		fade_imageview_2 = (ImageView) findViewById(R.id.fade_imageview_2);
		fade_imageview_3 = (ImageView) findViewById(R.id.fade_imageview_3);

		// Each index here is paired with the same index in anims by fadeRunnable.
		views = new View[] { fade_imageview_1, fade_imageview_2,
				fade_imageview_3 };

		tel_text = (EditText) findViewById(R.id.tel_text);
		pass_text = (EditText) findViewById(R.id.pass_text);
		login_button = (StatelistTextView) findViewById(R.id.login_button);
		getvalid_textview = (StatelistTextView) findViewById(R.id.getvalid_textview);
		login_button.setDefaultBgStype(0, 0, 0, 0)
				.setPressedBgStype(getColor(this, R.color.black_3), 0, 0, 0)
				.setStateDrawable();
		getvalid_textview
				.setDefaultBgStype(getColor(this, R.color.red), 8, 0, 0)
				.setPressedBgStype(getColor(this, R.color.red_4), 8, 0, 0)
				.setStateDrawable();
		tel_text.getBackground().setAlpha(180);
		pass_text.getBackground().setAlpha(180);
	}

	@Override
	protected void initListener() {
		login_button.setOnClickListener(this);
		getvalid_textview.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void initData() {
		// A message with what 0 copies msg.obj's text into the password field, and other values
		// are ignored; because handler is static, each new instance's initData replaces it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					pass_text.setText(msg.obj.toString());
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Each image gets its own Animation so that each one runs independently, and setFillAfter
		// keeps an image in its end state after its fade.
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fade);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.fade);
		Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.fade);
		anim1.setFillAfter(true);
		anim2.setFillAfter(true);
		anim3.setFillAfter(true);
		anims = new Animation[] { anim1, anim2, anim3 };
		handler.postDelayed(fadeRunnable, 1500);

		from = getIntent().getStringExtra("from");

		// These are the phone and password saved by LoginBiz after a successful login; when
		// nothing is saved, the null default leaves the fields empty.
		String telvalue = MyApplication.obtainData(this, "tel", null);
		String passvalue = MyApplication.obtainData(this, "pass", null);
		tel_text.setText(telvalue);
		pass_text.setText(passvalue);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button:
			String telvalue = tel_text.getText().toString();
			// The empty-field toast appears when DevUtils.checkStringIsNull returns false, and the
			// password check below works the same way.
			if (!DevUtils.checkStringIsNull(telvalue)) {
				Utils.ShowTost(this, R.string.empty_tel);
				return;
			}
			String passvalue = pass_text.getText().toString();
			if (!DevUtils.checkStringIsNull(passvalue)) {
				Utils.ShowTost(this, R.string.empty_pass);
				return;
			}
			ViewUtils.hideSoftKeyboard(this);
			logingCheck();
			break;

		case R.id.getvalid_textview:
			telvalue = tel_text.getText().toString();
			// Needs a non-blank entry of at least 11 characters, counted before trimming, so 11
			// spaces fail but ten digits with a leading space pass.
			if (!"".equals(telvalue.trim()) && telvalue.length() >= 11) {
				ViewUtils.hideSoftKeyboard(this);
				getValidcode(telvalue);
			} else {
				Toast.makeText(this, R.string.empty_tel, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}
	}

	int time = 60;
	/**
	 * Starting at 60, each run decrements the count and shows it, so the button reads 59 down to
	 * 1, one second apart, before it is re-enabled with its original text.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (time > 1) {
				time--;
				getvalid_textview.setText(time + getString(R.string.timelimit));
				handler.postDelayed(runnable, 1000);
			} else {
				getvalid_textview.setEnabled(true);
				getvalid_textview.setText(R.string.getvalidcode);
			}
		}
	};

	private void getValidcode(String tel) {
		// Only an enabled button restarts the countdown, but the request below is sent even while
		// a countdown is running.
		if (getvalid_textview.isEnabled()) {
			time = 60;
			resetButton(false);
			handler.post(runnable);
		}
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				getString(R.string.check_phone));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://tv.portal.example:8080/Portal/User/CheckUser?phone=" + tel, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// A failure stops the countdown and re-enables the button at once, so the user can
				// ask again.
				handler.removeCallbacks(runnable);
				getvalid_textview.setEnabled(true);
				getvalid_textview.setText(R.string.getvalidcode);
				if (!isFinishing()) {
					dialog.dismiss();
					Toast.makeText(LoginActivity_2.this,
							R.string.validcode_send_no, Toast.LENGTH_SHORT)
							.show();
				}
				super.onFailure(error, content);
			}

			@Override
			public void onSuccess(int statusCode, String value) {
				if (!isFinishing()) {
					dialog.dismiss();
					BaseBean bean = ParseUtil.getInstance().regester(value);
					if (bean != null) {
						// Code "0" means the request was accepted; otherwise the server's text is
						// shown when checkStringIsNull accepts it, or else the generic send-failed
						// message.
						if ("0".equals(bean.code)) {
							Toast.makeText(LoginActivity_2.this,
									R.string.validcode_prompt,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									LoginActivity_2.this,
									DevUtils.checkStringIsNull(bean.text) ? bean.text
											: getString(R.string.validcode_send_no),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(LoginActivity_2.this,
								R.string.validcode_send_no, Toast.LENGTH_SHORT)
								.show();
					}

				}
			}
		});
	}

	private void resetButton(boolean isEnabled) {
		getvalid_textview.setEnabled(isEnabled);
	}

	/**
	 * 验证登录
	 */
	private void logingCheck() {
		// A network state of 0 counts as offline, and no login request is made.
		if (NetTools.getInstance().getNetworkState(this) == 0) {
			Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT).show();
		} else {
			login();
		}
	}

	/**
	 * 登录请求
	 */
	private void login() {
		if (loginBiz == null) {
			loginBiz = new LoginBiz();
		}
		final String telvalue = tel_text.getText().toString();
		final String passvalue = pass_text.getText().toString();
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				getString(R.string.logining));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		loginBiz.login(this, telvalue, passvalue,
				new LoginBiz.OnLoginListener() {
					@Override
					public void onLoginSuccess(String value) {
						close(progressDialog);
						redirect();
					}

					@Override
					public void onLoginFaild(String value) {
						close(progressDialog);
						// Shows R.string.login_no when checkStringIsNull(value) is false, and
						// value itself otherwise.
						Toast.makeText(
								LoginActivity_2.this,
								!DevUtils.checkStringIsNull(value) ? getString(R.string.login_no)
										: value, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 登录防护页面跳转回跳
	 */
	private void redirect() {
		// A null from also takes this branch.
		if (!"SettingFragment".equals(from)) {
			fromLogin = true;
			Intent intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is handed to MyApplication.exitConfirm instead of closing the screen directly.
		MyApplication.exitConfirm(this);
	}

	@Override
	protected void onDestroy() {
		// handler is static and outlives this instance, so pending fade and countdown steps are
		// removed before the views go away.
		handler.removeCallbacks(fadeRunnable);
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
