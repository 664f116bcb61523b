/*
 * Tests the settings screen opened from the main activity's menu. The helpers find preferences in
 * the fragment held in R.id.container, fire their click listeners directly, list backup files in
 * the EzForum folder on external storage, and drive the restore list's context menu. The backup
 * test edits the database before and after a backup, so it can tell a restored list from the
 * current one.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemForum;
import com.syvetor.ezforum.adapter.Smiley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Activity openSettings() throws Exception {
		Activity main = AppHost.launch().get();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		// Settings is started by intent, and the activity is then built from that same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivitySettings.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(ActivitySettings.class, intent).setup().get();
	}

	private static Preference preference(Activity activity, String key) {
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
				.findFragmentById(R.id.container);
		return fragment.findPreference(key);
	}

	private static void click(Preference preference) {
		// Calls the preference's listener directly instead of simulating a tap on its row.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static File[] backups() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "EzForum").listFiles();
		// listFiles returns null when the folder is missing, which is mapped to an empty array so
		// counts read 0.
		return files == null ? new File[0] : files;
	}

	/** Long-presses a row of the backup list and picks a context menu item. */
	private static void contextItem(Activity restore, int itemId) {
		BackupRestoreFragment fragment = (BackupRestoreFragment) restore.getFragmentManager()
				.findFragmentById(R.id.container);
		ListView list = (ListView) restore.findViewById(R.id.listview);
		// The menu info points at row 0, the first backup. The context menu has to be created
		// before an item is selected, and the chosen action is then confirmed.
		final AdapterView.AdapterContextMenuInfo info =
				new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
		fragment.onCreateContextMenu(new ContextMenuBuilder(restore), list, info);
		fragment.onContextItemSelected(new RoboMenuItem(itemId));
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void versionIsShown() throws Exception {
		Activity settings = openSettings();
		assertEquals("1.0", preference(settings, "version").getSummary());
	}

	@Test
	public void backupThenRestoreReplacesTheForumList() throws Exception {
		// Backups are written to external storage, so it is marked mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity settings = openSettings();
		ForumDatabaseHelper db = new ForumDatabaseHelper(settings);
		// After deleting forum 1, the backup holds forums 2 and 3. Smilies saved under id 2 let
		// the test show later that restored forums do not reuse them.
		db.deleteForum(1);
		ArrayList<Smiley> smilies = new ArrayList<Smiley>();
		smilies.add(new Smiley("images/smile.png", "Smile", ":)"));
		db.saveSmilies(2, smilies);
		click(preference(settings, "backup"));
		assertEquals("Backup Created", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backups().length);
		assertTrue(backups()[0].getName().endsWith("_2"));

		// the list changes after the backup; restoring brings the two forums back
		db.deleteForum(3);
		// Only one forum is left after the second delete.
		assertEquals(1, db.getForums().size());

		click(preference(settings, "restore"));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		Activity restore = Robolectric.buildActivity(ActivityRestore.class, intent).setup().get();
		ListView list = (ListView) restore.findViewById(R.id.listview);
		// The restore list shows the single backup file.
		assertEquals(1, list.getAdapter().getCount());
		contextItem(restore, R.id.menu_restore);
		assertEquals("Restore completed", ShadowToast.getTextOfLatestToast());
		ArrayList<ItemForum> forums = db.getForums();
		assertEquals(2, forums.size());
		assertEquals("MBB Community", forums.get(0).getName());
		// ids are handed out afresh: the second forum does not get the smilies stored under id 2
		assertEquals(2, (int) forums.get(1).getForumId());
		assertTrue(db.getSmilies(2).isEmpty());

		// Deleting through the context menu removes the backup file itself.
		contextItem(restore, R.id.menu_delete);
		assertEquals(0, backups().length);
	}

	@Test
	public void backupWithNoForumSaysSo() throws Exception {
		Activity settings = openSettings();
		ForumDatabaseHelper db = new ForumDatabaseHelper(settings);
		// With an empty forum list, backup only shows a toast and writes no file.
		db.replaceForums(new ArrayList<ItemForum>());
		click(preference(settings, "backup"));
		assertEquals("No Forum found", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backups().length);
	}

	@Test
	public void feedbackSendsAnAppErrorReport() throws Exception {
		Activity settings = openSettings();
		click(preference(settings, "feedback"));
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// Feedback starts the platform's ACTION_APP_ERROR intent carrying a non-empty set of
		// extras.
		assertEquals(Intent.ACTION_APP_ERROR, intent.getAction());
		assertFalse(intent.getExtras().isEmpty());
	}
}
