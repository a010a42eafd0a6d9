/*
 * Shows the home screen as a pull-to-refresh list of recommended items, with an ad pager above it
 * and a title plus a network-status icon at the top. Data comes from a paged GetIndex request:
 * getData fetches a page, the success handler parses it into the shared MyApplication.indexBean
 * and passes it to refreshData, which either replaces or extends the adapter's list. A refresh
 * always asks for page 1 and a load-more asks for the next page, and the page number is only
 * committed once a response arrives. A bean already cached in MyApplication is drawn at once
 * without a request.
 */
package com.solrivex.wireless.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.GuideActivity;
import com.solrivex.wireless.R;
import com.solrivex.wireless.WifiUtils;
import com.solrivex.wireless.adapter.HomeListViewAdapter;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.IndexBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.model.RecommendBean;
import com.solrivex.wireless.util.ViewTool;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.view.MyLayout;

import java.util.ArrayList;

import org.com.cctest.view.XListView;

public class HomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Page last loaded successfully; tempNo holds the page being requested until its response
	 * arrives.
	 */
	RelativeLayout top;
	private TextView title_textview;
	private XListView scrollview;
	private MyLayout mylayout;
	private ViewPager viewpager;
	private LinearLayout dot_layout;
	private TextView loading_textview;
	private TextView hotwifi_textview;
	private ArrayList<RecommendBean> list;
	private HomeListViewAdapter adapter;
	private ImageView wifi_imageview;
	int pageNo;
	int tempNo;
	ProgressDialog progressDialog;

	TextView sign_imageview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_layout, container, false);
		top = (RelativeLayout) view.findViewById(R.id.top);
		title_textview = (TextView) view.findViewById(R.id.title_textview);
		scrollview = (XListView) view.findViewById(R.id.scrollview);
		wifi_imageview = (ImageView) view.findViewById(R.id.wifi_imageview);
		sign_imageview = (TextView) view.findViewById(R.id.sign_imageview);
		loading_textview = (TextView) view.findViewById(R.id.loading_textview);
		hotwifi_textview = (TextView) view.findViewById(R.id.hotwifi_textview);
		View header = inflater.inflate(R.layout.home_header_item, null);
		scrollview.addHeaderView(header);
		mylayout = (MyLayout) header.findViewById(R.id.mylayout);
		viewpager = (ViewPager) header.findViewById(R.id.viewpager);
		mylayout.setViewpager(viewpager);

		ViewGroup.LayoutParams lp = viewpager.getLayoutParams();
		// Keeps the pager at a 640:250 ratio of screen width, e.g. 1080 * 250 / 640 = 421 px with
		// integer division.
		lp.height = MyApplication.phonewidth * 250 / 640;
		viewpager.setLayoutParams(lp);

		dot_layout = (LinearLayout) view.findViewById(R.id.dot_layout);
		adapter = new HomeListViewAdapter(getActivity());
		scrollview.setAdapter(adapter);
		initListener();
		// A bean cached by an earlier load is reused without a request, and the blocking dialog is
		// shown only for the first fetch.
		if (MyApplication.indexBean == null) {
			initDialog(getString(R.string.loading_prompt));
			initData(null);
		} else {
			refreshData(MyApplication.indexBean, null);
		}

		return view;
	}

	private void initWifiLogo() {
		WifiInfo wifi = MyApplication.getWifiInfo(getActivity());
		String ssid = wifi == null ? null : wifi.getSSID();
		String ip = MyApplication.getIp(getActivity());
		// The Wi-Fi icon and sign label are shown only when the SSID check passes and the IP
		// starts with "172".
		if (wifi != null && WifiUtils.IsSameSSID(ssid) && ip != null && ip.startsWith("172")) {
			wifi_imageview.setVisibility(View.VISIBLE);
			sign_imageview.setVisibility(View.VISIBLE);
			hotwifi_textview.setVisibility(View.GONE);
		} else {
			sign_imageview.setVisibility(View.GONE);
			loading_textview.setVisibility(View.GONE);
			// Network state 1 shows the Wi-Fi icon and state 2 shows the mobile label; any other
			// state leaves both as they were.
			if (1 == (NetTools.getInstance().getNetworkState(getActivity()))) {
				wifi_imageview.setVisibility(View.VISIBLE);
				hotwifi_textview.setVisibility(View.GONE);
			} else if (2 == (NetTools.getInstance().getNetworkState(getActivity()))) {
				wifi_imageview.setVisibility(View.GONE);
				hotwifi_textview.setVisibility(View.VISIBLE);
				hotwifi_textview.setText("3G");
			}
		}

	}

	private void initDialog(String msg) {
		// Any dialog still showing is dismissed first, so repeated loads never stack dialogs.
		closeDialog();
		progressDialog = ProgressDialog.show(getActivity(), null, msg);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void initListener() {
		wifi_imageview.setOnClickListener(this);
		hotwifi_textview.setOnClickListener(this);
		scrollview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down refresh reloads from page 1, and scrolling to the end asks for the
				// following page.
				initData(null);
			}

			@Override
			public void onLoadMore() {
				initData("more");
			}
		});

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				MyApplication.changeDot(position, dot_layout);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the Wi-Fi icon reacts; confirming restarts the guide screen in a new task and
		// finishes this activity.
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
		default:
			break;
		}
	}

	private void initData(String mode) {
		// State 0 is treated as offline: both list indicators and the dialog are stopped here,
		// because no response callback will do it.
		if (NetTools.getInstance().getNetworkState(getActivity()) == 0) {
			Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
			scrollview.stopRefresh();
			scrollview.stopLoadMore();
			closeDialog();
			return;
		}
		getData(mode);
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

	private void getData(final String mode) {
		String url = "http://index.portal.example:8080/Solrivex/Manage/GetIndex?IP=" + MyApplication.getIp(getActivity()) + MyApplication.getUid() + MyApplication.getLocation()
				+ "&size=10&page=";
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Example: with pageNo 2, a load-more requests page 3 and a refresh requests page 1;
		// pageNo changes only in onSuccess, so a failed load-more retries page 3.
		tempNo = pageNo;
		if ("more".equals(mode)) {
			tempNo++;
		} else {
			tempNo = 1;
		}
		httpClient.setTimeout(10000);
		httpClient.get(url + tempNo, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {

				scrollview.stopLoadMore();
				scrollview.stopRefresh();
				closeDialog();
				// The toast needs a live activity, so it is skipped once the fragment is detached
				// or its activity is finishing.
				if (getActivity() != null && !getActivity().isFinishing()) {
					Toast.makeText(getActivity(), R.string.obtain_data_no, Toast.LENGTH_SHORT).show();
					super.onFailure(error, content);
				}

			}

			@Override
			public void onSuccess(int statusCode, String content) {
				scrollview.stopRefresh();
				scrollview.stopLoadMore();
				pageNo = tempNo;
				// The parsed bean replaces the shared cache even on a load-more, and its shop
				// coordinates are copied into the global lat/lng.
				MyApplication.indexBean = ParseUtil.getInstance().obtainHomeData(content);
				if (MyApplication.indexBean != null && MyApplication.indexBean.shopBean != null) {
					MyApplication.lat = MyApplication.indexBean.shopBean.shop_lat;
					MyApplication.lng = MyApplication.indexBean.shopBean.shop_long;
				}
				closeDialog();
				// refreshData touches views and the activity, so it runs only while the fragment
				// is still attached and parsing produced a bean.
				if (MyApplication.indexBean != null && getActivity() != null) {
					refreshData(MyApplication.indexBean, mode);
				}
			}
		});
	}

	private void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/**
	 * In "more" mode, non-empty results are appended to the list shared with the adapter, creating
	 * it on first use; otherwise the title, ads and whole list are replaced by the new bean's
	 * contents.
	 */
	private void refreshData(IndexBean indexBean, String mode) {

		if ("more".equals(mode)) {
			if (indexBean.recommendBeanList != null && !indexBean.recommendBeanList.isEmpty()) {
				if (list == null) {
					list = adapter.list = new ArrayList<RecommendBean>();
				}
				list.addAll(indexBean.recommendBeanList);
				adapter.notifyDataSetChanged();
			}
		} else {
			if (indexBean.shopBean != null) {
				title_textview.setText(indexBean.shopBean.shop_name);
			}
			ViewTool.initAd(getActivity(), viewpager, indexBean.adList, dot_layout);
			// list and adapter.list are the same object, so a later addAll in "more" mode shows up
			// in the adapter directly.
			list = adapter.list = indexBean.recommendBeanList;
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onResume() {
		// The status icon is recomputed on every resume, since the connection may have changed
		// while the fragment was hidden.
		initWifiLogo();
		super.onResume();
	}

}
