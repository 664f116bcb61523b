/*
 * Completes the request that loads the reply page. It clears the pending request and dumps the
 * parser's cookies, and on HTTP 200 it only stores the parsed page. Any other status or an
 * exception is shown as a toast; then the form is shown again, the progress view is hidden, busy
 * is cleared and the menu is rebuilt.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class ReplyLoadCallback implements FutureCallback<Response<String>>
{

	final ActivityReply reply;
	
	ReplyLoadCallback(ActivityReply reply) 
	{
		this.reply = reply;
	}

	@Override
	public void onCompleted(Exception e, Response<String> result)
	{
		String errorMessage;
		
		reply.request = null;
		
		reply.parser.dumpCookies();
		
		if (e == null)
		{   
	        int code = result.getHeaders().code();
	        
	        if (code == 200) {
		
				// On 200 only the page is kept; the form, progress views and busy stay as they
				// are.
				reply.page = reply.parser.createPageParser(result.getResult());
				
				return;
			}
			
			errorMessage = "Error Code=" + code + "\n" + result.getHeaders().message();
		}
		else {
			// A null message shows "Error", an empty one shows "Connection Timeout", and any other
			// message is shown as it is.
			errorMessage = e.getMessage() == null ? "Error" : (e.getMessage().equals("") ? "Connection Timeout" : e.getMessage());
		}
		
		AppUtils.showToast(reply.activity, errorMessage);

		reply.formContainer.setVisibility(View.VISIBLE);
		reply.progressContainer.setVisibility(View.GONE);

		reply.busy = false;
		reply.invalidateOptionsMenu();
	}

}
