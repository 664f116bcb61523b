package com.syvetor.ezforum;

import android.app.Activity;
import android.os.Bundle;

/**
 * The about screen, opened from the main menu; its close button finishes it.
 */
public class ActivityAbout extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.btnClose).setOnClickListener(new AboutCloseListener(this));
	}
}
