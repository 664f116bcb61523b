package com.syvetor.ezforum;

import com.syvetor.ezforum.adapter.ItemThread;
import com.google.b.c.a;

import java.util.ArrayList;

/**
 * The superclass type argument, ArrayList<ItemThread>, stays readable at runtime through
 * reflection.
 */
class ThreadListTypeToken extends a<ArrayList<ItemThread>> {
		final ActivityOpenCategory category;
		ThreadListTypeToken(ActivityOpenCategory category) {
			this.category = category;
		}
	}
