/*
 * Bottom-anchored dialog with a numeric wheel for picking an age, which it reports as text through
 * OnAgeSelectListener. The caller can set currentAge before the dialog is first shown, because
 * onCreate reads it once to choose the starting wheel item. The OK button turns the wheel's value
 * into a string with the localized age unit appended. Cancel and touching outside the dialog both
 * dismiss it.
 */
package com.solrivex.wireless.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solrivex.wireless.R;
import com.solrivex.wireless.util.DevUtils;
import com.solrivex.wireless.view.StatelistTextView;
import com.solrivex.wireless.view.timewheel.NumericWheelAdapter;
import com.solrivex.wireless.view.timewheel.WheelView;

public class AgeDialog extends Dialog {
	WheelView age_view;

	StatelistTextView cancel_textview, ok_textview;
	Context context;
	/**
	 * "00" and positive number strings choose a starting item. Anything else, null included,
	 * leaves the wheel's default selection.
	 */
	public String currentAge;
	public OnAgeSelectListener selectListener;

	public AgeDialog(Context context, OnAgeSelectListener selectListener) {
		super(context, R.style.MMTheme_DataSheet);
		this.context = context;
		this.selectListener = selectListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.age_layout);

		findViewById(R.id.content_layout).setMinimumWidth(10000);
		Window w = getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// The window is anchored to the bottom edge, and setCanceledOnTouchOutside lets a tap
		// outside close it.
		lp.gravity = Gravity.BOTTOM;
		onWindowAttributesChanged(lp);
		this.setCanceledOnTouchOutside(true);

		cancel_textview = (StatelistTextView) findViewById(R.id.cancel_textview);
		ok_textview = (StatelistTextView) findViewById(R.id.ok_textview);
		cancel_textview.setDefaultBgStype(context.getResources().getColor(R.color.green_2), 8.0f, 0, 0)
				.setPressedBgStype(context.getResources().getColor(R.color.green_3), 8.0f, 0, 0).setStateDrawable();
		ok_textview.setDefaultBgStype(context.getResources().getColor(R.color.green_2), 8.0f, 0, 0)
				.setPressedBgStype(context.getResources().getColor(R.color.green_3), 8.0f, 0, 0).setStateDrawable();
		age_view = (WheelView) findViewById(R.id.age_view);
		age_view.setLabel(context.getString(R.string.age_unit));
		// The wheel offers the values 50 through 110.
		NumericWheelAdapter adapter = new NumericWheelAdapter(50, 110);
		age_view.setAdapter(adapter);
		// Maps currentAge to an item index. "00" selects index 1 and "10" selects index 0. Any
		// other positive age uses (90 - age) / 10 + 2, but only while (90 - age) / 10 is below 7.
		// For example, 60 gives 3 + 2 = index 5, and 90 gives index 2.
		if ("00".equals(currentAge)) {
			age_view.setCurrentItem(1);
		} else {
			if (DevUtils.validNum(currentAge) && DevUtils.checkStringIsNull(currentAge)) {
				int age = Integer.parseInt(currentAge);
				if (age > 0) {
					if (10 == age) {
						age_view.setCurrentItem(0);
					} else {
						int item = (90 - age) / 10;
						if (item < 7) {
							age_view.setCurrentItem(item + 2);
						}

					}
				}
			}
		}

		cancel_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ok_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectListener != null) {
					final int value = age_view.getCurrentYearValue();
					// Wheel values 110 and 100 are reported as "10" and "00" plus the unit. Any
					// other value is sent as it is, so 80 becomes "80" followed by the unit.
					if (110 == value) {
						selectListener.onAgeSelect("10" + context.getString(R.string.age_unit));
					} else if (100 == value) {
						selectListener.onAgeSelect("00" + context.getString(R.string.age_unit));
					} else {
						selectListener.onAgeSelect(value + context.getString(R.string.age_unit));
					}
				}
			}
		});
	}

	public interface OnAgeSelectListener {
		void onAgeSelect(String age);
	}
}
