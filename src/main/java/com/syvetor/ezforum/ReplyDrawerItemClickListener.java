/*
 * Handles taps in the reply screen's navigation drawer. It checks the tapped row, closes the
 * drawer when there is one, stores the row's item id on ActivityReply and, for ids 1 to 5, opens
 * the matching screen. Each launch adds FLAG_ACTIVITY_CLEAR_TOP, so if the target is already in
 * the task, the activities above it are finished instead of a new copy being stacked.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ReplyDrawerItemClickListener implements AdapterView.OnItemClickListener
{

	final ActivityReply activity;
	
	ReplyDrawerItemClickListener(ActivityReply activity) 
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
			        
		activity.navigationList.setItemChecked(position, true);
        
        // When drawerLayout is null, only the check mark and the navigation take effect.
        if (activity.drawerLayout != null)  {
        	
        	activity.drawerLayout.closeDrawer(activity.navigationList);
        }
                
        // Rows are offset by one against navigationItems: tapping row 1 reads
        // navigationItems.get(0), so row 0 is not backed by an item.
        activity.navItemId = activity.navigationItems.get(position - 1).getId();

		// Item ids outside 1 to 5 only record navItemId and close the drawer.
		switch (activity.navItemId) {

	        case 1:
				
				Intent intent = new Intent(activity.activity, ActivityOpenForum.class);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(intent);
				
				break;
	        			    
			case 2:

				Intent bookmarkIntent = new Intent(activity.activity, ActivityBookmark.class);
				
				bookmarkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(bookmarkIntent);
			
				break;
			
			case 3:

				Intent homeIntent = new Intent(activity.activity, ActivityMain.class);
			
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(homeIntent);
			
				break;
			
			case 4:

				Intent latestIntent = new Intent(activity.activity, ActivityLatest.class);
			
				latestIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(latestIntent);
			
				break;

			case 5:

				Intent searchIntent = new Intent(activity.activity, ActivitySearch.class);
			
				searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(searchIntent);
			
				break;
		}
					
	}	

}
