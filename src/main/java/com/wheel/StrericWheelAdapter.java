package com.wheel;

import kankan.wheel.widget.ListWheelAdapter;

/**
 * A wheel adapter over an array of strings.
 */
public class StrericWheelAdapter extends ListWheelAdapter<String> {

	public StrericWheelAdapter(String[] items) {
		super(items, longest(items));
	}

	private static int longest(String[] items) {
		int length = 0;
		for (String item : items) {
			length = Math.max(length, item.length());
		}
		return length;
	}
}
