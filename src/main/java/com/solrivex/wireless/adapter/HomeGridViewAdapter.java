/*
 * Fills a grid of nearby shops, each cell showing a logo loaded through ImageLoader and the shop
 * name, and opens the shop's shop_url in ProductWebActivity on tap. Callers assign the public
 * list, which getCount and getView read. Child views are kept in a ViewHandle stored as the cell's
 * tag, so findViewById runs only when a cell is first inflated. Sizes come from
 * MyApplication.phonewidth and phoneheight, which must already be set, for example by
 * MyApplication.getScreenSize; otherwise the image height and the pixel cap are 0.
 */
package com.solrivex.wireless.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.home.ProductWebActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.MyBaseAdapter;
import com.solrivex.wireless.model.AroundShopBean;
import com.solrivex.wireless.util.imageload_2.ImageLoader;

import java.util.ArrayList;

/**
 * 首页周围店铺Adapter
 * 
 */
public class HomeGridViewAdapter extends MyBaseAdapter {
	public ArrayList<AroundShopBean> list;
	
	public HomeGridViewAdapter(Context context) {
		super(context);
	}
 
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHandle viewHandle;
		if (convertView == null) {
			viewHandle = new ViewHandle();
			convertView = inflater.inflate(R.layout.home_gridview_item,null);
			viewHandle.imageview_layout = (LinearLayout) convertView.findViewById(R.id.imageview_layout);
			viewHandle.item_imageview = (ImageView) convertView.findViewById(R.id.item_imageview);
			viewHandle.textview = (TextView) convertView.findViewById(R.id.textview);
			convertView.setTag(viewHandle);
		} else {
			viewHandle = (ViewHandle) convertView.getTag();
		}
		
		ViewGroup.LayoutParams lp = viewHandle.imageview_layout.getLayoutParams();
        // The image area is two fifths of the screen width tall, so a screen 1080 px wide gives
        // 432 px.
        lp.height = MyApplication.phonewidth * 2 / 5;
        viewHandle.imageview_layout.setLayoutParams(lp);

		final AroundShopBean aroundBean = list.get(position);
		// A new loader is built per cell, but it shares the application-wide memory and file
		// caches. The pixel cap is evaluated left to right as height / 2 * width / 3, so 1920 by
		// 1080 gives 960 * 1080 / 3 = 345600.
		new ImageLoader((Activity) context, MyApplication.imageloadCache,
				MyApplication.imageloadFileCache, true)
				.setMaxNumOfPixels(MyApplication.phoneheight / 2
						* MyApplication.phonewidth / 3)
				.setStub_id(R.drawable.default_image)
				.DisplayImage(aroundBean.logo, (Activity) context,
						viewHandle.item_imageview);
		
		viewHandle.textview.setText(aroundBean.shop_name);
		// No check on the shop is made here; shop_url is passed on as it is.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ProductWebActivity.class);
				intent.putExtra("title", aroundBean.shop_name);
				intent.putExtra("url", aroundBean.shop_url);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Holds one cell's three views; it is attached with setTag on inflation and read back with
	 * getTag on reuse.
	 */
	class ViewHandle {
		LinearLayout imageview_layout; 
		ImageView item_imageview;
		TextView textview;
	}

}
