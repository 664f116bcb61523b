/*
 * Handles taps in the bookmark screen's navigation drawer. It checks the tapped row, closes the
 * drawer when a layout exists, and stores the item's id in selectedItem. The id, not the row
 * position, then picks which activity to start, always with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class BookmarkDrawerItemClickListener implements OnItemClickListener {
	final ActivityBookmark activity;
	BookmarkDrawerItemClickListener(ActivityBookmark activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		activity.drawerList.setItemChecked(position, true);
		// drawerLayout may be null; only the closing step is skipped then.
		if (activity.drawerLayout != null) {
			activity.drawerLayout.closeDrawer(activity.drawerList);
		}
		Intent intent;
		// Drawer rows run one ahead of drawerItems, so tapping row 3 reads drawerItems.get(2).
		activity.selectedItem = activity.drawerItems.get(position - 1).getId();
		// Ids without a case, such as 2, start nothing; the row is still checked and the drawer
		// closed.
		switch (activity.selectedItem) {
			case 1:
				intent = new Intent(activity.activity,
						ActivityOpenForum.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				break;
			case 3:
				intent = new Intent(activity.activity, ActivityMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				break;
			case 4:
				intent = new Intent(activity.activity, ActivityLatest.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				break;
			case 5:
				intent = new Intent(activity.activity, ActivitySearch.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				break;
			case 6:
				intent = new Intent(activity.activity, ActivityBrowser.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The inbox URL is the forum base URL followed by the parser's inbox path. It is
				// committed under browser_url before the browser activity is started.
				String pmUrl = ActivityBookmark.forum.getUrl() + activity.parser.buildPmUrl("inbox");
				activity.prefsEditor.putString("browser_url", pmUrl);
				activity.prefsEditor.commit();
				activity.startActivity(intent);
				break;

		}

	}
}
