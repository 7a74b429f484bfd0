/*
 * One comment or reply, built by ResponseParser.parseComments. parseReplyList delegates to that
 * method, so article comments and replies to the user share this shape. Every field is a string,
 * "" when its key is missing.
 */
package com.norvonor.model;

/**
 * 评论或回复的一条
 */
public class CommentItem {

	// 这一条的ID
	private String id;
	// 作者ID
	private String uid;
	/**
	 * Parsed from "userName" and "userPic" next to uid; nothing here checks that they match it.
	 */
	private String userName;
	private String userPic;
	// yyyy-MM-dd HH:mm:ss
	private String date;
	// "" 表示直接评论文章
	private String replyToName;
	private String content;
	private String commentId;
	private String postId;
	/**
	 * Filled from "articleTitle" like the other fields, so it is "" rather than null when a
	 * response leaves the key out.
	 */
	private String articleTitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getReplyToName() {
		return replyToName;
	}

	public void setReplyToName(String replyToName) {
		this.replyToName = replyToName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}
}
