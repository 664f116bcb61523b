/*
 * Holds one saved forum account: its address, software type, login details, activity counters,
 * security token and cookie data. It can be built with guest defaults, with login details and
 * zeroed counters, or with every field given. It travels between Android components as a Parcel,
 * whose field order is fixed jointly by writeToParcel and the Parcel constructor. Gson also reads
 * and writes it under the annotated JSON keys. getHost derives the host name from the stored URL.
 */
package com.syvetor.ezforum.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Comparator;

public class ItemForum implements Parcelable, Cloneable {
	/**
	 * A single shared instance, so callers need not create a comparator for each sort.
	 */
	public static Comparator<ItemForum> nameComparator  
    	   = new ForumNameComparator();
	
	String name;
	String url;
	Integer forumId = 0;
	Boolean guest;
	/**
	 * Gson uses the annotated key instead of the field name: loginName is stored as iconUrl,
	 * password as subtitle, indexFile as username, userId as lastRead, securityToken as
	 * lastPostTitle, savedCookies as lastPoster, cookieExpiry as lastUpdate and cookieDomain as
	 * signature. Unannotated fields keep their own names.
	 */
	@SerializedName("iconUrl")
	String loginName;	
	@SerializedName("subtitle")
	String password;
	String software;
	@SerializedName("username")
	String indexFile;
	Long lastPostTime;
	Integer postCount;
	Integer threadCount;
	Long lastPostDate;
	Long lastVisit;
	@SerializedName("lastRead")
	Long userId;
	@SerializedName("lastPostTitle")
	String securityToken;
	@SerializedName("lastPoster")
	String savedCookies;
	String lastThreadUrl;
	@SerializedName("lastUpdate")
	Long cookieExpiry;
	@SerializedName("signature")
	String cookieDomain;
	// The forum's session id while logged in; kept in memory only.
	transient String sessionId;
	
	/**
	 * This is the guest setup. forumId keeps its initializer of 0, strings start empty and numbers
	 * start at zero, so every field that writeToParcel unboxes is non-null.
	 */
	public ItemForum(String name, String forumUrl, String software) {
		this.name = name;
		this.url = forumUrl;
		this.guest = true;
		this.loginName = "";
		this.password = "";
		this.software = software;
		this.indexFile = "";
		this.lastPostTime = 0L;
		this.postCount = 0;
		this.threadCount = 0;
		this.lastPostDate = 0L;
		this.lastVisit = 0L;
		this.userId = 0L;
		this.securityToken = "";
		this.savedCookies = "";
		this.lastThreadUrl = "";
		this.cookieExpiry = 0L;
		this.cookieDomain = "";
	}
	
	/**
	 * The counters and times are filled with 0, and savedCookies and cookieDomain with empty strings.
	 */
	public ItemForum(Integer id, String name, String forumUrl, Boolean guest, String loginName, String password, String software, String indexFile, String securityToken, String lastThreadUrl) {
		this(id, name, forumUrl, guest, loginName, password, software, indexFile, 0L, 0, 0, 0L, 0L, 0L, securityToken, "", 0L, "", lastThreadUrl);
	}
	
	/**
	 * Stores each argument as given. writeToParcel unboxes forumId, guest and the boxed counters
	 * and times, so these must be non-null before the object is parceled. cookieExpiry arrives as
	 * a primitive long and is boxed into the field.
	 */
	public ItemForum(Integer id, String name, String forumUrl, Boolean guest, String loginName, String password, String software, String indexFile, Long lastPostTime, Integer postCount, Integer threadCount, Long lastPostDate, Long lastVisit, Long userId, String securityToken, String savedCookies, long cookieExpiry, String cookieDomain, String lastThreadUrl) {
		this.forumId = id;
		this.name = name;
		this.url = forumUrl;
		this.guest = guest;
		this.loginName = loginName;
		this.password = password;
		this.software = software;
		this.indexFile = indexFile;
		this.lastPostTime = lastPostTime;
		this.postCount = postCount;
		this.threadCount = threadCount;
		this.lastPostDate = lastPostDate;
		this.lastVisit = lastVisit;
		this.userId = userId;
		this.securityToken = securityToken;
		this.savedCookies = savedCookies;
		this.cookieExpiry = cookieExpiry;		
		this.cookieDomain = cookieDomain;		
		this.lastThreadUrl = lastThreadUrl;		
	}
	
	public Integer getForumId() {
		return forumId;
	}
	public String getName() {
		return name;
	}
	public String getCookieDomain() {
		return cookieDomain;
	}
	public void setCookieDomain(String cookieDomain) {
		this.cookieDomain = cookieDomain;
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
	public String getLoginName() {
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public String getSoftware() {
		return software;
	}
	public void setSoftware(String software) {
		this.software = software;
	}
	public String getIndexFile() {
		return indexFile;
	}
	public void setIndexFile(String indexFile) {
		this.indexFile = indexFile;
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
	
	public Long getUserId() {
		return userId;
	}
	
	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	public String getSecurityToken() {
		return securityToken;
	}
	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public String getSavedCookies() {
		return savedCookies;
	}
	public void setSavedCookies(String savedCookies) {
		this.savedCookies = savedCookies;
	}
	public long getCookieExpiry() {
		return cookieExpiry;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public void setCookieExpiry(long cookieExpiry) {
		this.cookieExpiry = cookieExpiry;
	}

	public String getHost() {
		String theHost = this.url;
		try {
			URL url = new URL(this.url);
			theHost = url.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return theHost;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ItemForum> CREATOR = new ForumCreator();

	/**
	 * Reads fields in exactly the order writeToParcel wrote them. Any non-zero byte makes guest
	 * true. sessionId is not in the parcel, so it comes back null.
	 */
	ItemForum(Parcel in){
		forumId = in.readInt();
		name = in.readString();
		url = in.readString();
		guest = in.readByte() != 0; 
		loginName = in.readString();
		password = in.readString();
		software = in.readString();
		indexFile = in.readString();
		lastPostTime = in.readLong();
		postCount = in.readInt();
		threadCount = in.readInt();
		lastPostDate = in.readLong();
		lastVisit = in.readLong();
		userId = in.readLong();
		securityToken = in.readString();
		savedCookies = in.readString();
		// lastThreadUrl comes before cookieExpiry here, unlike the constructor parameter order. The
		// parcel order is what counts.
		lastThreadUrl = in.readString();		
		cookieExpiry = in.readLong();
		cookieDomain = in.readString();
	}

	/**
	 * A reordered or added field here needs the same change in ItemForum(Parcel); otherwise every
	 * later field is read into the wrong slot.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(forumId);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeByte((byte)(guest? 1 : 0));  
		dest.writeString(loginName);
		dest.writeString(password);
		dest.writeString(software);
		dest.writeString(indexFile);
		dest.writeLong(lastPostTime);
		dest.writeInt(postCount);
		dest.writeInt(threadCount);
		dest.writeLong(lastPostDate);
		dest.writeLong(lastVisit);
		dest.writeLong(userId);
		dest.writeString(securityToken);
		dest.writeString(savedCookies);
		dest.writeString(lastThreadUrl);
		dest.writeLong(cookieExpiry);
		dest.writeString(cookieDomain);
	}
}
