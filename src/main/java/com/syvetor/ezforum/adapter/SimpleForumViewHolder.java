/*
 * Holds one row's icon and two text views for SimpleForumAdapter reuse.
 */
package com.syvetor.ezforum.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class SimpleForumViewHolder {
	ImageView icon;
	TextView titleText;
	TextView codeText;
}
