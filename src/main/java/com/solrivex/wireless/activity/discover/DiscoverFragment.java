/*
 * Builds the discover screen and makes every LinearLayout child of the item container a tappable
 * entry whose view tag decides where a tap goes. A tag can open a fixed screen (map, game hall,
 * utility search) or start an external app listed in AppData.appMap. Any other tag opens
 * DiscoverWebviewActivity, with the tag used as a URL and the phone number from MyApplication.tel
 * added. When the external app cannot be started, downConfirm asks the user before handing the
 * download to DownUpdateUtil.
 */
package com.solrivex.wireless.activity.discover;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.map.AroundMapActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.model.AppBean;
import com.solrivex.wireless.model.AppData;
import com.solrivex.wireless.util.Const;
import com.solrivex.wireless.util.Utils;
import com.solrivex.wireless.util.update.DownUpdateUtil;
import com.solrivex.wireless.util.update.OnDownloadListener;

public class DiscoverFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discover_layout, container, false);
		
		LinearLayout content_item_layout = (LinearLayout) view.findViewById(R.id.content_item_layout);
		
		// Only direct children are scanned, and only LinearLayout children get the selector
		// background and a listener.
		final int len = content_item_layout.getChildCount();
		for (int i = 0; i < len; i++) {
			View childView = content_item_layout.getChildAt(i);
			if(childView instanceof LinearLayout){
				childView.setBackgroundResource(R.drawable.shape_list_selector);
				childView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Entries without a tag ignore taps. The checks run in order, so "map"
						// wins over an appMap key of the same name, and any appMap key wins over
						// "game", "water" and the URL branches.
						if(v.getTag() != null){
							String value = v.getTag().toString();
							if("map".equals(value)){//地图
								startActivity(new Intent(getActivity(), AroundMapActivity.class));
							}else if(AppData.appMap.get(value) != null){//外部APP
								AppBean bean = AppData.appMap.get(value);
								// A false result from startAppByPackageName is taken as "not
								// installed" and leads to the download prompt.
								boolean runing = Utils.startAppByPackageName(getActivity(), bean.pageName);
								if(!runing){//未安装
									downConfirm(bean.appName, bean.downloadUrl, bean.fileName);
								}
							}else if("game".equals(value)){//游戏厅
								startActivity(new Intent(getActivity(), GameActivity.class));
							}else if("http://portal.example:8080/Service/Api/Bike".equals(value)){//免费车
								startActivity(new Intent(getActivity(), DiscoverWebviewActivity.class)
								.putExtra("url", value + "?phone=" + MyApplication.tel)
								.putExtra("title", getString(R.string.discover_item_10)));
							}else if("water".equals(value)){//水电气
								startActivity(new Intent(getActivity(), WaterSearchActivity.class));
							}else{//WebView界面
								LinearLayout tempView = (LinearLayout) v;
								final int count = tempView.getChildCount();
								for (int i = 0; i < count; i++) {
									View temp = tempView.getChildAt(i);
									// The TextView inside the entry supplies the page title, and
									// its own tag becomes "searchname", which is empty when no tag
									// is set.
									if(temp instanceof TextView){
										
										
										if(value.indexOf("?") == -1){
											value = value + "?phone=" + MyApplication.tel;
										}else{
											value = value + "&phone=" + MyApplication.tel;
										}
										startActivity(new Intent(getActivity(), DiscoverWebviewActivity.class)
										.putExtra("url", value)
										.putExtra("searchname", temp.getTag() == null ? "" : temp.getTag().toString())
										.putExtra("title", ((TextView)temp).getText().toString()));
									}
								}
							}
						}
					}
				});
			}
			
		}
		return view;
	}
	
	
	/**
	 * 确认下载提醒
	 * @param name
	 * @param url
	 * @param filename
	 */
	private void downConfirm(final String name, final String url, final String filename){
		// The dialog names the app. OK starts download-and-install into Const.DEFAULT_IMAGE_FOLDER
		// with a listener that ignores every state, and Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.prompt)
		.setMessage(getString(R.string.down_confirm_prefix) + " " + name + " " + getString(R.string.down_confirm_suffix))
		.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DownUpdateUtil.getInstance().downLoadAndInstall(getActivity(), url, filename, new OnDownloadListener() {
					
					@Override
					public void onDownloadEvent(int state) {
					}
				}, Const.DEFAULT_IMAGE_FOLDER,"false");
			}
		}).setNegativeButton(R.string.cancel,null).show();
	}
}
