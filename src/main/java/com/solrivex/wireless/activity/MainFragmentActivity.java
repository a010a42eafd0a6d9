/*
 * Hosts the app's five bottom tabs as fragments in R.id.content and moves between them by hiding
 * the current fragment and showing or adding the target. Only the home fragment is built up front;
 * the others are created on first tap. onCreate also fetches system messages to drive the update
 * badge, posts a login form to the network portal, and starts a wifi rescan every half hour. The
 * static instance and handler let other code reach this activity: message -2 returns to the home
 * tab, and message 0 shows the connected popup after one second. The field fragment records the
 * visible tab and is passed as the from argument of switchContent.
 */
package com.solrivex.wireless.activity;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrivex.wireless.MainActivity;
import com.solrivex.wireless.R;
import com.solrivex.wireless.WifiUtils;
import com.solrivex.wireless.activity.discover.DiscoverFragment;
import com.solrivex.wireless.activity.home.HomeFragmentWeb;
import com.solrivex.wireless.activity.map.AroundMapFragment;
import com.solrivex.wireless.activity.newsinfo.NewsInfoIndexFragment;
import com.solrivex.wireless.activity.pushmsg.PushMsgBean;
import com.solrivex.wireless.activity.setting.SettingFragment;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.push.PushMsgBiz;
import com.solrivex.wireless.util.net.NetTools;

import java.util.List;

public class MainFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	private HomeFragmentWeb homeFragment = new HomeFragmentWeb();
	private AroundMapFragment mapFragment;
	private NewsInfoIndexFragment infoIndexFragment;
	private DiscoverFragment discoverFragment;
	private SettingFragment settingFragment;

	private Fragment fragment;

	private LinearLayout home_view, map_view, newsinfo_view, setting_view,
			discover_view;
	private ImageView home_imageview, map_imageview, newsinfo_imageview,
			setting_imageview, update_imageview, discover_imageview;

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static MainFragmentActivity instance;

	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is thirty minutes.
	 */
	public static final int RESCAN_INTERVAL = 1000 * 60 * 30;  //半小时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		MyApplication.getScreenSize(this);
		MyApplication.activityList.add(this);
		setContentView(R.layout.main_layout);
		home_view = (LinearLayout) findViewById(R.id.home_view);
		map_view = (LinearLayout) findViewById(R.id.map_view);
		newsinfo_view = (LinearLayout) findViewById(R.id.newsinfo_view);
		discover_view = (LinearLayout) findViewById(R.id.discover_view);
		setting_view = (LinearLayout) findViewById(R.id.setting_view);

		home_imageview = (ImageView) findViewById(R.id.home_imageview);
		map_imageview = (ImageView) findViewById(R.id.map_imageview);
		newsinfo_imageview = (ImageView) findViewById(R.id.newsinfo_imageview);
		discover_imageview = (ImageView) findViewById(R.id.discover_imageview);
		setting_imageview = (ImageView) findViewById(R.id.setting_imageview);
		update_imageview = (ImageView) findViewById(R.id.update_imageview);
		update_imageview
				.setVisibility(MainActivity.isExistUpdate ? View.VISIBLE
						: View.GONE);

		home_view.setOnClickListener(this);
		map_view.setOnClickListener(this);
		newsinfo_view.setOnClickListener(this);
		discover_view.setOnClickListener(this);
		setting_view.setOnClickListener(this);

		// Home is attached with replace once here; later switchContent finds it already added and
		// uses show instead of add.
		fragment = homeFragment;
		changeLayoutColor(R.id.home_view);
		changeContent(fragment);

		// handler must be assigned before getSystemMsg, sendInfo and reConnect run, because
		// reConnect posts to it at once and the callbacks send to it.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -2:
					switchContent(fragment, homeFragment);
					changeLayoutColor(R.id.home_view);
					break;
				case 0:
					ansyncShowAd();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		getSystemMsg();
		sendInfo();
		reConnect();
	}
	private Runnable rescan;
	/**
	 * The first run comes one interval after onCreate, then each run posts itself again, whether
	 * or not a scan was started.
	 */
	private void reConnect(){
		final WifiUtils wifiUtils=new WifiUtils(this, null);
		handler.postDelayed(rescan = new Runnable() { 
              public void run() { 
            	// A scan is started only when getNetworkState returns 1; any other state just
            	// waits for the next interval.
            	if(1==NetTools.getInstance().getNetworkState(MainFragmentActivity.this)){
      				wifiUtils.openWifiAndstartScan();
      			}
            	handler.postDelayed(this, RESCAN_INTERVAL);
             } 
        }, RESCAN_INTERVAL); 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_view:
			// A tap on home while home is already visible reloads it; any tap on home also hides
			// the update badge.
			if (fragment == homeFragment) {
				homeFragment.reload();
			}
			update_imageview.setVisibility(View.GONE);
			switchContent(fragment, homeFragment);
			changeLayoutColor(R.id.home_view);
			break;
		case R.id.newsinfo_view:
			if (infoIndexFragment == null) {
				infoIndexFragment = new NewsInfoIndexFragment();
			}
			switchContent(fragment, infoIndexFragment);
			changeLayoutColor(R.id.newsinfo_view);
			break;
		case R.id.map_view:
			if (mapFragment == null) {
				mapFragment = new AroundMapFragment();
			}
			switchContent(fragment, mapFragment);
			changeLayoutColor(R.id.map_view);
			break;
		case R.id.discover_view:
			if (discoverFragment == null) {
				discoverFragment = new DiscoverFragment();
			}
			switchContent(fragment, discoverFragment);
			changeLayoutColor(R.id.discover_view);
			break;
		case R.id.setting_view:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}
			switchContent(fragment, settingFragment);
			changeLayoutColor(R.id.setting_view);
			break;
		default:
			break;
		}
	}

	/**
	 * 切换到指定的fragment
	 */
	public void switchContent(Fragment from, Fragment to) {
		// A tab that is already current is left untouched, so repeated taps do nothing. Hiding
		// instead of removing keeps each fragment's views and state for when it is shown again.
		if (fragment != to) {
			fragment = to;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(R.id.content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	private void changeContent(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment).commit();
	}

	/**
	 * 切换底部菜单的颜色
	 */
	private void changeLayoutColor(int id) {
		// Exactly one icon gets its pressed drawable when id matches a tab; an unknown id leaves
		// all five unpressed.
		home_imageview
				.setBackgroundResource(id == R.id.home_view ? R.drawable.menu_home_pressed
						: R.drawable.menu_home_unpressed);
		map_imageview
				.setBackgroundResource(id == R.id.map_view ? R.drawable.menu_map_pressed
						: R.drawable.menu_map_unpressed);
		newsinfo_imageview
				.setBackgroundResource(id == R.id.newsinfo_view ? R.drawable.menu_newsinfo_pressed
						: R.drawable.menu_newsinfo_unpressed);
		discover_imageview
				.setBackgroundResource(id == R.id.discover_view ? R.drawable.menu_search_pressed
						: R.drawable.menu_search_unpressed);
		setting_imageview
				.setBackgroundResource(id == R.id.setting_view ? R.drawable.menu_my_pressed
						: R.drawable.menu_my_unpressed);
	}

	long lastBackPressTime;

	@Override
	public void onBackPressed() {
		// While home is visible and isCanGoBack returns true, this method does nothing further, so
		// neither the exit nor the toast below happens.
		if (fragment == homeFragment && homeFragment.isCanGoBack()) {

		} else {
			// Two presses within 2000 ms exit. For example, a press at t=0 toasts and records the
			// time, a press at t=1500 exits, and a press at t=2500 would only toast again. Because
			// lastBackPressTime starts at 0, the first press always toasts.
			if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
				MyApplication.exit(this);
			} else {
				lastBackPressTime = System.currentTimeMillis();
				Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removing rescan stops the self-reposting loop, which would otherwise keep posting to the
		// static handler after this activity is gone.
		handler.removeCallbacks(rescan);// 停止半小时一次的重新扫描
		super.onDestroy();
	}

	/**
	 * Created in onCreate, so it is null until the first instance has been created.
	 */
	public static Handler handler;

	private void ansyncShowAd() {
		// Waits one second before deciding whether to show the popup.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showAd();
			}
		}, 1000);
	}

	private void showAd() {
		WifiInfo mWifiInfo = MyApplication.getWifiInfo(MainFragmentActivity.this);// 检测用户是否连接的是我们的wifi
		String ip = MyApplication.getIp(MainFragmentActivity.this);
		// The popup needs a wifi connection whose SSID WifiUtils.IsSameSSID accepts and an IP
		// whose text begins with "172"; otherwise nothing is shown.
		if (mWifiInfo != null && WifiUtils.IsSameSSID(mWifiInfo.getSSID())
				&& ip != null && ip.startsWith("172")) {
			ConnectOkPopupWindow menuWindow = new ConnectOkPopupWindow(
					MainFragmentActivity.this);
			menuWindow.showAtLocation(home_view, Gravity.RIGHT
					| Gravity.TOP, 0, 100);
		}
	}

	/**
	 * Posts a login form to the network portal. The dst value carries the device IP so the portal
	 * can forward the user afterwards.
	 */
	private void sendInfo() {
		String ip = MyApplication.getIp(this);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(10 * 1000);// 连接超时
		RequestParams params = new RequestParams();
		params.put("username", "<PORTAL_USERNAME>");
		params.put("password", "<PORTAL_PASSWORD>");
		params.put(
				"dst",
				"http://172.16.0.3/wifiapp/?ipaddr=" + ip
						+ "&return_to=");
		params.put("popup", "false");

		String url = "http://192.168.10.2/login";
		// An address starting with "10." selects the second default portal; any other or null
		// address keeps the first default.
		if (ip != null && ip.startsWith("10.")) {
			url = "http://10.0.0.2/login";
		}
		url = MyApplication.obtainData(this, "portal_url", url);// 门户地址可由设置指定
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String response) {
				super.onFailure(error, response);
			}

			@Override
			public void onSuccess(int statusCode, String response) {
				super.onSuccess(statusCode, response);
				// Message 0 leads to ansyncShowAd and then showAd; a failed post sends nothing, so
				// no popup appears.
				handler.sendEmptyMessage(0);// 门户已放行，提示已连接
			}
		});
	}
	private void getSystemMsg() {
		new PushMsgBiz().obtainMsg("http://server.example:8080/Solrivex/Api/GetMyMessage"
				+ "?phone=", null, new PushMsgBiz.OnObtainPushMsgListener() {

			@Override
			public void OnPushMsg(String error, List<PushMsgBean> list) {
				// The error and list arguments are ignored; only MyApplication.unReadCount
				// decides, and this callback can show the badge but never hides it.
				if (MyApplication.unReadCount != 0) {
					update_imageview.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
