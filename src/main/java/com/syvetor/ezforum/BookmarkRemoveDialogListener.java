/*
 * Confirms removal of the fragment's selectedThread. The bookmark is first deleted from the
 * database for the current forum id, then the same item is removed from the list adapter.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;

class BookmarkRemoveDialogListener implements DialogInterface.OnClickListener {
	final BookmarkFragment fragment;
	BookmarkRemoveDialogListener(BookmarkFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.activity.dbHelper.removeBookmark(ActivityBookmark.forumId, fragment.selectedThread
				.getThreadId());
		fragment.threadAdapter.remove(fragment.selectedThread);
	}
}
