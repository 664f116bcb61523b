/*
 * Handles the response that prepares the search form. On HTTP 200 with a page that is not an ad,
 * it stores the security token and the forum options, caches the options and loads the form's
 * forum choices, then shows the form and hides the result and progress views. An ad page, any
 * other status or an exception shows the retry button and a toast instead. searching and
 * searchRequest are cleared either way.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class SearchTokenCallback implements FutureCallback<Response<String>>
{

	final ActivitySearch activity;
	
	SearchTokenCallback(ActivitySearch activity) 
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
	
				if (AppUtils.isAdUrl(result.getResult())) {
					
					hasError = true;
					errorMessage = this.activity.getString(R.string.provider_ad);
				}
				else {
					
					this.activity.token = this.activity.page.getSecurityToken();
														
					this.activity.searchParams = this.activity.page.getForumOptions();
					
					// Only a non-empty option list is cached, so an empty parse leaves any earlier
					// cached choices in place; the choices are loaded into the form in both cases.
					if (!this.activity.searchParams.isEmpty()) {
						
						Gson gson = new Gson();
		    			String searchParams = gson.toJson(this.activity.searchParams); 
		    			
		    			// The options are stored as JSON under "search" and "scategories" for this
		    			// forum.
		    			this.activity.dbHelper.putCache(this.activity.forumId, "search", "scategories", searchParams, 2592000, 1);
					}
				
					this.activity.formFragment.loadForumChoices();
				}
									
	        }
			else {
				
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
		else {
			
			this.activity.formContainer.setVisibility(View.VISIBLE);
			this.activity.resultContainer.setVisibility(View.GONE);
			this.activity.progressContainer.setVisibility(View.GONE);
		}
		
		this.activity.searching = false;
		this.activity.searchRequest = null;							
	}
}
