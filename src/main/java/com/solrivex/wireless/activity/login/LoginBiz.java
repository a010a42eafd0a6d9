/*
 * Sends a login request with a 3000 ms timeout and reports the outcome through OnLoginListener.
 * When the parsed reply has code "0", it saves the phone and password, stores the user in
 * MyApplication, starts a message fetch through PushMsgBiz and reports success with null. Any
 * other reply clears the saved password and is routed into onFailure, so the listener receives the
 * server's text or null.
 */
package com.solrivex.wireless.activity.login;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.model.UserBean;
import com.solrivex.wireless.push.PushMsgBiz;
import com.solrivex.wireless.util.LibSk;

public class LoginBiz {
	/**
	 * 登录回调接口
	 * */
	public interface OnLoginListener {
		public void onLoginSuccess(String value);

		public void onLoginFaild(String value);
	}

	public void login(final Context context, final String telvalue,
			final String passvalue, final OnLoginListener loginListener) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(3000);
		// The password is passed through LibSk.encryptMD5, and the registration id comes from
		// MyApplication.regId.
		String url = "http://tv.portal.example:8080/Portal/User/UserLogin?phone=" + telvalue + "&password="
				+ LibSk.encryptMD5(passvalue) + "&registerId="
				+ MyApplication.regId;
		httpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				// The listener may be null, in which case the result is dropped.
				if (loginListener != null) {
					loginListener.onLoginFaild(content);
				}
			}

			@Override
			public void onSuccess(int statusCode, String value) {
				UserBean bean = ParseUtil.getInstance().loginResult(value);
				if (bean != null) {
					if ("0".equals(bean.code)) {
						MyApplication.saveData(context, "tel", telvalue);
						MyApplication.saveData(context, "pass", passvalue);
						MyApplication.tel = telvalue;
						MyApplication.userBean = bean;
						obtainPushMsg(telvalue);
						if (loginListener != null) {
							loginListener.onLoginSuccess(null);
						}
					} else {
						MyApplication.saveData(context, "pass", null);
						this.onFailure(null, bean.text);
					}
				} else {
					MyApplication.saveData(context, "pass", null);
					this.onFailure(null, null);
				}
			}
		});
	}

	/**
	 * 交给业务类处理接收推送，但接收到的信息如何处理由实现者决定
	 * 
	 * @param tel
	 */
	@SuppressWarnings("unchecked")
	private void obtainPushMsg(String tel) {
		PushMsgBiz biz = new PushMsgBiz();
		biz.obtainMsg("http://tv.portal.example:8080/Portal/Api/GetMyMessage?phone=", null, null);
	}
}
