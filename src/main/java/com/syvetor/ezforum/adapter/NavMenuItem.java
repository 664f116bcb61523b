/*
 * Describes one drawer menu row with an id, a label, an icon resource and a highlight flag. It is
 * built only through create, which turns an icon drawable name into a resource id at run time;
 * getIdentifier returns 0 when no drawable has that name. Its item type is TYPE_MENU_ITEM and it
 * is always selectable, so the adapter draws it with the menu layout and lets it be clicked.
 */
package com.syvetor.ezforum.adapter;

import android.content.Context;

public class NavMenuItem implements NavDrawerItem {
	
	private int id;
	private String label;
	private boolean highlighted;
	private int iconResId;
	
	private NavMenuItem() {}
	
	public static NavMenuItem create(int id, String label, String icon, boolean highlighted, Context context) {
		NavMenuItem item = new NavMenuItem();
		item.setId(id);
		item.setLabel(label);
		int iconResId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		item.setIconResId(iconResId);
		item.setHighlighted(highlighted);
		
		return item;
	}

	@Override
	public int getItemType() {
		return NavDrawerItem.TYPE_MENU_ITEM;
	}
  
  	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public int getIconResId() {
		return iconResId;
	}
	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	} 
	
  public boolean isSelectable() {
    return true;
  }
  
  public void setHighlighted(boolean highlighted) {
	  this.highlighted = highlighted;
  }
	
	

}
