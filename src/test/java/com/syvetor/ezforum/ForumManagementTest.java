/*
 * Drives forum management on the home screen through the activity's menus and the grid's context
 * menu, and checks the results both on screen and in ForumDatabaseHelper. Each test launches
 * ActivityMain afresh through AppHost and opens a database helper on it, while the server from
 * StandInForumTest answers the engine check. Adding goes through addForum, which opens the form,
 * fills the address and saves. Editing and deleting start from longPress, which calls the grid
 * fragment's context handler directly. The tests count on three forums being present at launch, so
 * a new forum is expected at id 4 and grid position 3.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemCategory;
import com.syvetor.ezforum.adapter.ItemForum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForumManagementTest extends StandInForumTest {
	// item ids of the home grid's context menu
	private static final int DELETE = 101, CLEAR_CACHE = 102, EDIT = 103;
	private ActivityMain main;
	private ForumDatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		main = (ActivityMain) AppHost.launch().get();
		db = new ForumDatabaseHelper(main);
	}

	private boolean gridShows(String name) {
		// Both parts must hold: the home fragment must be shown, and the grid's text list from
		// AppHost.visibleTexts must contain the exact name.
		return main.findViewById(R.id.homeFragment).isShown()
				&& AppHost.visibleTexts(main.findViewById(R.id.gridview)).contains(name);
	}

	/** Opens the add form, types the address and presses Save. */
	private void addForum(String url) {
		shadowOf(main).clickMenuItem(R.id.action_addforum);
		// This runs after the add menu click, so the text goes into the form that click brought
		// up.
		main.addFragment.urlField.setText(url);
		shadowOf(main).clickMenuItem(R.id.action_saveforum);
	}

	/** Long-presses the forum at that grid position and picks a context menu item. */
	private void longPress(int position, int itemId) {
		ForumListFragment grid = (ForumListFragment) main.getFragmentManager()
				.findFragmentById(R.id.homeFragment);
		// Position and id are both set to the grid position and the target view is null, and the
		// fragment receives this object through getMenuInfo.
		final AdapterView.AdapterContextMenuInfo info =
				new AdapterView.AdapterContextMenuInfo(null, position, position);
		// No view is long-pressed. onContextItemSelected is called directly with a RoboMenuItem
		// whose getMenuInfo is overridden to return the info above.
		grid.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void addDetectsTheEngineAndSaves() {
		addForum(server.getBaseUrl());
		assertTrue(AppHost.waitFor(() -> gridShows("Stand-in Forum")));
		// With three forums present at launch, the first forum added is expected to get id 4.
		ItemForum saved = db.getForum(4);
		assertEquals("vbulletin", saved.getSoftware());
		assertEquals(server.getBaseUrl(), saved.getUrl());
		// A guest forum is expected to store "guest" as its security token.
		assertEquals("guest", saved.getSecurityToken());
	}

	@Test
	public void sampleListFillsTheForm() {
		shadowOf(main).clickMenuItem(R.id.action_addforum);
		// Opens the sample list dialog. Its first row is expected to fill both name and address
		// and close the dialog.
		main.findViewById(R.id.btnSample).performClick();
		Dialog samples = ShadowDialog.getLatestDialog();
		ListView list = (ListView) samples.findViewById(R.id.listview);
		list.performItemClick(null, 0, 0);
		assertEquals("Example MyBB Community", main.addFragment.nameField.getText().toString());
		assertEquals("http://community.example.com/", main.addFragment.urlField.getText().toString());
		assertFalse(samples.isShowing());
	}

	@Test
	public void addRefusesAnEmptyUrl() {
		addForum("");
		// An empty address must put an error on the field and save nothing, so the count stays at
		// the three forums from launch.
		assertNotNull(main.addFragment.urlField.getError());
		assertEquals(3, db.getForums().size());
	}

	@Test
	public void addShowsUnsupportedForAPageThatIsNoForum() {
		// The address points at a page of the server that is not a forum index, and an alert is
		// expected instead of a save.
		addForum(server.getBaseUrl() + "private.php?folderid=0");
		assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(3, db.getForums().size());
		// The positive button is expected to start a chooser wrapping an ACTION_SENDTO intent.
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
	}

	@Test
	public void addReportsAConnectionFailure() {
		String url = server.getBaseUrl();
		// The address is read before stop, so the form gets a real address with nothing listening
		// at it; a toast is expected and nothing is saved.
		server.stop();
		addForum(url);
		assertTrue(AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(3, db.getForums().size());
	}

	@Test
	public void editWithTheSameUrlSavesAndChangedCredentialsDropTheCookie() {
		addForum(server.getBaseUrl());
		AppHost.waitFor(() -> gridShows("Stand-in Forum"));
		ItemForum forum = db.getForum(4);
		// Seeds a cookie and a cached category so that the test can see both dropped once the
		// login changes.
		forum.setSavedCookies("Set-Cookie: bbuserid=1");
		db.updateForum(forum);
		db.saveCategories(4, new ArrayList<ItemCategory>(Arrays.asList(new ItemCategory("1", "General", "", ""))));

		// Position 3 is the forum added above, and the edit form is expected to be prefilled with
		// its address.
		longPress(3, EDIT);
		assertEquals(server.getBaseUrl(), main.addFragment.urlField.getText().toString());
		main.addFragment.nameField.setText("Renamed");
		main.addFragment.guestLogin.setChecked(false);
		main.addFragment.usernameField.setText("tester");
		shadowOf(main).clickMenuItem(R.id.action_saveforum);
		// With the address unchanged, no engine check is expected: pendingRequest stays null and
		// the save goes straight through.
		assertNull(main.addFragment.pendingRequest);

		assertTrue(AppHost.waitFor(() -> gridShows("Renamed")));
		forum = db.getForum(4);
		assertFalse(forum.getGuest());
		assertEquals("tester", forum.getLoginName());
		// Switching from guest to a user name is expected to empty the saved cookies and remove
		// the cached categories, so getCategories returns null.
		assertEquals("", forum.getSavedCookies());
		assertNull(db.getCategories(4));
	}

	@Test
	public void editWithANewUrlChecksTheEngineAgain() {
		addForum(server.getBaseUrl());
		AppHost.waitFor(() -> gridShows("Stand-in Forum"));
		longPress(3, EDIT);
		main.addFragment.urlField.setText(server.getBaseUrl() + "index.php");
		shadowOf(main).clickMenuItem(R.id.action_saveforum);
		// A changed address starts a new check, so pendingRequest is set, and that check is
		// expected to store index.php as the index file.
		assertNotNull(main.addFragment.pendingRequest);
		assertTrue(AppHost.waitFor(() -> "index.php".equals(db.getForum(4).getIndexFile())));
		assertTrue(gridShows("Stand-in Forum"));
	}

	@Test
	public void deleteFromTheGridAndFromTheEditForm() {
		// Position 0 is the first forum from launch, id 1, and the positive button confirms the
		// delete.
		longPress(0, DELETE);
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(gridShows("PHPBB Community"));
		assertNull(db.getForum(1));

		// After the first delete, the former second forum sits at position 0. Deleting it from the
		// edit form's menu leaves one forum.
		longPress(0, EDIT);
		shadowOf(main).clickMenuItem(R.id.action_deleteforum);
		AppHost.pressDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(gridShows("MBB Community"));
		assertTrue(gridShows("Vbulletin Community"));
		assertEquals(1, db.getForums().size());
	}

	@Test
	public void clearCacheAndCookie() {
		ItemForum forum = db.getForum(3);
		forum.setSavedCookies("Set-Cookie: bbuserid=1");
		db.updateForum(forum);
		db.saveCategories(3, new ArrayList<ItemCategory>(Arrays.asList(new ItemCategory("1", "General", "", ""))));
		// Position 2 holds forum id 3. Clearing must empty its cookies, remove its categories and
		// show a toast with this exact text.
		longPress(2, CLEAR_CACHE);
		assertEquals("Cache & Cookie Cleared", ShadowToast.getTextOfLatestToast());
		assertEquals("", db.getForum(3).getSavedCookies());
		assertNull(db.getCategories(3));
	}
}
