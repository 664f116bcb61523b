/*
 * Ok handler of the restore dialog: it runs the fragment's restoreBackup, which acts on the backup
 * picked from the context menu.
 */
package com.syvetor.ezforum;

import android.content.DialogInterface;

class RestoreConfirmListener implements DialogInterface.OnClickListener {

	final BackupRestoreFragment fragment;
	
	RestoreConfirmListener(BackupRestoreFragment fragment) 
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		   		   
	    this.fragment.restoreBackup();    
	}

}
