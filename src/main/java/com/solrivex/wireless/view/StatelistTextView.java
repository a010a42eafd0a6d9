/*
 * Builds a pressed/normal background from two rounded, stroked GradientDrawables: the setters only
 * store drawables, and setStateDrawable combines them with states and sets the result, so it has
 * to come after both setters. shape and states are package-level helpers shared with
 * StatelistRelativelayout.
 */
package com.solrivex.wireless.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按下/默认两种背景的TextView
 */
public class StatelistTextView extends TextView {
	private Drawable defaultDrawable, pressedDrawable;

	public StatelistTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatelistTextView setDefaultBgStype(int color, float radius, int strokeWidth, int strokeColor) {
		defaultDrawable = shape(color, radius, strokeWidth, strokeColor);
		return this;
	}

	public StatelistTextView setPressedBgStype(int color, float radius, int strokeWidth, int strokeColor) {
		pressedDrawable = shape(color, radius, strokeWidth, strokeColor);
		return this;
	}

	@SuppressWarnings("deprecation")
	public void setStateDrawable() {
		setBackgroundDrawable(states(pressedDrawable, defaultDrawable));
	}

	static GradientDrawable shape(int color, float radius, int strokeWidth, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	static StateListDrawable states(Drawable pressed, Drawable normal) {
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry comes first because the first matching state set wins and the empty
		// set matches every state; in the other order the pressed drawable would never show.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}
}
