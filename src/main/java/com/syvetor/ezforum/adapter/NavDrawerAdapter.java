/*
 * Fills the navigation drawer list with two kinds of rows: menu items, which show a label in a
 * custom font plus an icon, and section headers, which show only a label. getView chooses the row
 * kind from the item's type, and each kind caches its child views in a holder stored as the view's
 * tag. Because getViewTypeCount and getItemViewType tell the list about both kinds, a recycled
 * view handed back is always of the same kind, so casting its tag to that kind's holder works.
 */
package com.syvetor.ezforum.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetor.ezforum.R;

import java.util.ArrayList;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {
	
	private LayoutInflater inflater;
	Typeface typeface;


  public NavDrawerAdapter(Context context, int resId, ArrayList<NavDrawerItem> items) {
    super(context, resId, items);
    this.inflater = LayoutInflater.from(context);
      // The font is loaded from assets once per adapter and is applied only to menu item labels,
      // when their row is first inflated.
      typeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Light.ttf");


  }
  
  @Override
  public View getView(int position, View view, ViewGroup parent) {
    NavDrawerItem item = getItem(position);
    View returnedView;
    // Every item whose type is not TYPE_MENU_ITEM is drawn as a section, and the cast in
    // getSectionView requires it to be a PlaceholderItem.
    if (item.getItemType() == NavDrawerItem.TYPE_MENU_ITEM) {
    	returnedView = this.getMenuItemView(view, parent, item);
    }
    else {
    	returnedView = this.getSectionView(view, parent, item);
    }
    return returnedView;
  }

  public View getMenuItemView(View view, ViewGroup parent, NavDrawerItem item) {
		NavMenuItem menuItem = (NavMenuItem) item;
		NavItemHolder holder = null;
		// A null view means nothing can be recycled, so the row is inflated and its holder
		// created; otherwise the holder comes from the tag.
		if (view == null) {
	        view = this.inflater.inflate(R.layout.navdrawer_item, parent, false);
	        TextView labelView = (TextView) view.findViewById(R.id.navmenuitem_label);
	        ImageView iconView = (ImageView) view.findViewById(R.id.navmenuitem_icon);

            labelView.setTypeface(typeface);

	        holder = new NavItemHolder();
	        holder.label = labelView;
	        holder.icon = iconView;
	        view.setTag(holder);
        }

		if (holder == null) {
			holder = (NavItemHolder) view.getTag();
		}
		
		holder.label.setText(menuItem.getLabel());
		holder.icon.setImageResource(menuItem.getIconResId());
        return view;
	}

	public View getSectionView(View view, ViewGroup parent, NavDrawerItem item) {
		PlaceholderItem section = (PlaceholderItem) item;
		NavSectionHolder holder = null;
        if (view == null) {
            view = this.inflater.inflate(R.layout.navdrawer_section, parent, false);
            TextView labelView = (TextView) view.findViewById(R.id.navmenusection_label);
            holder = new NavSectionHolder(this);
            holder.label = labelView;
            view.setTag(holder);
        }
        if (holder == null) {
        	holder = (NavSectionHolder) view.getTag();
        }
        holder.label.setText(section.getLabel());
        return view;
	}
  
  @Override
  public int getViewTypeCount(){
    // Two row kinds; the list requires each value from getItemViewType to lie between 0 and 1, so
    // TYPE_MENU_ITEM takes 1 and section items must report 0.
    return 2;
  } 
  
  @Override
  public int getItemViewType(int pos) {
    return getItem(pos).getItemType();
  } 

  @Override  
  public boolean isEnabled(int pos) {
    return getItem(pos).isSelectable();
  }
 
}
