/*
 * Passes the tapped grid entry's forum to the host ActivityMain's selectForum. The tapped position
 * indexes the static ForumListFragment.forums list, which the grid adapter is built over, so
 * positions line up.
 */
package com.syvetor.ezforum;

import android.view.View;
import android.widget.AdapterView;

import com.syvetor.ezforum.adapter.ItemForum;

class ForumItemClickListener implements AdapterView.OnItemClickListener {
    final ForumListFragment fragment;
    ForumItemClickListener(ForumListFragment flFragment) {
       this.fragment = flFragment;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	ItemForum itemForum = ForumListFragment.forums.get(position);
        fragment.activity.selectForum(itemForum);
        
    }
}
