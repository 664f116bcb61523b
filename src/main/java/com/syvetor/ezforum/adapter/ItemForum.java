package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;

/**
 * Forum entry kept in lists and passed between components as a Parcelable. The parcel constructor
 * and writeToParcel must handle the same fields in the same order, so adding a field means
 * changing both.
 */
public class ItemForum implements Parcelable, Cloneable {
	public static Comparator<ItemForum> nameComparator  
    	   = new ForumNameComparator();
	
	String name;
	String url;
	Integer forumId = 0;
	Boolean guest;
	String iconUrl;	
	String subtitle;
	String software;
	String username;
	Long lastPostTime;
	Integer postCount;
	Integer threadCount;
	Long lastPostDate;
	Long lastVisit;
	Long lastRead;
	String lastPostTitle;
	String lastPoster;
	String lastThreadUrl;
	Long lastUpdate;
	String signature;
	// The forum's session id while logged in; kept in memory only.
	transient String sessionId;
	
	/**
	 * Guest entry with forumId 0. Every field other than name, url and software is set to an empty
	 * string or zero.
	 */
	public ItemForum(String name, String forumUrl, String software) {
		this.name = name;
		this.url = forumUrl;
		this.guest = true;
		this.iconUrl = "";
		this.subtitle = "";
		this.software = software;
		this.username = "";
		this.lastPostTime = 0L;
		this.postCount = 0;
		this.threadCount = 0;
		this.lastPostDate = 0L;
		this.lastVisit = 0L;
		this.lastRead = 0L;
		this.lastPostTitle = "";
		this.lastPoster = "";
		this.lastThreadUrl = "";
		this.lastUpdate = 0L;
		this.signature = "";
	}
	
	/**
	 * The counters and times are filled with 0, and lastPoster and signature with empty strings.
	 */
	public ItemForum(Integer id, String name, String forumUrl, Boolean guest, String iconUrl, String subtitle, String software, String username, String lastPostTitle, String lastThreadUrl) {
		this(id, name, forumUrl, guest, iconUrl, subtitle, software, username, 0L, 0, 0, 0L, 0L, 0L, lastPostTitle, "", 0L, "", lastThreadUrl);
	}
	
	public ItemForum(Integer id, String name, String forumUrl, Boolean guest, String iconUrl, String subtitle, String software, String username, Long lastPostTime, Integer postCount, Integer threadCount, Long lastPostDate, Long lastVisit, Long lastRead, String lastPostTitle, String lastPoster, long lastUpdate, String signature, String lastThreadUrl) {
		this.forumId = id;
		this.name = name;
		this.url = forumUrl;
		this.guest = guest;
		this.iconUrl = iconUrl;
		this.subtitle = subtitle;
		this.software = software;
		this.username = username;
		this.lastPostTime = lastPostTime;
		this.postCount = postCount;
		this.threadCount = threadCount;
		this.lastPostDate = lastPostDate;
		this.lastVisit = lastVisit;
		this.lastRead = lastRead;
		this.lastPostTitle = lastPostTitle;
		this.lastPoster = lastPoster;
		this.lastUpdate = lastUpdate;		
		this.signature = signature;		
		this.lastThreadUrl = lastThreadUrl;		
	}
	
	public Integer getForumId() {
		return forumId;
	}
	public String getName() {
		return name;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String sig) {
		this.signature = sig;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public String getLastThreadUrl() {
		return lastThreadUrl;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	public Boolean getGuest() {
		return guest;
	}
	public void setGuest(Boolean guest) {
		this.guest = guest;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String descrip) {
		this.subtitle = descrip;
	}

	public String getSoftware() {
		return software;
	}
	public void setSoftware(String software) {
		this.software = software;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
	public Long getLastPostTime() {
		return lastPostTime;
	}
	
	public Long getLastPostDate() {
		return lastPostDate;
	}
	
	public Long getLastVisit() {
		return lastVisit;
	}
	
	public Long getLastRead() {
		return lastRead;
	}
	
	public void setLastRead(long lastRead) {
		this.lastRead = lastRead;
	}
	
	public String getLastPostTitle() {
		return lastPostTitle;
	}
	public void setLastPostTitle(String lastPostTitle) {
		this.lastPostTitle = lastPostTitle;
	}

	public String getLastPoster() {
		return lastPoster;
	}
	public void setLastPoster(String lastPoster) {
		this.lastPoster = lastPoster;
	}
	public long getLastUpdate() {
		return lastUpdate;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	/**
	 * Returns the host part of url. If url does not parse as a URL, the unchanged url string comes
	 * back instead of an error.
	 */
	public String getHost2() {
		String theHost = this.url;
		try {
			URL url = new URL(this.url);
			theHost = url.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return theHost;
	}
	
	/**
	 * No file descriptors are written, so there are no content flags.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ItemForum> CREATOR = new ForumCreator();

	/**
	 * Reads in exactly the order writeToParcel writes; a mismatch shifts every later field.
	 */
	ItemForum(Parcel in){
		forumId = in.readInt();
		name = in.readString();
		url = in.readString();
		guest = in.readByte() != 0; 
		iconUrl = in.readString();
		subtitle = in.readString();
		software = in.readString();
		username = in.readString();
		lastPostTime = in.readLong();
		postCount = in.readInt();
		threadCount = in.readInt();
		lastPostDate = in.readLong();
		lastVisit = in.readLong();
		lastRead = in.readLong();
		lastPostTitle = in.readString();
		lastPoster = in.readString();
		// lastThreadUrl comes before lastUpdate here, unlike the constructor parameter order. The
		// parcel order is what counts.
		lastThreadUrl = in.readString();		
		lastUpdate = in.readLong();
		signature = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every Integer, Long and Boolean field is unboxed here, so none may be null. String
		// fields may be null.
		dest.writeInt(forumId);
		dest.writeString(name);
		dest.writeString(url);
		// Boolean stored as one byte, 1 for true and 0 for false.
		dest.writeByte((byte)(guest? 1 : 0));  
		dest.writeString(iconUrl);
		dest.writeString(subtitle);
		dest.writeString(software);
		dest.writeString(username);
		dest.writeLong(lastPostTime);
		dest.writeInt(postCount);
		dest.writeInt(threadCount);
		dest.writeLong(lastPostDate);
		dest.writeLong(lastVisit);
		dest.writeLong(lastRead);
		dest.writeString(lastPostTitle);
		dest.writeString(lastPoster);
		dest.writeString(lastThreadUrl);
		dest.writeLong(lastUpdate);
		dest.writeString(signature);
	}
}
