/*
 * Binds ItemThread entries to rows of the thread list. getView reuses a recycled row, or else
 * inflates layoutId and caches its text, icon and counter views in a ThreadHolder set as the view
 * tag. It then fills the row from the thread at that position. getItem, getThread, containsThread
 * and threadCount all read the threads list given to the constructor, so later changes the caller
 * makes to that list show up in these calls.
 */
package com.syvetor.ezforum.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvetor.ezforum.R;
import com.syvetor.utils.AppUtils;

import java.util.ArrayList;

/**
 * Adapter for the thread list.
 */
public class ThreadAdapter extends ArrayAdapter {

    private Context context;
    private int layoutId;
    private ArrayList<ItemThread> threads;

    Typeface lightTypeface;
    Typeface regularTypeface;
    
    /**
     * Returns the ItemThread at pos straight from threads instead of going through the superclass;
     * an out-of-range pos throws from ArrayList.get.
     */
    @Override
    public Object getItem(int pos) {
    	return getThread(pos);
    }

    public ThreadAdapter(Context ctx, int resourceId, ArrayList<ItemThread> items) {
        super(ctx, resourceId, items);
        context = ctx;
        layoutId = resourceId;
        threads = items;

        lightTypeface = Typeface
                .createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/RobotoSlab-Regular.ttf");
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        ThreadHolder holder = null;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutId, null);

            holder = new ThreadHolder();
            holder.authorText = (TextView) v.findViewById(R.id.post_author);
            holder.titleText = (TextView) v.findViewById(R.id.title_text);
            holder.lastPostText = (TextView) v.findViewById(R.id.lastpost);
            holder.dateText = (TextView) v.findViewById(R.id.post_date);
            holder.categoryText = (TextView) v.findViewById(R.id.category_text);
            holder.stickyIcon = (ImageView) v.findViewById(R.id.sticky);
            holder.attachmentIcon = (ImageView) v.findViewById(R.id.attachment);
            holder.lockIcon = (ImageView) v.findViewById(R.id.lock);

            holder.replyLayout = (LinearLayout) v.findViewById(R.id.numReply);
            holder.viewLayout = (LinearLayout) v.findViewById(R.id.numView);
            holder.replyCountText = (TextView) v.findViewById(R.id.numReplyTxt);
            holder.viewCountText = (TextView) v.findViewById(R.id.numViewTxt);

            // Recycled rows cast this tag back in the else branch, so every row given to this
            // adapter must have been built here.
            v.setTag(holder);
        } else {
            holder = (ThreadHolder) v.getTag();
        }

        ItemThread item = threads.get(position);
        
        if (item != null) {
            // Html.fromHtml renders markup and entities in the title as styled text instead of raw
            // tags.
            holder.titleText.setText(Html.fromHtml(item.getTitle()));
            holder.titleText.setTypeface(regularTypeface);
            holder.authorText.setText(item.getAuthor());
            
            // Every optional element is hidden first because a recycled row still shows the
            // previous thread's icons and counters; the checks below only turn on what this thread
            // needs.
            holder.stickyIcon.setVisibility(View.GONE);
            holder.attachmentIcon.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.replyLayout.setVisibility(View.GONE);
            holder.viewLayout.setVisibility(View.GONE);

            // Date, forum name and last post must be "" rather than null, or equals throws a
            // NullPointerException.
            if (item.getDate().equals("")) {
                holder.dateText.setVisibility(View.GONE);
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(item.getDate());
            }

            if (item.getForumName().equals("")) {
                holder.categoryText.setVisibility(View.GONE);
            } else {
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.categoryText.setText(item.getForumName());
            }

            // A count of zero or less leaves the counter hidden; positive counts are shown through
            // AppUtils.abbreviate.
            if (item.getReplyCount() > 0) {
                holder.replyLayout.setVisibility(View.VISIBLE);
                holder.replyCountText.setText(AppUtils.abbreviate(item.getReplyCount()));
            }

            if (item.getViewCount() > 0) {
                holder.viewLayout.setVisibility(View.VISIBLE);
                holder.viewCountText.setText(AppUtils.abbreviate(item.getViewCount()));
            }

            if (item.getHasAttachment()) {
                holder.attachmentIcon.setVisibility(View.VISIBLE);
            }

            if (item.getSticky()) {
                holder.stickyIcon.setVisibility(View.VISIBLE);
            }

            if (item.getClosed()) {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }

            // An empty last post clears the text as well as hiding it, and the other case restores
            // the visibility a recycled row may have lost.
            if (item.getLastPost().equals("")) {
                holder.lastPostText.setText("");
                holder.lastPostText.setVisibility(View.GONE);
            } else {
                holder.lastPostText.setVisibility(View.VISIBLE);
                holder.lastPostText.setText(item.getLastPost());
            }
        }
        return v;
    }
	
	public ItemThread getThread(int position) {
		return threads.get(position);
	}
	
	/**
	 * Scans linearly, comparing thread ids case-insensitively, so "AB12" matches "ab12". It stops
	 * at the first match and returns false for an empty list. The ids of both the item and the
	 * list entries must be non-null.
	 */
	public boolean containsThread(ItemThread item) {
		boolean found = false;
		for (ItemThread t : threads) {
			if (t.getThreadId().equalsIgnoreCase(item.getThreadId())) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * The size of the threads list, the same list the superclass was built with.
	 */
	public int threadCount() {
		return threads.size();
	}
}
