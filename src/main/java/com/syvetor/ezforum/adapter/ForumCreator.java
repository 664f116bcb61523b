/*
 * Rebuilds ItemForum objects from a Parcel through its Parcel constructor, and allocates real
 * ItemForum[] arrays so results can be cast to that type.
 */
package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

class ForumCreator implements Parcelable.Creator {
	
	@Override
	public Object createFromParcel(Parcel p) {

		return createForum(p);
	}
	
	@Override
	public Object[] newArray(int size) {
		return newForumArray(size);
	}

	public ItemForum createForum(Parcel p) {
		return new ItemForum(p);
	}

	public ItemForum[] newForumArray(int size) {
		return new ItemForum[size];
	}
}
