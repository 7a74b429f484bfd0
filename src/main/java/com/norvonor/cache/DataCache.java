/*
 * Single shared instance that stores the data list and the experience list in the cache files
 * "data_content" and "experience" through ListFile. Each get reads the file again and returns a
 * new list, empty when nothing was saved.
 */
package com.norvonor.cache;

import com.norvonor.model.ArticleItem2;
import com.norvonor.model.ArticleSummaryItem;

import java.util.ArrayList;

/**
 * 资料和经验列表第一页的缓存
 */
public class DataCache {

	private static final DataCache instance = new DataCache();

	public static DataCache getInstance() {
		return instance;
	}

	public ArrayList<ArticleItem2> getDataContent() {
		return ListFile.read("data_content");
	}

	public void saveDataContent(ArrayList<ArticleItem2> list) {
		ListFile.write("data_content", list);
	}

	public ArrayList<ArticleSummaryItem> getExperience() {
		return ListFile.read("experience");
	}

	public void saveExperience(ArrayList<ArticleSummaryItem> list) {
		ListFile.write("experience", list);
	}
}
