/*
 * Writes whole lists to named files in the app cache directory with Java serialization and reads
 * them back; all the cache classes store their data through it.
 */
package com.norvonor.cache;

import com.norvonor.base.IApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 把一个列表序列化保存为应用缓存目录中的一个文件（“清除缓存”会删掉它）
 */
class ListFile {

	/** 每次读出一个新的列表，文件不存在或读不出时为空列表 */
	@SuppressWarnings("unchecked")
	static <T> ArrayList<T> read(String name) {
		// Any failure falls through to a new empty list, including a missing file, a corrupt file
		// or a class that will not deserialize.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(IApp.getInstance().getCacheDir(), name)))) {
			return (ArrayList<T>) in.readObject();
		} catch (Exception e) {
			return new ArrayList<T>();
		}
	}

	static void write(String name, ArrayList<?> list) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(IApp.getInstance().getCacheDir(), name)))) {
			out.writeObject(list);
		} catch (Exception e) {
			// Write errors are only printed, so callers get no sign that saving failed.
			e.printStackTrace();
		}
	}
}
