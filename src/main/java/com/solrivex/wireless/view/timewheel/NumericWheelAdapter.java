/*
 * The count uses integer division: min 50 and max 115 give 65/10+1 = 7 items, 115 down to 55;
 * indexes are not range-checked, so getValue(7) returns 45.
 */
package com.solrivex.wireless.view.timewheel;

/**
 * 年代滚轮的数据: 从最大值起每项减10 (110, 100, 90 ... 50), 显示为两位 (10, 00, 90 ...)
 */
public class NumericWheelAdapter {
	private int minValue, maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return (maxValue - minValue) / 10 + 1;
	}

	public int getValue(int index) {
		return maxValue - index * 10;
	}

	public String getItem(int index) {
		return String.format("%02d", getValue(index) % 100);
	}
}
