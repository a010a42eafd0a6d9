/*
 * Lets the signed-in user view and edit a profile of nickname, age and sex, where age and sex can
 * each be marked not public. initData fills the form either from a ProfileBean passed in the
 * intent under "data" or, when none is passed, from a server request keyed by MyApplication.tel.
 * initPersonInfo then sets the widgets and keeps that bean in profileBean. The check-box listeners
 * keep the age text and the sex buttons consistent, and the OK click builds the values that
 * modifyProFile sends. Successful loads and saves are pushed to SettingFragment through its static
 * handler whenever that handler is not null.
 */
package com.solrivex.wireless.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.model.BaseBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.model.ProfileBean;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.net.NetTools;

public class ProfileActivity extends BaseActivity{

	private ImageView back_imageview;
	private EditText nickname_text;
	/**
	 * Picker for the age; a fresh one replaces the old one on each tap of year_text.
	 */
	AgeDialog ageDialog;
	private TextView year_text;
	private RadioButton male_button;
	private RadioButton female_button;
	private CheckBox private_age_button;
	private CheckBox private_sex_button;
	private TextView ok_button;

	/**
	 * Profile currently shown; set by initPersonInfo and updated in place after a successful save
	 * so SettingFragment receives the new values.
	 */
	private ProfileBean profileBean;
	/**
	 * Progress dialog shared by the load and save requests; initDialog cancels the previous one
	 * before showing another.
	 */
	private ProgressDialog dialog;
	private CheckBox passconnect_checkbox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.profile_layout);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initViews() {

		back_imageview = (ImageView) findViewById(R.id.back_imageview);
		nickname_text = (EditText) findViewById(R.id.nickname_text);
		year_text = (TextView) findViewById(R.id.year_text);
		nickname_text.getBackground().setAlpha(150);
		year_text.getBackground().setAlpha(150);
		male_button = (RadioButton) findViewById(R.id.male_button);
		female_button = (RadioButton) findViewById(R.id.female_button);
		private_age_button = (CheckBox) findViewById(R.id.private_age_button);
		private_sex_button = (CheckBox) findViewById(R.id.private_sex_button);
		ok_button = (TextView) findViewById(R.id.ok_button);
		
		passconnect_checkbox = (CheckBox) findViewById(R.id.passconnect_checkbox);
		// Checked whenever any value is stored under "isshow"; the listener below stores "1" or
		// null, so the box and the stored value stay in step.
		passconnect_checkbox.setChecked(MyApplication.obtainData(this,"isshow",null) != null);
	}
	
	@Override
	protected void initListener() {
		private_sex_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Making sex private clears both radio buttons; unchecking it while male is not
				// selected selects female, so a sex is chosen whenever the box is off.
				if(isChecked){
					male_button.setChecked(false);
					female_button.setChecked(false);
				}else if(!male_button.isChecked()){
					female_button.setChecked(true);
				}
			}
		});
		male_button.setOnClickListener(this);
		female_button.setOnClickListener(this);
		ok_button.setOnClickListener(this);
		year_text.setOnClickListener(this);
		back_imageview.setOnClickListener(this);
		
		private_age_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A private age shows the no_public text and blocks the picker; unchecking clears
				// the text, leaving the field empty until a new age is picked.
				if(isChecked){
					year_text.setEnabled(false);
					year_text.setText(R.string.no_public);
				}else{
					year_text.setEnabled(true);
					year_text.setText(null);
				}
			}
		});
		passconnect_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				MyApplication.saveData(ProfileActivity.this, "isshow", isChecked ? "1" : null);
			}
		});
	}

	@Override
	protected void initData() {
		// A bean passed from SettingFragment avoids a network round trip; without one the profile
		// is fetched here.
		profileBean = (ProfileBean) getIntent().getSerializableExtra("data");
		if(profileBean != null){
			initPersonInfo(profileBean);
		}else{
			// A network state of 0 leads only to the nonet toast, with no request sent.
			if(NetTools.getInstance().getNetworkState(this) == 0){
				Toast.makeText(this,R.string.nonet, Toast.LENGTH_SHORT).show();
			}else{
				initDialog(getString(R.string.loading));
	        	AsyncHttpClient loadClient = new AsyncHttpClient();
	        	loadClient.setTimeout(30000);
	        	loadClient.get("http://server.example:8080/Solrivex/User/UserInfo?phone=" + MyApplication.tel,new AsyncHttpResponseHandler(){
	        		@Override
	        		public void onSuccess(int statusCode, String value) {
	        			close(dialog);
	        			ProfileBean bean = ParseUtil.getInstance().obtainProfile(value);
	        			// Only a parsed bean with code "0" updates the form; any other reply just
	        			// closes the dialog.
	        			if(bean != null && "0".equals(bean.code)){
	        				// profileBean is still null here because this fetch runs only when no
	        				// bean came in, so the settings screen also gets the loaded profile if
	        				// its view exists.
	        				if(profileBean == null && SettingFragment.handler != null){
	        					SettingFragment.handler.obtainMessage(0,bean).sendToTarget();
	        				}
	        				initPersonInfo(bean);
	        			}
	        		}
	        		@Override
	        		public void onFailure(Throwable throwable, String content) {
	        			close(dialog);
	        			super.onFailure(throwable, content);
	        		}
	        	});
			}
		}
	}
	private void initPersonInfo(ProfileBean bean){
		nickname_text.setText(bean.nickname);
		// Setting the check box fires the age listener, so for a private age the field shows
		// no_public; in the public branch setText comes after setChecked(false), because that
		// listener clears the text when the box was checked before.
		if(getString(R.string.no_public).equals(bean.ages)){
			private_age_button.setChecked(true);
			year_text.setEnabled(false);
		}else{
			private_age_button.setChecked(false);
			year_text.setEnabled(true);
			year_text.setText(bean.ages);
		}
		// Any sex value other than the female or male strings, null included, is treated as
		// private.
		if(getString(R.string.female).equals(bean.sex)){
			female_button.setChecked(true);
			private_sex_button.setChecked(false);
		}else if (getString(R.string.male).equals(bean.sex)) {
			male_button.setChecked(true);
			private_sex_button.setChecked(false);
		}else{
			female_button.setChecked(false);
			male_button.setChecked(false);
			private_sex_button.setChecked(true);
		}
		profileBean = bean;
	}
	private void initDialog(String prompt){
		close(dialog);
		dialog = ProgressDialog.show(this, null, prompt);
		// Back cancels the dialog, but a touch outside it does not.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview:
			onBackPressed();
			break;
		case R.id.year_text:
			close(ageDialog);
			ageDialog = new AgeDialog(this,new AgeDialog.OnAgeSelectListener() {
				@Override
				public void onAgeSelect(String value) {
					close(ageDialog);
					year_text.setText(value);
				}
			});
			// The picker receives the current age without its trailing unit; endsWith guards the
			// cut, and substring drops only the final character.
			String currentAge = year_text.getText().toString();
			if(currentAge.endsWith(getString(R.string.age_unit))){
				currentAge = currentAge.substring(0, currentAge.length() -1);
			}
			ageDialog.currentAge = currentAge;
			ageDialog.show();
			break;
		case R.id.female_button:
		case R.id.male_button:
			private_sex_button.setChecked(false);
			break;
		case R.id.ok_button:
			String nickname = nickname_text.getText().toString();
			// A nickname that DevUtils.checkStringIsNull rejects stops the save with a toast; the
			// age gets the same check next.
			if(!DevUtils.checkStringIsNull(nickname)){
				Toast.makeText(this, R.string.empty_nickname, Toast.LENGTH_SHORT).show();
				return;
			}
			String age = year_text.getText().toString();
			if(!DevUtils.checkStringIsNull(age)){
				Toast.makeText(this,R.string.empty_age, Toast.LENGTH_SHORT).show();
				return;
			}
			// The age check above passes for a private age because the field then holds the
			// no_public text; the value sent is set to no_public here anyway.
			if(private_age_button.isChecked()){
				age = getString(R.string.no_public);
			}
			// When neither radio button is checked and sex is not private, female is sent.
			String checkedSex = male_button.isChecked() ? getString(R.string.male):getString(R.string.female);
			String sex = private_sex_button.isChecked() ? getString(R.string.no_public) : checkedSex;
			modifyProFile(nickname,sex,age);
			break;
		default:
			break;
		}
	}
	private void modifyProFile(final String nickname, final String sex,final String age) {
		if(NetTools.getInstance().getNetworkState(this) == 0){
			Toast.makeText(this, R.string.nonet,Toast.LENGTH_SHORT).show();
		}else{
			initDialog(getString(R.string.commit_ing));
			AsyncHttpClient commitClient = new AsyncHttpClient();
			commitClient.setTimeout(30000);
			RequestParams params = new RequestParams();
			params.put("phone", MyApplication.tel);
			params.put("nickname", nickname);
			params.put("ages", age);
			params.put("sex", sex);
			commitClient.get("http://server.example:8080/Solrivex/User/UpdateUser", params, new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, String value) {
					close(dialog);
					BaseBean bean = ParseUtil.getInstance().regester(value);
					if(bean != null && "0".equals(bean.code)){
						// The held bean takes the sent values only when a SettingFragment handler
						// exists to receive it; the success toast shows either way.
						if(profileBean != null && SettingFragment.handler != null){
							profileBean.nickname = nickname;
							profileBean.ages = age;
							profileBean.sex = sex;
							SettingFragment.handler.obtainMessage(0,profileBean).sendToTarget();
						}
						Toast.makeText(ProfileActivity.this,R.string.commit_ok, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ProfileActivity.this,R.string.commit_no,Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable throwable, String content) {
					close(dialog);
					Toast.makeText(ProfileActivity.this,R.string.commit_no,Toast.LENGTH_SHORT).show();
					super.onFailure(throwable, content);
				}
			});
		}
	}
	/**
	 * Only delegates to the default back behaviour; the back icon routes here too.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
