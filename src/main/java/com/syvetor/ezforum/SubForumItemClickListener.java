/*
 * Opens a tapped sub-forum in ActivityOpenCategory. The category is not put in the intent.
 * Instead, its toString form is stored under currentCategory in the host's preferences and
 * committed before the activity starts.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.syvetor.ezforum.adapter.ItemCategory;

class SubForumItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentSubForum fragment;
	
	SubForumItemClickListener(FragmentSubForum  fragment){
		this.fragment= fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ItemCategory selectedCategory = fragment.subForumAdapter.getItem(position);
			Intent intent = new Intent(fragment.getActivity(),
				ActivityOpenCategory.class);			 
			
			fragment.host.prefsEditor.putString("currentCategory",selectedCategory.toString());
			fragment.host.prefsEditor.commit();

			fragment.startActivity(intent);
		}
	
}
