package com.syvetor.ezforum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetor.ezforum.R;

import java.util.ArrayList;

/** Simple list of forums with name and URL. */
public class SimpleForumAdapter extends ArrayAdapter {
	private int layoutResId;
	private Context context;
	private ArrayList<ItemForum> forums;

	/**
	 * Returns the ItemForum at pos from the adapter's own list.
	 */
	@Override
	public Object getItem(int pos) {
		return getForum(pos);
	}
	
	/**
	 * The list is held by reference and indexed directly in getView and getForum.
	 */
	public SimpleForumAdapter(Context context, int textViewResourceId, ArrayList<ItemForum> forums) {
		super(context, textViewResourceId, forums);
		this.context = context;
		this.layoutResId = textViewResourceId;
		this.forums = forums;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vg = convertView;
		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		SimpleForumViewHolder forumHolder;
		if (convertView == null) {
			vg = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId,
					null);
			// Create a ViewHolder and store references to the child views
			forumHolder = new SimpleForumViewHolder();
			forumHolder.icon = (ImageView) vg.findViewById(R.id.s_icon);
			forumHolder.titleText = (TextView) vg.findViewById(R.id.s_title);
			forumHolder.codeText = (TextView) vg.findViewById(R.id.s_code);
			/* store the holder with the view. */
			vg.setTag(forumHolder);
		} else {
			forumHolder = (SimpleForumViewHolder) vg.getTag();  // recycle the holder tag
		}

		/*
		 * forum refers to the current data object.
		 */
		ItemForum forum = forums.get(position);
		// Name, URL and icon are all set here, so reused rows carry nothing stale.
		if (forum != null) {
			/* get the ui elements from the hold class */
			forumHolder.titleText.setText(forum.getName());
			forumHolder.codeText.setText(forum.getUrl());
			
			// Same logo rule as ForumListAdapter: case-sensitive match on phpbb, then mybb, else
			// vbulletin. software must be non-null.
			if (forum.getSoftware().contains("phpbb"))
				forumHolder.icon.setImageResource(R.drawable.phpbb);
			else if (forum.getSoftware().contains("mybb"))
				forumHolder.icon.setImageResource(R.drawable.mybb);
			else
				forumHolder.icon.setImageResource(R.drawable.vbulletin);
		}

		/* return the view to be displayed */
		return vg;
	}
	
	public ItemForum getForum(int position) {
		return this.forums.get(position);
	}
}
