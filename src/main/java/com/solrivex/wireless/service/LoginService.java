/*
 * Logs in once per start with the "tel" and "pass" values saved through MyApplication.obtainData:
 * when both pass DevUtils.checkStringIsNull, LoginBiz.login runs and the service stops on either
 * callback; otherwise it stops at once. stopSelf() without a start id stops the service even if
 * later starts are still pending.
 */
package com.solrivex.wireless.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solrivex.wireless.activity.login.LoginBiz;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.util.DevUtils;

/**
 * 连上热点后用保存的账号登录, 有结果(或没有保存的账号)即停止
 */
public class LoginService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String telvalue = MyApplication.obtainData(this, "tel", null);
		String passvalue = MyApplication.obtainData(this, "pass", null);
		if (DevUtils.checkStringIsNull(telvalue) && DevUtils.checkStringIsNull(passvalue)) {
			new LoginBiz().login(this, telvalue, passvalue, new LoginBiz.OnLoginListener() {

				@Override
				public void onLoginSuccess(String value) {
					stopSelf();
				}

				@Override
				public void onLoginFaild(String value) {
					stopSelf();
				}
			});
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
