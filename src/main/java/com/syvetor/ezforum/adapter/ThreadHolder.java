package com.syvetor.ezforum.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds one thread row's looked-up views so recycled rows skip findViewById.
 */
class ThreadHolder {
	TextView authorText;
	TextView titleText;
	TextView lastPostText;
	TextView dateText;
	TextView categoryText;
	TextView replyCountText;
	TextView viewCountText;
	ImageView stickyIcon;
	ImageView attachmentIcon;
	ImageView lockIcon;
	LinearLayout replyLayout;
	LinearLayout viewLayout;
}
