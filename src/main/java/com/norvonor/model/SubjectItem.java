/*
 * One issue in the subject list. It is Serializable so SubjectCache can store it through ListFile,
 * and ResponseParser.parseSubjects fills it with "" for any missing key.
 */
package com.norvonor.model;

import java.io.Serializable;

/**
 * 专题列表的一期
 */
public class SubjectItem implements Serializable {

	private String id;
	// "第N期"
	private String name;
	private String cover;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
