/*
 * One row of the info list. It is Serializable so InfoCache can write lists of it through
 * ListFile, and ResponseParser.parseInfoList fills it.
 */
package com.norvonor.model;

import java.io.Serializable;

/**
 * 资讯列表的一项
 */
public class HomeArticle implements Serializable {

	private String id;
	/**
	 * Read from the key "pic", while the other list rows read "thumb".
	 */
	private String pic;
	private String title;
	private String authorPic;
	private String author;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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
