package com.syvetor.ezforum.adapter;

import android.widget.TextView;

/** Holder for each row item. */
public class FileViewHolder {
	/**
	 * Looked up once per inflated row, then reused from the tag.
	 */
	TextView dateText;
	TextView typeText;
	TextView numText;
}
