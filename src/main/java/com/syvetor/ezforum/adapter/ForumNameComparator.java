/*
 * Orders forums by name ignoring case, lower-casing both names in the default locale; for example
 * "apple" sorts before "Banana", and "Forum" equals "forum".
 */
package com.syvetor.ezforum.adapter;

import java.util.Comparator;
import java.util.Locale;

class ForumNameComparator implements Comparator<ItemForum> {
		
	@Override
	public int compare(ItemForum first, ItemForum second) {
		return compareByName(first, second);
	}

	public int compareByName(ItemForum first, ItemForum second) {
		return (first.getName().toLowerCase(Locale.getDefault())).compareTo(second
				.getName().toLowerCase(Locale.getDefault()));
	}
}
