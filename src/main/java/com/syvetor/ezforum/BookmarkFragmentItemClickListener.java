/*
 * Opens a bookmarked thread when its row is tapped. The thread at that position in
 * ActivityBookmark.threads is passed to ActivityOpenThread as a parcelable extra. It is also
 * stored as JSON in preferences under current_thread, with currentCategory cleared.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.syvetor.ezforum.adapter.ItemThread;
import com.google.gson.Gson;

class BookmarkFragmentItemClickListener implements OnItemClickListener {
	final BookmarkFragment fragment;

	BookmarkFragmentItemClickListener(BookmarkFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final ItemThread thread = ActivityBookmark.threads.get(position);

		// A null entry at the tapped position opens nothing.
		if (thread != null) {
			Intent intent = new Intent(fragment.getActivity(), ActivityOpenThread.class);
			Bundle b = new Bundle();

			b.putParcelable("thread", thread);
			Gson gson = new Gson();
			String json = gson.toJson(thread);

			fragment.activity.prefsEditor.putString("current_thread", json);

			fragment.activity.prefsEditor.putString("currentCategory", "");
			// Both preference writes are committed before the activity starts.
			fragment.activity.prefsEditor.commit();

			intent.putExtras(b);
			fragment.startActivity(intent);
		}

	}
}
