package com.syvetor.ezforum;

import android.view.View;

import com.a.b.be;
import com.syvetor.utils.AppUtils;

/**
 * Handles the result of loading one page of posts for ActivityOpenThread.
 */
class ThreadLoadListener implements com.a.a.b.g<be<String>> {
    final ActivityOpenThread thread;

    ThreadLoadListener(ActivityOpenThread thread) {
        this.thread = thread;
    }

    @Override
    public void a(Exception e, be<String> html) {
        // failed starts as true, so any path that does not clear it shows the retry button and a
        // toast.
        int code = 0;
        String message = "";
        Boolean failed = true;
        if (e == null) {
            code = html.b().b();
            if (code == 200) {
                thread.page = thread.parser.createPageParser(html.a());
                thread.post = thread.page.getPosts();
                thread.fragmentContainer.setVisibility(View.VISIBLE);
                thread.progressContainer.setVisibility(View.GONE);
                // An empty post body on a 200 response counts as a failure. An ad page gets the
                // provider_ad message, and anything else gets "Content not found".
                if (thread.post.getContent().equals("")) {
                    if (AppUtils.isAdUrl(html.a())) {
                        failed = true;
                        message = thread.getString(R.string.provider_ad);
                    } else {
                        message = "Content not found";
                    }
                } else {
                    // Only pages with content are cached, keyed by forum id, thread id and current
                    // page, with 3600 passed to putCache.
                    com.google.b.j gson = new com.google.b.j();
                    String json = gson.a(thread.post);
                    thread.dbHelper.putCache(thread.forum.getId(), thread.thread.getId(),
                            "thread", json, 3600, thread.currentPage);
                    thread.postFragment.showPosts(thread.currentPage, thread.pageCount, thread.post);
                    thread.postPageCount = thread.post.getPageCount();
                    // If the thread has no title yet, it is filled from the parsed page and the
                    // options menu is rebuilt.
                    if (thread.thread.getTitle().equals("")) {
                        thread.titleView.setText(thread.post.getTitle());
                        thread.thread.setTitle(thread.post.getTitle());
                        thread.invalidateOptionsMenu();
                    }
                    failed = false;
                }
            } else {
                failed = true;
                message = "Error Code=" + code + "\n" + html.b().c();
            }
        } else {
            // A null or empty exception message both become "Connection Timeout".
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
        // This runs on every outcome. It clears the loading flag and the pending request and
        // rebuilds the menu.
        thread.loading = false;
        thread.invalidateOptionsMenu();
        thread.postRequest = null;
    }
}
