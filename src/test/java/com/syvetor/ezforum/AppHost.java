package com.syvetor.ezforum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

	/** Runs the main looper until the condition holds (Ion answers there), for at most 15 s. */
	static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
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
