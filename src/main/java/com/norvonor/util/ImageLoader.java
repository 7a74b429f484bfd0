/*
 * Configures one shared afinal FinalBitmap loader when the class loads: five loading threads, a
 * disk cache in the app's image cache folder, and half of memory for cached bitmaps. All image
 * display goes through it. An empty URL is replaced by a fixed placeholder string before loading.
 * displayWithDefault shows the bundled default header bitmap while loading and on failure.
 */
package com.norvonor.util;

import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norvonor.base.IApp;

import net.tsz.afinal.FinalBitmap;

public class ImageLoader {

	private static FinalBitmap bitmapLoader = null;
	
	static {
		if (bitmapLoader == null) {
			bitmapLoader = FinalBitmap.create(IApp.getInstance());
	
			bitmapLoader.configBitmapLoadThreadSize(5);
			bitmapLoader.configDiskCacheSize(50 * 1024);
			bitmapLoader.configDiskCachePath(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ PathConstants.Paths.imageCacheDir); // 缓存地址
			bitmapLoader.configMemoryCachePercent(0.5f); // 缓存内存的50%
			bitmapLoader.display(new ImageView(IApp.getInstance()), "");
			
		}
	}
	
	public static void display(View imageView, String imageUrl) {

		if(TextUtils.isEmpty(imageUrl))
			imageUrl = "123";
		
		bitmapLoader.display(imageView, imageUrl);
	}

	public static void displayWithDefault(View imageView, String imageUrl) {

		if(TextUtils.isEmpty(imageUrl))
			imageUrl = "123";
		
		bitmapLoader.display(imageView, imageUrl, PathConstants.HeaderIcon.headerBitmap, PathConstants.HeaderIcon.headerBitmap);	
	}
	
	/**
	 * Clears only the disk cache; CacheUtils.clearAllCache calls this.
	 */
	public static void clearCache() {
		bitmapLoader.clearDiskCache();
	}
}
