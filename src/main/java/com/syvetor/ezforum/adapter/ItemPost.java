/*
 * Carries one fetched page of a thread: the posts' HTML, page and post counts, the thread title,
 * thread and forum ids and name, a reply flag, and the formToken and postHash strings. It crosses
 * Android components as a Parcel whose order is shared by writeToParcel and ItemPost(Parcel). Gson
 * maps it under the annotated JSON keys.
 */
package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemPost implements Parcelable {

	/**
	 * Gson uses the annotated keys, not the field names. For example, pageCount travels as postId,
	 * postsHtml as title, postCount as pageNumber, threadTitle as authorName and creationTime as
	 * body.
	 */
	@SerializedName("postId")
	private int pageCount = 1;
	@SerializedName("title")
	private String postsHtml;
	@SerializedName("pageNumber")
	private int postCount;
	@SerializedName("authorName")
	private String threadTitle;
	@SerializedName("pinned")
	Boolean canReply;
	@SerializedName("date")
	String formToken;
	@SerializedName("authorUrl")
	String postHash;
	@SerializedName("authorAvatar")
	String threadId;
	@SerializedName("quote")
	String forumId;
	@SerializedName("signature")
	String forumName;
	@SerializedName("body")
	String creationTime;

	/**
	 * pageCount is unboxed into an int, so it must be non-null. It also replaces the default of 1.
	 */
	public ItemPost(Integer pageCount, String postsHtml, int postCount, String threadTitle, Boolean canReply,
					String formToken, String postHash, String threadId, String forumId, String forumName, String creationTime) {
		this.pageCount = pageCount;
		this.postsHtml = postsHtml;
		this.postCount = postCount;
		this.threadTitle = threadTitle;
		this.canReply = canReply;
		this.formToken = formToken;
		this.postHash = postHash;
		this.threadId = threadId;
		this.forumId = forumId;
		this.forumName = forumName;
		this.creationTime = creationTime;
	}

	public int getPageCount() {
		return pageCount;
	}
	public int getPostCount() {
		return postCount;
	}
	public String getPostsHtml() {
		return postsHtml;
	}
	public String getThreadTitle() {
		return threadTitle;
	}
	public Boolean getCanReply() {
		return canReply;
	}
	public String getFormToken() {
		return formToken;
	}
	public String getCreationTime() {
		return creationTime;
	}
	public String getPostHash() {
		return postHash;
	}
	public String getThreadId() {
		return threadId;
	}
	public String getForumId() {
		return forumId;
	}
	public String getForumName() {
		return forumName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ItemPost> CREATOR = new PostCreator();

	/**
	 * Mirrors writeToParcel field by field. A non-zero byte gives canReply true, so an unparceled
	 * post always has a non-null canReply.
	 */
	ItemPost(Parcel in){
		pageCount = in.readInt();
		postsHtml = in.readString();
		postCount = in.readInt();
		threadTitle = in.readString();
		canReply = in.readByte() != 0; 	// Boolean
		formToken = in.readString();
		postHash = in.readString();
		threadId = in.readString();
		forumId = in.readString();
		forumName = in.readString();
		creationTime = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pageCount);
		dest.writeString(postsHtml);
		dest.writeInt(postCount);
		dest.writeString(threadTitle);
		// canReply is unboxed here and must be non-null.
		dest.writeByte((byte)(canReply? 1 : 0));
		dest.writeString(formToken);
		dest.writeString(postHash);
		dest.writeString(threadId);
		dest.writeString(forumId);
		dest.writeString(forumName);
		dest.writeString(creationTime);
	}
}
