/*
 * Header of a subject plus its articles. ResponseParser.toSubjectContent creates it and fills
 * every field, using "" for missing keys.
 */
package com.norvonor.bean;

import com.norvonor.model.ArticleItem;

import java.util.ArrayList;

/**
 * 专题内容：头部信息和当前页的文章
 */
public class SubjectContent {

	/**
	 * Created with the object and has no setter; callers fill it through getArticles(), as
	 * ResponseParser does.
	 */
	private ArrayList<ArticleItem> articles = new ArrayList<ArticleItem>();
	private String bgUrl;
	private String title;
	private String subTitle;
	private String desc;

	public ArrayList<ArticleItem> getArticles() {
		return articles;
	}

	public String getBgUrl() {
		return bgUrl;
	}

	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
