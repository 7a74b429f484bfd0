/*
 * Single shared instance that stores the subject list in the cache file "subjects" through
 * ListFile; each read returns a new list, empty when nothing was saved.
 */
package com.norvonor.cache;

import com.norvonor.model.SubjectItem;

import java.util.ArrayList;

/**
 * 专题列表第一页的缓存
 */
public class SubjectCache {

	private static final SubjectCache instance = new SubjectCache();

	public static SubjectCache getInstance() {
		return instance;
	}

	public ArrayList<SubjectItem> getSubjects() {
		return ListFile.read("subjects");
	}

	public void saveSubjects(ArrayList<SubjectItem> list) {
		ListFile.write("subjects", list);
	}
}
