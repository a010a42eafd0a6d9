/*
 * Shows the user's push messages in a list that is fetched through PushMsgBiz and fetched again
 * each time the screen resumes. Each fetch callback hides the progress bar, shows the empty-state
 * text when the list is null or empty, and hands the list to the inner adapter as given. Tapping a
 * row marks it read on the device and opens PushMsgActivity for that sender. A long press asks for
 * confirmation, then deletes through PushMsgBiz and fetches the list again. Opening a message and
 * a successful delete both post message 2 to SettingFragment's static handler when it is set.
 */
package com.solrivex.wireless.activity.pushmsg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrivex.wireless.R;
import com.solrivex.wireless.activity.setting.SettingFragment;
import com.solrivex.wireless.base.BaseActivity;
import com.solrivex.wireless.base.MyBaseAdapter;
import com.solrivex.wireless.push.PushMsgBiz;
import com.solrivex.wireless.util.Utils;

import java.util.List;

public class PushMsgMainActivity extends BaseActivity {
	private ImageView back_imageview;
	private ListView pushmsg_listview;
	private ProgressBar progressbar;
	private MyMsgAdapter msgAdapter;
	/**
	 * Created in initListener and used by refreshData and deleteMsg, so neither may run before
	 * initListener has.
	 */
	private PushMsgBiz pushMsgBiz;
	private TextView emptytetxview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pushmsg_main_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		back_imageview = getView(R.id.back_imageview);
		pushmsg_listview = getView(R.id.pushmsg_listview);
		progressbar = getView(R.id.progressbar);
		emptytetxview = getView(R.id.emptytetxview);
	}

	@Override
	protected void initListener() {
		pushMsgBiz = new PushMsgBiz();
		back_imageview.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		msgAdapter = new MyMsgAdapter(this);
		pushmsg_listview.setAdapter(msgAdapter);
		// Shown here and hidden only inside the fetch callback, whichever result it gets.
		progressbar.setVisibility(View.VISIBLE);
		refreshData();
	}

	/**
	 * The URL is passed as written. The callback passes the list on unchanged, including null,
	 * which the adapter's getCount turns into 0 rows.
	 */
	private void refreshData() {
		pushMsgBiz.obtainMsg(
				"http://tv.service.example:8080/Solrivex/Api/GetMyMessage?phone=",
				null, new PushMsgBiz.OnObtainPushMsgListener() {

					@Override
					public void OnPushMsg(String error,
							List<PushMsgBean> list) {
						progressbar.setVisibility(View.GONE);

						if (list == null || list.isEmpty()) {
							emptytetxview.setVisibility(View.VISIBLE);
						} else {
							emptytetxview.setVisibility(View.GONE);
						}
						msgAdapter.myNotifyDataSetChanged(list);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume means the list is reloaded whenever the screen comes back to
		// the front, for example after returning from PushMsgActivity.
		refreshData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_imageview:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	class MyMsgAdapter extends MyBaseAdapter {
		/**
		 * Replaced as a whole by myNotifyDataSetChanged and may be null.
		 */
		public List<PushMsgBean> list;

		public MyMsgAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public void myNotifyDataSetChanged(List<PushMsgBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a new row is inflated only when none is offered. Every
			// text, the read flag and both listeners are set again below, so a reused row keeps
			// nothing from its earlier position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pushmsg_item, null);
			}
			final TextView title_textview = (TextView) get(convertView,
					R.id.title_textview);
			TextView time_textview = (TextView) get(convertView,
					R.id.time_textview);
			TextView content_textview = (TextView) get(convertView,
					R.id.content_textview);
			final TextView readflag_textview = (TextView) get(convertView,
					R.id.readflag_textview);

			final PushMsgBean bean = list.get(position);
			final String username = bean.username;
			title_textview.setText(username);
			time_textview.setText(Utils.changeTimestamp2Date(bean.time,
					"yyyy-MM-dd HH:mm:ss"));
			content_textview.setText(bean.title);
			// An is_read of 0 shows the unread flag, and any other value hides it.
			readflag_textview.setVisibility(bean.is_read == 0 ? View.VISIBLE
					: View.GONE);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SettingFragment.handler != null) {
						SettingFragment.handler.sendEmptyMessage(2);
					}

					// Only the bean in memory and this row are marked read. The next refresh
					// replaces the list with whatever the server returns.
					bean.is_read = 1;
					readflag_textview.setVisibility(View.GONE);
					// The row's username goes to the message screen as the "PortID" extra.
					startActivity(new Intent(context, PushMsgActivity.class)
							.putExtra("PortID", username));
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the row's click listener does not
					// also fire.
					delete(username);
					return true;
				}
			});
			return convertView;
		}

		/**
		 * Only the positive button deletes. The negative button has no listener and just closes
		 * the dialog.
		 */
		private void delete(final String username) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.prompt)
					.setMessage(R.string.delete_confirm)
					.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setPositiveButton(R.string.delete,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteMsg(username);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		}
	}

	/**
	 * Gets the row's username as the id to delete. On failure it hides the progress bar and shows
	 * a toast, and the list is left unchanged.
	 */
	private void deleteMsg(String id) {
		progressbar.setVisibility(View.VISIBLE);
		pushMsgBiz.deleteMsg(id, new PushMsgBiz.OnDeleteMsgListener() {

			@Override
			public void onDeleteMsgSuccess() {
				if (SettingFragment.handler != null) {
					SettingFragment.handler.sendEmptyMessage(2);
				}

				progressbar.setVisibility(View.GONE);
				refreshData();
			}

			@Override
			public void onDeleteMsgFaild(String msg) {
				progressbar.setVisibility(View.GONE);
				Utils.ShowTost(PushMsgMainActivity.this, R.string.delete_no);
			}
		});
	}

}
