/*
 * Settings tab that shows the user's nickname and phone number and opens the account, message,
 * feedback, terms, update and Wi-Fi screens. onCreateView wires the rows, loads the profile from
 * the server when online, and creates the static handler through which other screens push data. On
 * that handler, message 0 carries an updated ProfileBean, 1 refreshes the unread-message flag, and
 * 2 decrements MyApplication.unReadCount before that refresh. The handler exists only between
 * onCreateView and onDestroyView, so senders check it for null. Logging out clears the saved
 * credentials and starts the login screen under request 1111, and a successful return reloads the
 * profile.
 */
package com.solrivex.wireless.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.solrivex.wireless.MainActivity;
import com.solrivex.wireless.R;
import com.solrivex.wireless.WifiUtils;
import com.solrivex.wireless.activity.home.AdWebActivity;
import com.solrivex.wireless.activity.login.LoginActivity_2;
import com.solrivex.wireless.activity.pushmsg.PushMsgMainActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.Data;
import com.solrivex.wireless.model.InitBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.model.ProfileBean;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.util.update.VersionUtil;

public class SettingFragment extends Fragment implements View.OnClickListener  {
	public static final String TAG = "SettingFragment";
	private LinearLayout update_layout;
	private LinearLayout changeuser_layout;
	private LinearLayout modifypass_layout;
	private LinearLayout pushmsg_layout;
	private LinearLayout feed_layout;
	private LinearLayout disclaimers_layout;
	private LinearLayout checkwifi_layout;
	
	private TextView username_textview;
	private TextView user_tel_textview;
	private TextView version_tetview;
	
	private ProgressDialog dialog;
	/**
	 * Last loaded profile; handed to ProfileActivity so it need not fetch again.
	 */
	private ProfileBean bean;
	/**
	 * Static so ProfileActivity can reach this fragment without holding a reference to it; null
	 * while no view exists.
	 */
	public static Handler handler;
	private ImageView update_dot;
	private View readflag_imageview;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_layout, container, false);
		username_textview = (TextView) view.findViewById(R.id.username_textview);
		user_tel_textview = (TextView) view.findViewById(R.id.user_tel_textview);
		update_layout = (LinearLayout) view.findViewById(R.id.update_layout);
		changeuser_layout = (LinearLayout) view.findViewById(R.id.changeuser_layout);
		modifypass_layout = (LinearLayout) view.findViewById(R.id.modifypass_layout);
		pushmsg_layout = (LinearLayout) view.findViewById(R.id.pushmsg_layout);
		feed_layout = (LinearLayout) view.findViewById(R.id.feed_layout);
		disclaimers_layout = (LinearLayout) view.findViewById(R.id.disclaimers_layout);
		checkwifi_layout = (LinearLayout) view.findViewById(R.id.checkwifi_layout);
		version_tetview = (TextView) view.findViewById(R.id.version_tetview);
		update_dot = (ImageView) view.findViewById(R.id.update_dot);
		// The dot follows MainActivity.isExistUpdate, which the update row clears, so the dot
		// stays hidden after that row is tapped.
		update_dot.setVisibility(MainActivity.isExistUpdate ? View.VISIBLE : View.GONE);
		readflag_imageview = view.findViewById(R.id.readflag_imageview);
		
		version_tetview.setText("v"+ DevUtils.obtainCurrentVersion(getActivity()));
		update_layout.setOnClickListener(this);
		changeuser_layout.setOnClickListener(this);
		modifypass_layout.setOnClickListener(this);
		pushmsg_layout.setOnClickListener(this);
		feed_layout.setOnClickListener(this);
		disclaimers_layout.setOnClickListener(this);
		checkwifi_layout.setOnClickListener(this);
		checkNet();
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				 switch (msg.what) {
				case 0:
					if(msg.obj != null){
	        			bean = (ProfileBean) msg.obj;
	        			setPersonInfo(bean);
	        		}
					break;
				// Case 2 has no break: with unReadCount at 1, for example, it drops to 0 and case
				// 1 then hides the flag.
				case 2:
					MyApplication.unReadCount--;
					// falls through to refresh the unread flag
				case 1:
					readflag_imageview.setVisibility(MyApplication.unReadCount == 0 ? View.GONE : View.VISIBLE);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Sets the unread flag from the current count as soon as the view exists.
		handler.sendEmptyMessage(1);
		return view;
	};
	@Override
	public void onDestroyView() {
		// Clearing the static handler stops senders from posting into a destroyed view.
		handler = null;
		super.onDestroyView();
	}
	private void checkNet(){
    	// A network state of 0 shows the nonet toast and skips the profile load, so the name stays
    	// empty until a later reload.
    	if(NetTools.getInstance().getNetworkState(getActivity()) == 0){
    		Toast.makeText(getActivity(),R.string.nonet, Toast.LENGTH_SHORT).show();
    	}else{
    		initPersonInfo();
    	}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1111 is the login started by changeUser; a successful login reloads the profile
		// for the account now signed in.
		if (Activity.RESULT_OK == resultCode) {
			if (1111 == requestCode) {
				initPersonInfo();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private void initPersonInfo(){
		initDialog(getString(R.string.loading));
		AsyncHttpClient loadClient = new AsyncHttpClient();
		loadClient.setTimeout(30000);
		loadClient.get("http://server.example:8080/Solrivex/User/UserInfo?phone=" + MyApplication.tel,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String value) {
				close(dialog);
				// The field takes the parsed result even when its code is not "0"; a null result
				// means the profile screen later fetches the profile for itself.
				bean = ParseUtil.getInstance().obtainProfile(value);
				if(bean != null && "0".equals(bean.code)){
					setPersonInfo(bean);
				}
			}
			@Override
			public void onFailure(Throwable throwable, String content) {
				close(dialog);
				super.onFailure(throwable, content);
			}
		});
	}
	
	private void setPersonInfo(ProfileBean bean) {
		// Only the nickname comes from the bean; the phone number shown is the one held in
		// MyApplication.tel.
		username_textview.setText(bean.nickname);
		user_tel_textview.setText(MyApplication.tel);	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_layout://检测更新
			// Clearing the shared flag keeps the dot hidden when the view is rebuilt.
			MainActivity.isExistUpdate = false;
			update_dot.setVisibility(View.GONE);
			checkUpdate();
			break;
		case R.id.changeuser_layout://切换账号
			changeUser();
			break;
		case R.id.modifypass_layout://个人资料
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			// Without a loaded bean no extra is added, and ProfileActivity fetches the profile
			// itself.
			if(bean != null) {
				intent.putExtra("data", bean);
			}
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.pushmsg_layout:
			startActivity(new Intent(getActivity(), PushMsgMainActivity.class));
			break;
		case R.id.feed_layout://意见反馈
			startActivity(new Intent(getActivity(), FeedActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.disclaimers_layout://服务条款
    		// The terms screen opens only when the network state is not 0.
    		if(NetTools.getInstance().getNetworkState(getActivity()) == 0){
    			Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
    			return;
    		}
			startActivity(new Intent(getActivity(), DisclaimersActivity.class));
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		case R.id.checkwifi_layout:
			String wifi_flag = "&wifi_flag=false";
			WifiInfo wifiInfo = MyApplication.getWifiInfo(getActivity());
			String currentSSID = wifiInfo != null ? wifiInfo.getSSID() : null;
			
			String ip = MyApplication.getIp(getActivity());
			// wifi_flag becomes true only with Wi-Fi info present, an SSID that
			// WifiUtils.IsSameSSID accepts and an IP starting with "172"; the flag and the phone
			// number go into the page address that AdWebActivity opens.
			if(wifiInfo != null && WifiUtils.IsSameSSID(currentSSID) && ip != null && ip.startsWith("172")) {
				wifi_flag = "&wifi_flag=true";
			}
			Intent intent4 = new Intent(getActivity(), AdWebActivity.class);
			intent4.putExtra("link_url", "http://203.0.113.16/wifiapp/app_auth?phone_number="+MyApplication.tel+wifi_flag);
			startActivity(intent4);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		default:
			break;
		}
	}
	private void initDialog(String prompt){
		// Any earlier progress dialog is cancelled first, so only one is shown; back cancels it,
		// while outside touches do not.
		close(dialog);
		dialog = ProgressDialog.show(getActivity(), null, prompt);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * The null check lets callers pass a dialog that was never shown.
	 */
	protected void close(Dialog dialog) {
		if(dialog != null){
			dialog.cancel();
		}
	}
	/*
	 *检测更新
	 */
	private void checkUpdate() {
		initDialog(getString(R.string.check_update_ing));
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.get("http://server.example:8080/Solrivex/Manage/GetStart" + MyApplication.getUid("?"), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String value) {
				close(dialog);
				InitBean bean = ParseUtil.getInstance().obtainInitInfo(value);
				if(bean != null && bean.versionInfoBean != null){
					// The version listener runs after close(dialog) above, so it checks the dialog
					// for null before dismissing it.
					VersionUtil.getInstance().compareAndUpdateWithVer(getActivity(), bean.versionInfoBean, Data.PROJECT_DIR, new VersionUtil.OnVersionCheckListener() {
						@Override
						public void onVersionCheck(int result) {
							if(dialog != null){
								dialog.dismiss();
							}
							switch (result) {
							case VersionUtil.NULL_UPDATE:
								Toast.makeText(getActivity(),R.string.no_new_version, Toast.LENGTH_SHORT).show();
								break;
							// QUIT_ON_FORCEUPDATE calls MyApplication.exit and then falls into the
							// default case.
							case VersionUtil.QUIT_ON_FORCEUPDATE:
								MyApplication.exit(getActivity());
							default:
								break;
							}
						}
					});
				}else{
					Toast.makeText(getActivity(),R.string.obtain_version_faild, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable throwable, String content) {
				close(dialog);
				Toast.makeText(getActivity(),R.string.obtain_version_faild, Toast.LENGTH_SHORT).show();
				super.onFailure(throwable, content);
			}
		});
	}
	private void changeUser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.prompt).setMessage(R.string.logou_confirm).setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
 
        	@Override
        	public void onClick(DialogInterface dialog, int which) {
        		// The stored "tel" and "pass" values are cleared first; the login screen is told
        		// it came from here, and its result returns to onActivityResult under request
        		// 1111.
        		MyApplication.saveData(getActivity(), "tel", null);
        		MyApplication.saveData(getActivity(), "pass", null);
        		Intent intent = new Intent(getActivity(), LoginActivity_2.class);
        		intent.putExtra("from",	"SettingFragment");
        		startActivityForResult(intent, 1111);
        	}
        })
        .setNegativeButton(R.string.no, null).create().show();
	}
}
