package com.syvetor.ezforum.adapter;

/**
 * A smiley of a forum: its image address, its title and the code put into a reply.
 */
public class Smiley {
	private String url;
	private String title;
	private String code;

	public Smiley(String url, String title, String code) {
		this.url = url;
		this.title = title;
		this.code = code;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return title;
	}

	public String getCode() {
		return code;
	}
}
