/*
 * Completes the request that fetches a post to quote. On HTTP 200 it parses the page, puts the
 * quote text into the reply box, shows the form, hides the progress view, clears busy and rebuilds
 * the menu. Unlike ReplyLoadCallback, it does not dump cookies.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class ReplyQuoteCallback implements FutureCallback<Response<String>>
{

	final ActivityReply reply;
	
	ReplyQuoteCallback(ActivityReply reply) 
	{
		this.reply = reply;
	}

	@Override
	public void onCompleted(Exception e, Response<String> result)
	{
		String errorMessage = "";
		Boolean hasError = true;
		
		// Cleared first, so no request counts as in flight whatever the outcome.
		reply.request = null;
		
		if (e == null)
		{   
	        int code = result.getHeaders().code();
	        
	        if (code == 200) {
		
				reply.page = reply.parser.createPageParser(result.getResult());
				
				String quote = reply.page.getReplyQuote();
				
				reply.contentEditText.setText(quote);
				reply.formContainer.setVisibility(View.VISIBLE);
				reply.progressContainer.setVisibility(View.GONE);

				reply.busy = false;
				reply.invalidateOptionsMenu();
				
				return;
	        }
			
	        errorMessage  = "Error Code=" + code + "\n" + result.getHeaders().message();
		}
		else {
			// A null and an empty exception message both show "Connection Timeout".
			errorMessage = e.getMessage() == null ? "Connection Timeout" : (e.getMessage().equals("") ? "Connection Timeout" : e.getMessage());
		}

		// On failure busy stays set and the form stays hidden; only the retry button is offered.
		reply.progressText.setVisibility(View.GONE);
		reply.progressBar.setVisibility(View.GONE);
		
		reply.retryButton.setVisibility(View.VISIBLE);
		
		AppUtils.showToast(reply.activity, errorMessage);
	}

}
