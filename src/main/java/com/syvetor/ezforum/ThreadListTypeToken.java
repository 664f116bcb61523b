/*
 * Gson TypeToken that captures ArrayList<ItemThread>, so a JSON array can be read back as that
 * generic list.
 */
package com.syvetor.ezforum;

import com.syvetor.ezforum.adapter.ItemThread;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ThreadListTypeToken extends TypeToken<ArrayList<ItemThread>> {
		final ActivityOpenCategory category;
		ThreadListTypeToken(ActivityOpenCategory category) {
			this.category = category;
		}
	}
