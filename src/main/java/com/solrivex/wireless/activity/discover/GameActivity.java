/*
 * Shows games in a grid built from parallel resource arrays (names, APK URLs, package names) plus
 * a drawable array, all indexed by grid position. Tapping a game starts it by package name, or
 * offers to download its APK when it cannot be started. The arrays must line up in order, and each
 * must be at least as long as gameNames, which sets the item count.
 */
package com.solrivex.wireless.activity.discover;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.base.MyBaseAdapter;
import com.solrivex.wireless.util.Const;
import com.solrivex.wireless.util.Utils;
import com.solrivex.wireless.util.update.DownUpdateUtil;
import com.solrivex.wireless.util.update.OnDownloadListener;

/**
 * 游戏厅
 */
public class GameActivity extends BaseActivity {

	private ImageButton back_button;
	private GridView game_gridview;
	/**
	 * One drawable per game, read at the grid position, so it needs an entry for every game name.
	 */
	private int[] imgs;
	private String[] gameNames, gameApkUrls, gamePackageNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.game_list_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		back_button = getView(R.id.back_button);
		game_gridview = getView(R.id.game_gridview);
	}

	@Override
	protected void initListener() {
		back_button.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		imgs = new int[]{R.drawable.guandan};
		Resources resources = getResources();
		gameNames = resources.getStringArray(R.array.game_name);
		gameApkUrls = resources.getStringArray(R.array.game_apk_url);
		gamePackageNames = resources.getStringArray(R.array.game_packagename);
		GameAdapter adapter = new GameAdapter(this);
		game_gridview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 游戏列表适配器，未安装的游戏点击后提示下载
	 */
	class GameAdapter extends MyBaseAdapter{

		public GameAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// The item count comes from gameNames alone, and the other arrays are read at the same
			// positions.
			return gameNames.length;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A recycled view is reused, and a new one is inflated without a parent.
			if(view == null){
				view = inflater.inflate(R.layout.game_item, null);
			}
			ImageView game_imageview = (ImageView) get(view, R.id.game_imageview);
			TextView game_name_textview = (TextView) get(view, R.id.game_name_textview);
			
			game_imageview.setBackgroundResource(imgs[position]);
			game_name_textview.setText(gameNames[position]);
			
			// The listener is replaced each time the view is bound, so a recycled view always acts
			// on its current position.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean runing = Utils.startAppByPackageName(GameActivity.this, gamePackageNames[position]);
					if(!runing){//未安装
						// The saved file name is the game name plus ".apk", e.g. "X" is saved as
						// "X.apk".
						downConfirm(gameNames[position], gameApkUrls[position], gameNames[position] + ".apk");
					}
				}
			});
			return view;
		}
		
	}
	
	
	/**
	 * 确认下载提醒
	 * @param name
	 * @param url
	 * @param filename
	 */
	private void downConfirm(final String name, final String url, final String filename){
		// Asks before downloading. OK passes the URL and file name to DownUpdateUtil, which writes
		// into Const.DEFAULT_IMAGE_FOLDER with a listener that ignores progress events.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt)
		.setMessage(getString(R.string.down_confirm_prefix) + " " + name + " " + getString(R.string.down_confirm_suffix))
		.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DownUpdateUtil.getInstance().downLoadAndInstall(GameActivity.this, url, filename, new OnDownloadListener() {
					
					@Override
					public void onDownloadEvent(int state) {
					}
				}, Const.DEFAULT_IMAGE_FOLDER,"false");
			}
		}).setNegativeButton(R.string.cancel,null).show();
	}
}
