/*
 * Wraps an array of items for WheelVerticalView, turning each item into display text. It also
 * holds the text color, size in sp and typeface, which the wheel reads on every measure and draw.
 * The setters do not notify the view, so a change shows only when the wheel next measures or
 * redraws.
 */
package com.galsalia.SDK.widget.WheelView.adapter;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 滚轮的数据：一组条目和文字样式（颜色、sp 字号、字体）。
 */
public class ArrayWheelAdapter<T> {
	private T[] items;
	private int textColor = 0xFF585858;
	private int textSize = 18;
	private Typeface textTypeface = Typeface.DEFAULT;

	public ArrayWheelAdapter(Context context, T[] items) {
		// The Context is not kept, and the array is referenced rather than copied.
		this.items = items;
	}

	public int getItemsCount() {
		return null == items ? 0 : items.length;
	}

	public CharSequence getItemText(int index) {
		// Out-of-range indices return null rather than throwing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		// Non-text items go through String.valueOf, so null elements become the text null and
		// numbers their decimal form.
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * @return 字号，单位 sp
	 */
	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public Typeface getTextTypeface() {
		return textTypeface;
	}

	public void setTextTypeface(Typeface textTypeface) {
		this.textTypeface = textTypeface;
	}
}
