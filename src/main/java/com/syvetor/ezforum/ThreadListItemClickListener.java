package com.syvetor.ezforum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.syvetor.ezforum.adapter.ItemThread;
import com.google.gson.Gson;

/**
 * Opens a tapped thread from a FragmentThread in ActivityOpenThread. The thread is passed as a
 * parcelable extra and also stored as JSON under current_thread in the host's preferences.
 */
class ThreadListItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentThread fragment;
	
	ThreadListItemClickListener(FragmentThread  fragment){
		this.fragment= fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 
			
		ItemThread selectedThread = fragment.threads.get(position);
		// A null entry is skipped, so tapping it does nothing.
		if (selectedThread != null) {
			Intent intent = new Intent(fragment.getActivity(),
					ActivityOpenThread.class);
			Bundle extras = new Bundle();
			extras.putParcelable("thread", selectedThread);
			Gson gson = new Gson();
			String json = gson.toJson(selectedThread);
			// Unlike ThreadClickListener and SearchResultItemClickListener, this listener leaves
			// currentCategory unchanged.
			fragment.host.prefsEditor.putString("current_thread", json);
			fragment.host.prefsEditor.commit();
			intent.putExtras(extras);
			fragment.startActivity(intent);
		}
	}
}
