/*
 * Describes one thread in a forum listing: its ids, title, link, author, dates, page, reply and
 * view counts, and four boolean flags. It crosses Android components as a Parcel, with
 * writeToParcel and the Parcel constructor sharing one fixed field order. Gson maps several fields
 * under the annotated keys.
 */
package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemThread implements Parcelable, Cloneable {

	private String threadId;
	private String title;
	private Integer viewCount = -1;
	private Integer replyCount = -1;
	private Integer pageCount = 1;
	/**
	 * Gson stores these fields under other keys: hasAttachment as bookmarked, unread as locked,
	 * closed as hasNew, author as authorAvatar, url as authorName, authorId as authorUrl and
	 * forumName as preview.
	 */
	@SerializedName("bookmarked")
	private Boolean hasAttachment;
	private Boolean sticky = false;
	@SerializedName("locked")
	private Boolean unread = false;
	@SerializedName("hasNew")
	private Boolean closed = false;
	@SerializedName("authorAvatar")
	private String author;
	@SerializedName("authorName")
	private String url;
	@SerializedName("authorUrl")
	private String authorId;
	private String date;
	private String lastPost;
	@SerializedName("preview")
	private String forumName = "";

	/**
	 * Every field is set from the arguments, so the field initializers above never survive this
	 * constructor. hasAttachment, sticky, unread and closed must be non-null for writeToParcel.
	 */
	public ItemThread(String threadId, String title, String url, String author,
			String authorId, String date, String lastPost, int pageCount, int replyCount,
			int viewCount, Boolean hasAttachment, Boolean sticky, Boolean unread, Boolean closed,
			String forumName) {
		this.threadId = threadId;
		this.title = title;
		this.url = url;
		this.author = author;
		this.authorId = authorId;
		this.date = date;
		this.lastPost = lastPost;
		this.pageCount = pageCount;
		this.replyCount = replyCount;
		this.viewCount = viewCount;
		this.hasAttachment = hasAttachment;
		this.unread = unread;
		this.sticky = sticky;
		this.closed = closed;
		this.forumName = forumName;
	}

	public String getThreadId() {
		return threadId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The getter unboxes viewCount. Both the public constructor and ItemThread(Parcel) fill it
	 * from an int, so on those paths it is never null.
	 */
	public int getViewCount() {
		return viewCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public Boolean getHasAttachment() {
		return hasAttachment;
	}

	public String getAuthor() {
		return author;
	}

	public String getAuthorId() {
		return authorId;
	}

	public String getLastPost() {
		return lastPost;
	}

	public String getDate() {
		return date;
	}

	public String getUrl() {
		return url;
	}

	public Boolean getSticky() {
		return sticky;
	}

	public Boolean getClosed() {
		return closed;
	}

	public String getForumName() {
		return forumName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ItemThread> CREATOR = new ThreadCreator();

	/**
	 * Any non-zero byte reads back as true, so all four flags are non-null after unparceling.
	 */
	ItemThread(Parcel in){
		threadId = in.readString();
		title = in.readString();

		url = in.readString();
		author = in.readString();
		authorId = in.readString();

		date = in.readString();
		lastPost = in.readString();
		pageCount = in.readInt();
		replyCount = in.readInt();
		viewCount = in.readInt();
		hasAttachment = in.readByte() != 0; 	// Boolean
		// unread is read before sticky, matching the write order rather than the constructor's
		// parameter order.
		unread = in.readByte() != 0; 	// Boolean
		sticky = in.readByte() != 0; 	// Boolean
		closed = in.readByte() != 0; 	// Boolean
		forumName = in.readString();
	}

	/**
	 * The order written here is the order ItemThread(Parcel) reads. A new field must go at the
	 * same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(threadId);
		dest.writeString(title);

		dest.writeString(url);
		dest.writeString(author);
		dest.writeString(authorId);

		dest.writeString(date);
		dest.writeString(lastPost);
		dest.writeInt(pageCount);
		dest.writeInt(replyCount);
		dest.writeInt(viewCount);
		dest.writeByte((byte)(hasAttachment? 1 : 0));  // boolean
		dest.writeByte((byte)(unread? 1 : 0));  	// boolean
		dest.writeByte((byte)(sticky? 1 : 0));  	// boolean
		dest.writeByte((byte)(closed ? 1 : 0)); 	// boolean
		dest.writeString(forumName);
	}
}
