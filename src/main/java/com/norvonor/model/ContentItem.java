/*
 * One row of a mixed-type feed, built by ResponseParser.parseContents. MainActivity puts a header
 * before each new date value and routes taps on typeName, comparing it with the configured class
 * names and then with "专题".
 */
package com.norvonor.model;

/**
 * 首页、搜索和收藏列表的一项（作品、资讯、资料、经验或专题）
 */
public class ContentItem {

	private String id;
	/**
	 * MainActivity compares this exact string, first with the class names and then with "专题"; any
	 * other value opens as an article of type 1002.
	 */
	private String typeName;
	private String classify;
	private String label;
	private String title;
	private String thumb;
	// 0 = 尺寸未知
	private int thumbWidth;
	/**
	 * Also 0 when unknown, because optInt turns a missing key into 0.
	 */
	private int thumbHeight;
	private String authorPic;
	private String author;
	private String desc;
	// yyyy-MM-dd
	private String date;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getClassify() {
		return classify;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getAuthorPic() {
		return authorPic;
	}

	public void setAuthorPic(String authorPic) {
		this.authorPic = authorPic;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * MainActivity calls equals on this value, so it must not be null; parseContents always sets
	 * it, using "" when the key is missing.
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
