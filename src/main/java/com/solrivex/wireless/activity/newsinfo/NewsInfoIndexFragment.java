/*
 * Shows a pager of news lists, one NewsInfoListFragment per title in the newsinfo_title array,
 * with three labels for the previous, current and next titles. Tapping a label and swiping a page
 * both go through loadByTextView, which records the current title and rewrites the labels around
 * it. Only taps move the pager, because a swipe has already moved it.
 */
package com.solrivex.wireless.activity.newsinfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.util.DevUtils;

import java.util.Arrays;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class NewsInfoIndexFragment extends Fragment implements View.OnClickListener {

	private ViewPager info_viewpager;
	private TextView pre_textview, current_textview, next_textview;
	private String webviewTitle;
	private String[] title_arr;
	/**
	 * Fixed-size view over title_arr whose order matches the pager positions, so indexOf on a
	 * title gives its page index.
	 */
	public static List<String> titleList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newsinfo_main, container, false);
		
		
		title_arr = getResources().getStringArray(R.array.newsinfo_title);
		titleList = Arrays.asList(title_arr);

		info_viewpager = (ViewPager) view.findViewById(R.id.info_viewpager);
		pre_textview = (TextView) view.findViewById(R.id.pre_textview);

		current_textview = (TextView) view.findViewById(R.id.current_textview);
		next_textview = (TextView) view.findViewById(R.id.next_textview);

		initListener();
		initData(inflater);

		return view;
	}

	private void initListener() {
		pre_textview.setOnClickListener(this);
		current_textview.setOnClickListener(this);
		next_textview.setOnClickListener(this);
		info_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Swipes pass click as false, so the pager is not set again to the page it has
				// just selected.
				loadByTextView(titleList.get(index), false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initData(LayoutInflater inflater) {
		initTitle(inflater);
		webviewTitle = titleList.get(0);
	}

	private void initTitle(LayoutInflater inflater) {

		int size = title_arr.length;
		if (size > 0) {
			pre_textview.setText(null);
			current_textview.setText(titleList.get(0));
			// With one title only the current label is filled, and the previous label is cleared.
			if (size > 1) {
				next_textview.setText(titleList.get(1));
			}
		}
		InfoTitleAdapter infoTitleAdapter = new InfoTitleAdapter(
				getFragmentManager());
		info_viewpager.setAdapter(infoTitleAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pre_textview:
			loadByTextView(pre_textview.getText().toString(), true);
			break;
		case R.id.current_textview:
			loadByTextView(current_textview.getText().toString(), true);
			break;
		case R.id.next_textview:
			loadByTextView(next_textview.getText().toString(), true);
			break;
		default:
			break;
		}
	}

	private void loadByTextView(final String title, boolean click) {

		// Returns without change when the title fails the string check or is already current.
		// webviewTitle is set before setCurrentItem runs, so the onPageSelected call that a tap
		// triggers returns here early.
		if (!DevUtils.checkStringIsNull(title) || title.equals(webviewTitle)) {
			return;
		}
		
		webviewTitle = title;
		current_textview.setText(title);
		resetTextView(title, click);
	}

	private void resetTextView(String title, boolean click) {

		// For titles A, B, C with B chosen, index 1 gives previous A and next C. At C, next index
		// 3 exceeds the last index 2, so the next label is cleared.
		int index = titleList.indexOf(title);
		int pre_index = index - 1;
		int next_index = index + 1;

		// A title not in the list gives -1, which leaves the pager where it is.
		if(click &&-1 != index){
			info_viewpager.setCurrentItem(index);
		}
		
		if (pre_index < 0) {
			pre_textview.setText(null);
		} else {
			pre_textview.setText(titleList.get(pre_index));
		}

		if (next_index > titleList.size() - 1) {
			next_textview.setText(null);
		} else {
			next_textview.setText(titleList.get(next_index));
		}
	}

	class InfoTitleAdapter extends FragmentStatePagerAdapter {
		public InfoTitleAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Each page's fragment is built from its position, and the page count follows
			// titleList.
			return NewsInfoListFragment.newInstance(index);
		}

		@Override
		public int getCount() {
			return titleList.size();
		}
	}
}
