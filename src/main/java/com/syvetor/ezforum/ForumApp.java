package com.syvetor.ezforum;

import android.app.Application;
import android.content.Context;
import android.view.ViewConfiguration;

import com.b.a.b.g_2;
import com.syvetor.utils.JpegBitmapProcessor;

import java.lang.reflect.Field;

/**
 * Application subclass that BaseActivity casts getApplication() to.
 */
public class ForumApp extends Application {
	static JpegBitmapProcessor imageConfig;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Pretend there is no hardware menu key so the overflow button is always shown
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = 
			ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			// getDeclaredField throws rather than returning null when the field is absent, so that
			// case ends in the catch below.
			if (menuKeyField != null)  {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}
		configureImageLoader(ForumApp.this.getApplicationContext());
	}
	
	public static void configureImageLoader(Context context) {
		// 8388608 = 8 × 1024 × 1024 and 104857600 = 100 × 1024 × 1024.
		com.b.a.b.h config = new com.b.a.b.j(context)
				.a(1024, 1024)
				.a(new com.b.a.a.b.a.b(8388608))
				.a(1024, 1024, imageConfig)
				.b(4)
				.c(104857600)
				.a(new com.b.a.a.a.b.b())
				.a(com.b.a.b.a.h.FIFO)
				.a(5)
				.a();
		g_2.a().a(config);
	}
}
