/*
 * Lists the push messages for one PortID, fetched through PushMsgBiz, with an option to clear them
 * all. PortID comes from the intent extra. A message with what 0 sent to the static handler
 * replaces it, retitles the screen and fetches again. refreshData gives the result to both mlist
 * and the adapter's list, switches between the empty text and the clear button, then scrolls to
 * the last item. Deletions go through deleteMsg, which removes one row locally when given a list
 * and otherwise reloads everything.
 */
package com.solrivex.wireless.activity.pushmsg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.application.MyApplication;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.base.MyBaseAdapter;
import com.solrivex.wireless.push.PushMsgBiz;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.util.Utils;
import com.solrivex.wireless.util.imageload_2.ImageLoader;

import java.util.List;

public class PushMsgActivity extends BaseActivity  {

	/**
	 * Latest fetched list; the same object is given to the adapter. The scroll runnable reads its
	 * size.
	 */
	List<PushMsgBean> mlist;
	private TextView clear_textview;
	private ProgressBar progressbar;
	public PushMsgBiz pushMsgBiz;
	private MyMsgAdapter msgAdapter;
	private ListView pushmsg_listview;
	private ImageView back_imageview;
	/**
	 * True from onCreate until back or destroy, so other code can tell whether this screen is
	 * showing.
	 */
	public static boolean isActivte;
	private String PortID;
	private TextView title_textview;
	/**
	 * Created in initListener and set to null in onDestroy, so senders must check for null.
	 */
	public static Handler handler;
	private TextView emptytetxview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pushmsg_main_layout);

		super.onCreate(savedInstanceState);
		isActivte = true;
		
	}
	
	
	@Override
	protected void initViews() {
		title_textview = getView(R.id.title_textview);
		clear_textview = getView(R.id.clear_textview);
		back_imageview = getView(R.id.back_imageview);
		pushmsg_listview = getView(R.id.pushmsg_listview);
		progressbar = getView(R.id.progressbar);
		emptytetxview = getView(R.id.emptytetxview);
	}

	@Override
	protected void initListener() {
		pushMsgBiz = new PushMsgBiz();
		back_imageview.setOnClickListener(this);
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					PortID = msg.obj.toString();
					// Guards the title update against views that are not bound yet.
					if(title_textview!= null){
						title_textview.setText(PortID);
					}
					refreshData();
					break;

				
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		} ;
		
		clear_textview.setOnClickListener(this);
	}
	@Override
	protected void initData() {
		PortID = getIntent().getStringExtra("PortID");
		title_textview.setText(PortID);
		msgAdapter = new MyMsgAdapter(this);
		pushmsg_listview.setAdapter(msgAdapter);
		refreshData();
	}
	/**
	 * Posted to the list view so the selection happens after the list has laid out the new data.
	 * It selects the last row.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			pushmsg_listview.setSelection(mlist.size()-1);
		}
	};
	private void refreshData() {
		progressbar.setVisibility(ProgressBar.VISIBLE);
		pushMsgBiz.obtainMsg("http://media.sample-host.example:8080/Solrivex/Api/GetMessageDetail?phone=", PortID,new PushMsgBiz.OnObtainPushMsgListener() {
			
			@Override
			public void OnPushMsg(String error, List<PushMsgBean> list) {
				mlist = list;
				progressbar.setVisibility(ProgressBar.GONE);
				// With no messages the clear button is hidden, so clearing can only be started
				// when there is something to clear.
				if(list==null||list.isEmpty()){
					emptytetxview.setVisibility(View.VISIBLE);
					clear_textview.setVisibility(View.GONE);
				}else{
					emptytetxview.setVisibility(View.GONE);
					clear_textview.setVisibility(View.VISIBLE);
				}
				// The adapter shares the same list object as mlist; a null list gives it a count
				// of 0.
				msgAdapter.list = list;
				msgAdapter.notifyDataSetChanged();
				// Only scrolls when there is at least one item, because size - 1 would be -1 for
				// an empty list.
				if(mlist!= null&&!mlist.isEmpty()){
			    	pushmsg_listview.post(runnable);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview:
			onBackPressed();
			break;
		case R.id.clear_textview:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.prompt).setMessage(R.string.clear_confirm).setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A null list makes deleteMsg reload from the server after a successful clear
					// instead of removing one row.
					deleteMsg(null, 0, PortID);
				}
				
			}).
			setNegativeButton(R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void onBackPressed() {
		isActivte = false;
		super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActivte = false;
		handler = null;
	}

	
	/**
	 * Shows the list that refreshData assigns to its public list field.
	 */
	class MyMsgAdapter extends MyBaseAdapter{
		public List<PushMsgBean> list;
		public MyMsgAdapter(Context context){
			super(context);
		}
		@Override
		public int getCount() {
			
			return list==null?0:list.size();
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			if (view == null) {
				view = inflater.inflate(R.layout.pushmsg_list_item, null);
			}
			ImageView pushmsg_imageview = (ImageView) get(view, R.id.pushmsg_imageview);
			TextView title_textview = (TextView) get(view, R.id.title_textview);
			TextView time_textview = (TextView) get(view, R.id.time_textview);
			TextView content_textview = (TextView) get(view, R.id.content_textview);
			final PushMsgBean bean = list.get(position);
			// An image row is shown only when DevUtils.checkStringIsNull returns true; otherwise
			// the view is hidden so a recycled row leaves no gap.
			if(DevUtils.checkStringIsNull(bean.imageUrl)){
				pushmsg_imageview.setVisibility(View.VISIBLE);
				new ImageLoader((Activity) context, MyApplication.imageloadCache,
						MyApplication.imageloadFileCache,true).setMaxNumOfPixels(DevUtils.dip2px(context, MyApplication.phonewidth*120))
						.setStub_id(R.drawable.default_image).DisplayImage(bean.imageUrl,
								(Activity) context, pushmsg_imageview);
			}else{
				pushmsg_imageview.setBackgroundDrawable(null);
				pushmsg_imageview.setVisibility(View.GONE);
			}
			title_textview.setText(bean.title);
			// bean.time is converted to a date string with the pattern given.
			time_textview.setText(Utils.changeTimestamp2Date(bean.time,"yyyy-MM-dd HH:mm:ss"));
			content_textview.setText(bean.content);
			
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the detail screen on the message's URL.
					startActivity(new Intent(context, PushDetailActivity.class).putExtra("url", bean.url));
				}
			});
			
			return view;
		}
		/**
		 * Asks for confirmation first, then passes the same list, position and id on to deleteMsg.
		 */
		protected void delete(final List<PushMsgBean> list,final int position,final String id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.prompt).setMessage(R.string.delete_confirm).setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteMsg(list,position,id);
				}
				
			}).
			setNegativeButton(R.string.cancel, null).show();
		}
		
	}
	
	/**
	 * On success, a non-null list loses the item at position and the adapter is notified; a null
	 * list reloads everything. On failure, the list is left as it was and a toast is shown.
	 */
	private void deleteMsg(final List<PushMsgBean> list,final int position,
			String id) {
		progressbar.setVisibility(ProgressBar.VISIBLE);
	    pushMsgBiz.deleteMsg(id, new PushMsgBiz.OnDeleteMsgListener() {
					
					@Override
					public void onDeleteMsgSuccess() {
						progressbar.setVisibility(ProgressBar.GONE);
						if(list!= null){
							list.remove(position);
							msgAdapter.notifyDataSetChanged();
						}else{
							refreshData();
						}
					}
					
					@Override
					public void onDeleteMsgFaild(String error) {
						progressbar.setVisibility(ProgressBar.GONE);
						Utils.ShowTost(PushMsgActivity.this, R.string.delete_no);
					}
				});
		
		
	}
	

}
