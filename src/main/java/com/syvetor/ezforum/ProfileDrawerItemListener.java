/*
 * Handles taps on the profile screen's navigation drawer. It checks the tapped row and closes the
 * drawer when there is one. It then reads the row's menu id and starts the matching activity with
 * FLAG_ACTIVITY_CLEAR_TOP. Ids without a case change only the selection.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Drawer navigation for the profile screen, with the same id mapping as the thread drawer except
 * id 4, and id 6 opens the inbox in the browser.
 */
class ProfileDrawerItemListener implements AdapterView.OnItemClickListener {
    final ActivityProfile profile;

    ProfileDrawerItemListener(ActivityProfile profile) {
        this.profile = profile;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        profile.navigationList.setItemChecked(position, true);
        // drawerLayout may be null, and then only the list selection changes.
        if (profile.drawerLayout != null)
            profile.drawerLayout.closeDrawer(profile.navigationList);
        // Row positions run one ahead of menuItems: row 1 reads menuItems[0], and row 3 reads
        // menuItems[2].
        profile.navItemId = profile.menuItems.get(position - 1).getId();
        switch (profile.navItemId) {
            case 1:
                Intent intent = new Intent(profile.activity,
                        ActivityOpenForum.class);
                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                profile.startActivity(intent);
                break;
            case 2:
                Intent bookmarkIntent = new Intent(profile.activity,
                        ActivityBookmark.class);
                bookmarkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                profile.startActivity(bookmarkIntent);
                break;
            case 3:
                Intent homeIntent = new Intent(profile.activity,
                        ActivityMain.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                profile.startActivity(homeIntent);
                break;
            case 5:
                Intent searchIntent = new Intent(profile.activity,
                        ActivitySearch.class);
                searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                profile.startActivity(searchIntent);
                break;
            case 6:
                Intent browserIntent = new Intent(profile.activity,
                        ActivityBrowser.class);
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Joins the forum base URL with the parser's PM path for "inbox". The result goes
                // into preferences under browser_url, not into the intent, and commit writes it
                // synchronously before the activity starts.
                String pmUrl = profile.forum.getUrl() + profile.parser.buildPmUrl("inbox");
                profile.prefsEditor.putString("browser_url", pmUrl);
                profile.prefsEditor.commit();
                profile.startActivity(browserIntent);
                break;
            default:
                break;
        }

    }
}
