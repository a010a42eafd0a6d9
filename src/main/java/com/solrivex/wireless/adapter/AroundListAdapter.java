/*
 * Lists nearby shops as rows, each showing a formatted distance and the Wi-Fi name of one
 * AroundShopBean from the public list field. getCount reads that list, so callers assign list
 * before the adapter is used. getView reuses a recycled row, fills it and attaches a click
 * listener. The listener opens the shop's info page in ProductWebActivity, or shows a centred
 * toast when shop_id is "0". changeDistance turns metres into the displayed text.
 */
package com.solrivex.wireless.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.home.ProductWebActivity;
import com.solrivex.wireless.base.MyBaseAdapter;
import com.solrivex.wireless.model.AroundShopBean;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 周边店铺列表Adapter
 * 
 */
public class AroundListAdapter extends MyBaseAdapter{
	/**
	 * Assigned directly by callers; while it is null, getCount returns 0 and no rows are built.
	 */
	public ArrayList<AroundShopBean> list;
	
	public AroundListAdapter(Context context) {
		super(context);
	}
	
	@Override
	public int getCount() {
		return list == null? 0 : list.size();
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.aroundshop_item,null);
		}
		TextView distance_textview = (TextView) get(convertView, R.id.distance_textview);
		TextView shopname_textview = (TextView) get(convertView, R.id.shopname_textview);
		
		// Declared final so the click listener below captures this position's bean; each bind
		// installs a new listener, so a recycled row never keeps an earlier bean.
		final AroundShopBean bean = list.get(position);
		distance_textview.setText(changeDistance(bean.distance));
		shopname_textview.setText(bean.wifi_name);
		convertView.setBackgroundResource(R.drawable.shape_selector);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A shop_id of "0" means there is no shop page, so only the no_bind_shop toast
				// appears.
				if(!"0".equals(bean.shop_id)){
					Intent intent = new Intent(context,ProductWebActivity.class);
					intent.putExtra("title", bean.shop_name);
					intent.putExtra("url", "http://shops.example:8080/app/Manage/ShopsInfo?shop_id="+bean.shop_id);
					// The cast on the next line requires context to be an Activity.
					context.startActivity(intent);	
					((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					Toast toast = Toast.makeText(context, context.getString(R.string.no_bind_shop), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Under 1000 it gives whole metres, so 850 gives "850m". From 1000 up it divides by 1000 to
	 * one decimal, rounding half up, so 1250 gives "1.3km" and 1240 gives "1.2km".
	 */
	protected String changeDistance(int distance) {
		String distance_str = "";
		if (distance < 1000) {
			distance_str = distance + "m";
		} else {
			// 保留一位小数
			BigDecimal b1 = new BigDecimal(distance);
			BigDecimal b2 = new BigDecimal(1000);
			distance_str = b1.divide(b2, 1, BigDecimal.ROUND_HALF_UP) + "km";
		}
		return distance_str;
	}
	
}
