/*
 * Routes taps in the browser screen's navigation drawer to other screens. The tapped row is
 * checked, the drawer is closed if a layout exists, and the item's id, kept in selectedItem,
 * chooses the activity to start with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class BrowserDrawerItemClickListener implements OnItemClickListener {
		final ActivityBrowser browser;
		BrowserDrawerItemClickListener(ActivityBrowser browser) {
			this.browser = browser;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			browser.drawerList.setItemChecked(position, true);
			if (browser.drawerLayout != null) {
				browser.drawerLayout.closeDrawer(browser.drawerList);
			}
			Intent intent;
			// Row positions are one ahead of drawerItems, so row 1 maps to drawerItems.get(0).
			browser.selectedItem = browser.drawerItems.get(position - 1).getId();
			// Ids 1 to 5 each open a screen. Any other id, such as 6, starts nothing and leaves
			// the user in the browser.
			switch (browser.selectedItem) {
			case 1:
				intent = new Intent(browser.activity, ActivityOpenForum.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				browser.startActivity(intent);
				break;
			case 2:
				intent = new Intent(browser.activity, ActivityBookmark.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				browser.startActivity(intent);
				break;
			case 3:
				intent = new Intent(browser.activity, ActivityMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				browser.startActivity(intent);
				break;
			case 4:
				intent = new Intent(browser.activity, ActivityLatest.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				browser.startActivity(intent);
				break;
			case 5:
				intent = new Intent(browser.activity, ActivitySearch.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				browser.startActivity(intent);
				break;

			}

		}
	}
