/*
 * Deletes a forum after the user confirms. The row at the pressed position is removed from the
 * static forums list, and the grid adapter is told to redraw, only when the database reports a
 * successful delete.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;
import android.widget.AdapterView;

class ForumDeleteListener implements DialogInterface.OnClickListener {
	final ForumListFragment fragment;
	private final Integer forumId;
	private final AdapterView.AdapterContextMenuInfo menuInfo;
	
	ForumDeleteListener(ForumListFragment flFragment, Integer id, AdapterView.AdapterContextMenuInfo menuInfo) {
		this.fragment = flFragment;
		this.forumId = id;
		this.menuInfo = menuInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (fragment.cache.deleteForum(forumId)) {
			ForumListFragment.forums.remove(menuInfo.position);
			fragment.forumAdapter.notifyDataSetChanged();
		}

	}
}
