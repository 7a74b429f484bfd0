/*
 * Measures and deletes the app's cached files in three places: the internal cache directory, the
 * external cache directory when external storage is mounted, and the app's own cache folder at the
 * external storage root. getTotalCacheSize walks each tree with getFileSize and renders the total
 * through formatSize. clearAllCache deletes the same trees and then empties ImageLoader's disk
 * cache. Each public method has a static flag that makes an overlapping call return early.
 */
package com.norvonor.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {
	private static boolean sClearing = false;
	private static boolean sCalculating = false;

	public static String getTotalCacheSize(Context context) {
		// While another calculation is running, the caller gets the zero string instead of
		// waiting.
		if (sCalculating) {
			return "0.00K";
		}
		sCalculating = true;
		long cacheSize = getFileSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheSize += getFileSize(context.getExternalCacheDir());
		cacheSize += getFileSize(new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
				+ PathConstants.Paths.cacheDir));
		sCalculating = false;
		return formatSize(cacheSize);

	}

	private static long getFileSize(File file) {
		long size = 0;
		// Any exception during the walk, such as a null listing for a missing directory, ends this
		// level and keeps the sum so far.
		try {
			File[] flist = file.listFiles();
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		} catch (Exception e) {

		}
		LogUtils.logDebug("CacheUtils", file.getPath() + "=" + size);
		return size;
	}

	public static void clearAllCache(Context context) {
		if (sClearing) {
			return;
		}
		sClearing = true;
		deleteRecursive(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteRecursive(context.getExternalCacheDir());
		}
		deleteRecursive(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
				PathConstants.Paths.cacheDir));
		ImageLoader.clearCache();
		sClearing = false;

	}

	private static boolean deleteRecursive(File file) {
		if (file != null && file.isDirectory()) {
			String[] children = file.list();
			// Stops at the first child that cannot be deleted, leaving the remaining children and
			// the parent in place.
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteRecursive(new File(file, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return file.delete();
	}

	private static String formatSize(double size) {
		// Each step divides by 1024 and takes the first unit whose value is at least 1, rounded
		// half up to two decimals. For example, 1,536,000 bytes is 1500 K, which becomes 1.46M.
		// Totals under 1024 bytes show as 0.00K.
		double kiloBytes = size / 1024.0;
		String result = "0.00K";
		if (kiloBytes < 1) {
			return result;
		} else {
			double megaBytes = kiloBytes / 1024.0;
			if (megaBytes < 1) {
				BigDecimal format = new BigDecimal(Double.toString(kiloBytes));
				result = format.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
			} else {
				double gigaBytes = megaBytes / 1024.0;
				if (gigaBytes < 1) {
					BigDecimal format = new BigDecimal(Double.toString(megaBytes));
					result = format.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
				} else {
					double teraBytes = gigaBytes / 1024.0;
					if (teraBytes < 1) {
						BigDecimal format = new BigDecimal(Double.toString(gigaBytes));
						result = format.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
					} else {
						BigDecimal format = new BigDecimal(teraBytes);
						result = format.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
					}
				}
			}
		}
		return result;
	}
}
