/*
 * Builds the settings screen from R.xml.preferences and sets a summary for every leaf preference.
 * It wires the backup, restore and feedback entries to their click listeners when those keys
 * exist. While resumed, it listens for shared-preference changes and refreshes the changed
 * preference's summary. createBackupZip, called by BackupClickListener, packs one file into a
 * single-entry zip archive named by timestamp and forum count.
 */
package com.syvetor.ezforum;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SettingsFragment extends PreferenceFragment
                            implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Only top-level entries are visited here; initPreference recurses into categories.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            initPreference(getPreferenceScreen().getPreference(i));
        }
        Preference backup = findPreference("backup");
        // Each listener is attached only if its key exists in the loaded preferences.
        if (backup !=null){
        	backup.setOnPreferenceClickListener(new BackupClickListener(this));
        }
        Preference restore = findPreference("restore");
        if (restore !=null){
        	restore.setOnPreferenceClickListener(new RestoreClickListener(this));
        }
        Preference feedback = findPreference("feedback");
        if (feedback !=null){
        	feedback.setOnPreferenceClickListener(new FeedbackClickListener(this));
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        // Registration here pairs with the unregister call in onPause, so summaries update only
        // while the screen is in front.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause(){
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this); 
    }
    /**
     * Visits nested categories depth-first and gives each non-category preference its summary.
     */
    private void initPreference(Preference p){
        if (p instanceof PreferenceCategory) {
            PreferenceCategory pCat = (PreferenceCategory) p;
            for (int i = 0; i < pCat.getPreferenceCount(); i++) {
                    initPreference(pCat.getPreference(i));
            }
        } else {
                updatePreferenceSummary(p);
        }
    }
    private void updatePreferenceSummary(Preference p) {
        // Any non-null preference passes this test; only the one keyed version gets the version
        // name as its summary.
        if (p instanceof Preference) {
            if (p.getKey().equalsIgnoreCase("version")){
                p.setSummary(ActivitySettings.versionName);
            }           
        }
        if (p instanceof ListPreference) {
                ListPreference lp = (ListPreference) p;
                // A list preference shows the display text of its selected entry, not the stored
                // value.
                p.setSummary(lp.getEntry());
        }
        if (p instanceof EditTextPreference) {
                EditTextPreference ep = (EditTextPreference) p;
            // The preference keyed editKey gets a fixed summary instead of its text; every other
            // text preference shows its current value.
            if (p.getKey().equalsIgnoreCase("editKey")){
                p.setSummary("I am not going to display a password!");
            } else {
                p.setSummary(ep.getText());
            }
        }
    }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sp, String key){
                // Refreshes only the changed key's summary, using the same rules as at startup.
                updatePreferenceSummary(findPreference(key));
        }

        /**
         * Writes path/backup_yyyy_MM_dd_HH_mm_ss_total with no extension, so a backup of 3 forums
         * ends in _3. Locale.US keeps the digits in ASCII on every device. Returns false if any
         * step throws.
         */
        public Boolean createBackupZip(String path,File file, int total){
                SimpleDateFormat s = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",Locale.US);
                String backupFile = path + "/backup_" + s.format(new Date()) + "_"+total;
        Boolean result = true;
                try  {
                BufferedInputStream origin = null;
                FileOutputStream dest = new FileOutputStream(backupFile);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                // Copies the file in 2048-byte chunks into a single entry named after the source
                // file.
                byte data[] = new byte[2048];
                FileInputStream fi = new FileInputStream(file);
                origin = new BufferedInputStream(fi, 2048);
                ZipEntry entry = new ZipEntry(file.getName());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, 2048)) != -1) {
                        out.write(data, 0, count);
                }
                origin.close();
                // Closing the zip stream writes the archive's end records and closes the
                // underlying file stream.
                out.close();
                } catch (Exception e) {
                        result = false;
                        e.printStackTrace();
                }
                return result;
        }
}
