package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;

class ReplyLoadCallback implements com.a.a.b.g<com.a.b.be<String>>
{

	final ActivityReply reply;
	
	ReplyLoadCallback(ActivityReply reply) 
	{
		this.reply = reply;
	}

	@Override
	public void a(Exception e, com.a.b.be<String> result)
	{
		String errorMessage;
		
		// Cleared first so a new request can be started on every outcome, success or failure.
		reply.request = null;
		
		reply.parser.dumpCookies();
		
		if (e == null)
		{   
	        int code = result.b().b();
	        
	        if (code == 200) {
		
				// On 200 only the page is kept; the form, progress views and busy2 stay as they
				// are.
				reply.page = reply.parser.createPageParser(result.a());
				
				return;
			}
			
			errorMessage = "Error Code=" + code + "\n" + result.b().c();
		}
		else {
			// A null message reads as Error, and an empty one as Connection Timeout.
			errorMessage = e.getMessage() == null ? "Error" : (e.getMessage().equals("") ? "Connection Timeout" : e.getMessage());
		}
		
		AppUtils.showToast(reply.activity, errorMessage);

		reply.formContainer.setVisibility(View.VISIBLE);
		reply.progressContainer.setVisibility(View.GONE);

		reply.busy2 = false;
		reply.invalidateOptionsMenu();
	}

}
