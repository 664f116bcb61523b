/*
 * Retry button handler: it repeats the request named by requestType. "gettoken" requests the
 * security token again, "search" reruns the search with the stored title-only flag, keyword and
 * forum choice, and "fetchSearch" fetches the results again. Any other value does nothing.
 */
package com.syvetor.ezforum;

import android.view.View;

class SearchRetryClickListener implements View.OnClickListener {

	final ActivitySearch activity;
	
	SearchRetryClickListener(ActivitySearch activity) 
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) 
	{	    
		if (this.activity.requestType.equals("gettoken")) {
			
			this.activity.requestSecurityToken();
		}
		else if (this.activity.requestType.equals("search")) {
			
			this.activity.searchForums(this.activity.titleOnly, this.activity.keyword, this.activity.forumChoiceId);
		}
		else if (this.activity.requestType.equals("fetchSearch")) {
			
			this.activity.fetchSearchResults();
		}
	}

}
