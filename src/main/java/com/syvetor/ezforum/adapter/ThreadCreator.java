/*
 * Rebuilds ItemThread objects from a Parcel through its Parcel constructor, and allocates real
 * ItemThread[] arrays so results can be cast to that type.
 */
package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

class ThreadCreator implements Parcelable.Creator {

	@Override
	public Object createFromParcel(Parcel p) {

		return createThread(p);
	}
	
	@Override
	public Object[] newArray(int size) {
		return newThreadArray(size);
	}

	public ItemThread createThread(Parcel p) {
		return new ItemThread(p);
	}

	public ItemThread[] newThreadArray(int size) {
		return new ItemThread[size];
	}
}
