/*
 * Caches a row's icon, title and description views for reuse.
 */
package com.syvetor.ezforum.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class IconTextHolder {
	ImageView iconView;
	TextView titleView;
	TextView descView;
}
