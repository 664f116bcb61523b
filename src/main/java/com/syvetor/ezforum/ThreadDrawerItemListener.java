package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Drawer navigation for the thread screen. Each menu item id opens a top-level activity.
 */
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
        // List position 0 has no entry in menuItems, so the index is offset by one. Position 0
        // would give index -1 and throw.
        thread.navItemId = thread.menuItems.get(position - 1).getId();
        switch (thread.navItemId) {
            case 1:
                Intent intent = new Intent(thread.activity,
                        ActivityOpenForum.class);
                // CLEAR_TOP finishes the activities above an existing instance of the target, so
                // drawer jumps do not deepen the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(intent);
                break;
            case 2:
                Intent intent2 = new Intent(thread.activity,
                        ActivityBookmark.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(thread.activity,
                        ActivityMain.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(intent3);
                break;
            case 4:
                Intent intent4 = new Intent(thread.activity,
                        ActivityLatest.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(intent4);
                break;
            case 5:
                Intent intent5 = new Intent(thread.activity,
                        ActivitySearch.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                thread.startActivity(intent5);
                break;
            // Ids other than 1 to 5 only check the item and close the drawer.
            default:
                break;
        }

    }
}
