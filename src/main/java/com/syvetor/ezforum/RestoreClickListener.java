/*
 * Opens ActivityRestore when the restore preference is clicked, and returns true so the click
 * counts as handled.
 */
package com.syvetor.ezforum;

import android.content.Intent;
import android.preference.Preference;

class RestoreClickListener implements Preference.OnPreferenceClickListener{
        RestoreClickListener(SettingsFragment fragmentSettings) {
                settings = fragmentSettings;
        }

        final SettingsFragment settings;

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent i = new Intent(ActivitySettings.context,ActivityRestore.class);
                settings.startActivity(i);
                return true;
        }
}
