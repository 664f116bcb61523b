/*
 * Handles taps in the category screen's navigation drawer. It checks the tapped row, closes the
 * drawer when a layout exists, stores the item id in navItemId and starts the screen for that id
 * with FLAG_ACTIVITY_CLEAR_TOP. The forum and bookmark targets also receive the current forum's id
 * in their extras under forumid.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class CategoryDrawerItemClickListener implements OnItemClickListener {
		final ActivityOpenCategory category;
		CategoryDrawerItemClickListener(ActivityOpenCategory category) {
			this.category = category;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			category.navigationDrawer.setItemChecked(position, true);
			// drawerLayout can be null; the row is still checked in that case.
			if (category.drawerLayout != null) {
				category.drawerLayout.closeDrawer(category.navigationDrawer);
			}

			Intent intent;
			// navItemId holds the drawer item id, read one position back because drawer rows are
			// one ahead of navItems.
			category.navItemId = category.navItems.get(position - 1).getId();
			Bundle b;
			// Only ids 1 to 5 start an activity. Any other id just leaves the row checked and the
			// drawer closed.
			switch (category.navItemId) {
			case 1:
				intent = new Intent(category.activity,
						ActivityOpenForum.class);
				b = new Bundle();
				// The forum id travels in a new Bundle under the key forumid, the same key the
				// bookmark case uses.
				b.putInt("forumid", category.forum.getForumId());

				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				category.startActivity(intent);
				break;
			case 2:
				intent = new Intent(category.activity, ActivityBookmark.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				b = new Bundle();
				b.putInt("forumid", category.forum.getForumId());
				intent.putExtras(b);
				category.startActivity(intent);

				break;
			case 3:
				intent = new Intent(category.activity, ActivityMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				category.startActivity(intent);
				break;
			case 4:
				intent = new Intent(category.activity, ActivityLatest.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				category.startActivity(intent);
				break;
			case 5:
				intent = new Intent(category.activity, ActivitySearch.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				category.startActivity(intent);
				break;

			}
		}
	}
