/*
 * Ok handler of the delete dialog: it removes the file the fragment last recorded from its context
 * menu, through the fragment's list adapter.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;

class DeleteBackupListener implements DialogInterface.OnClickListener {

	final BackupRestoreFragment fragment;
	
	DeleteBackupListener(BackupRestoreFragment fragment) 
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		   		   
	    this.fragment.adapter.deleteFile(this.fragment.backupFile);    
	}

}
