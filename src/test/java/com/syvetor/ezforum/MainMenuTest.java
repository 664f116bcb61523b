/*
 * Exercises two entries of the main activity's menu: about, whose screen must finish on its close
 * button, and rate. installAppFor registers a resolver for one exact view address, so the rate
 * test controls which addresses the app finds a handler for.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	@Test
	public void aboutOpensAndCloses() throws Exception {
		Activity main = AppHost.launch().get();
		shadowOf(main).clickMenuItem(R.id.action_about);
		Activity about = AppHost.follow(main);
		assertTrue(about instanceof ActivityAbout);
		about.findViewById(R.id.btnClose).performClick();
		assertTrue(about.isFinishing());
	}

	/** Lets only the given address be opened, as on a device with one app that takes it. */
	private static void installAppFor(Activity activity, String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "viewer";
		info.activityInfo.name = "Viewer";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	@Test
	public void rateOpensTheMarketOrElseTheWebPage() throws Exception {
		Activity main = AppHost.launch().get();
		// With checkActivities on, Robolectric refuses to start intents that nothing resolves, so
		// only registered addresses can be opened.
		shadowOf(main.getApplication()).checkActivities(true);
		String web = "http://play.google.com/store/apps/details?id=com.syvetor.ezforum";
		installAppFor(main, web);
		// With only the web address resolvable, the rate entry is expected to fall back to it.
		shadowOf(main).clickMenuItem(R.id.action_rate);
		assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());

		// Once the market address resolves as well, that address is expected to be the one used.
		installAppFor(main, "market://details?id=com.syvetor.ezforum");
		shadowOf(main).clickMenuItem(R.id.action_rate);
		assertEquals("market://details?id=com.syvetor.ezforum",
				shadowOf(main).getNextStartedActivity().getDataString());
	}
}
