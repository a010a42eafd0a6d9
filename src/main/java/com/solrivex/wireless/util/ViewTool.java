/*
 * Fills the app's image carousels. Each method turns a list of beans into one page view per item
 * and loads each picture through ImageLoader with MyApplication's caches. When there are several
 * items, it also adds one indicator per page, then hands the pages to a ViewPagerAdapter. Clicking
 * a page opens a detail screen with a slide transition. The indicator layout is cleared first, so
 * a repeated call replaces the earlier indicators instead of adding to them.
 */
package com.solrivex.wireless.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.home.AdWebActivity;
import com.solrivex.wireless.activity.newsinfo.NewsInfoDetailActivity;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.ViewPagerAdapter;
import com.solrivex.wireless.model.IndexBean;
import com.solrivex.wireless.model.NewsInfoBean;
import com.solrivex.wireless.util.imageload_2.ImageLoader;
import com.solrivex.wireless.util.net.NetTools;

import java.util.ArrayList;
import java.util.List;

public class ViewTool {

	/**
	 * 首页 广告信息
	 * 
	 * @param activity
	 * @param viewpager
	 * @param adlist
	 * @param dot_layout
	 */
	public static void initAd(final Activity activity, ViewPager viewpager, final ArrayList<IndexBean.AdBean> adlist, LinearLayout dot_layout) {

		// A null or empty list returns early, leaving the pager's existing adapter and dots as
		// they were.
		if (adlist == null || adlist.isEmpty()) {
			return;
		}

		final int size = adlist.size();
		List<View> listViews = new ArrayList<View>();
		dot_layout.removeAllViews();

		for (int i = 0; i < size; i++) {
			// A single ad gets no dots. With several, the first dot starts with the active
			// drawable and the rest with the normal one.
			if (size > 1) {
				ImageView dot_imageview = new ImageView(activity);
				if (i == 0) {
					dot_imageview.setBackgroundResource(R.drawable.dim_active33);
				} else {
					dot_imageview.setBackgroundResource(R.drawable.dim_normal3);
				}

				dot_layout.addView(dot_imageview);

			}

			ImageView imageView = new ImageView(activity);

			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// MATCH_PARENT together with FIT_XY stretches each image to fill the page, ignoring
			// its aspect ratio.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(lp);
			listViews.add(imageView);

			// Declared final per iteration so each click listener keeps its own ad.
			final IndexBean.AdBean adBean = adlist.get(i);
			// The pixel cap is nine sixteenths of the screen area: 1080x1920 gives 2073600 * 9 /
			// 16 = 1166400.
			new ImageLoader(activity, MyApplication.imageloadCache, MyApplication.imageloadFileCache, true).setStub_id(R.drawable.default_image)
					.setMaxNumOfPixels(MyApplication.phoneheight * MyApplication.phonewidth * 9 / 16).DisplayImage(adBean.img_url, activity, imageView);

			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// When getNetworkState returns 0, the ad page is not opened and a toast is
					// shown instead.
					if (NetTools.getInstance().getNetworkState(activity) == 0) {
						Toast.makeText(activity, R.string.nonet, Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(activity, AdWebActivity.class);
						// The extras are keyed title and link_url, so the receiving screen has to
						// read those exact keys.
						intent.putExtra("title", adBean.title);
						intent.putExtra("link_url", adBean.link_url);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			});

		}

		viewpager.setAdapter(new ViewPagerAdapter(listViews));
	}

	/**
	 * 新闻TOP 广告信息
	 * 
	 * @param activity
	 * @param viewpager
	 * @param newsList
	 * @param dot_layout
	 * @param subjectName
	 */
	public static void initNewsTop(final Activity activity, ViewPager viewpager, List<NewsInfoBean> newsList, LinearLayout dot_layout, final String subjectName) {

		// Unlike initAd, a null activity also stops here.
		if (activity == null || newsList == null || newsList.isEmpty()) {
			return;
		}

		final int size = newsList.size();
		List<View> listViews = new ArrayList<View>();
		dot_layout.removeAllViews();

		LayoutInflater inflater = LayoutInflater.from(activity);

		for (int i = 0; i < size; i++) {
			if (size > 1) {
				View dot_imageview = new View(activity);
				// Zero width with weight 1 makes the indicators share the layout width evenly as
				// segments. The first is red and the rest transparent.
				android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.weight = 1.0f;
				dot_imageview.setLayoutParams(lp);
				if (i == 0) {
					dot_imageview.setBackgroundColor(activity.getResources().getColor(R.color.red));
				} else {
					dot_imageview.setBackgroundColor(Color.TRANSPARENT);
				}
				dot_layout.addView(dot_imageview);
			}

			// Inflated with a null parent, so the XML root's layout params are not applied.
			View adView = inflater.inflate(R.layout.news_list_pic, null);

			listViews.add(adView);

			ImageView imageview = (ImageView) adView.findViewById(R.id.imageview);

			TextView textview = (TextView) adView.findViewById(R.id.title_textview);

			final NewsInfoBean adBean = newsList.get(i);

			textview.setText(adBean.title);

			new ImageLoader(activity, MyApplication.imageloadCache, MyApplication.imageloadFileCache, true).setStub_id(R.drawable.default_image)
					.setMaxNumOfPixels(MyApplication.phoneheight * MyApplication.phonewidth * 9 / 16).DisplayImage(adBean.thumbnail_url, activity, imageview);

			// Only the image is clickable, not the title. The detail screen gets subjectName as
			// its title, not the article's own title.
			imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(activity, NewsInfoDetailActivity.class);
					intent.putExtra("title", subjectName);
					intent.putExtra("url", adBean.URL);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

				}
			});

		}

		viewpager.setAdapter(new ViewPagerAdapter(listViews));

	}

}
