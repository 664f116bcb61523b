/*
 * Keeps the app's forums and their per-forum data in a local SQLite database: accounts with login
 * and cookie state, category lists, an expiring page cache, bookmarked threads and smilies. Rows
 * in category, cache, bookmark and smilies point at a forum through forumid, and deleteForum,
 * deleteForumData and replaceForums clear those rows together with, or apart from, the forum row.
 * Most methods open the database through the helper, run their statements and close it before
 * returning. The cursorTo methods turn the current cursor row into the matching item object for
 * the list and lookup queries.
 */
package com.syvetor.ezforum.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class ForumDatabaseHelper extends SQLiteOpenHelper {

    public ForumDatabaseHelper(Context context) {
        // The database file is named "ezforum" and is at schema version 1, so onUpgrade only runs
        // after this number is raised.
        super(context, "ezforum", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE(name) ON CONFLICT REPLACE makes an insert with an existing option name replace
        // the old row, so each name keeps a single value.
        db.execSQL("CREATE TABLE options(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,value TEXT,created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,  UNIQUE(name) ON CONFLICT REPLACE)");
        // Columns with DEFAULT values, such as the cookie fields, may be left out of an insert;
        // name, url and indexfile are NOT NULL and must always be given.
        db.execSQL("create table forum (id integer primary key autoincrement, name text not null, url text not null, indexfile text not null, engine text,guestmode integer DEFAULT 1,username text DEFAULT '', password text DEFAULT '', urut integer DEFAULT 0,last_update integer DEFAULT 0,lastview integer DEFAULT 0,lastlogin integer DEFAULT 0,myid integer DEFAULT 0,token text DEFAULT '',cookie text DEFAULT '',cookieexpired integer DEFAULT 0,cookiedomain text DEFAULT '',options text DEFAULT '',post_delay integer DEFAULT 0, search_delay integer DEFAULT 0);");
        db.execSQL("create table category (id integer primary key autoincrement, forumid integer, catid text, title text, url text, desc text, parentid text, numpost integer, numtopic integer, icon text );");
        // The cache key is (forumid, catid, tipe, page), and a second insert with the same key
        // replaces the row, which is how putCache overwrites an entry; ttl holds an absolute
        // expiry in epoch seconds.
        db.execSQL("create table cache (forumid integer, catid text, tipe text, page text, value text, ttl integer,  UNIQUE(forumid,catid,tipe,page) ON CONFLICT REPLACE)");
        // One bookmark is kept per (forumid, catid), and catid holds the thread id, so bookmarking
        // the same thread again replaces the row and gives it a new id.
        db.execSQL("create table bookmark (id integer primary key autoincrement, forumid integer, catid text, title text, url text, authorid text, authorname text, postDate text, catname text, hasAttachment integer default 0, islocked integer default 0, UNIQUE(forumid,catid) ON CONFLICT REPLACE)");
        db.execSQL("create table smilies (forumid integer, url text, title text, code text );");
        // Seeds the schema version option and three starting forums in guest mode, with an empty
        // indexfile because that column is NOT NULL.
        db.execSQL("INSERT INTO options ( name,value) VALUES ('dbversion','1')");
        db.execSQL("INSERT INTO forum ( name,url,indexfile,guestmode,engine,cookie) VALUES ('PHPBB Community','http://www.phpbb.com/community/','',1,'phpbb','')");
        db.execSQL("INSERT INTO forum ( name,url,indexfile,guestmode,engine,cookie ) VALUES ('MBB Community','http://community.mybb.com/','',1,'mybb','')");
        db.execSQL("INSERT INTO forum ( name,url,indexfile,guestmode,engine,cookie ) VALUES ('Vbulletin Community','http://www.vbulletin.org/forum/','',1,'vbulletin','')");
    }

    /**
     * Nothing runs here, so raising the version in the constructor changes no tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Inserts a new forum row and returns the new id, or -1 if the insert fails; cookie,
     * cookieexpired and cookiedomain are not set and take their column defaults.
     */
    public long addForum(ItemForum forum) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", forum.getName() );
        values.put("url",  forum.getUrl() );
        values.put("guestmode", forum.getGuest() );
        values.put("username", forum.getLoginName());
        values.put("password", forum.getPassword() );
        values.put("engine", forum.getSoftware() );
        values.put("indexfile",forum.getIndexFile());
        values.put("last_update", forum.getLastPostTime());
        values.put("lastlogin", forum.getLastVisit());
        values.put("lastview", forum.getLastPostDate());
        values.put("myid", forum.getUserId());
        values.put("token", forum.getSecurityToken());
        // The options column stores the forum's last thread url.
        values.put("options", forum.getLastThreadUrl());

        long rval = db.insert("forum", null, values);
        db.close();
        return rval;
    }

    /**
     * Writes every stored field of the forum, cookie state included, onto the row whose id equals
     * forum.getForumId(); if no row has that id, nothing changes.
     */
    public void updateForum(ItemForum forum) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", forum.getName() );
        values.put("url",  forum.getUrl() );
        values.put("guestmode", forum.getGuest() );
        values.put("username", forum.getLoginName());
        values.put("password", forum.getPassword() );
        values.put("engine", forum.getSoftware() );
        values.put("indexfile",forum.getIndexFile());
        values.put("last_update", forum.getLastPostTime());
        values.put("lastlogin", forum.getLastVisit());
        values.put("lastview", forum.getLastPostDate());
        values.put("myid", forum.getUserId());
        values.put("token", forum.getSecurityToken());
        values.put("cookie", forum.getSavedCookies());
        values.put("cookieexpired", forum.getCookieExpiry());
        values.put("cookiedomain", forum.getCookieDomain());

        values.put("options", forum.getLastThreadUrl());

        db.update("forum", values, "id=" + forum.getForumId(), null);
        db.close();
    }

    /**
     * Resets the three cookie columns to their defaults for one forum and leaves login name,
     * password and token in place.
     */
    public void clearForumCookie(int fid) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("cookie", "");
        values.put("cookiedomain", "");
        values.put("cookieexpired", 0);
        db.update("forum",values,"id="+fid,null);
        db.close();
    }

    /**
     * Drops and recreates forum, category, cache and bookmark, which loses all their rows and
     * hands out ids afresh. smilies rows are deleted, since their forum ids no longer match, and
     * options are kept. The CREATE statements must match onCreate, and they must run before
     * addForum inserts into the new table.
     */
    public void replaceForums(ArrayList<ItemForum> forums) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS forum");
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS cache");
        db.execSQL("DROP TABLE IF EXISTS bookmark");
        db.execSQL("DELETE FROM smilies");
        db.execSQL("create table forum (id integer primary key autoincrement, name text not null, url text not null, indexfile text not null, engine text,guestmode integer DEFAULT 1,username text DEFAULT '', password text DEFAULT '', urut integer DEFAULT 0,last_update integer DEFAULT 0,lastview integer DEFAULT 0,lastlogin integer DEFAULT 0,myid integer DEFAULT 0,token text DEFAULT '',cookie text DEFAULT '',cookieexpired integer DEFAULT 0,cookiedomain text DEFAULT '',options text DEFAULT '',post_delay integer DEFAULT 0, search_delay integer DEFAULT 0);");
        db.execSQL("create table category (id integer primary key autoincrement, forumid integer, catid text, title text, url text, desc text, parentid text, numpost integer, numtopic integer, icon text );");
        db.execSQL("create table cache (forumid integer, catid text, tipe text, page text, value text, ttl integer,  UNIQUE(forumid,catid,tipe,page) ON CONFLICT REPLACE)");
        db.execSQL("create table bookmark (id integer primary key autoincrement, forumid integer, catid text, title text, url text, authorid text, authorname text, postDate text, catname text, hasAttachment integer default 0, islocked integer default 0, UNIQUE(forumid,catid) ON CONFLICT REPLACE)");
        // Each forum is inserted through addForum, so ids are handed out in list order starting
        // from the recreated table.
        for (ItemForum f : forums) {
            addForum(f);
        }
        db.close();
    }

    /**
     * Returns every forum row in table order, or null rather than an empty list when the table has
     * no rows, so callers must check for null.
     */
    public ArrayList<ItemForum> getForums() {
        ArrayList<ItemForum> arrayList = new ArrayList<ItemForum>();
        String selectQuery = "SELECT  * FROM forum";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(cursorToForum(cursor));
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            return arrayList;
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Looks up one forum by id and returns null when no row matches.
     */
    public ItemForum getForum(int forumid) {
        String selectQuery = "SELECT  * FROM forum WHERE id = " + forumid;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            ItemForum forum = cursorToForum(cursor);
            cursor.close();
            db.close();
            return forum;
        }
        cursor.close();
        db.close();
        return null;
    }

    /**
     * Reads one forum row by column name, so the column order of the table does not matter here.
     */
    public ItemForum cursorToForum(Cursor cursor) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        Boolean guest = false;
        // Only a stored 1 means guest mode; 0 or any other value reads as false.
        if (cursor.getInt(cursor.getColumnIndex("guestmode")) == 1) guest = true;
        String username = cursor.getString(cursor.getColumnIndex("username"));
        String password = cursor.getString(cursor.getColumnIndex("password"));
        String engine = cursor.getString(cursor.getColumnIndex("engine"));
        String indexfile = cursor.getString(cursor.getColumnIndex("indexfile"));
        long last_update_time = cursor.getInt(cursor.getColumnIndex("last_update"));
        int postDelay = cursor.getInt(cursor.getColumnIndex("post_delay"));
        int searchDelay = cursor.getInt(cursor.getColumnIndex("search_delay"));
        long lastlogin = cursor.getInt(cursor.getColumnIndex("lastlogin"));
        long lastpostdate = cursor.getInt(cursor.getColumnIndex("lastview"));
        long myid = cursor.getInt(cursor.getColumnIndex("myid"));
        String token = cursor.getString(cursor.getColumnIndex("token"));
        // Null token, cookie and options are turned into empty strings so the ItemForum never gets
        // null for them.
        if (token == null) token = "";
        String cookie = cursor.getString(cursor.getColumnIndex("cookie"));
        if (cookie == null) cookie = "";
        long cookieexpired = cursor.getInt(cursor.getColumnIndex("cookieexpired"));
        String options = cursor.getString(cursor.getColumnIndex("options"));
        String cookiedomain = cursor.getString(cursor.getColumnIndex("cookiedomain"));
        if (options == null) options = "";
        return new ItemForum(id, name, url, guest, username, password, engine, indexfile, last_update_time, searchDelay, postDelay, lastpostdate, lastlogin, myid, token, cookie, cookieexpired, cookiedomain,options);
    }

    /**
     * Deletes the forum and, only if a forum row was actually removed, its categories, cache,
     * bookmarks and smilies; returns whether the forum row existed.
     */
    public Boolean deleteForum(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Boolean result = db.delete("forum", "id=" + id, null) > 0;
        if (result) {
            db.delete("category", "forumid=" + id, null);
            db.delete("cache", "forumid=" + id, null);
            db.delete("bookmark", "forumid=" + id, null);
            db.delete("smilies", "forumid=" + id, null);
        }
        db.close();
        return result;
    }

    /**
     * Clears the same per-forum tables as deleteForum but keeps the forum row itself.
     */
    public void deleteForumData(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("category", "forumid=" + id, null);
        db.delete("cache", "forumid=" + id, null);
        db.delete("bookmark", "forumid=" + id, null);
        db.delete("smilies", "forumid=" + id, null);
        db.close();
    }

    /**
     * Stores a thread as a bookmark under the given forum; hasAttachment and islocked are set to 1
     * only when true, otherwise their column default of 0 applies.
     */
    public long addBookmark(Integer forumId, ItemThread thread) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("catid", thread.getThreadId());
        values.put("forumid", forumId);
        values.put("title", thread.getTitle());
        values.put("url", thread.getUrl());
        values.put("authorid", thread.getAuthorId());
        values.put("authorname", thread.getAuthor());
        values.put("postDate", thread.getDate());
        values.put("catname", thread.getForumName());
        if (thread.getHasAttachment()) values.put("hasAttachment", "1");
        if (thread.getClosed()) values.put("islocked", "1");

        long rval = db.insert("bookmark", null, values);
        db.close();
        return rval;
    }

    public void removeBookmark(Integer forumId, String tid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The thread id is bound as an argument and matched against catid, the column where
        // addBookmark stores it.
        db.delete("bookmark", "forumid=" + forumId + " AND catid=?", new String[]{String.valueOf(tid)});
        db.close();
    }

    /**
     * Builds an ItemThread from a bookmark row; fields that are not stored in the table are filled
     * with fixed values.
     */
    public ItemThread cursorToThread(Cursor cursor) {
        String tid = cursor.getString(cursor.getColumnIndex("catid"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String authorid = cursor.getString(cursor.getColumnIndex("authorid"));
        String authorname = cursor.getString(cursor.getColumnIndex("authorname"));
        String postDate = cursor.getString(cursor.getColumnIndex("postDate"));
        String catname = cursor.getString(cursor.getColumnIndex("catname"));

        Boolean hasAttachment = false;
        if (cursor.getInt(cursor.getColumnIndex("hasAttachment")) == 1) hasAttachment = true;
        Boolean isLocked = false;
        if (cursor.getInt(cursor.getColumnIndex("islocked")) == 1) isLocked = true;

        return new ItemThread(tid, title, url, authorname, authorid, postDate, "", 1, -1, -1, hasAttachment, false, true, isLocked, catname);
    }

    /**
     * Returns the bookmarks of one forum, or an empty list when there are none.
     */
    public ArrayList<ItemThread> getBookmarks(Integer fid) {
        ArrayList<ItemThread> arrayList = new ArrayList<ItemThread>();
        String selectQuery = "SELECT  * FROM bookmark WHERE forumid = " + fid;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(cursorToThread(cursor));
            } while (cursor.moveToNext());
            db.close();
        } else {
            db.close();
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Returns true when at least one bookmark row matches the forum and thread id; LIMIT 1 stops
     * the query at the first match.
     */
    public Boolean isBookmarked(Integer fid, String tid) {
        String selectQuery = "SELECT  * FROM bookmark WHERE forumid = " + fid + " AND catid= ? LIMIT 1";
        Boolean result = false;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tid)});
        if (cursor.moveToFirst()) {
            result = true;
            db.close();
        } else db.close();
        cursor.close();
        return result;
    }

    /**
     * Replaces all categories of one forum: the old rows are deleted first, then the new list is
     * inserted inside one transaction.
     */
    public void saveCategories(Integer fid, ArrayList<ItemCategory> arrayList) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM category WHERE forumid = " + fid);
        // The positional VALUES list must follow the column order of CREATE TABLE category: id,
        // forumid, catid, title, url, desc, parentid, numpost, numtopic, icon.
        SQLiteStatement statement = db.compileStatement("INSERT INTO category VALUES (?,?,?,?,?,?,?,?,?,?);");
        db.beginTransaction();
        for (ItemCategory itcat : arrayList) {
            statement.clearBindings();
            // A null id lets SQLite assign the autoincrement key.
            statement.bindNull(1);
            statement.bindLong(2, fid);
            // bindString rejects null, so id, title, url, description and parent id must all be
            // non-null for every category.
            statement.bindString(3, itcat.getId());
            statement.bindString(4, itcat.getTitle());
            statement.bindString(5, itcat.getUrl());

            statement.bindString(6, itcat.getDescription());
            statement.bindString(7, itcat.getParentId());
            statement.bindLong(8, itcat.getNumPost());
            statement.bindLong(9, itcat.getNumTopic());
            // The icon column is always stored as null.
            statement.bindNull(10);
            statement.execute();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * Returns null rather than an empty list when the forum has no saved categories.
     */
    public ArrayList<ItemCategory> getCategories(Integer fid) {
        ArrayList<ItemCategory> arrayList = new ArrayList<ItemCategory>();
        String selectQuery = "SELECT  * FROM category WHERE forumid = " + fid;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(cursorToCategory(cursor));
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            return arrayList;
        } else {
            cursor.close();
            db.close();
            return null;
        }
    }

    /**
     * The ItemCategory constructor takes parentid before desc and numtopic before numpost, which
     * is not the column order.
     */
    public ItemCategory cursorToCategory(Cursor cursor) {
        String catid = cursor.getString(cursor.getColumnIndex("catid"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String desc = cursor.getString(cursor.getColumnIndex("desc"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String parentid = cursor.getString(cursor.getColumnIndex("parentid"));
        int numpost = cursor.getInt(cursor.getColumnIndex("numpost"));
        int numtopic = cursor.getInt(cursor.getColumnIndex("numtopic"));
        return new ItemCategory(catid, title, parentid, desc, numtopic, numpost, url);
    }

    /**
     * Stores strval under (forumid, catid, ctype, page) with an expiry of now plus ttl seconds;
     * for example, at 1,000,000 s with ttl 600 the row stores 1,000,600 and is valid until that
     * second.
     */
    public void putCache(int forumid, String catid, String ctype, String strval, int ttl, int page) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // An empty value writes nothing, so any earlier entry for the same key stays in place.
        if (!strval.equals("")) {
            values.put("forumid", forumid);
            values.put("catid", catid);
            values.put("tipe", ctype);
            values.put("value", strval);
            values.put("page", page);
            values.put("ttl", System.currentTimeMillis() / 1000 + ttl);
            db.insert("cache", null, values);
            db.close();
        }

    }

    /**
     * Returns the cached value only while its expiry is later than the current second, otherwise
     * null.
     */
    public String getCache(int forumid, String catid, String type, int page) {
        String strval = null;
        // page is stored in a text column, so the integer given to putCache is kept as text and
        // compared here as a quoted string: page 3 matches '3'.
        String selectQuery = "SELECT  * FROM cache WHERE forumid = " + forumid + " AND catid = ? AND tipe = ? AND page = '" + page + "' AND ttl > " + System.currentTimeMillis() / 1000;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(catid), String.valueOf(type)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                strval = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        }
        db.close();
        return strval;
    }

    /**
     * Removes only the 'thread' entries for one forum and catid, across every page.
     */
    public void deleteThreadCache(int forumid, String catid) {
        SQLiteDatabase db = getReadableDatabase();
        db.delete("cache", "forumid=" + forumid + " AND catid = ? AND tipe = 'thread'", new String[]{String.valueOf(catid)});
    }

    public Smiley cursorToSmiley(Cursor cursor) {
        String code = cursor.getString(cursor.getColumnIndex("code"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        return new Smiley(url, title, code);
    }

    /**
     * Returns the smilies of one forum, or an empty list when there are none.
     */
    public ArrayList<Smiley> getSmilies(Integer fid) {
        ArrayList<Smiley> arrayList = new ArrayList<Smiley>();
        String selectQuery = "SELECT  * FROM smilies WHERE forumid = " + fid;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                arrayList.add(cursorToSmiley(cursor));
            } while (cursor.moveToNext());
            db.close();
        } else {
            db.close();
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Replaces all smilies of one forum in the same way saveCategories replaces categories; url,
     * title and code must be non-null for bindString.
     */
    public void saveSmilies(Integer fid, ArrayList<Smiley> arrayList) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("DELETE FROM smilies WHERE forumid = " + fid);
        // The four placeholders follow the smilies column order: forumid, url, title, code.
        SQLiteStatement statement = db.compileStatement("INSERT INTO smilies VALUES (?,?,?,?);");
        db.beginTransaction();
        for (Smiley smiley : arrayList) {
            statement.clearBindings();
            statement.bindLong(1, fid);
            statement.bindString(2, smiley.getUrl());
            statement.bindString(3, smiley.getTitle());
            statement.bindString(4, smiley.getCode());
            statement.execute();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
    }

    /**
     * getWritableDatabase opens the database if it is not already open, and the handle it returns
     * is then closed.
     */
    public void closeDatabase() {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null && db.isOpen()) db.close();
    }

}
