package com.syvetor.ezforum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.syvetor.ezforum.adapter.ItemThread;
import com.google.gson.Gson;

/**
 * Opens a tapped thread from a ThreadListFragment in ActivityOpenThread. The thread is passed as a
 * parcelable extra and also stored as JSON under current_thread.
 */
class ThreadClickListener implements AdapterView.OnItemClickListener {
	final ThreadListFragment fragment;

	ThreadClickListener(ThreadListFragment fragment) {
		this.fragment = fragment;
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
			fragment.activity.prefsEditor.putString("current_thread", json);
			// currentCategory is cleared here, as in SearchResultItemClickListener.
			fragment.activity.prefsEditor.putString("currentCategory", "");
			fragment.activity.prefsEditor.commit();
			intent.putExtras(extras);
			fragment.startActivity(intent);
		}
	}
}
