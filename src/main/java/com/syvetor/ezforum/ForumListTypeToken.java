package com.syvetor.ezforum;

import com.syvetor.ezforum.adapter.ItemForum;
import com.google.b.c.a;

import java.util.ArrayList;

/**
 * restoreBackup takes b() of an instance as the Type for parsing backup contents.
 */
class ForumListTypeToken extends a<ArrayList<ItemForum>>
{	
	final BackupRestoreFragment fragment;
	
	ForumListTypeToken(BackupRestoreFragment fragment) 
	{
		this.fragment = fragment;
	}
}
