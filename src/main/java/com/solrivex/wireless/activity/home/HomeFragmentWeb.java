/*
 * Shows the home screen as an embedded web page with a back button, a share button and a
 * network-status icon. onCreateView wires the listeners, then initWebview configures the WebView,
 * registers a JavaScript bridge, loads the entry page and fetches GetIndex data into
 * MyApplication's shared fields. Pages send share details through the bridge's tellShare method,
 * which stores them in fields and posts a message so the handler can show or hide the share
 * button. Clicking share downloads the share image in the background before opening the share UI.
 * The hosting screen can call isCanGoBack and reload to drive web navigation.
 */
package com.solrivex.wireless.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.GuideActivity;
import com.solrivex.wireless.R;
import com.solrivex.wireless.WifiUtils;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.share.ShareUils;
import com.solrivex.wireless.util.Const;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.MyBaseCode64;
import com.solrivex.wireless.util.Utils;
import com.solrivex.wireless.util.net.NetTools;

@SuppressLint("SetJavaScriptEnabled")
public class HomeFragmentWeb extends Fragment implements View.OnClickListener {

	private WebView home_webview;
	private ProgressBar progressbar;
	private TextView loading_textview;
	private TextView hotwifi_textview;
	private ImageView wifi_imageview;
	private ImageButton back_button;

	/** 右上角的分享按钮 图片 */
	private ImageButton share_textview;
	private TextView sign_imageview;
	/** 返回点击区域 */
	private View back_view;

	// 分享 开始------------------------------
	private String shareName;
	private String shareInfo;
	private String sharePic;
	private String shareUrl;
	ShareUils shareUils;
	// 分享 结束------------------------------
	private String basicUserAgent;

	/**
	 * The entry page in its two URL forms; on either of them the back button stays hidden.
	 */
	private static final String INDEX_URL_1 = "http://mall.portal.example/mobile/index.php";
	private static final String INDEX_URL_2 = "http://mall.portal.example/mobile/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_webview_layout, container, false);
		back_button = (ImageButton) view.findViewById(R.id.back_button);
		wifi_imageview = (ImageView) view.findViewById(R.id.wifi_imageview);
		sign_imageview = (TextView) view.findViewById(R.id.sign_imageview);
		loading_textview = (TextView) view.findViewById(R.id.loading_textview);
		hotwifi_textview = (TextView) view.findViewById(R.id.hotwifi_textview);
		share_textview = (ImageButton) view.findViewById(R.id.share_textview);
		back_view = view.findViewById(R.id.back_view);
		home_webview = (WebView) view.findViewById(R.id.home_webview);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		initListener();
		initWebview();
		return view;
	}

	private void initWebview() {
		WebSettings settings = home_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		// JavaScript is enabled so the page can call the "yxapp" bridge, and a fixed marker is
		// appended to the default user agent.
		settings.getUserAgentString();
		if (basicUserAgent == null) {
			basicUserAgent = settings.getUserAgentString();
		}
		settings.setUserAgentString(basicUserAgent + " SolriVexFree");

		home_webview.setWebChromeClient(new WebChromeClient() {
		});

		home_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The share button is hidden at each navigation until the new page reports its own
				// share details through tellShare.
				share_textview.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressbar.setVisibility(View.GONE);
				// Back is offered only when WebView history exists and the page just finished is
				// not the entry page.
				if (home_webview.canGoBack() && !INDEX_URL_1.equals(url) && !INDEX_URL_2.equals(url)) {
					back_button.setVisibility(View.VISIBLE);
				} else {
					back_button.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded inside this WebView instead of leaving the app.
				view.loadUrl(url);
				return true;
			}

		});

		setJsCallBack();
		loadContent();
		initIndexData();
	}

	private void setJsCallBack() {
		JavaScriptInterface jsInterface = new JavaScriptInterface();
		// Scripts in the page reach this object under the name "yxapp"; only methods annotated
		// with JavascriptInterface are callable.
		home_webview.addJavascriptInterface(jsInterface, "yxapp");
	}

	/** 获取js代码传过来的分享信息 */
	public class JavaScriptInterface {

		@JavascriptInterface
		public void tellShare(String title, String desc, String imgUrl, String shareUrl) {
			// Runs on the WebView's JavaScript bridge thread, so it only stores the values and
			// sends message 0 for the handler to update the share button.
			shareName = title;
			shareInfo = desc;
			sharePic = imgUrl;
			HomeFragmentWeb.this.shareUrl = shareUrl;
			handler.sendEmptyMessage(0);
		}

	}

	private void loadContent() {
		// The phone number is encoded with MyBaseCode64 and sent as the username, with "0"
		// standing in when no number is known, along with the current IP.
		home_webview.loadUrl("http://mall.portal.example/mobile/free_api2.php?username=" + MyBaseCode64.encode(MyApplication.tel == null ? "0" : MyApplication.tel)
				+ "&ip=" + MyApplication.getIp(getActivity()));
	}

	private void initIndexData() {
		// Unpaged variant of the index request; failures are ignored, and success fills the same
		// shared bean and coordinates that the list home screen reads.
		String url = "http://index.portal.example:8080/Solrivex/Manage/GetIndex?IP=" + MyApplication.getIp(getActivity()) + MyApplication.getUid() + MyApplication.getLocation();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				MyApplication.indexBean = ParseUtil.getInstance().obtainHomeData(content);
				if (MyApplication.indexBean != null && MyApplication.indexBean.shopBean != null) {
					MyApplication.lat = MyApplication.indexBean.shopBean.shop_lat;
					MyApplication.lng = MyApplication.indexBean.shopBean.shop_long;
				}
			}
		});
	}

	private void initWifiLogo() {
		WifiInfo wifi = MyApplication.getWifiInfo(getActivity());
		String ssid = wifi == null ? null : wifi.getSSID();
		String ip = MyApplication.getIp(getActivity());
		// Besides the "172" prefix, an IP starting with "10." also counts as the matching network
		// here.
		if (wifi != null && WifiUtils.IsSameSSID(ssid) && ip != null && (ip.startsWith("172") || ip.startsWith("10."))) {
			wifi_imageview.setVisibility(View.VISIBLE);
			sign_imageview.setVisibility(View.VISIBLE);
			hotwifi_textview.setVisibility(View.GONE);
		} else {
			sign_imageview.setVisibility(View.GONE);
			loading_textview.setVisibility(View.GONE);
			if (1 == (NetTools.getInstance().getNetworkState(getActivity()))) {
				wifi_imageview.setVisibility(View.VISIBLE);
				hotwifi_textview.setVisibility(View.GONE);
			} else if (2 == (NetTools.getInstance().getNetworkState(getActivity()))) {
				wifi_imageview.setVisibility(View.GONE);
				hotwifi_textview.setVisibility(View.VISIBLE);
				// For network state 2 the label reads "4G" only when the mobile network type is
				// LTE, and "3G" for every other type.
				if (NetTools.getInstance().getMobileNetType(getActivity()) == TelephonyManager.NETWORK_TYPE_LTE) {
					hotwifi_textview.setText("4G");
				} else {
					hotwifi_textview.setText("3G");
				}
			}
		}

	}

	private void initListener() {
		share_textview.setOnClickListener(this);
		back_view.setOnClickListener(this);
		wifi_imageview.setOnClickListener(this);
		hotwifi_textview.setOnClickListener(this);
		back_button.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
		case R.id.back_button:
			// Both back controls step back one page in WebView history and do nothing when there
			// is none.
			if (home_webview.canGoBack()) {
				home_webview.goBack();
			}
			break;
		case R.id.wifi_imageview:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.prompt).setMessage(R.string.reconnect_confirm).setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(getActivity(), GuideActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
					getActivity().finish();
				}
			}).setNegativeButton(R.string.cancel, null);
			builder.create().show();
			break;
		case R.id.share_textview:// 分享
			if (shareUils == null) {
				shareUils = new ShareUils(getActivity());
			}
			// The progress bar stays up while the image downloads; onPostExecute hides it.
			progressbar.setVisibility(View.VISIBLE);

			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					// 先下载图片
					String imgPath = DevUtils.checkStringIsNull(sharePic) ? Utils.downloadFile(sharePic, Const.DEFAULT_TEMPIMAGE_FOLDER, sharePic
							.substring(sharePic.lastIndexOf("/") + 1)) : null;

					return imgPath;
				}

				@Override
				protected void onPostExecute(String imgPath) {
					progressbar.setVisibility(View.GONE);
					// Receives both the remote image URL and the local file path, which may be
					// null.
					shareUils.showShare(null, shareName, shareInfo, shareUrl, sharePic, imgPath);
					super.onPostExecute(imgPath);
				}

			}.execute("");

			break;

		default:
			break;
		}
	}

	private void initData(String mode) {
		if (NetTools.getInstance().getNetworkState(getActivity()) == 0) {
			Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
			return;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			if (1111 == requestCode) {
				initData(null);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The name hides a side effect: when history exists it navigates back and returns true,
	 * otherwise it returns false and the caller handles back itself.
	 */
	public boolean isCanGoBack() {
		if (home_webview != null && home_webview.canGoBack()) {
			home_webview.goBack();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reloads the entry page with fresh username and IP parameters, not the page currently shown.
	 */
	public void reload() {
		if (home_webview != null) {
			loadContent();
		}
	}

	@Override
	public void onResume() {
		initWifiLogo();
		super.onResume();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 分享信息
			case 0:
				// The share button is shown when DevUtils.checkStringIsNull(shareName) returns
				// true, and hidden otherwise.
				if (DevUtils.checkStringIsNull(shareName)) {
					share_textview.setVisibility(View.VISIBLE);
				} else {
					share_textview.setVisibility(View.GONE);
				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
