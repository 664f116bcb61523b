/*
 * Binds ItemCategory entries to list rows. getView reuses a recycled row when one is passed in, or
 * else inflates layoutId and caches its two text views in a CategoryHolder kept as the view tag.
 * It then fills the title, font and description from the item at that position. Both fonts are
 * loaded once in the constructor and shared by every row.
 */
package com.syvetor.ezforum.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvetor.ezforum.R;

import java.util.ArrayList;

public class CategoryAdapter extends ArrayAdapter<ItemCategory> {
	
	private Context context;
    private int layoutId;
    private ArrayList<ItemCategory> categories;
    
    Typeface lightTypeface;
    Typeface regularTypeface;

    public CategoryAdapter(Context ctx, int resourceId, ArrayList<ItemCategory> items) {
        super(ctx, resourceId, items);
        context = ctx;
        layoutId = resourceId;
        // The same list is handed to the superclass, and getView reads rows from it by position.
        categories = items;

        lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(),
              "fonts/RobotoSlab-Regular.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        View v = convertView;
        CategoryHolder holder = null;
        
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutId, null);
            
            holder = new CategoryHolder();
            holder.titleView = (TextView) v.findViewById(R.id.category_title_text);
            holder.descView = (TextView) v.findViewById(R.id.category_desc_text);
            
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups; the
            // cast in the else branch relies on every row having been created here.
            v.setTag(holder);
        } else {
            holder = (CategoryHolder) v.getTag();
        }

        ItemCategory item = categories.get(position);
        if (item != null) {
            holder.titleView.setText(item.getTitle());
            
            // Regular font when the field is empty, light font otherwise
            if (item.parentId.equals("")) {
            	holder.titleView.setTypeface(regularTypeface);
        	} else {
        		holder.titleView.setTypeface(lightTypeface);
        	}
            
            // The description must be non-null, as must parentId above. A row is reused, so the
            // empty case clears stale text before hiding it, and the other case has to set VISIBLE
            // again in case this row was hidden earlier.
            if (item.getDescription().equals("")) {
                holder.descView.setText("");
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(item.getDescription());
            }
        }
        return v;
    }
}
