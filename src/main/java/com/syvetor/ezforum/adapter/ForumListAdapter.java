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

/**
 * Forum list rows showing name, URL, a software logo and a user line.
 */
public class ForumListAdapter extends ArrayAdapter<ItemForum> {
	Typeface robotoSlabLight;
	Typeface robotoLight;
	private int layoutResId;
	private Context context;
	private ArrayList<ItemForum> forums;

	public ForumListAdapter(Context context, int textViewResourceId, ArrayList<ItemForum> forums) {
		super(context, textViewResourceId, forums);
		this.context = context;
		this.layoutResId = textViewResourceId;
		this.forums = forums;
		// Typefaces are loaded from assets once per adapter and only applied in getView.
		robotoSlabLight    = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
		robotoLight    = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vg = convertView;
		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		ForumViewHolder forumHolder;
		if (convertView == null) {
			vg = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId,
					null);
			// Create a ViewHolder and store references to the child views
			forumHolder = new ForumViewHolder();
			forumHolder.logo = (ImageView) vg.findViewById(R.id.forumLogo);
			forumHolder.nameText = (TextView) vg.findViewById(R.id.forumNameTxt);
			forumHolder.userText = (TextView) vg.findViewById(R.id.forumUserTxt);
			forumHolder.urlText = (TextView) vg.findViewById(R.id.forumUrlTxt);
			/* store the holder with the view. */
			vg.setTag(forumHolder);
		} else {
			forumHolder = (ForumViewHolder) vg.getTag();  // recycle the holder tag
		}

		/*
		 * Recall that the variable position is sent in as an argument to this method.
		 * The variable simply refers to the position of the current object in the list. (The
		 * ArrayAdapter iterates through the list we sent it)
		 * 
		 * Therefore, forum refers to the current Item object.
		 */
		ItemForum forum = forums.get(position);
		// Every branch below sets all texts and the logo, so reused rows show no stale data.
		if (forum != null) {
			/* get the ui elements from the hold class */
			forumHolder.nameText.setText(forum.getName());
			forumHolder.urlText.setText(forum.getUrl());
			forumHolder.nameText.setTypeface(robotoSlabLight);
			forumHolder.userText.setTypeface(robotoLight);
			forumHolder.urlText.setTypeface(robotoLight);
			// software must be non-null. This is a case-sensitive substring match with phpbb
			// checked first; anything else, including an empty string, gets the vbulletin logo.
			if (forum.getSoftware().contains("phpbb"))
				forumHolder.logo.setImageResource(R.drawable.phpbb);
			else if (forum.getSoftware().contains("mybb"))
				forumHolder.logo.setImageResource(R.drawable.mybb);
			else
				forumHolder.logo.setImageResource(R.drawable.vbulletin);

			// guest is unboxed, so it must be non-null. Guests show "Guest " plus the software
			// name.
			if (forum.getGuest())
				forumHolder.userText.setText("Guest " + forum.getSoftware());
			else
				forumHolder.userText.setText(forum.getLoginName());
		}

		/* return the view to be displayed */
		return vg;
	}
}
