package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Single post in a thread, passed between components as a Parcelable. The parcel constructor and
 * writeToParcel share one field order.
 */
public class ItemPost implements Parcelable {

	private int postId = 1;
	private String title;
	private int pageNumber;
	private String authorName;
	Boolean pinned;
	String date;
	String authorUrl;
	String authorAvatar;
	String quote;
	String signature;
	String body;

	/**
	 * id is unboxed into an int, so it must be non-null. It also replaces the default of 1.
	 */
	public ItemPost(Integer id, String title, int pageNumber, String authorName, Boolean pinned,
					String date, String authorUrl, String authorAvatar, String quote, String signature, String body) {
		this.postId = id;
		this.title = title;
		this.pageNumber = pageNumber;
		this.authorName = authorName;
		this.pinned = pinned;
		this.date = date;
		this.authorUrl = authorUrl;
		this.authorAvatar = authorAvatar;
		this.quote = quote;
		this.signature = signature;
		this.body = body;
	}

	public int getPostId() {
		return postId;
	}
	public int getPageNumber() {
		return pageNumber;
	}
	public String getTitle() {
		return title;
	}
	public String getAuthorName() {
		return authorName;
	}
	public Boolean getPinned() {
		return pinned;
	}
	public String getDate() {
		return date;
	}
	public String getBody() {
		return body;
	}
	public String getAuthorUrl() {
		return authorUrl;
	}
	public String getAuthorAvatar() {
		return authorAvatar;
	}
	public String getQuote() {
		return quote;
	}
	public String getSignature() {
		return signature;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ItemPost> CREATOR = new PostCreator();

	/**
	 * Field order must match writeToParcel exactly, or later fields shift.
	 */
	ItemPost(Parcel in){
		postId = in.readInt();
		title = in.readString();
		pageNumber = in.readInt();
		authorName = in.readString();
		pinned = in.readByte() != 0; 	// Boolean
		date = in.readString();
		authorUrl = in.readString();
		authorAvatar = in.readString();
		quote = in.readString();
		signature = in.readString();
		body = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(postId);
		dest.writeString(title);
		dest.writeInt(pageNumber);
		dest.writeString(authorName);
		// pinned is unboxed here and must be non-null.
		dest.writeByte((byte)(pinned? 1 : 0));
		dest.writeString(date);
		dest.writeString(authorUrl);
		dest.writeString(authorAvatar);
		dest.writeString(quote);
		dest.writeString(signature);
		dest.writeString(body);
	}
}
