package com.syvetor.ezforum.adapter;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders forums by name ignoring case, lowercased in the device's default locale.
 */
class ForumNameComparator implements Comparator {
		
	@Override
	public int compare(Object first, Object second) {
		return compareByName((ItemForum) first, (ItemForum) second);
	}

	public int compareByName(ItemForum first, ItemForum second) {
		return (first.getName().toLowerCase(Locale.getDefault())).compareTo(second
				.getName().toLowerCase(Locale.getDefault()));
	}
}
