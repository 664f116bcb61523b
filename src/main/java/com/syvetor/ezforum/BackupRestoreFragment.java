/*
 * Shows the backup archives in the EzForum folder on external storage and lets the user delete one
 * or restore from one through a long-press menu. onCreateContextMenu stores the pressed file in
 * backupFile, and both confirm-dialog listeners act on that field, so the menu has to open before
 * either action can run. Restore extracts the archive into the same folder, reads the extracted
 * backup_temp file as JSON and parses it into a forum list. It hands that list to
 * ActivityRestore's adapter and then writes a preference to signal the change. The fragment is
 * retained, so adapter and backupFile survive activity recreation.
 */
package com.syvetor.ezforum;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.FileListAdapter;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.utils.AppUtils;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BackupRestoreFragment extends ListFragment {
	
	/**
	 * Assigned in onViewCreated only when the folder holds at least one matching file; the context
	 * menu and DeleteBackupListener use it to look up and remove files.
	 */
	FileListAdapter adapter;
	private ListView listView;
	/**
	 * The archive last picked from the context menu; restoreBackup and DeleteBackupListener both
	 * read it.
	 */
	File backupFile;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Keeps this instance, and with it adapter and backupFile, when the activity is recreated,
		// for example on rotation.
		setRetainInstance(true); 
				
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	
			
		View rootView = inflater.inflate(R.layout.fragment_restore, container, false);	
				
		this.listView = (ListView)rootView.findViewById(R.id.listview);
		
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(this.listView);
				
		return rootView;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
	    super.onCreateContextMenu(menu, v, menuInfo);
	    MenuInflater inflater = getActivity().getMenuInflater();
	    inflater.inflate(R.menu.context_menu_backup, menu);
	    
	    // The menu is registered on the list, so menuInfo carries the adapter position of the
	    // pressed row, and that row's file is kept for whichever dialog choice follows.
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    this.backupFile = this.adapter.getFile(info.position);
	    
	    menu.setHeaderTitle("Action");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
	    
	    // Only ids this fragment does not handle take the superclass result; the delete and
	    // restore branches leave it false.
	    boolean updated = false;
	   
	    switch (item.getItemId()) {
	    	
		    case R.id.menu_delete:
		    	
		    	builder.setTitle("Delete");
		    	builder.setMessage("Are you sure want to delete this backup?");
		    	// The file is removed only when Ok is pressed, in DeleteBackupListener; Cancel
		    	// just dismisses the dialog.
		    	builder.setPositiveButton("Ok",  new DeleteBackupListener(this));
		    	builder.setNegativeButton("Cancel",  null);
		    	builder.show();
		        break;
		        
		    case R.id.menu_restore:
		    	
		    	builder.setTitle("Restore Forum");
		    	builder.setMessage("Are you sure want to restore from backup? Your Forum list will be replaced");
		    	// Ok runs restoreBackup through RestoreConfirmListener.
		    	builder.setPositiveButton("Ok",  new RestoreConfirmListener(this));
		    	builder.setNegativeButton("Cancel",  null);
		    	builder.show();
		    	break;
		        
		    default:
		        updated = super.onContextItemSelected(item);
		        break;
		        
		}
	    
	    return updated;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		String state = Environment.getExternalStorageState();
		
		// Backups are looked up only when external storage is mounted with read and write access;
		// otherwise no adapter is set.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			 File rootPath = Environment.getExternalStorageDirectory();
			 // restoreBackup builds the same folder path, so listing and restoring look at the
			 // same files.
			 File backupFolder = new File(rootPath.getAbsolutePath() + "/EzForum");
			 
			 if (backupFolder.isDirectory()) {
				 
				 FileFilter filter = new BackupFileFilter(this);
				 
				 File[] files = backupFolder.listFiles(filter);
					
				 // With no matching files no adapter is attached, and the list stays empty.
				 if (files.length > 0) {				 			 		
					 		
					 ArrayList<File> fileList = new ArrayList<File>();
					 
					 // FileListAdapter takes an ArrayList, so the array is copied element by
					 // element in listing order.
					 for (int i = 0 ; i < files.length; i++) {
						 
						 fileList.add(files[i]);
					 }
					 
					 adapter = new FileListAdapter(ActivityRestore.context, R.layout.list_backup_item, fileList);
								 
					 this.listView.setAdapter(adapter);	   	 
				 }
				 					 											
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Called from the restore dialog's Ok. The checks run in turn: storage mounted, folder
	 * present, archive extracted, contents non-empty, list non-empty. A failure at any step falls
	 * through to a single "Restore error" toast, and only a parsed, non-empty list replaces the
	 * forums.
	 */
	public void restoreBackup() {
		
		String state = Environment.getExternalStorageState();
		
		Boolean isSuccess = false;
				
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			
			 File rootPath = Environment.getExternalStorageDirectory();
			 File backupFolder = new File(rootPath.getAbsolutePath() + "/EzForum");
			 
			 if (backupFolder.isDirectory()) {
				 
				 File tempFile = new File(backupFolder.getAbsolutePath() + "/backup_temp");
				 
				 // A backup_temp left from an earlier run is removed first. unzip still returns
				 // true for an archive without that entry, and that archive then reads as empty
				 // and fails instead of restoring stale data.
				 tempFile.delete();
																 	
				 // Every entry is written straight into the backup folder; the JSON is expected in
				 // the entry named backup_temp.
				 Boolean isUnzip = this.unzip(this.backupFile.getAbsolutePath(), backupFolder.getAbsolutePath());
					
				 if (isUnzip) {
					 
					 // readFile deletes the temp file after reading it and returns "" on any
					 // failure, which leads to the error toast.
					 String contents = this.readFile(new File(backupFolder.getAbsolutePath() + "/backup_temp"));
				  					 
					 if (!contents.equals("")) {
						 
						 try {

							 // The TypeToken subclass carries the full ArrayList<ItemForum> type
							 // that Gson needs; a plain class literal would lose the element type.
							 Type listType = new ForumListTypeToken(this).getType();
							 
							 Gson gson = new Gson();
							 ArrayList<ItemForum> forumList = gson.fromJson(contents, listType);
							 
							 // An empty list counts as failure, so an empty backup never replaces
							 // the current forums.
							 if (forumList.size() > 0) {
								 
								 ActivityRestore.adapter.replaceForums(forumList);					
								 
								 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ActivityRestore.context).edit();									
								 // Stores the current time, so each restore changes the value and
								 // ActivityMain's listener refreshes the forum list.
								 editor.putLong("restore", System.currentTimeMillis());
								 editor.commit();
								 
								 isSuccess = true;
								 
							 }
							 
						 }
						 catch (Exception ex) {
							 // After this toast the "Restore error" toast also appears, because
							 // isSuccess is still false.
							 AppUtils.showToast(ActivityRestore.context, ex.getMessage(), true);
							 ex.printStackTrace();
						 }
						 
					 }
					 
				 }
			 }
		 	
		}
		 
		if (isSuccess) {
			AppUtils.showToast(ActivityRestore.context, "Restore completed", true);
		}
		else {
			AppUtils.showToast(ActivityRestore.context, "Restore error", true);
		}

	}
	
	// to read object file
    public String readFile(File file)
    {
    	try {
    		
    		// Reads in 2048-byte chunks until read returns -1.
    		FileInputStream fis = new FileInputStream(file);
    		BufferedInputStream bis = new BufferedInputStream(fis);
    		
    		byte[] buf = new byte[2048];
    		int len;
    		
    		// collect all bytes first so multi-byte characters split across reads decode correctly
    		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    		        	
        	while (true) {     		
        		            	    		    		
        		len = bis.read(buf);
        		
        		if (len == -1)
        			break;
        		
        		byteStream.write(buf, 0, len);
        	}
        	    	    	
        	bis.close();
        	fis.close();
        	
        	// The file is deleted only after a full read, so each successful restore consumes the
        	// extracted backup_temp.
        	file.delete();
        	
        	// Decodes the collected bytes with the platform default charset.
        	return new String(byteStream.toByteArray());
    	}
    	catch (Exception e)
    	{
        	// Any failure, including a missing file, gives "", which restoreBackup treats as no
        	// data.
        	return "";
    	}
    }
	
	/**
	 * Writes each entry of zipFile to location joined with the entry's name, replacing same-named
	 * files. No parent folders are created. Returns true only when every entry was written; any
	 * exception is printed and gives false.
	 */
	public Boolean unzip(String zipFile, String location) {
        try {
                FileInputStream fin = new FileInputStream(zipFile);
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze = null;
                // The trailing separator makes the prefix check match only paths inside the
                // folder. With basePath "/sdcard/EzForum/", "/sdcard/EzForum2/x" fails the check,
                // and so does an entry "../x", which resolves to "/sdcard/x".
                String basePath = new File(location).getCanonicalPath() + File.separator;
                while ((ze = zin.getNextEntry()) != null) {
                        File outFile = new File(location + "/" + ze.getName());
                        // An entry whose resolved path lies outside the target folder stops the
                        // extraction with an IOException, which the catch below turns into false.
                        if (!outFile.getCanonicalPath().startsWith(basePath)) {
                                zin.close();
                                throw new IOException("Invalid zip entry: " + ze.getName());
                        }
                        FileOutputStream fout = new FileOutputStream(outFile);
                        // Copies one byte per read call until the current entry ends with -1.
                        for (int c = zin.read(); c != -1; c = zin.read()) {
                                fout.write(c);
                        }
                        fout.close();
                        zin.closeEntry();
                }
                zin.close();
                return true;
        } catch (Exception e) {
                e.printStackTrace();
                return false;
        }

	}

}
