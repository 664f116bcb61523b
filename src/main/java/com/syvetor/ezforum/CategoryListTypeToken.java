/*
 * Gson TypeToken that captures ArrayList<ItemCategory>, so JSON can be read back as that generic
 * list type.
 */
package com.syvetor.ezforum;

import com.syvetor.ezforum.adapter.ItemCategory;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class CategoryListTypeToken extends TypeToken<ArrayList<ItemCategory>> {
		final ActivityOpenCategory category;
		CategoryListTypeToken(ActivityOpenCategory category) {
			this.category = category;
		}
	}
