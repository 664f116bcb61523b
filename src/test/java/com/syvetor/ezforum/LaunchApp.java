package com.syvetor.ezforum;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under its host (Robolectric): `mvn -q test -Dtest=LaunchApp` starts the
 * launcher activity and prints the texts of the screen it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	@Test
	public void start() throws Exception {
		Activity activity = AppHost.launch().get();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		for (String text : AppHost.visibleTexts(activity.getWindow().getDecorView())) {
			System.out.println(text);
		}
	}
}
