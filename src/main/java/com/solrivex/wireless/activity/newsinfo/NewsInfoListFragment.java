/*
 * Shows one news category as a pull-to-refresh list under a swipeable header carousel. The "index"
 * argument picks both the category key sent to the server and the title passed on to detail pages.
 * onCreateView builds the header and adapter, then loads the first page through checkNet; refresh
 * and load-more take the same path. The background fetch turns pageNo into an offset, and on
 * success onPostExecute replaces or extends the shared list field that the inner adapter reads
 * directly. Swiping the header recolours the dot indicators.
 */
package com.solrivex.wireless.activity.newsinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.MyBaseAdapter;
import com.solrivex.wireless.model.NewsInfoBean;
import com.solrivex.wireless.model.ParseUtil;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.ViewTool;
import com.solrivex.wireless.util.imageload_2.ImageLoader;
import com.solrivex.wireless.util.net.NetTools;
import com.solrivex.wireless.view.MyLayout;
import com.solrivex.wireless.view.StatelistRelativelayout;

import java.util.ArrayList;
import java.util.List;

import org.com.cctest.view.XListView;

public class NewsInfoListFragment extends Fragment {

	
	/**
	 * Indexed by the "index" argument to give the type query value, so only indexes 0 to 3 are
	 * valid; any other value throws in onCreate.
	 */
	private static final String[] TITLE_ARR = {"baoliao","news","cultural","info"};
	private String type;
	private List<NewsInfoBean> list;
	/**
	 * Evaluates to 8000 and is passed to ImageLoader as the pixel limit for thumbnails.
	 */
	private static final int MAX_SIZE = 800*10 ;
	private String subjectName;
	private MyLayout mylayout;
	private ViewPager viewpager;
	private int index;
	private LinearLayout dot_layout;
	private ProgressBar progressbar;
	private XListView newsinfo_listview;
	private NewsinfoAdapter adapter;
	/**
	 * Last page that loaded successfully. It only changes in onPostExecute, so a failed load-more
	 * asks for the same next page again.
	 */
	int pageNo;
	
	/**
	 * The index goes into the arguments Bundle rather than a field, so onCreate can read it back
	 * after the system recreates the fragment.
	 */
	public static NewsInfoListFragment newInstance(int index) {
		NewsInfoListFragment fragment = new NewsInfoListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index",index);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to the first category when the fragment was created without arguments.
		index = getArguments() != null?getArguments().getInt("index"):0;
		type = TITLE_ARR[index];
		// Uses the same index as TITLE_ARR, so the newsinfo_title resource array must list its
		// titles in the same order.
		subjectName = getResources().getStringArray(R.array.newsinfo_title)[index];
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.newsinfo_list_layout, container,false);
		newsinfo_listview = (XListView) view.findViewById(R.id.newsinfo_listview);
		progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
		// The header has to be added before setAdapter below, which is the order ListView requires
		// on older Android versions.
		initHeader(inflater);
		adapter = new NewsinfoAdapter(getActivity());
		newsinfo_listview.setAdapter(adapter);
		initListener();
		progressbar.setVisibility(ProgressBar.VISIBLE);
		// A null mode means a first-page load, which also rebuilds the header carousel.
		checkNet(null);
		return view;
	}
	
	private void initHeader(LayoutInflater inflater) {
		View header = inflater.inflate(R.layout.news_header, null);
		mylayout = (MyLayout) header.findViewById(R.id.mylayout);
		viewpager = (ViewPager) header.findViewById(R.id.viewpager);
		mylayout.setViewpager(viewpager);
		ViewGroup.LayoutParams lp = mylayout.getLayoutParams();
		// Keeps the carousel at a 16:9 ratio with integer division; for example, a width of 1080
		// gives 9720/16 = 607.
		lp.height = MyApplication.phonewidth*9/16;
		mylayout.setLayoutParams(lp);
		newsinfo_listview.addHeaderView(header);
		dot_layout = (LinearLayout) header.findViewById(R.id.dot_layout);
	}
	
	private void initListener() {
		
		newsinfo_listview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				checkNet(null);
				
			}

			@Override
			public void onLoadMore() {
				checkNet("more");
			}
			
		});
		
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				changeDot(position,dot_layout);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * A state of 0 counts as offline. In that case only a toast is shown and no request is made.
	 */
	private void checkNet(String refreshMode) {
		
		int state = NetTools.getInstance().getNetworkState(getActivity());
	    //判断是否联网
	    if(state == 0){
	    	Toast.makeText(getActivity(),R.string.nonet, Toast.LENGTH_SHORT).show();
	    }else{
	    	refreshData(refreshMode);
	    }
	
	}
	
	private void refreshData(final String refreshMode) {
		new AsyncTask<String, Integer, String>() {
			
			// Snapshot of pageNo taken when the task is created. It becomes the new pageNo only if
			// the request succeeds.
			int tempNo = pageNo;
			NewsInfoBean bean;
			@Override
			protected String doInBackground(String... params) {
				
				// Load-more asks for the page after the last good one; any other mode restarts at
				// page 0.
				if("more".equals(refreshMode)){
					tempNo +=1;
				}else{
					tempNo = 0;
				}
				
				 // The offset is page × 10 to match size=10. For example, pageNo 2 plus load-more
				 // gives tempNo 3 and offset 30.
				 bean = ParseUtil.getInstance().obtainNewsInfo("http://media.sample-host.example/api2?size=10&offset="+tempNo*10+"&type="+type);
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// The fragment may have been paged away or closed while the request ran; touching
				// views or resources then would fail.
				if(!isAdded()){//页面已销毁(翻走或离开界面), 不再更新
					return;
				}
				// Both list indicators and the progress bar are stopped whatever the result, so a
				// failed request does not leave a spinner running.
				newsinfo_listview.stopLoadMore();
				newsinfo_listview.stopRefresh();
				progressbar.setVisibility(ProgressBar.GONE);
				if(bean!= null){
					pageNo = tempNo;
					
					if("more".equals(refreshMode)){
						if(list == null){
							list = new ArrayList<NewsInfoBean>();
						}
						// Load-more appends the new items to the list the adapter already shows.
						list.addAll(bean.list);
					}else{
						// A refresh replaces the list. It is the only case that rebuilds the
						// carousel from topList.
						list = bean.list;
						ViewTool.initNewsTop(getActivity(), viewpager, bean.topList,dot_layout,subjectName);
					}
					adapter.notifyDataSetChanged();
				}else{
					// On failure the current list stays in place and only a toast is shown.
					Toast.makeText(getActivity(), R.string.obtain_data_no, Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}
			
		}.execute("");
	}
	
	/**
	 * Highlights the dot at the selected position in red and clears the others. With one dot or
	 * none, nothing changes.
	 */
	public void changeDot(int position,LinearLayout dot_layout){
		int childCount = dot_layout.getChildCount();
		if(childCount>1){
			for (int i = 0; i < childCount; i++) {
				dot_layout.getChildAt(i).setBackgroundColor(position == i ? getResources().getColor(R.color.red) : Color.TRANSPARENT);
			}
		}
	}
/**
 * Reads the enclosing fragment's list field on each call, so assigning a new list and calling
 * notifyDataSetChanged is all a reload needs.
 */
class NewsinfoAdapter extends MyBaseAdapter{
		
		public NewsinfoAdapter(Context context){
			super(context);
		}
		
		@Override
		public int getCount() {
			return list==null?0:list.size();
		}
		
		
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			final ViewHandle viewHandle;
			// Recycled rows keep their looked-up views in the tag, so findViewById runs only when
			// a row is first inflated.
			if (view == null) {
				viewHandle = new ViewHandle();
				view = inflater.inflate(R.layout.newsinfo_item, null);
				viewHandle.layout = (StatelistRelativelayout)view.findViewById(R.id.layout);
				viewHandle.newsinfo_imageview = (ImageView)view.findViewById(R.id.newsinfo_imageview);
				viewHandle.newsinfo_title_textview = (TextView)view.findViewById(R.id.newsinfo_title_textview);
				viewHandle.newsinfo_desc_textview = (TextView)view.findViewById(R.id.newsinfo_desc_textview);
				view.setTag(viewHandle);
			}else {
				viewHandle = (ViewHandle) view.getTag();
			}
			// The pressed-state background is reapplied on every bind. Pressing a row shows the
			// green_1 colour.
			viewHandle.layout.setDefaultBgStype(0, 0, 0, 0)
			.setPressedBgStype(getResources().getColor(R.color.green_1), 0, 0, 0)
			.setStateDrawable();
			final NewsInfoBean bean = list.get(position);
			// The thumbnail is loaded only when DevUtils.checkStringIsNull returns true.
			if(DevUtils.checkStringIsNull(bean.thumbnail_url)){

				// Each bind creates a new loader, but all of them share the application-wide
				// memory and file caches. The URL goes through DevUtils.decode before loading.
				new ImageLoader(context, MyApplication.imageloadCache,
						MyApplication.imageloadFileCache,true).setMaxNumOfPixels(MAX_SIZE).DisplayImage(DevUtils.decode(bean.thumbnail_url),
								(Activity) context,viewHandle.newsinfo_imageview);
				
			}
			viewHandle.newsinfo_title_textview.setText(bean.title);
			viewHandle.newsinfo_desc_textview.setText(bean.excerpt);
			viewHandle.layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The network is checked again at tap time, because it may have dropped since
					// the list was loaded.
					int state = NetTools.getInstance().getNetworkState(context);
					// 判断是否联网
					if(state == 0){
						Toast.makeText(getActivity(), R.string.nonet, Toast.LENGTH_SHORT).show();
				    }else{
			    		Intent intent = new Intent(context,NewsInfoDetailActivity.class);
			    		// The detail screen gets the category title plus the item's own URL.
			    		intent.putExtra("title", subjectName);
			    		intent.putExtra("url",bean.URL);
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				    }
				}
			});
			
			return view;
		}
		/**
		 * Holder for one row's views, stored as the row's tag.
		 */
		class ViewHandle{
			StatelistRelativelayout layout;
			ImageView newsinfo_imageview;
			TextView newsinfo_title_textview,newsinfo_desc_textview;
		}
		
	}

	
}
