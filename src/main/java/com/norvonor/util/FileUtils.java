/*
 * Keeps a directory at 100 files by sorting its entries oldest first by modification time and
 * deleting the surplus; for example, 130 files lose the 30 oldest, and a path that is not a
 * directory (null listing) is left alone.
 */
package com.norvonor.util;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtils {

	/**
	 * 按修改时间删除最旧的文件，只保留100个
	 */
	public static void trimFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null || files.length <= 100) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				return Long.compare(f1.lastModified(), f2.lastModified());
			}
		});
		for (int i = 0; i < files.length - 100; i++) {
			files[i].delete();
		}
	}
}
