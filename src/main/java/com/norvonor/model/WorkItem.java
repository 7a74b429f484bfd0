/*
 * One row of the opus list. It is Serializable so OpusCache can store lists of it through
 * ListFile. ResponseParser.parseWorkList fills it, with "" or 0 for missing keys.
 */
package com.norvonor.model;

import java.io.Serializable;

/**
 * 作品列表的一项
 */
public class WorkItem implements Serializable {

	private String id;
	private String thumb;
	// 0 = 尺寸未知
	private int thumbWidth;
	/**
	 * Also 0 when unknown, because optInt turns a missing key into 0.
	 */
	private int thumbHeight;
	private String title;
	private String authorPic;
	/**
	 * Read from the key "authorName", like the data rows and unlike ContentItem's "author".
	 */
	private String authorName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthorPic() {
		return authorPic;
	}

	public void setAuthorPic(String authorPic) {
		this.authorPic = authorPic;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}
}
