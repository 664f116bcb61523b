package com.syvetor.ezforum.adapter;

import com.google.gson.Gson;

/**
 * A forum category or sub-forum. A row with an empty parentId is a group (top level) row.
 * toString() gives the JSON text that the String constructor reads back; it is how the current
 * category is kept in the preferences.
 */
public class ItemCategory {
	private String id = "";
	private String title = "";
	String parentId = "";
	private String description = "";
	private String url = "";
	private int numTopic;
	private int numPost;

	public ItemCategory(String id, String title, String parentId, String url) {
		this(id, title, parentId, "", url);
	}

	public ItemCategory(String id, String title, String parentId, String description, String url) {
		this(id, title, parentId, description, 0, 0, url);
	}

	public ItemCategory(String id, String title, String parentId, String description,
			int numTopic, int numPost, String url) {
		this.id = id;
		this.title = title;
		this.parentId = parentId;
		this.description = description;
		this.numTopic = numTopic;
		this.numPost = numPost;
		this.url = url;
	}

	/** Reads back the text made by toString(); an empty text gives an empty category. */
	public ItemCategory(String serialized) {
		ItemCategory saved = new Gson().fromJson(serialized, ItemCategory.class);
		if (saved != null) {
			this.id = saved.id;
			this.title = saved.title;
			this.parentId = saved.parentId;
			this.description = saved.description;
			this.numTopic = saved.numTopic;
			this.numPost = saved.numPost;
			this.url = saved.url;
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getParentId() {
		return parentId;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public int getNumTopic() {
		return numTopic;
	}

	public int getNumPost() {
		return numPost;
	}

	public boolean isParent() {
		return parentId.equals("");
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
