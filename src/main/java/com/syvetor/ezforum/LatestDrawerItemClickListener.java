/*
 * Handles taps in the latest-threads screen's navigation drawer. It checks the row, closes the
 * drawer if a layout exists and records the item id in selectedItem. It then starts the matching
 * activity with FLAG_ACTIVITY_CLEAR_TOP. The inbox entry also stores a browser URL in preferences
 * first.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class LatestDrawerItemClickListener implements OnItemClickListener {
		final ActivityLatest latest;
		LatestDrawerItemClickListener(ActivityLatest latest) {
			this.latest = latest;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			latest.drawerList.setItemChecked(position, true);
			if (latest.drawerLayout != null) {
				latest.drawerLayout.closeDrawer(latest.drawerList);
			}
			Intent intent;
			// Row positions are one ahead of drawerItems; row 2 reads drawerItems.get(1).
			latest.selectedItem = latest.drawerItems.get(position - 1).getId();
			// Id 4 has no case here, so tapping it only closes the drawer; any other unlisted id
			// does the same.
			switch (latest.selectedItem) {
			case 1:
				intent = new Intent(latest.activity, ActivityOpenForum.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				latest.startActivity(intent);
				break;
			case 2:
				intent = new Intent(latest.activity, ActivityBookmark.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				latest.startActivity(intent);
				break;
			case 3:
				intent = new Intent(latest.activity, ActivityMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				latest.startActivity(intent);
				break;

			case 5:
				intent = new Intent(latest.activity, ActivitySearch.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				latest.startActivity(intent);
				break;
			case 6:
				intent = new Intent(latest.activity, ActivityBrowser.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// Forum base URL plus the parser's inbox path, committed under browser_url before
				// ActivityBrowser starts.
				String pmUrl = latest.forum.getUrl() + latest.parser.buildPmUrl("inbox");
				latest.prefsEditor.putString("browser_url", pmUrl);
				latest.prefsEditor.commit();

				latest.startActivity(intent);
				break;
			}

		}

	}
