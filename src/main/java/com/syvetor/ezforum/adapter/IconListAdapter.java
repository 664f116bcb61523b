package com.syvetor.ezforum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.syvetor.ezforum.R;

import java.util.ArrayList;

/** Lists smiley icons and titles. */
public class IconListAdapter extends ArrayAdapter {
	private int layoutResId;
	private Context context;
	private ArrayList<Smiley> items;
	private ImageLoader loader;
	private DisplayImageOptions optionsSmiley;
	ForumDatabaseHelper cacheManager;
	

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}
	
	/**
	 * The items list is kept by reference; getView and getItemAt index it directly.
	 */
	public IconListAdapter(Context context, int textViewResourceId, ArrayList<Smiley> items) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.layoutResId = textViewResourceId;
		this.items = items;
		cacheManager = new ForumDatabaseHelper(this.context);
		
		// Display options are built once and shared by every row's icon load.
		optionsSmiley = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnLoading(R.drawable.newtopic_footbar_smiley)		// drawable resource
				.resetViewBeforeLoading(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		loader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vg = convertView;
		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		IconTextHolder itemHolder;
		if (convertView == null) {
			vg = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId,
					null);
			// Create a ViewHolder and store references to the child views
			itemHolder = new IconTextHolder();
			itemHolder.iconView = (ImageView) vg.findViewById(R.id.s_icon);
			itemHolder.descView = (TextView) vg.findViewById(R.id.s_title);
			// descView sits in s_title and shows the description; titleView sits in s_code and
			// shows the code.
			itemHolder.titleView = (TextView) vg.findViewById(R.id.s_code);
			/* store the holder with the view. */
			vg.setTag(itemHolder);
		} else {
			itemHolder = (IconTextHolder) vg.getTag();  // recycle the holder tag
		}

		/*
		 * smiley refers to the current smiley object.
		 */
		Smiley smiley = items.get(position);
		// Text and icon are set for every non-null smiley, so reused rows are refreshed.
		if (smiley != null) {
			/* get the ui elements from the holder class */
			itemHolder.descView.setText(smiley.getDescription());
			itemHolder.titleView.setText(smiley.getCode());
			loadIcon(itemHolder.iconView, smiley.getImageUrl());
		}

		/* return the view to be displayed */
		return vg;
	}
	
	/** Load the image, logging a message if loading fails. */
	public void loadIcon(ImageView iconView, String imgUrl) {
		// Each call creates a new ImageLoadErrorListener bound to this adapter.
		loader.displayImage(imgUrl, iconView, optionsSmiley, new ImageLoadErrorListener(this));
	}

	public Smiley getItemAt(int position) {
		return this.items.get(position);
	}
}
