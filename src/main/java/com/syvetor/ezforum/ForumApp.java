/*
 * Sets process-wide state once when the application starts. It makes the overflow menu button
 * appear by clearing the framework's private menu-key flag through reflection, ignoring any
 * failure. It then initialises the global Universal Image Loader with fixed cache and thread
 * settings.
 */
package com.syvetor.ezforum;

import android.app.Application;
import android.content.Context;
import android.view.ViewConfiguration;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.syvetor.utils.JpegBitmapProcessor;

import java.lang.reflect.Field;

public class ForumApp extends Application {
	/**
	 * Processor handed to diskCacheExtraOptions for images written to the disk cache.
	 */
	static JpegBitmapProcessor imageConfig;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Pretend there is no hardware menu key so the overflow button is always shown
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = 
			ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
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
		// The memory cache is an LRU of 8388608 bytes (8 × 1024 × 1024, so 8 MiB) and the disk
		// cache holds 104857600 bytes (100 MiB). Images are kept at most 1024×1024 in both caches
		// and files are named by hash code. Five worker threads at priority 4 take tasks in FIFO
		// order.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(1024, 1024)
				.memoryCache(new LruMemoryCache(8388608))
				.diskCacheExtraOptions(1024, 1024, imageConfig)
				.threadPriority(4)
				.diskCacheSize(104857600)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.threadPoolSize(5)
				.build();
		ImageLoader.getInstance().init(config);
	}
}
