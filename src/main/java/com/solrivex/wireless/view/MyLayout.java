/*
 * Decides on each touch whether the parent may intercept: setViewpager has to be called first,
 * because a null viewpager never stops the parent from intercepting.
 */
package com.solrivex.wireless.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 列表头部里放广告ViewPager的布局: 横向滑动留给ViewPager, 竖向滑动交给列表
 */
public class MyLayout extends FrameLayout {
	private ViewPager viewpager;
	private float downX, downY;

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewpager(ViewPager viewpager) {
		this.viewpager = viewpager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// On down the parent is told not to intercept yet, so the first moves can still reach
			// the ViewPager.
			getParent().requestDisallowInterceptTouchEvent(viewpager != null);
			break;
		case MotionEvent.ACTION_MOVE:
			// Horizontal drags keep the parent blocked: dx 30 and dy 10 block it, dx 5 and dy 20
			// release it so the list scrolls; equal distances count as horizontal.
			getParent().requestDisallowInterceptTouchEvent(viewpager != null
					&& Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY));
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
