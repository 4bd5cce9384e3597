/*
 * Adapts a list of activity titles to a ListView, one title per row in the platform's single-line
 * text layout.
 */
package com.dornetor.sdk.base.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Shows each activity title as one row.
 */
public class ActivityAdapter extends ArrayAdapter<String> {

	public ActivityAdapter(Context context, ArrayList<String> activities) {
		super(context, android.R.layout.simple_list_item_1, activities);
	}
}
