/*
 * A popup that shows only the connect drawable and dismisses itself on any touch of that image.
 * MainFragmentActivity shows it at the top right when the device is on the matching network.
 */
package com.solrivex.wireless.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solrivex.wireless.R;

public class ConnectOkPopupWindow extends PopupWindow {
	private ImageView mMenuView;

	@SuppressWarnings("deprecation")
	public ConnectOkPopupWindow(final Activity context) {
		super(context);
		mMenuView = new ImageView(context);
		mMenuView.setBackgroundResource(R.drawable.connect);
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// A non-null background lets the focusable popup receive outside touches and dismiss on
		// them, and transparency keeps only the image visible.
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mMenuView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				dismiss();
				// Returning true consumes the touch, so it does not reach the views under the
				// popup.
				return true;
			}
		});
	}
}
