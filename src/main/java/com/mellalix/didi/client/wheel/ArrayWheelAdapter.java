/*
 * Supplies WheelView rows from a generic array: each row is a TextView with fixed centred style,
 * built by getTextView or reused when a recycled TextView is passed in. Its text is the element's
 * toString(), or empty for a null element and for empty rows.
 */
package com.mellalix.didi.client.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮的数组适配器: one centred line of text per array element, toString() of the element.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	/** 文字大小 sp */
	private static final int TEXT_SIZE = 18;
	/** 文字颜色 */
	private static final int TEXT_COLOR = 0xFF333333;
	/** 上下留白 dip */
	private static final int PADDING = 8;

	private Context context;
	/**
	 * A null array counts as zero items.
	 */
	private T[] items;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			// Out of range gives null, and WheelView then shows an empty row instead.
			return null;
		}
		TextView textView = getTextView(convertView);
		textView.setText(items[index] == null ? "" : items[index].toString());
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Same style as a real item, so an empty row is exactly as high.
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	private TextView getTextView(View convertView) {
		// Any TextView is reused as it is, keeping the style it was built with.
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(TEXT_COLOR);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
		// Padding in px: 8 dip at density 1.5 is 12 px above and below the text.
		int padding = (int) (PADDING * context.getResources().getDisplayMetrics().density);
		textView.setPadding(0, padding, 0, padding);
		return textView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
