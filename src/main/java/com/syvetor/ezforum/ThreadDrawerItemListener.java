/*
 * Handles taps on the thread screen's navigation drawer. It checks the tapped row and closes the
 * drawer if there is one. It then reads the row's menu id and opens the matching screen with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ThreadDrawerItemListener implements AdapterView.OnItemClickListener {
    final ActivityOpenThread thread;

    ThreadDrawerItemListener(ActivityOpenThread thread) {
        this.thread = thread;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        thread.navigationList.setItemChecked(position, true);
        if (thread.drawerLayout != null)
            thread.drawerLayout.closeDrawer(thread.navigationList);
        // Rows sit one position after menuItems, so row 1 reads menuItems[0]. Id 1 opens the
        // forum, 2 bookmarks, 3 the main screen, 4 latest and 5 search; any other id changes only
        // the selection.
        thread.navItemId = thread.menuItems.get(position - 1).getId();
        switch (thread.navItemId) {
            case 1:
                Intent intent = new Intent(thread.activity,
                        ActivityOpenForum.class);
                // CLEAR_TOP closes any activities above an existing instance of the target in the
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(intent);
                break;
            case 2:
                Intent bookmarkIntent = new Intent(thread.activity,
                        ActivityBookmark.class);
                bookmarkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(bookmarkIntent);
                break;
            case 3:
                Intent homeIntent = new Intent(thread.activity,
                        ActivityMain.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(homeIntent);
                break;
            case 4:
                Intent latestIntent = new Intent(thread.activity,
                        ActivityLatest.class);
                latestIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(latestIntent);
                break;
            case 5:
                Intent searchIntent = new Intent(thread.activity,
                        ActivitySearch.class);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(searchIntent);
                break;
            default:
                break;
        }

    }
}
