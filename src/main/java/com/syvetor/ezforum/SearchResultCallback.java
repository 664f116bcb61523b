/*
 * Handles the response to a submitted search; the path depends on the forum software. For MyBB the
 * page yields a search id, and the results page is fetched next through fetchSearchResults. A 303
 * makes its Location header the nextUrl, which is fetched the same way. Otherwise the response
 * itself is parsed for threads and shown. Errors show the retry button and a toast, and searching
 * and searchRequest are cleared at the end on every path.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.syvetor.utils.UrlUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class SearchResultCallback implements FutureCallback<Response<String>>
{

	final ActivitySearch activity;
	
	SearchResultCallback(ActivitySearch activity) 
	{
		this.activity = activity;
	}

	@Override
	public void onCompleted(Exception e, Response<String> result)
	{
		Boolean hasError = true;
		String errorMessage="";
		
		if (e == null)
		{   
			AppUtils.doNothing("doSearch " + result.getHeaders().getHeaders().toString());

		    int code = result.getHeaders().code();
	
		    if (code == 200) {
			
		    	this.activity.page = this.activity.parser.createPageParser(result.getResult());
			
		    	// The software name is matched by substring, so any name containing "mybb" takes
		    	// this branch.
		    	if (this.activity.forum.getSoftware().contains("mybb")) {
			
		    		this.activity.searchId = this.activity.page.getSearchId();
				
		    		// With a forum url ending in "/" and search id 42, nextUrl becomes url +
		    		// "search.php?action=results&sid=42".
		    		this.activity.nextUrl = this.activity.forum.getUrl() + "search.php?action=results&sid=" + this.activity.searchId;

		    		hasError = false;
				
		    		this.activity.fetchSearchResults();
		    	}
		    	else {
					
		    		hasError = false;
		    		this.activity.page = this.activity.parser.createPageParser(result.getResult());
				
		    		this.activity.threads = this.activity.page.getThreads();
				
		    		if (this.activity.threads.isEmpty()) {

		    			// No threads on an ad page is an error with the provider_ad message. No
		    			// threads on any other page is a valid empty result, shown together with
		    			// the page's own message.
		    			if (AppUtils.isAdUrl(result.getResult())) {
		    				hasError = true;
		    				errorMessage = this.activity.getString(R.string.provider_ad);
		    			}
		    			else {
		    				hasError = false;			
		    				
		    				this.activity.errorMessage = this.activity.page.getErrorMessage();
		    				this.activity.showResults();
		    			}
					
		    			System.out.println(result.getResult());
		    		}
		    		else {
		    			hasError = false;														
		    			// vBulletin redirects to search.php?searchid=N; that id pages the results.
		    			this.activity.searchId = UrlUtils.getQueryParam(result.getRequest().getUri().toString(), "searchid");
		    			this.activity.showResults();
		    		}
		    	}	      
		    }
		    else if (code == 303) {
		    	
		    	// A 303 points at the results page. Its resulturl query parameter is kept in
		    	// searchId, and the page is fetched next.
		    	hasError = false;
		    	
		    	AppUtils.doNothing(result.getHeaders().getHeaders().get("Location"));		    	
		    	
		    	this.activity.nextUrl = result.getHeaders().getHeaders().get("Location");
		    	
		    	this.activity.searchId = UrlUtils.getQueryParam(this.activity.nextUrl, "resulturl");
		    	
		    	this.activity.fetchSearchResults();		    	
		    }
		    else {
		    	
		    	// A 500 with the message "Internal Server Error" shows "Error Code=500", with the
		    	// message on the next line.
		    	errorMessage = "Error Code=" + code + "\n" + result.getHeaders().message();	          	        
		    }			
		}
		else {
			
			errorMessage = e.getMessage() == null ? "Error" : (e.getMessage().equals("") ? "Connection Timeout" : e.getMessage());
		}
				
		if (hasError) {
						
			this.activity.retryButton.setVisibility(View.VISIBLE);
			this.activity.progressText.setVisibility(View.GONE);
			this.activity.progressBar.setVisibility(View.GONE);											
			
			AppUtils.showToast(this.activity.activity, errorMessage);					
		}
					
		// Reached on every path, including after fetchSearchResults has been started above.
		this.activity.searching = false;
		this.activity.searchRequest = null;							
	}
}
