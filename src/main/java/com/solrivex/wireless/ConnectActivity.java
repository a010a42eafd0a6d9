/*
 * Drives a Wi-Fi setup screen. The connect button's current label decides what a click does: it
 * either asks ScanAndConnectToos to open Wi-Fi and scan, or to connect. The listener callbacks
 * that come back swap the background, the scan animation, the button visibility and the prompt
 * text. A failed scan schedules an automatic click five seconds later through the handler and
 * runnable, and each click, back press and redirect cancels that pending click first. The screen
 * moves on to MainActivity after a successful connection, or through the pass button when some
 * network is available.
 */
package com.solrivex.wireless;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.util.net.NetTools;

public class ConnectActivity extends BaseActivity implements
		ScanAndConnectToos.OnNetConnectListener {

	private Button connect_button;

	private ScanAndConnectToos connectToos;

	private Button pass_button;

	private ImageView imageview, imageview2, imageview3;

	private ImageView checkimageview;

	private View noshowlayout;

	private Animation anim;

	private TextView prompt_textview;

	/**
	 * Reset to false in every onCreate and set true only when the user skips with a network
	 * available.
	 */
	public static boolean isPassed;

	private boolean isOpenWifi;

	public static final String ISSHOW = "isshow";

	/**
	 * Message 0 replays a click on the connect button, so a retry does whatever the button's
	 * current label selects.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				onClick(connect_button);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Posted with a 5000 ms delay by onScanNetFaild; it only sends message 0 to the handler.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isPassed = false;
		setContentView(R.layout.connect_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {

		connect_button = getView(R.id.connect_button);
		pass_button = getView(R.id.pass_button);
		noshowlayout = getView(R.id.noshowlayout);
		imageview = getView(R.id.imageview);
		imageview2 = getView(R.id.imageview2);
		imageview3 = getView(R.id.imageview3);
		checkimageview = getView(R.id.checkimageview);
		prompt_textview = getView(R.id.prompt_textview);

	}

	@Override
	protected void initListener() {
		noshowlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null stored value means unchecked. A tap flips it: on a fresh install state is
				// null, so the checked icon is shown and "1" is saved, and the next tap saves null
				// again.
				String state = MyApplication.obtainData(ConnectActivity.this,
						ISSHOW, null);
				checkimageview.setBackgroundResource((state == null) ? R.drawable.icon_checkbox_check
						: R.drawable.icon_checkbox);
				MyApplication.saveData(ConnectActivity.this, ISSHOW,
						(state == null) ? "1" : null);
			}
		});
		connect_button.setOnClickListener(this);
		pass_button.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		anim = AnimationUtils.loadAnimation(this, R.anim.circle_anim);
		anim.setFillAfter(true);

		String state = MyApplication.obtainData(ConnectActivity.this, ISSHOW,
				null);
		// The starting icon mirrors the stored value, with null shown as unchecked.
		checkimageview.setBackgroundResource((state == null) ? R.drawable.icon_checkbox
				: R.drawable.icon_checkbox_check);

		// Set by GuideActivity.redirectFinal; it is false when the extra is absent.
		isOpenWifi = getIntent().getBooleanExtra("isOpenWifi", false);

		connectToos = new ScanAndConnectToos(this, this);

		// When Wi-Fi is already on, the scan starts at once through a simulated click; otherwise
		// the label waits for the user to ask for Wi-Fi.
		if (isOpenWifi) {
			connect_button.setText(R.string.begin_scan);
			onClick(connect_button);
		} else
			connect_button.setText(R.string.open_wifi);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connect_button:
			// Cancels any pending automatic click, so a manual click and a delayed one do not both
			// start an action.
			removeCallbacks();
			// The action is chosen by matching the shown text against string resources. open_wifi
			// and begin_scan both scan, oneley_conncet (set by onScanNetSuccess) connects, and any
			// other label does nothing.
			String value = connect_button.getText().toString();
			if (getString(R.string.open_wifi).equals(value))
				connectToos.openWifiAndstartScan();// 扫描wifi
			else if (getString(R.string.begin_scan).equals(value))
				connectToos.openWifiAndstartScan();// 开始扫描
			else if (getString(R.string.oneley_conncet).equals(value))
				connectToos.connect();// 单击连接

			break;
		case R.id.pass_button:
			// A network state of 0 is treated as no network, which blocks skipping and shows a
			// dialog; any other value lets the user pass.
			if (NetTools.getInstance().getNetworkState(this) != 0) {
				isPassed = true;
				redirect();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.prompt).setMessage(R.string.nonet)
						.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(R.string.iknow, null).show();
			}
			break;

		default:
			break;
		}
	}

	/** 重置组件 */
	private void resetView(boolean isScanOrConnectIng) {
		connect_button.setEnabled(true);
	}

	@Override
	public void onBackPressed() {
		// Cancels the pending retry before the exit prompt, so it cannot fire behind the dialog.
		removeCallbacks();
		MyApplication.exitConfirm(this);
	}

	/** 扫描网络监听器 */
	@Override
	public void onScanNet(int time) {
		// Callbacks can arrive after finish(), so each listener returns early once the activity is
		// finishing.
		if (isFinishing())
			return;
		showWifiLogo(false);
		resetBg(R.drawable.bg_02_xxh, R.drawable.bg_02);
		showScan(true);
		// The connect button is hidden while scanning, so a second scan cannot be started from it.
		connect_button.setVisibility(View.GONE);
		showButton(false);
		showMsg(R.string.text_scan);

	}

	/**
	 * 扫描到目标网络监听器
	 *
	 */
	@Override
	public void onScanNetSuccess() {
		if (isFinishing())
			return;
		resetBg(R.drawable.bg_04_xxh, R.drawable.bg_04);
		connect_button.setVisibility(View.VISIBLE);
		// Relabelling here makes the next click call connect() instead of scanning.
		connect_button.setText(R.string.oneley_conncet);
		showButton(true);
		showScan(false);
		showWifiLogo(true);
		showMsg(R.string.text_scansuccess);
	}

	/**
	 * 扫描不到目标网络监听器
	 *
	 */
	@Override
	public void onScanNetFaild() {
		if (isFinishing())
			return;
		resetBg(R.drawable.bg_01_xxh, R.drawable.bg_01);
		showScan(false);
		resetView(false);
		showButton(true);

		showMsg(R.string.noscan_wifi);

		// After 5000 ms the runnable simulates a click with the unchanged label, so a scan failure
		// leads to another scan; this repeats after each failure until the user clicks or leaves.
		handler.postDelayed(runnable, 5000);

	}

	/** 连接中监听器 */
	@Override
	public void onNetConnecting() {
		if (isFinishing())
			return;
		connect_button.setVisibility(View.GONE);
		resetBg(R.drawable.bg_04_xxh, R.drawable.bg_04);
		showButton(false);
		showMsg(R.string.text_connect);
	}

	/** 连接超时监听器 */
	@Override
	public void onConnectOverTime() {
		if (isFinishing())
			return;
		connect_button.setVisibility(View.VISIBLE);
		showButton(true);
		showScan(false);
		showMsg(R.string.connecttimeout);
		resetView(false);
	}

	/** 连接失败监听器 */
	@Override
	public void onConnectFaild() {
		if (isFinishing())
			return;
		connect_button.setVisibility(View.VISIBLE);
		showScan(false);
		showButton(true);
		showMsg(R.string.connecttimeout);
		resetView(false);
	}

	/** 连接成功监听器 */
	@Override
	public void onConnectSuccess() {
		if (isFinishing())
			return;
		showButton(true);
		showScan(false);

		prompt_textview.setVisibility(View.GONE);
		redirect();
	}

	private void showMsg(int resId) {
		prompt_textview.setVisibility(View.VISIBLE);
		prompt_textview.setText(resId);
	}

	/** 按屏幕宽度选择背景图 */
	private void resetBg(int xxhId, int normalId) {
		// Screens 480 px wide or narrower get the first resource: a width of 480 picks xxhId, and
		// a width of 720 picks normalId.
		if (MyApplication.phonewidth <= 480)
			imageview.setBackgroundResource(xxhId);
		else
			imageview.setBackgroundResource(normalId);
	}

	private void showWifiLogo(boolean show) {
		imageview3.setVisibility((show) ? View.VISIBLE : View.GONE);
	}

	/** 是否显示扫描动画 */
	private void showScan(boolean show) {
		// The animation starts only when the view is not already shown, so repeated onScanNet
		// calls do not restart it.
		if (show)
			if (!imageview2.isShown()) {
				imageview2.setVisibility(View.VISIBLE);
				imageview2.startAnimation(anim);
			}
			else;
		else {
			imageview2.setVisibility(View.GONE);
			// Clearing the animation stops it, not just hides it.
			imageview2.clearAnimation();
		}
	}

	/** 显示“跳过”按钮 */
	private void showButton(boolean state) {

		pass_button.setVisibility(View.VISIBLE);
	}

	private void redirect() {
		// Removes the pending retry so the handler cannot click on an activity that is finishing.
		removeCallbacks();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void removeCallbacks() {
		if (handler != null)
			handler.removeCallbacks(runnable);
	}

}
