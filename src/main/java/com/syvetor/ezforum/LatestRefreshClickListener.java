/*
 * Refresh button on the latest-threads screen; a click reruns loadThreads on the activity.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.view.View.OnClickListener;

class LatestRefreshClickListener implements OnClickListener {
		final ActivityLatest latest;
		LatestRefreshClickListener(ActivityLatest latest) {
			this.latest = latest;
		}

		@Override
		public void onClick(View v) {
			latest.loadThreads();
		}
	}
