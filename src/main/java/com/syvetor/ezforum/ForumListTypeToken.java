package com.syvetor.ezforum;

import com.syvetor.ezforum.adapter.ItemForum;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * restoreBackup takes getType() of an instance as the Type for parsing backup contents.
 */
class ForumListTypeToken extends TypeToken<ArrayList<ItemForum>>
{	
	final BackupRestoreFragment fragment;
	
	ForumListTypeToken(BackupRestoreFragment fragment) 
	{
		this.fragment = fragment;
	}
}
