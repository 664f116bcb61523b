/*
 * Defines what the drawer adapter needs to know about each row.
 */
package com.syvetor.ezforum.adapter;

public interface NavDrawerItem {
	public static final int TYPE_MENU_ITEM = 1;
	
	public int getId();
	public int getItemType();
	public boolean isSelectable();
}
