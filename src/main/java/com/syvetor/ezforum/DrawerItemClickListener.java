/*
 * Handles taps on the forum screen's navigation drawer. Each tap marks the row checked, closes the
 * drawer, and turns the row into a nav item id stored in the forum activity's checkedItem. That id
 * then picks the activity to start with FLAG_ACTIVITY_CLEAR_TOP. All state is read from and
 * written to fields of the ActivityOpenForum passed in.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class DrawerItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityOpenForum forum;

	DrawerItemClickListener(final ActivityOpenForum forum) {
		this.forum = forum;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		forum.navigationDrawer.setItemChecked(position, true);
		
		// The drawer is closed only when a drawer layout exists; without one, only the checked
		// state changes.
		if (forum.drawerLayout != null) 
			forum.drawerLayout.closeDrawer(forum.navigationDrawer);
		
		// the list position is offset by one from the nav item list
		forum.checkedItem = forum.navItems.get(position - 1).getId();
		Intent intent;
		
		// Ids with no case go to default and start nothing, so the tap only checks the row and
		// closes the drawer.
		switch (forum.checkedItem) {
		case 3:
			intent = new Intent(forum.activity, ActivityMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			forum.startActivity(intent);
			break;
		case 2:
			intent = new Intent(forum.activity, ActivityBookmark.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The bookmark screen gets the current forum's id under the "forumid" key.
			Bundle bundle = new Bundle();
			bundle.putInt("forumid", forum.forum.getForumId());
			intent.putExtras(bundle);
			
			forum.startActivity(intent);
			break;
		case 5:
			intent = new Intent(forum.activity, ActivitySearch.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			forum.startActivity(intent);
			break;
		case 4:
			intent = new Intent(forum.activity, ActivityLatest.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			forum.startActivity(intent);
			break;
			
		case 6:
			intent = new Intent(forum.activity, ActivityBrowser.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The inbox url is the forum's base url plus the parser's pm path for "inbox". It is
			// passed through the preference editor under "browser_url" rather than as an intent
			// extra, and committed before startActivity.
			String inboxUrl = forum.forum.getUrl() + forum.parser.buildPmUrl("inbox");
			forum.prefsEditor.putString("browser_url", inboxUrl);
			forum.prefsEditor.commit();
			
			forum.startActivity(intent);	
			break;	
		default:
			break;
		}
	}
}
