package com.syvetor.ezforum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.syvetor.ezforum.adapter.ForumDatabaseHelper;
import com.syvetor.ezforum.adapter.ItemForum;

import forumstub.ForumServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as the device would: the activity that the manifest names as the launcher.
 */
final class AppHost {
	private AppHost() {
	}

	@SuppressWarnings("unchecked")
	static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		return Robolectric.buildActivity(launcher, main).setup();
	}

	/** Builds and starts the activity that the given one started last, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Saves a vBulletin forum row as the add-forum form does after its engine check. */
	static int addForum(String name, String url, boolean guest) {
		ForumDatabaseHelper db = new ForumDatabaseHelper(RuntimeEnvironment.getApplication());
		return (int) db.addForum(new ItemForum(0, name, url, guest,
				guest ? "" : ForumServer.USER_NAME, guest ? "" : ForumServer.PASSWORD,
				"vbulletin", "", "", ""));
	}

	/** Taps the named forum on the home grid and waits until the app starts the next screen. */
	static void tapForum(Activity main, String name) {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		for (int i = 0; i < ForumListFragment.forums.size(); i++) {
			if (ForumListFragment.forums.get(i).getName().equals(name)) {
				grid.performItemClick(null, i, i);
			}
		}
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
	}

	/** Runs the main looper until the condition holds (Ion answers there), for at most 15 s. */
	static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Now and then a request stalls after "connecting" until another task reaches Ion's
			// network thread; an empty task each round keeps that thread turning.
			Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> { });
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Presses a button of the dialog shown last and lets its handler run. */
	static void pressDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the views that are shown, in layout order. */
	static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
