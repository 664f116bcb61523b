/*
 * Handles taps in the search screen's navigation drawer. It marks the row checked, closes the
 * drawer if there is one, records the row's item id in navItemId and opens the matching screen for
 * ids 1 to 4. Every launch sets FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of the target in
 * the task is brought forward and the activities above it are finished.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SearchDrawerItemClickListener implements AdapterView.OnItemClickListener
{

	final ActivitySearch activity;
	
	SearchDrawerItemClickListener(ActivitySearch activity) 
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
			        
		this.activity.navigationList.setItemChecked(position, true);
        
        // When drawerLayout is null, only the check mark and the navigation take effect.
        if (this.activity.drawerLayout != null)  {
        	
        	this.activity.drawerLayout.closeDrawer(this.activity.navigationList);
        }
                
        // Rows are offset by one against navigationItems: tapping row 1 reads
        // navigationItems.get(0).
        this.activity.navItemId = this.activity.navigationItems.get(position - 1).getId();

		// Only ids 1 to 4 navigate; any other id just records navItemId and closes the drawer.
		switch (this.activity.navItemId) {

	        case 1:
				
				Intent intent = new Intent(this.activity.activity, ActivityOpenForum.class);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				this.activity.startActivity(intent);
				
				break;
	        			    
			case 2:

				Intent bookmarkIntent = new Intent(this.activity.activity, ActivityBookmark.class);
				
				bookmarkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				this.activity.startActivity(bookmarkIntent);
			
				break;
			
			case 3:

				Intent homeIntent = new Intent(this.activity.activity, ActivityMain.class);
			
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				this.activity.startActivity(homeIntent);
			
				break;
			
			case 4:

				Intent latestIntent = new Intent(this.activity.activity, ActivityLatest.class);
			
				latestIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				this.activity.startActivity(latestIntent);
			
				break;				
		}
					
	}	

}
