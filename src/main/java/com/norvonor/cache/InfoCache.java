/*
 * Single shared instance that stores the info list in the cache file "info_list" through ListFile;
 * each read returns a new list, empty when nothing was saved.
 */
package com.norvonor.cache;

import com.norvonor.model.HomeArticle;

import java.util.ArrayList;

/**
 * 资讯列表第一页的缓存
 */
public class InfoCache {

	private static final InfoCache instance = new InfoCache();

	public static InfoCache getInstance() {
		return instance;
	}

	public ArrayList<HomeArticle> getInfoList() {
		return ListFile.read("info_list");
	}

	public void saveInfoList(ArrayList<HomeArticle> list) {
		ListFile.write("info_list", list);
	}
}
