/*
 * Decides what happens when a link inside a thread page is tapped. Quote links with the mmx:
 * scheme open the reply screen with the pid, tid and fid taken from the link. mailto links open an
 * email composer. Thread links on the same forum open a new thread view at the linked page, and
 * anything else goes to the in-app browser. Returning true stops the WebView from loading the URL
 * itself.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syvetor.ezforum.adapter.ItemThread;
import com.syvetor.utils.AppUtils;
import com.syvetor.utils.UrlUtils;
import com.google.gson.Gson;

class PostWebViewClient extends WebViewClient {
	final PostFragment postFragment;

	PostWebViewClient(PostFragment postFragment) {
		this.postFragment = postFragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Stays false only when a same-forum thread link yields a null or empty thread id. In that
		// case the WebView loads the URL itself.
		boolean processed = false;
		AppUtils.doNothing("shouldOverrideUrlLoading" + url);
		
		if (url.startsWith("mmx:")) {
			String pid = UrlUtils.getQueryParam(url, "pid");
			String tid = UrlUtils.getQueryParam(url, "tid");
			String fid = UrlUtils.getQueryParam(url, "fid");
			AppUtils.doNothing("pid=" + pid + " tid=" + tid + " fid=" + fid);
			Intent intent = new Intent(postFragment.activity,
					ActivityReply.class);
			Bundle extras = new Bundle();
			// The current thread and post are passed along with the quote flag, so the reply
			// screen receives what is being quoted.
			extras.putParcelable("thread", postFragment.activity.thread);
			extras.putParcelable("post", postFragment.activity.post);
			extras.putBoolean("quote", true);
			extras.putString("pid", pid);
			extras.putString("tid", tid);
			extras.putString("fid", fid);
			intent.putExtras(extras);
			// CLEAR_TOP returns to an ActivityReply already in the task, closing anything above
			// it, instead of stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			postFragment.startActivity(intent);
			processed = true;
		} else if (url.startsWith("mailto:")) {
			MailTo mt = MailTo.parse(url);

			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
			i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
			i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
			i.putExtra(Intent.EXTRA_CC, mt.getCc());
			// The message/rfc822 type asks for apps that handle email messages.
			i.setType("message/rfc822");

			postFragment.startActivity(i);
			processed = true;
		} else {
			// This is a plain substring test: any URL that contains the forum's host counts as
			// belonging to the same forum.
			if (url.contains(postFragment.forum.getHost())) {
				if (postFragment.parser.isThreadUrl(url)) {
					String tid = postFragment.parser.getThreadId(url);
					if (tid != null && !tid.equals("")) {
						// The page number is read from the URL, so the new thread view opens at
						// the page the link points to.
						int targetPage = postFragment.parser.parsePageNumber(url);
						// go to that thread/post
						ItemThread selectedThread = new ItemThread(tid, "", url, "", "",
								"", "", -1, -1, -1, false, false, true, false,
								"");
						Intent intent = new Intent(postFragment.getActivity(),
								ActivityOpenThread.class);
						Bundle extras = new Bundle();
						extras.putInt("page", targetPage);
						
						extras.putParcelable("thread", selectedThread);
						Gson gson = new Gson();
						String json = gson.toJson(selectedThread);
						// The thread is passed both as a parcelable extra and as JSON under
						// current_thread, the same way the thread list listeners store it.
						postFragment.activity.prefsEditor.putString("current_thread", json);
						postFragment.activity.prefsEditor.commit();
						intent.putExtras(extras);
						postFragment.startActivity(intent);
						processed = true;
					}
				} else {

					Intent intent = new Intent(postFragment.activity,
							ActivityBrowser.class);
					// The browser's URL is passed through the browser_url preference instead of an
					// intent extra.
					postFragment.activity.prefsEditor.putString("browser_url", url);
					postFragment.activity.prefsEditor.commit();
					postFragment.startActivity(intent);
					processed = true;
				}

			} else {
				
					Intent intent = new Intent(postFragment.activity,
							ActivityBrowser.class);
					postFragment.activity.prefsEditor.putString("browser_url", url);
					postFragment.activity.prefsEditor.commit();
					postFragment.startActivity(intent);
					processed = true;
				 
			}
		}
		return processed;

	}
}
