/*
 * Quantity stepper built from an inflated layout: both the increment and decrement buttons route
 * through changeCurrent, which rejects any value below 1, updates the shown text and then tells
 * the one registered listener the old and new values.
 */
package com.briteVan.restaurantapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity picker of the item details screen: decrement, the value and increment. The value
 * starts at 1 and never goes below 1.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * Fired only after an accepted change, never for the starting value of 1 or a refused
	 * decrement.
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private int current = 1;
	private TextView input;
	private OnChangedListener listener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		input = (TextView) findViewById(R.id.timepicker_input);
		input.setText(String.valueOf(current));
		findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCurrent(current + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				changeCurrent(current - 1);
			}
		});
	}

	private void changeCurrent(int value) {
		// At 1, decrement asks for 0 and is ignored; incrementing from Integer.MAX_VALUE wraps to
		// a negative value and is ignored too.
		if (value < 1) {
			return;
		}
		int old = current;
		current = value;
		input.setText(String.valueOf(current));
		if (listener != null) {
			listener.onChanged(this, old, current);
		}
	}

	public int getCurrent() {
		return current;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
