// Stand-in for the outside pull-to-refresh list: a ListView that calls onRefresh() when it is dragged
// down while its first row is at the top, and onLoadMore() when a scroll shows its last row; a line
// at the top (bottom) tells that it refreshes (loads) until stopRefresh() (stopLoadMore()).
package org.com.cctest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉多少 dp 才刷新 */
	private static final int PULL_DP = 60;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView header, footer;
	private boolean refreshing, loading, pull;
	private float downY;
	private int scrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = addLine(context, "正在刷新…", true);
		footer = addLine(context, "正在加载…", false);
		setOnScrollListener(this);
	}

	private TextView addLine(Context context, String text, boolean top) {
		// the line's holder has no height while the line is hidden
		LinearLayout holder = new LinearLayout(context);
		TextView line = new TextView(context);
		line.setText(text);
		line.setGravity(Gravity.CENTER);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		line.setPadding(0, padding, 0, padding);
		line.setVisibility(GONE);
		holder.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		if (top) {
			addHeaderView(holder, null, false);
		} else {
			addFooterView(holder, null, false);
		}
		return line;
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			// row 0 is the hidden refresh line (no height), so the list is at its top when row 0 or 1 is
			// the first shown and starts at the top edge
			pull = getFirstVisiblePosition() <= 1
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
			break;
		case MotionEvent.ACTION_UP:
			if (pull && !refreshing && listener != null
					&& ev.getY() - downY > PULL_DP * getResources().getDisplayMetrics().density) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				listener.onRefresh();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a scroll by the user, and only when there are rows besides the headers and footers
		if (scrollState != SCROLL_STATE_IDLE && !loading && listener != null
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
			loading = true;
			footer.setVisibility(VISIBLE);
			listener.onLoadMore();
		}
	}
}
