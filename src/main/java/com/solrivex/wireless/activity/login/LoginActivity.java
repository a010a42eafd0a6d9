/*
 * Login screen that fades in background images in turn and signs the user in. On start it
 * schedules the fade chain, reads the saved phone number and password, and logs in automatically
 * when both exist. A manual login first checks that both fields are filled. The login request runs
 * in an AsyncTask. On success it saves the credentials, stores the parsed UserBean in
 * MyApplication, and opens the main screen unless the screen was opened with "from" set to
 * SettingFragment. Registration returns the new credentials through onActivityResult with request
 * code 1111, which triggers a login.
 */
package com.solrivex.wireless.activity.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.MainFragmentActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.model.UserBean;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.LibSk;
import com.solrivex.wireless.util.Utils;
import com.solrivex.wireless.util.ViewUtils;
import com.solrivex.wireless.view.StatelistTextView;

/**
 * 登录界面 
 *
 */
public class LoginActivity extends BaseActivity{
	private StatelistTextView login_button;
	private EditText tel_text;
	private EditText pass_text;
	private StatelistTextView forgetpass_textview;
	private StatelistTextView regist_textview;
	private ImageView fade_imageview_1;
	private ImageView fade_imageview_2;
	private ImageView fade_imageview_3;
	private Animation[] anims;
	private View[] views;
	/**
	 * Static, so one handler is shared by every instance; onDestroy removes fadeRunnable from it.
	 */
	private static Handler handler = new Handler();
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Screen size is gathered before the layout is inflated.
		MyApplication.getScreenSize(this);
		setContentView(R.layout.login_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {
		fade_imageview_1 = (ImageView) findViewById(R.id.fade_imageview_1);
		fade_imageview_2 = (ImageView) findViewById(R.id.fade_imageview_2);
		fade_imageview_3 = (ImageView) findViewById(R.id.fade_imageview_3);
		views = new View[]{fade_imageview_1,fade_imageview_2,fade_imageview_3};
		
		tel_text = (EditText) findViewById(R.id.tel_text);
		pass_text = (EditText) findViewById(R.id.pass_text);
		login_button = (StatelistTextView)findViewById(R.id.login_button);
		regist_textview = (StatelistTextView)findViewById(R.id.regist_textview);
		forgetpass_textview = (StatelistTextView)findViewById(R.id.forgetpass_textview);
		
		setBg(login_button);
		setBg(regist_textview);
		setBg(forgetpass_textview);
		
		//设置边框图片背景透明效果
		tel_text.getBackground().setAlpha(180);
		pass_text.getBackground().setAlpha(180);
	}
	
	private void setBg(StatelistTextView textView){
		textView.setDefaultBgStype(0, 0.0f, 0, 0)
		.setPressedBgStype(getColor(this, R.color.black_3), 0.0f, 0, 0)
		.setStateDrawable();
	}
	

	@Override
	protected void initListener() {
		login_button.setOnClickListener(this);
		regist_textview.setOnClickListener(this);
		forgetpass_textview.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Loads a separate Animation for each image so each view runs its own; fill-after keeps
		// each image at the animation's end state.
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.fade);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.fade);
		Animation anim3 = AnimationUtils.loadAnimation(this, R.anim.fade);
		anim1.setFillAfter(true);
		anim2.setFillAfter(true);
		anim3.setFillAfter(true);
		anims = new Animation[]{anim1,anim2,anim3};
		handler.postDelayed(fadeRunnable, 2000);
		
		// The "from" value decides in redirect whether to open the main screen.
		from = getIntent().getStringExtra("from");
		
		
		String telvalue = MyApplication.obtainData(this, "tel", null);
		String passvalue = MyApplication.obtainData(this, "pass", null);
		// Auto-login runs only when both the number and the password were saved; the fields are
		// filled so the user sees what was used.
		if (telvalue != null && passvalue != null) { //自动登录
			tel_text.setText(telvalue);
			pass_text.setText(passvalue);
			login(telvalue, passvalue);
		}
	}
	/**
	 * Index of the last animated view; -1 means none yet.
	 */
	int count=-1;
	Runnable fadeRunnable = new Runnable() {
		@Override
		public void run() {
			// The chain starts at 2 s and repeats every 2 s. Tracing with three views: at 2 s
			// temp=0 animates view 0, at 4 s temp=1 animates view 1, and at 6 s temp=2 equals
			// length-1, so nothing is animated and nothing is reposted, which ends the chain.
			if(count<views.length-1){
				int temp=count+1;
				if(temp==views.length-1)
					;
				else{
				views[temp].startAnimation(anims[temp]);
				count=temp;
				handler.postDelayed(fadeRunnable, 2000);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_button:
				String telvalue = tel_text.getText().toString();
				// As elsewhere, checkStringIsNull returning false is treated as an empty field.
				if (!DevUtils.checkStringIsNull(telvalue )) {
					Utils.ShowTost(this, R.string.empty_tel);
					return;
				}
				String passvalue = pass_text.getText().toString();
				if (!DevUtils.checkStringIsNull(passvalue)) {
					Utils.ShowTost(this, R.string.empty_pass);
					return;
				}
				ViewUtils.hideSoftKeyboard(this);
				login(telvalue, passvalue);
				break;
			case R.id.forgetpass_textview:
				startActivity(new Intent(this, ForgetpassActivity.class));
				break;
			case R.id.regist_textview:
				Intent intent = new Intent(this, RegesterTelActivity.class);
				// Request code 1111 is matched in onActivityResult.
				startActivityForResult(intent, 1111);
				break;
			default :
				break;
		}
	}
	
	private void login(final String telvalue,final String passvalue){
		final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.logining));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		new AsyncTask<String, Integer, String>(){
			UserBean bean;
			@Override
			protected String doInBackground(String... params) {
				// Runs on a background thread. The bean field carries the parsed result to
				// onPostExecute on the UI thread. The password is MD5-hashed, and the registration
				// id from MyApplication is sent along.
				bean = ParseUtil.getInstance().login("http://api.service.example:8080/Solrivex/User/UserLogin?phone="+telvalue+"&password="+LibSk.encryptMD5(passvalue)+"&registerId="+MyApplication.regId);
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				close(progressDialog);
				// A null bean covers both network and parse failures.
				if (bean == null) { // 登录失败
					Toast.makeText(LoginActivity.this, R.string.login_no, Toast.LENGTH_SHORT).show();
				} else {
					if ("0".equals(bean.code)) { // 登录成功
						MyApplication.saveData(LoginActivity.this, "tel", telvalue);//保存手机号
						// The password is saved in plain text so the next launch can auto-login
						// with it; ForgetpassActivity writes the same key.
						MyApplication.saveData(LoginActivity.this, "pass", passvalue);//保存密码
						MyApplication.userBean = bean; // 登录成功后保存bean
						redirect();
					} else { // 登录失败了，提示错误
						Toast.makeText(LoginActivity.this, (DevUtils.checkStringIsNull(bean.text)) ? bean.text : getString(R.string.login_no), Toast.LENGTH_SHORT).show();
					}
				}
				super.onPostExecute(result);
			}
			
		}.execute("");
	}
	/**
	 * 登录成功跳转
	 */
	private void redirect() {
		// When opened from SettingFragment, finishing simply returns to the screen beneath instead
		// of starting a new main screen.
		if (!"SettingFragment".equals(from)) {
			Intent intent = new Intent(this, MainFragmentActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * 注册成功之后给登录页面赋值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1111 that carries data fills the fields and logs in with
		// the returned credentials.
		if (Activity.RESULT_OK == resultCode) {
				if (1111 == requestCode) {
					if (data != null) {
						String telvalue = data.getStringExtra("tel");
						String passvalue = data.getStringExtra("pass");
						tel_text.setText(telvalue);
						pass_text.setText(passvalue);
						login(telvalue, passvalue);
					}
				}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	/**
	 * 退出程序确认
	 */
	@Override
	public void onBackPressed() {
		// Back asks for exit confirmation instead of closing this screen.
		MyApplication.exitConfirm(this);
	}
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(fadeRunnable);
		super.onDestroy();
	}
}
