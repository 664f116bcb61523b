package com.syvetor.ezforum.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syvetor.ezforum.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists files whose names encode a timestamp and a value. Removing an item deletes the file on
 * disk.
 */
public class FileListAdapter extends ArrayAdapter {
	Typeface robotoSlabLight;
	Typeface robotoLight;
	private int layoutResId;
	private Context context;
	private ArrayList<File> files;

	public FileListAdapter(Context context, int textViewResourceId, ArrayList<File> files) {
		super(context, textViewResourceId, files);
		this.context = context;
		this.layoutResId = textViewResourceId;
		this.files = files;
		robotoSlabLight    = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Light.ttf");
		robotoLight    = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
	}

	@Override
	public Object getItem(int pos) {
		return getFile(pos);
	}

	/**
	 * Deletes the file itself, not just the list entry; see deleteFile.
	 */
	@Override
	public void remove(Object file) {
		deleteFile((File) file);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vg = convertView;
		// first check to see if the view is null. if so, we have to inflate it.
		// to inflate it basically means to render, or show, the view.
		FileViewHolder logHolder;
		if (convertView == null) {
			vg = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId,
					null);
			// Create a ViewHolder and store references to the child views
			logHolder = new FileViewHolder();
			logHolder.dateText = (TextView) vg.findViewById(R.id.date_text);
			logHolder.typeText = (TextView) vg.findViewById(R.id.type_text);
			logHolder.numText = (TextView) vg.findViewById(R.id.num_text);
			/* store the holder with the view. */
			vg.setTag(logHolder);
		} else {
			logHolder = (FileViewHolder) vg.getTag();  // recycle the holder tag
		}

		/*
		 * Recall that the variable position is sent in as an argument to this method.
		 * The variable simply refers to the position of the current object in the list. (The
		 * ArrayAdapter iterates through the list we sent it)
		 * 
		 * Therefore, file refers to the current Item object.
		 */
		File file = files.get(position);
		if (file != null) {
			/* get the ui elements from the hold class */
			String[] files = file.getName().split("_");
			
			// The array named files shadows the field inside this block. Only names with exactly
			// eight underscore parts are shown: part 0 is skipped, parts 1 to 6 form the date, and
			// part 7 goes to numText. For example, x_1_2_3_4_5_6_7 shows "1-2-3 4:5:6" and "7".
			// Other names leave a reused row's old text in place.
			if (files.length == 8) {
				String weight = files[7];
				String date = files[1] + "-" + files[2] + "-" + files[3] + " " + files[4] + ":" + files[5] + ":" + files[6];
				String type = "manual";
				
				logHolder.dateText.setText(date);
				logHolder.numText.setText(weight);
				logHolder.typeText.setText(type);
			}
		}

		/* return the view to be displayed */
		return vg;
	}

	/*
	 * We want to get a specific File object out of the ArrayList
	 * "files" for the specified position.
	 */
	public File getFile(int position) {
		return this.files.get(position);
	}

	/*
	 * Delete the file; only if that succeeds is it removed from the list.
	 */
	public void deleteFile (File file) {
		if (file.delete()) {
			files.remove(file);
			this.notifyDataSetChanged();
		}
	}
}
