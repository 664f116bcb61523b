/*
 * Opens ActivityOpenCategory when a category row under a group is tapped. The category is handed
 * over through the activity's preference editor under currentCategory, not through intent extras.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.syvetor.ezforum.adapter.ItemCategory;

class CategoryChildClickListener implements
		ExpandableListView.OnChildClickListener {
	final CategoryListFragment fragment;

	CategoryChildClickListener(CategoryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ItemCategory category = fragment.categoryAdapter.getChild(
				groupPosition, childPosition);
		Intent intent = new Intent(fragment.getActivity(),
				ActivityOpenCategory.class);
		// The category is stored as its toString text, and commit runs before startActivity, so
		// the value is written when the new activity starts.
		fragment.activity.prefsEditor.putString("currentCategory",
				category.toString());
		fragment.activity.prefsEditor.commit();
		fragment.startActivity(intent);

		// Returning true marks the click as handled.
		return true;
	}

}
