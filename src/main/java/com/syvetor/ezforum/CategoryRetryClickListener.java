/*
 * Retry button on the category screen; a click runs fetchCategory again on the activity.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.view.View.OnClickListener;

class CategoryRetryClickListener implements OnClickListener {
		final ActivityOpenCategory category;
		CategoryRetryClickListener(ActivityOpenCategory category) {
			this.category = category;
		}
		
		@Override
		public void onClick(View v) {
			category.fetchCategory();	
		}
	}
