/*
 * Lists nearby shops that arrive as a serialized ArrayList<AroundShopBean> in the data extra,
 * showing each shop's name and formatted distance. Tapping a row opens ProductWebActivity with the
 * shop name as its title and the shop URL. A frame animation on anim_imageview runs only while the
 * activity is resumed: onResume starts it and onPause stops it.
 */
package com.solrivex.wireless.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.base.MyBaseAdapter;
import com.solrivex.wireless.model.AroundShopBean;

import java.io.Serializable;
import java.util.ArrayList;

public class AroundListActivity extends BaseActivity {

	private LinearLayout back_layout;
	private ListView aroudnshop_listview;
	/**
	 * Stays null when the intent carries no data extra, and the adapter then reports zero rows, so
	 * getView is never asked for one.
	 */
	private ArrayList<AroundShopBean> list;

	private ImageView anim_imageview;
	private AnimationDrawable anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.around_list_layout);
		super.onCreate(savedInstanceState);
		MyApplication.activityList.add(this);
	}

	@Override
	protected void initViews() {
		anim_imageview = (ImageView) findViewById(R.id.anim_imageview);
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		aroudnshop_listview = (ListView) findViewById(R.id.aroudnshop_listview);

		anim_imageview.setBackgroundResource(R.anim.table_anim);
		// The drawable is read back from the background that was just set, so anim is ready before
		// onResume and onPause use it.
		anim = (AnimationDrawable) anim_imageview.getBackground();
	}

	@Override
	protected void initListener() {
		back_layout.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Serializable object = getIntent().getSerializableExtra("data");
		if (object != null) {
			list = (ArrayList<AroundShopBean>) object;
		}
		AroundListActivity.MyAdapter adapter = new AroundListActivity.MyAdapter(this);
		aroudnshop_listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.change2map_layout:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	/**
	 * Formats metres for display. Values under 1000 keep whole metres, so 850 gives 850m.
	 * Otherwise the value is divided by 1000.0, so 1500 gives 1.5km and 1000 gives 1.0km.
	 */
	private String changeDistance(int distance) {
		String temp;
		if (distance < 1000) {
			temp = distance + "m";
		} else {
			temp = (distance / 1000.0) + "km";
		}
		return temp;
	}

	class MyAdapter extends MyBaseAdapter {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A new row is inflated and its two TextViews are cached in a
			// ViewHandle stored as the tag, and a reused convertView takes the cached holder
			// instead of searching again.
			ViewHandle viewHandler = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.aroundshop_item, null);
				viewHandler = new ViewHandle();
				viewHandler.distance_textview = (TextView) convertView.findViewById(R.id.distance_textview);
				viewHandler.shopname_textview = (TextView) convertView.findViewById(R.id.shopname_textview);
				convertView.setTag(viewHandler);
			} else {
				viewHandler = (ViewHandle) convertView.getTag();
			}
			final AroundShopBean bean = list.get(position);
			viewHandler.distance_textview.setText(changeDistance(bean.distance));
			viewHandler.shopname_textview.setText(bean.shop_name);
			convertView.setBackgroundResource(R.drawable.shape_selector);
			// The listener captures this row's bean, and each call sets a new listener, so a
			// recycled row always opens the shop it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProductWebActivity.class);
					intent.putExtra("title", bean.shop_name);
					intent.putExtra("url", bean.shop_url);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHandle {
			TextView distance_textview, shopname_textview;
		}

	}

	@Override
	protected void onResume() {
		// The isRunning checks keep an animation that is already running from being started again
		// and one that is already stopped from being stopped again.
		if (!anim.isRunning()) {
			anim.start();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (anim.isRunning()) {
			anim.stop();
		}
		super.onPause();
	}

}
