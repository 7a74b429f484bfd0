/*
 * Holds what an article page shows, plus its counters and the user's collect state.
 * ResponseParser.parseArticle fills every field from the data object, and only when the response
 * code is "000"; missing keys arrive as "", 0 or false.
 */
package com.norvonor.model;

/**
 * 文章页的信息与计数
 */
public class ArticleInfo {

	private String id;
	private String url;
	private String title;
	private String imageUrl;
	private String description;
	/**
	 * The three counts come from optInt, so a missing key gives 0.
	 */
	private int replyCount;
	private int shareCount;
	private int collectCount;
	/**
	 * Read with optBoolean, so a missing key gives false (not collected).
	 */
	private boolean collected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
}
