/*
 * Builds the same two-state background as StatelistTextView, reusing its shape and states helpers:
 * each setter builds a rounded, stroked GradientDrawable, and setStateDrawable installs both as
 * one state list. Call both setters before setStateDrawable; later setter calls have no effect
 * until setStateDrawable runs again.
 */
package com.solrivex.wireless.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 按下/默认两种背景的RelativeLayout
 */
public class StatelistRelativelayout extends RelativeLayout {
	private Drawable defaultDrawable, pressedDrawable;

	public StatelistRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatelistRelativelayout setDefaultBgStype(int color, float radius, int strokeWidth, int strokeColor) {
		defaultDrawable = StatelistTextView.shape(color, radius, strokeWidth, strokeColor);
		return this;
	}

	public StatelistRelativelayout setPressedBgStype(int color, float radius, int strokeWidth, int strokeColor) {
		pressedDrawable = StatelistTextView.shape(color, radius, strokeWidth, strokeColor);
		return this;
	}

	@SuppressWarnings("deprecation")
	public void setStateDrawable() {
		setBackgroundDrawable(StatelistTextView.states(pressedDrawable, defaultDrawable));
	}
}
