/*
 * Backs up the saved forum list. It serializes the forums held by ActivitySettings.adapter to JSON
 * with Gson and writes them to a temporary file in an EzForum folder on external storage.
 * SettingsFragment.createBackupZip then zips that file into a timestamped archive, and the
 * temporary file is deleted. Each outcome is reported with a toast.
 */
package com.syvetor.ezforum;

import android.os.Environment;
import android.preference.Preference;

import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.utils.AppUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

class BackupClickListener implements Preference.OnPreferenceClickListener {
        BackupClickListener(SettingsFragment fragmentSettings) {
                settings = fragmentSettings;
        }

        /**
         * Used only to call createBackupZip, which names the archive and writes it.
         */
        final SettingsFragment settings;

        @Override
        public boolean onPreferenceClick(Preference preference) {
                // The adapter's list is null when no forum is saved.
                ArrayList<ItemForum> forums = ActivitySettings.adapter.getForums();
                // total is 0 both for a null list and for an empty one, and either case only shows
                // the "No Forum found" toast.
                int total = (forums == null) ? 0 : forums.size();
                if (total>0){
                        Gson gson = new Gson();
                        String json = gson.toJson(forums);
                        String state = Environment.getExternalStorageState();
                        // Writing happens only while external storage is mounted; any other state
                        // shows the storage toast.
                        if (Environment.MEDIA_MOUNTED.equals(state)) {

                                File storageDir = Environment.getExternalStorageDirectory();
                                File backupDir = new File(
                                                storageDir.getAbsolutePath() + "/EzForum");
                                backupDir.mkdirs();
                                // The temporary name is fixed, so each backup overwrites the one
                                // left by the previous run.
                                File file = new File(backupDir, "backup_temp");
                                try {
                                        FileOutputStream fOut =
                                                        new FileOutputStream(file);
                                        OutputStreamWriter myOutWriter =
                                                        new OutputStreamWriter(fOut);
                                        myOutWriter.write(json);
                                        myOutWriter.flush();
                                        myOutWriter.close();

                    // Passing total puts the forum count at the end of the archive name.
                    if (settings.createBackupZip(backupDir.getAbsolutePath(),file,total)){
                            AppUtils.showToast(ActivitySettings.context, "Backup Created",true);
                    } else {
                            AppUtils.showToast(ActivitySettings.context, "Error Creating backup",true);
                    }
                    // Runs after the zip attempt whatever its result, so only the archive remains
                    // once zipping returns.
                    file.delete();
                                } catch (Exception e) {
                                        e.printStackTrace();
                                        AppUtils.showToast(ActivitySettings.context, "Error Creating backup",true);
                                }
                        } else {
                                AppUtils.showToast(ActivitySettings.context, "Cannot Access Internal Storage",true);
                        }
                } else {
                        AppUtils.showToast(ActivitySettings.context, "No Forum found",true);
                }
                // Returns true in every branch so the click counts as handled.
                return true;
        }
}
