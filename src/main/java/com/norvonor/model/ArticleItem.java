/*
 * One article inside a subject. ResponseParser.toSubjectContent builds one from each object in
 * data.articles and appends it to SubjectContent's list; every field is a string, "" when its key
 * is missing.
 */
package com.norvonor.model;

/**
 * 专题里的一篇文章
 */
public class ArticleItem {

	private String id;
	/**
	 * Kept as the string the server sent; this class does not check its value.
	 */
	private String typeName;
	private String classify;
	private String thumb;
	private String title;
	private String authorPic;
	private String author;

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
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

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
