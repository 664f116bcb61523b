/*
 * Handles the response for a search results page, fetched after the search step produced a results
 * URL. On HTTP 200 it parses the page and takes its threads. Found threads go to showResults, and
 * so does an empty list from a page that is not an ad, carrying the page's error message. An ad
 * page, any other status or an exception shows the retry button and a toast. searching and
 * fetchRequest are cleared on every path.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class SearchResultsFetchCallback implements FutureCallback<Response<String>>
{

	final ActivitySearch activity;
	
	SearchResultsFetchCallback(ActivitySearch activity) 
	{
		this.activity = activity;
	}

	@Override
	public void onCompleted(Exception e, Response<String> result)
	{
		Boolean hasError = true;
		String errorMessage = "";

		if (e == null)
		{   
			int code = result.getHeaders().code();
			
			if (code == 200) {
				
				this.activity.page = this.activity.parser.createPageParser(result.getResult());
				
				hasError = false;
				
				this.activity.threads = this.activity.page.getThreads();
				
				if (this.activity.threads.isEmpty()) {
					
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
					
					this.activity.showResults();
				}				
			}   
			else {
				
				errorMessage = "Error Code=" + code + "\n" + result.getHeaders().message();
			}
		}
		else {
			
			// A null and an empty exception message both show "Connection Timeout".
			errorMessage = e.getMessage() == null ? "Connection Timeout" : (e.getMessage().equals("") ? "Connection Timeout" : e.getMessage());				
		}
		
		if (hasError) {
								
			this.activity.retryButton.setVisibility(View.VISIBLE);
			this.activity.progressText.setVisibility(View.GONE);
			this.activity.progressBar.setVisibility(View.GONE);											
			
			AppUtils.showToast(this.activity.activity, errorMessage);			
		}
					
		this.activity.searching = false;
		this.activity.fetchRequest = null;							
	}
}
