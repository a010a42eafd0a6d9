/*
 * Shows recommended offers as list rows taken from the RecommendBean entries in the public list.
 * Each row has an image, title, distance, description and a struck-through original price beside
 * the current price. getView reuses a recycled row and looks up its views through the base class
 * get helper. It then hooks a click on the item layout that checks the network before opening the
 * offer's link in AdWebActivity, with the distance appended as a query parameter. changeDistance
 * turns metres into a rounded-up range label.
 */
package com.solrivex.wireless.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.home.AdWebActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.MyBaseAdapter;
import com.solrivex.wireless.model.RecommendBean;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.imageload_2.ImageLoader;
import com.solrivex.wireless.util.net.NetTools;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Home ListViewAdapter
 * 
 */
public class HomeListViewAdapter extends MyBaseAdapter {

	/**
	 * Assigned by callers; while it is null, getCount returns 0 and no rows appear.
	 */
	public ArrayList<RecommendBean> list;

	public HomeListViewAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.home_listview_item,null);
		}
		LinearLayout item = (LinearLayout) get(convertView, R.id.item);
		item.setBackgroundResource(R.drawable.shape_list_selector);
		ImageView imageview = (ImageView) get(convertView, R.id.imageview);
		TextView name_textview = (TextView) get(convertView, R.id.name_textview);
		TextView dis_textview = (TextView) get(convertView, R.id.dis_textview);
		TextView desc_textview = (TextView) get(convertView, R.id.desc_textview);
		TextView oprice_textview = (TextView) get(convertView, R.id.oprice_textview);
		// Paint.setFlags replaces the paint's whole flag set, so after this call only the
		// strike-through flag is on for this view.
		oprice_textview.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		TextView pprice_textview = (TextView) get(convertView, R.id.pprice_textview);
		// Final so the click listener captures this row's bean; every bind installs a fresh
		// listener.
		final RecommendBean bean = list.get(position);
		
		// context must be an Activity for these casts. The cap is 135dp * 120dp, each side in pixels.
		new ImageLoader((Activity) context, MyApplication.imageloadCache,
				MyApplication.imageloadFileCache, true)
				.setMaxNumOfPixels(DevUtils.dip2px(context, 135f)*DevUtils.dip2px(context, 120f))
				.setStub_id(R.drawable.default_image)
				.DisplayImage(bean.img_url, (Activity) context,
						imageview);
		name_textview.setText(bean.img_title);
		dis_textview.setText(changeDistance(bean.distance));
		desc_textview.setText(bean.activedesc);
		// The price shows only when checkStringIsNull returns true for it; else a recycled row is cleared.
		if(DevUtils.checkStringIsNull(bean.oprice)){
			oprice_textview.setText("￥"+bean.oprice);
		}else{
			oprice_textview.setText("");
		}
		if(DevUtils.checkStringIsNull(bean.pprice)){
			pprice_textview.setText("￥"+bean.pprice);
		}else{
			pprice_textview.setText("");
		}
		
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When getNetworkState returns 0, only the nonet toast shows and no page opens.
				if(NetTools.getInstance().getNetworkState(context) == 0){
					Toast.makeText(context, R.string.nonet, Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(context,AdWebActivity.class);
					intent.putExtra("title", bean.img_title);
					String link_url = bean.link_url;
					// The distance parameter is joined with "&" when the link already has a query
					// and with "?" otherwise. For example, "a?x=1" with distance 300 becomes
					// "a?x=1&distance=300", and "a" becomes "a?distance=300". A null link skips
					// the separator step.
					if(link_url != null){
						if(link_url.contains("?")){
							link_url += "&distance=";
						}else{
							link_url += "?distance=";
						}
					}
					intent.putExtra("link_url", link_url+bean.distance);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Under 500 it shows "<500m", and from 500 to 999 the exact metres. At 1000 and above it shows
	 * the next whole kilometre above. For example, 1000 and 1499 give "< 2km" and 2400 gives "< 3km".
	 */
	private String changeDistance(int distance) {
		String distance_str = "";
		if (distance < 1000) {
			// Every value under 500, negatives included, collapses to the same "<500m" label.
			if(distance < 500){
				distance_str = "<500m";
			}else{
				distance_str = distance+"m";
			}
		} else {
			// 去尾取整再加一
			BigDecimal b1 = new BigDecimal(distance);
			BigDecimal b2 = new BigDecimal(1000);
			// Scale 0 with ROUND_DOWN drops the fraction before one is added, so an exact 2000
			// gives 2 + 1 and shows "< 3km".
			distance_str = "< " + b1.divide(b2, 0, BigDecimal.ROUND_DOWN).add(BigDecimal.ONE) + "km";
		}
		return distance_str;
	}

}
