/*
 * Handles the response for one page of a thread's posts. A 200 reply is parsed into thread.post.
 * Non-empty posts are cached as JSON, passed to the post fragment with the page and page count,
 * and supply a missing thread title. Empty posts, other codes and exceptions show the retry
 * controls with a toast. Every path stops loading and clears postRequest.
 */
package com.syvetor.ezforum;

import android.view.View;

import com.syvetor.utils.AppUtils;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

class ThreadLoadListener implements FutureCallback<Response<String>> {
    final ActivityOpenThread thread;

    ThreadLoadListener(ActivityOpenThread thread) {
        this.thread = thread;
    }

    @Override
    public void onCompleted(Exception e, Response<String> html) {
        int code = 0;
        String message = "";
        Boolean failed = true;
        if (e == null) {
            code = html.getHeaders().code();
            if (code == 200) {
                thread.post = thread.parser.createPageParser(html.getResult()).getPosts();
                // The posts view is shown as soon as a 200 arrives, before the posts are known to
                // be non-empty.
                thread.fragmentContainer.setVisibility(View.VISIBLE);
                thread.progressContainer.setVisibility(View.GONE);
                // Empty posts HTML is treated as an error. If AppUtils.isAdUrl matches the raw
                // page, the message is the provider_ad string; otherwise it is "Content not
                // found".
                if (thread.post.getPostsHtml().equals("")) {
                    if (AppUtils.isAdUrl(html.getResult())) {
                        failed = true;
                        message = thread.getString(R.string.provider_ad);
                    } else {
                        message = "Content not found";
                    }
                } else {
                    Gson gson = new Gson();
                    String json = gson.toJson(thread.post);
                    // Stored under the forum id, the thread id, the kind "thread" and the current
                    // page, with 3600 passed to putCache.
                    thread.dbHelper.putCache(thread.forum.getForumId(), thread.thread.getThreadId(),
                            "thread", json, 3600, thread.page);
                    thread.postFragment.updatePage(thread.page, thread.pageCount, thread.post);
                    thread.postPageCount = thread.post.getPostCount();
                    // Only an empty title is replaced, using the one parsed from the page, and the
                    // menu is rebuilt afterwards.
                    if (thread.thread.getTitle().equals("")) {
                        thread.titleView.setText(thread.post.getThreadTitle());
                        thread.thread.setTitle(thread.post.getThreadTitle());
                        thread.invalidateOptionsMenu();
                    }
                    failed = false;
                }
            } else {
                failed = true;
                message = "Error Code=" + code + "\n" + html.getHeaders().message();
            }
        } else {
            // A null message and an empty one both show as "Connection Timeout".
            message = (e.getMessage() == null) ? "Connection Timeout"
                    : (e.getMessage().equals("")) ? "Connection Timeout" : e
                    .getMessage();
        }
        if (!failed) {
            thread.progressContainer.setVisibility(View.GONE);
        } else {
            thread.retryButton.setVisibility(View.VISIBLE);
            thread.progressText.setVisibility(View.GONE);
            thread.progressBar.setVisibility(View.GONE);
            AppUtils.showToast(thread.activity, message);
        }
        thread.loading = false;
        thread.invalidateOptionsMenu();
        thread.postRequest = null;
    }
}
