/*
 * A NavDrawerItem that is never selectable, reports item type 0 and returns count as its id. Its
 * only constructor is private.
 */
package com.syvetor.ezforum.adapter;

public class PlaceholderItem implements NavDrawerItem {
	private int count;
	private String label;

	private PlaceholderItem() {
	}

	@Override
	public int getId() {
		return this.count;
	}

	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	public String getLabel() {
		return this.label;
	}
}
