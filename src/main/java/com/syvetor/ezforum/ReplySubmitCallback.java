package com.syvetor.ezforum;

import com.syvetor.utils.AppUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import java.util.Locale;

class ReplySubmitCallback implements FutureCallback<Response<String>>
{

	final ActivityReply reply;
	
	ReplySubmitCallback(ActivityReply reply) 
	{
		this.reply = reply;
	}

	@Override
	public void onCompleted(Exception e, Response<String> result)
	{
		String errorMessage;
		Boolean hasError = true;
		
		reply.request = null;

		reply.parser.dumpCookies();
		
		if (e == null) 
		{   
			AppUtils.doNothing("Reply Submit " + result.getHeaders().getHeaders().toString());

	        int code = result.getHeaders().code();
	        
	        if (code == 200) {
				            
				reply.page = reply.parser.createPageParser(result.getResult());
			
				hasError = false;
				
				String pageMessage = reply.page.getErrorMessage();
				
				// Dismissed here and on the failure path below, so the dialog is closed before the
				// activity finishes.
				reply.progressDialog.dismiss();
				
				// A non-empty message from the page is shown instead, and the refresh flag and
				// cache are left untouched. A page that moves on by itself (a meta refresh) carries
				// a notice and the activity finishes; any other message rejected the post, and the
				// form stays open with the typed reply, so it can be corrected and sent again.
				if (!pageMessage.equals(""))	{
												
					AppUtils.showToast(reply.activity, pageMessage);
					if (!result.getResult().toLowerCase(Locale.US).contains("http-equiv=\"refresh\"")) {
						reply.busy = false;
						return;
					}
				}
				else
				{
					// mark threads to be refreshed
							
					reply.prefsEditor.putBoolean("refreshthread", true);
					// commit() writes synchronously, so the flag is stored before finish().
					reply.prefsEditor.commit();
							
					reply.dbHelper.deleteThreadCache(reply.forum.getForumId(), reply.thread.getThreadId());
				}
												
				System.out.println(result.getResult());
			
				reply.finish();
															
	        	return;
	        }
	        else		
	        	errorMessage  = "Error Code=" + code + "\n" + result.getHeaders().message();
														
		}
		else {
			errorMessage = e.getMessage() == null ? "Connection Timeout" : (e.getMessage().equals("") ? "Connection Timeout" : e.getMessage());
		}
				
		reply.progressDialog.dismiss();
		
		AppUtils.showToast(reply.activity, errorMessage);				

		// Reset only on failure; on success the activity finishes instead.
		reply.busy = false;
	}

}
