/*
 * Single shared instance that stores the opus list in the cache file "opus_list" through ListFile;
 * each read returns a new list, empty when nothing was saved.
 */
package com.norvonor.cache;

import com.norvonor.model.WorkItem;

import java.util.ArrayList;

/**
 * 作品列表第一页的缓存
 */
public class OpusCache {

	private static final OpusCache instance = new OpusCache();

	public static OpusCache getInstance() {
		return instance;
	}

	public ArrayList<WorkItem> getOpusList() {
		return ListFile.read("opus_list");
	}

	public void saveOpusList(ArrayList<WorkItem> list) {
		ListFile.write("opus_list", list);
	}
}
