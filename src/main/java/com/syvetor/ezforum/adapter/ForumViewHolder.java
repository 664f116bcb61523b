/*
 * Holds one forum row's views so ForumListAdapter skips repeated lookups.
 */
package com.syvetor.ezforum.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class ForumViewHolder {
	ImageView logo;
	TextView userText;
	TextView nameText;
	TextView urlText;
}
