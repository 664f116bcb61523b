/*
 * Feeds an expandable list with two levels of categories. Categories whose isParent() is true
 * become groups, and each category whose parent id equals a group's id becomes one of that group's
 * children. The constructor builds both lookups once from the list it is given, so later changes
 * to that list do not appear here. Rows are found by position in topCategories, then by the
 * group's id in childrenByParent, and Android's recycled row views are refilled rather than
 * inflated again.
 */
package com.syvetor.ezforum.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syvetor.ezforum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryExpandableAdapter extends BaseExpandableListAdapter {

	private ArrayList<ItemCategory> topCategories = new ArrayList<ItemCategory>();
	/**
	 * Keyed by the group id's string form, for example id 7 becomes "7". Every group gets an
	 * entry, possibly an empty list, so getChild and getChildrenCount find one for any valid group
	 * position.
	 */
	HashMap<String, ArrayList<ItemCategory>> childrenByParent = new HashMap<String, ArrayList<ItemCategory>>();
	private Context context;
	private ArrayList<ItemCategory> categories;
	Typeface childTypeface;
	Typeface groupTypeface;

	public CategoryExpandableAdapter(Context context,
			ArrayList<ItemCategory> categories) {
		this.context = context;
		this.categories = categories;
		for(ItemCategory category : this.categories) {
			if(category.isParent()) {  // means parent forum
				topCategories.add(category);
				// Find and add children for this category id
				ArrayList<ItemCategory> children = new ArrayList<ItemCategory>();
				// Scans the whole list once for each parent, so building takes (groups ×
				// categories) comparisons. Children keep the order of the input list.
				for(ItemCategory child : this.categories) {
					if(child.getParentId().equals(category.getId())) {
						children.add(child);
					}
				}
				childrenByParent.put(String.valueOf(category.getId()), children);
			}
		}
		// Both fonts are loaded from assets once here, not on every row bind.
		childTypeface    = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
		groupTypeface    = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Regular.ttf");
	}

	@Override
	public ItemCategory getChild(int parentIndex, int childIndex) {
		ItemCategory parent = topCategories.get(parentIndex);
		return this.childrenByParent.get(String.valueOf(parent.getId())).get(childIndex);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is consistent with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ItemCategory childCategory = getChild(groupPosition, childPosition);

		// A null convertView means no recycled row is available, so a fresh one is inflated.
		// Otherwise the old row's views are overwritten below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_category_item, null);
		}

		TextView childTitle = (TextView) convertView
				.findViewById(R.id.category_title_text);
		TextView childDesc = (TextView) convertView
				.findViewById(R.id.category_desc_text);

		childTitle.setTypeface(childTypeface);
		childTitle.setText(childCategory.getName());
		// Both branches set visibility because a recycled row may still carry the state of an
		// earlier category. An empty description removes the line instead of leaving a blank gap.
		if (childCategory.getDescription().equals("")) {
			childDesc.setText("");
			childDesc.setVisibility(View.GONE);
		} else {
			childDesc.setVisibility(View.VISIBLE);
			childDesc.setText(childCategory.getDescription());
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ItemCategory parent = topCategories.get(groupPosition);
		return this.childrenByParent.get(String.valueOf(parent.getId())).size();
	}

	@Override
	public ItemCategory getGroup(int groupPosition) {
		return this.topCategories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return topCategories.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ItemCategory headerCategory = getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_category_top, null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		lblListHeader.setTypeface(groupTypeface);
		lblListHeader.setText(headerCategory.getName());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
