/*
 * Caches a category row's title and description views so recycled rows skip lookups.
 */
package com.syvetor.ezforum.adapter;

import android.widget.TextView;

public class CategoryHolder {
	TextView descView;
	TextView titleView;
}
