package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Thread entry for lists, passed between components as a Parcelable. The parcel constructor and
 * writeToParcel must read and write the same fields in the same order.
 */
public class ItemThread implements Parcelable, Cloneable {

	private String threadId;
	private String title;
	private Integer viewCount = -1;
	private Integer replyCount = -1;
	private Integer pageCount = 1;
	private Boolean bookmarked;
	private Boolean sticky = false;
	private Boolean locked = false;
	private Boolean hasNew = false;
	private String authorAvatar;
	private String authorName;
	private String authorUrl;
	private String date;
	private String lastPost;
	private String preview = "";

	/**
	 * Every field is set from the arguments, so the field initializers above never survive this
	 * constructor. bookmarked, sticky, locked and hasNew must be non-null for writeToParcel.
	 */
	public ItemThread(String threadId, String title, String authorName, String authorAvatar,
			String authorUrl, String date, String lastPost, int pageCount, int replyCount,
			int viewCount, Boolean bookmarked, Boolean sticky, Boolean locked, Boolean hasNew,
			String preview) {
		this.threadId = threadId;
		this.title = title;
		this.authorName = authorName;
		this.authorAvatar = authorAvatar;
		this.authorUrl = authorUrl;
		this.date = date;
		this.lastPost = lastPost;
		this.pageCount = pageCount;
		this.replyCount = replyCount;
		this.viewCount = viewCount;
		this.bookmarked = bookmarked;
		this.locked = locked;
		this.sticky = sticky;
		this.hasNew = hasNew;
		this.preview = preview;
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

	public int getViewCount() {
		return viewCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public Boolean getBookmarked() {
		return bookmarked;
	}

	public String getAuthorAvatar() {
		return authorAvatar;
	}

	public String getAuthorUrl() {
		return authorUrl;
	}

	public String getLastPost() {
		return lastPost;
	}

	public String getDate() {
		return date;
	}

	public String getAuthorName() {
		return authorName;
	}

	public Boolean getSticky() {
		return sticky;
	}

	public Boolean getHasNew() {
		return hasNew;
	}

	public String getPreview() {
		return preview;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ItemThread> CREATOR = new ThreadCreator();

	ItemThread(Parcel in){
		threadId = in.readString();
		title = in.readString();

		authorName = in.readString();
		authorAvatar = in.readString();
		authorUrl = in.readString();

		date = in.readString();
		lastPost = in.readString();
		pageCount = in.readInt();
		replyCount = in.readInt();
		viewCount = in.readInt();
		bookmarked = in.readByte() != 0; 	// Boolean
		// locked is read before sticky, matching the write order rather than the constructor's
		// parameter order.
		locked = in.readByte() != 0; 	// Boolean
		sticky = in.readByte() != 0; 	// Boolean
		hasNew = in.readByte() != 0; 	// Boolean
		preview = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(threadId);
		dest.writeString(title);

		dest.writeString(authorName);
		dest.writeString(authorAvatar);
		dest.writeString(authorUrl);

		dest.writeString(date);
		dest.writeString(lastPost);
		// The counts are unboxed here. Both constructors always assign them, so they are never
		// null.
		dest.writeInt(pageCount);
		dest.writeInt(replyCount);
		dest.writeInt(viewCount);
		dest.writeByte((byte)(bookmarked? 1 : 0));  // boolean
		dest.writeByte((byte)(locked? 1 : 0));  	// boolean
		dest.writeByte((byte)(sticky? 1 : 0));  	// boolean
		dest.writeByte((byte)(hasNew ? 1 : 0)); 	// boolean
		dest.writeString(preview);
	}
}
