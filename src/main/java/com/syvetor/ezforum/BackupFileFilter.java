/*
 * Lists only backup archives for the restore screen: a file passes when its name starts with
 * "backup_" and splitting it on underscores gives exactly eight parts.
 */
package com.syvetor.ezforum;

import java.io.File;
import java.io.FileFilter;

class BackupFileFilter implements FileFilter {
	
	final BackupRestoreFragment fragment;
	
	BackupFileFilter(BackupRestoreFragment fragment) 
	{
		this.fragment = fragment;
	}

    public boolean accept(File file) {
    	
    	String filename = file.getName();
    	
    	if (filename.startsWith("backup_")) {
    		
    		String[] backupFile = filename.split("_");
    		
    		// The name "backup_temp", which restore reads after extracting, splits into only two
    		// parts and so never shows in the list.
    		if (backupFile.length == 8)
    		   return true;
    	}
    	
        return false;
    }
}
