/*
 * Launches the main activity and checks that the window's texts include the three forum names
 * present at launch and one forum address. The whole list is passed as the assertion message, so a
 * failure shows what was on screen.
 */
package com.syvetor.ezforum;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	@Test
	public void launcherShowsTheSeededForums() throws Exception {
		Activity activity = AppHost.launch().get();
		List<String> texts = AppHost.visibleTexts(activity.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("PHPBB Community"));
		assertTrue(texts.toString(), texts.contains("MBB Community"));
		assertTrue(texts.toString(), texts.contains("Vbulletin Community"));
		assertTrue(texts.toString(), texts.contains("http://www.vbulletin.org/forum/"));
	}
}
