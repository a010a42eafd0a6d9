/*
 * Draws five rows of a NumericWheelAdapter around currentItem, 40 dp each, and moves currentItem
 * by whole rows as the finger drags; getCurrentYearValue reads the selected value back through the
 * adapter. setAdapter does not reset currentItem, and without an adapter nothing is drawn and
 * dragging has no effect, while getCurrentYearValue throws.
 */
package com.solrivex.wireless.view.timewheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下拖动选择的滚轮: 当前项居中放大并带单位, 上下相邻项灰色
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private NumericWheelAdapter adapter;
	private String label = "";
	private int currentItem;
	private float lastY;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Row height is 40 dp converted to pixels, e.g. 120 px at density 3.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCurrentItem(int index) {
		currentItem = index;
		invalidate();
	}

	public int getCurrentYearValue() {
		return adapter.getValue(currentItem);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for five rows, 200 dp, as the preferred height; the width takes the parent's spec
		// or the suggested minimum.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		// With VISIBLE_ITEMS 5 this runs i from -2 to 2; rows past either end of the adapter are
		// skipped, so the first and last items show blank space beside them.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount())
				continue;
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			paint.setTextSize(itemHeight * (i == 0 ? 0.6f : 0.45f));
			String text = adapter.getItem(index) + (i == 0 ? label : "");
			// Row i sits i row heights from the middle, and subtracting half of ascent plus
			// descent puts the text's vertical centre on that line.
			float y = getHeight() / 2 + i * itemHeight - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(text, getWidth() / 2, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 向上拖一项高度, 转到下一项
			int steps = (int) ((lastY - event.getY()) / itemHeight);
			if (steps != 0 && adapter != null) {
				lastY -= steps * itemHeight;
				// The new index is clamped to 0 through count minus 1, so dragging past either end
				// stops there.
				setCurrentItem(Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + steps)));
			}
			break;
		default:
			break;
		}
		// Consuming every event, the down included, is what makes the view receive the following
		// moves.
		return true;
	}
}
