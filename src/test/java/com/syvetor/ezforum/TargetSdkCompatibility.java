package com.syvetor.ezforum;

import android.compat.Compatibility;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCompatibility;

/**
 * Host setting: a device calls SharedPreferences listeners with a null key on clear() only for
 * apps that target Android 11 (SDK 30) or later; Robolectric enables that change for every app.
 * This makes the host follow the manifest's target, as a device does.
 */
@Implements(value = Compatibility.class, isInAndroidSdk = false)
public class TargetSdkCompatibility extends ShadowCompatibility {
	private static final long CALLBACK_ON_CLEAR_CHANGE = 119147584L;

	@Implementation
	protected static boolean isChangeEnabled(long changeId) {
		if (changeId == CALLBACK_ON_CLEAR_CHANGE) {
			return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 30;
		}
		return ShadowCompatibility.isChangeEnabled(changeId);
	}
}
