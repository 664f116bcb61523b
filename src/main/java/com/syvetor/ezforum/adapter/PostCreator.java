/*
 * Rebuilds ItemPost objects from a Parcel through its Parcel constructor, and allocates real
 * ItemPost[] arrays so results can be cast to that type.
 */
package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

class PostCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel p) {

		return createPost(p);
	}
	
	@Override
	public Object[] newArray(int size) {
		return newPostArray(size);
	}

	public ItemPost createPost(Parcel p) {
		return new ItemPost(p);
	}

	public ItemPost[] newPostArray(int size) {
		return new ItemPost[size];
	}
}
