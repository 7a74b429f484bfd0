/*
 * Turns response bodies into models in two steps: parse wraps the body as a ResponseResult, then a
 * typed method reads result.data. Object readers go through object(), which yields null unless
 * data is a JSONObject. List readers go through items(), which keeps only the object elements of a
 * JSONArray. Fields are read with optString, optInt or optBoolean, so callers get default values
 * instead of exceptions. Callers such as MainActivity chain the steps as
 * parseContents(parse(body)) and treat null as "no usable list".
 */
package com.norvonor.util;

import com.norvavel.tormemex.ClassifyActivity;
import com.norvonor.bean.SubjectContent;
import com.norvonor.model.ArticleInfo;
import com.norvonor.model.ArticleItem;
import com.norvonor.model.ArticleItem2;
import com.norvonor.model.ArticleSummaryItem;
import com.norvonor.model.CommentItem;
import com.norvonor.model.ContentItem;
import com.norvonor.model.HomeArticle;
import com.norvonor.model.ResponseResult;
import com.norvonor.model.SubjectItem;
import com.norvonor.model.UserInfo;
import com.norvonor.model.WorkItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 接口返回数据的解析，读取接口json的唯一地方。键名与模型的属性名相同，缺少的键取 ""、0 或 false；
 * 列表方法在 data 不是数组时返回 null。
 */
public class ResponseParser {

	/**
	 * 解析 {code, message, data}；空串、"055"、"null" 或不是json时 code 和 message 为 ""，data 为 null
	 */
	public static ResponseResult parse(String body) {
		try {
			// Any text that is not a JSON object throws here, and the catch turns that into the
			// empty result.
			JSONObject json = new JSONObject(body);
			// isNull is true for both a missing key and JSON null; otherwise get keeps the raw
			// org.json value. For example, {"code":"000","data":[{}]} gives code "000", message ""
			// (optString returns "" for a missing key) and data as a JSONArray.
			return new ResponseResult(json.optString("code"), json.optString("message"),
					json.isNull("data") ? null : json.get("data"));
		} catch (Exception e) {
			return new ResponseResult("", "", null);
		}
	}

	/** data 对象中的用户，没有时为 null */
	public static UserInfo toUserInfo(ResponseResult result) {
		// Returns null unless data is an object, so array or string data also means no user.
		JSONObject o = object(result);
		if (o == null) {
			return null;
		}
		UserInfo user = new UserInfo();
		user.setUid(o.optString("uid"));
		user.setMobile(o.optString("mobile"));
		user.setName(o.optString("name"));
		user.setGender(o.optString("gender"));
		user.setCity(o.optString("city"));
		user.setProvinceCode(o.optString("provinceCode"));
		user.setCityCode(o.optString("cityCode"));
		user.setSignature(o.optString("signature"));
		user.setOccupation(o.optString("occupation"));
		user.setCollege(o.optString("college"));
		user.setEmail(o.optString("email"));
		user.setAvatar(o.optString("avatar"));
		user.setGoldSum(o.optString("goldSum"));
		return user;
	}

	/** data.avatar，没有时为 "" */
	public static String parseAvatarUrl(ResponseResult result) {
		JSONObject o = object(result);
		// Gives "" both when data is not an object and when the key is missing, so callers cannot
		// tell these cases apart.
		return o == null ? "" : o.optString("avatar");
	}

	/** 是否有未读回复 */
	public static boolean hasRedPoint(ResponseResult result) {
		JSONObject o = object(result);
		// optInt gives 0 for a missing key, so {"unread":3} gives true while {} and {"unread":0}
		// give false.
		return o != null && o.optInt("unread") > 0;
	}

	/** 文章信息，code 不是 "000" 或 data 不是对象时为 null */
	public static ArticleInfo parseArticle(ResponseResult result) {
		JSONObject o = object(result);
		// Both checks must pass: a "000" code with array data, or object data with any other code,
		// still gives null. parse never leaves code null, and equals is called on the literal
		// anyway.
		if (!"000".equals(result.getCode()) || o == null) {
			return null;
		}
		ArticleInfo info = new ArticleInfo();
		info.setId(o.optString("id"));
		info.setUrl(o.optString("url"));
		info.setTitle(o.optString("title"));
		info.setImageUrl(o.optString("imageUrl"));
		info.setDescription(o.optString("description"));
		info.setReplyCount(o.optInt("replyCount"));
		info.setShareCount(o.optInt("shareCount"));
		info.setCollectCount(o.optInt("collectCount"));
		info.setCollected(o.optBoolean("collected"));
		return info;
	}

	/** 文章的评论 */
	public static ArrayList<CommentItem> parseComments(ResponseResult result) {
		// An empty array gives an empty list rather than null, so callers can tell "no comments"
		// from "data was not a list".
		ArrayList<JSONObject> items = items(result.getData());
		if (items == null) {
			return null;
		}
		ArrayList<CommentItem> list = new ArrayList<CommentItem>();
		for (JSONObject o : items) {
			CommentItem item = new CommentItem();
			item.setId(o.optString("id"));
			item.setUid(o.optString("uid"));
			item.setUserName(o.optString("userName"));
			item.setUserPic(o.optString("userPic"));
			item.setDate(o.optString("date"));
			item.setReplyToName(o.optString("replyToName"));
			item.setContent(o.optString("content"));
			item.setCommentId(o.optString("commentId"));
			item.setPostId(o.optString("postId"));
			item.setArticleTitle(o.optString("articleTitle"));
			list.add(item);
		}
		return list;
	}

	/** 给我的回复，格式与评论相同 */
	public static ArrayList<CommentItem> parseReplyList(ResponseResult result) {
		// Delegates to parseComments, so any key change there also changes reply parsing.
		return parseComments(result);
	}

	/** 首页、搜索和收藏的内容 */
	public static ArrayList<ContentItem> parseContents(ResponseResult result) {
		// Each row's date comes from optString, so it is at least "", which MainActivity's equals
		// call needs.
		ArrayList<JSONObject> items = items(result.getData());
		if (items == null) {
			return null;
		}
		ArrayList<ContentItem> list = new ArrayList<ContentItem>();
		for (JSONObject o : items) {
			ContentItem item = new ContentItem();
			item.setId(o.optString("id"));
			item.setTypeName(o.optString("typeName"));
			item.setClassify(o.optString("classify"));
			item.setLabel(o.optString("label"));
			item.setTitle(o.optString("title"));
			item.setThumb(o.optString("thumb"));
			// Missing sizes become 0, the value the model treats as unknown.
			item.setThumbWidth(o.optInt("thumbWidth"));
			item.setThumbHeight(o.optInt("thumbHeight"));
			item.setAuthorPic(o.optString("authorPic"));
			item.setAuthor(o.optString("author"));
			item.setDesc(o.optString("desc"));
			item.setDate(o.optString("date"));
			list.add(item);
		}
		return list;
	}

	/** 子分类 */
	public static ArrayList<ClassifyActivity.ChildClassify> parseClassifyList(ResponseResult result) {
		ArrayList<JSONObject> items = items(result.getData());
		if (items == null) {
			return null;
		}
		ArrayList<ClassifyActivity.ChildClassify> list = new ArrayList<ClassifyActivity.ChildClassify>();
		for (JSONObject o : items) {
			// Sets ChildClassify's id and name fields directly, with "" for missing keys.
			ClassifyActivity.ChildClassify item = new ClassifyActivity.ChildClassify();
			item.id = o.optString("id");
			item.name = o.optString("name");
			list.add(item);
		}
		return list;
	}

	/** 作品 */
	public static ArrayList<WorkItem> parseWorkList(ResponseResult result) {
		ArrayList<JSONObject> items = items(result.getData());
		if (items == null) {
			return null;
		}
		ArrayList<WorkItem> list = new ArrayList<WorkItem>();
		for (JSONObject o : items) {
			WorkItem item = new WorkItem();
			item.setId(o.optString("id"));
			item.setThumb(o.optString("thumb"));
			item.setThumbWidth(o.optInt("thumbWidth"));
			item.setThumbHeight(o.optInt("thumbHeight"));
			item.setTitle(o.optString("title"));
			item.setAuthorPic(o.optString("authorPic"));
			item.setAuthorName(o.optString("authorName"));
			list.add(item);
		}
		return list;
	}

	/** 资料 */
	public static ArrayList<ArticleItem2> parseDataList(ResponseResult result) {
		ArrayList<JSONObject> items = items(result.getData());
		if (items == null) {
			return null;
		}
		ArrayList<ArticleItem2> list = new ArrayList<ArticleItem2>();
		for (JSONObject o : items) {
			// fillArticle reads the same five keys for data rows and experience rows; only the
			// type it creates differs.
			list.add(fillArticle(new ArticleItem2(), o));
		}
		return list;
	}

	/** 资讯 */
	public static ArrayList<HomeArticle> parseInfoList(ResponseResult result) {
		ArrayList<JSONObject> items = items(result.getData());
		if (items == null) {
			return null;
		}
		ArrayList<HomeArticle> list = new ArrayList<HomeArticle>();
		for (JSONObject o : items) {
			HomeArticle item = new HomeArticle();
			item.setId(o.optString("id"));
			// Info rows take their image from "pic", not from "thumb".
			item.setPic(o.optString("pic"));
			item.setTitle(o.optString("title"));
			item.setAuthorPic(o.optString("authorPic"));
			item.setAuthor(o.optString("author"));
			list.add(item);
		}
		return list;
	}

	/** 经验 */
	public static ArrayList<ArticleSummaryItem> parseExperList(ResponseResult result) {
		ArrayList<JSONObject> items = items(result.getData());
		if (items == null) {
			return null;
		}
		ArrayList<ArticleSummaryItem> list = new ArrayList<ArticleSummaryItem>();
		for (JSONObject o : items) {
			list.add(fillArticle(new ArticleSummaryItem(), o));
		}
		return list;
	}

	/** 资料和经验的一项 */
	private static <T extends ArticleItem2> T fillArticle(T item, JSONObject o) {
		// Returns the instance it was given, typed as the caller's subclass, so parseExperList
		// gets ArticleSummaryItem objects without a cast.
		item.setId(o.optString("id"));
		item.setThumb(o.optString("thumb"));
		item.setTitle(o.optString("title"));
		item.setAuthorPic(o.optString("authorPic"));
		item.setAuthorName(o.optString("authorName"));
		return item;
	}

	/** 专题列表 */
	public static ArrayList<SubjectItem> parseSubjects(ResponseResult result) {
		ArrayList<JSONObject> items = items(result.getData());
		if (items == null) {
			return null;
		}
		ArrayList<SubjectItem> list = new ArrayList<SubjectItem>();
		for (JSONObject o : items) {
			SubjectItem item = new SubjectItem();
			item.setId(o.optString("id"));
			item.setName(o.optString("name"));
			item.setCover(o.optString("cover"));
			item.setTitle(o.optString("title"));
			list.add(item);
		}
		return list;
	}

	/** data 对象中的专题内容，没有时为 null */
	public static SubjectContent toSubjectContent(ResponseResult result) {
		// Null only when data is not an object; any object data yields a content, even with every
		// key missing.
		JSONObject o = object(result);
		if (o == null) {
			return null;
		}
		SubjectContent content = new SubjectContent();
		content.setBgUrl(o.optString("bgUrl"));
		content.setTitle(o.optString("title"));
		content.setSubTitle(o.optString("subTitle"));
		content.setDesc(o.optString("desc"));
		// opt returns null for a missing key, and items returns null for anything that is not an
		// array, so a subject without articles keeps an empty list instead of failing.
		ArrayList<JSONObject> articles = items(o.opt("articles"));
		if (articles != null) {
			for (JSONObject a : articles) {
				ArticleItem item = new ArticleItem();
				item.setId(a.optString("id"));
				item.setTypeName(a.optString("typeName"));
				item.setClassify(a.optString("classify"));
				item.setThumb(a.optString("thumb"));
				item.setTitle(a.optString("title"));
				item.setAuthorPic(a.optString("authorPic"));
				item.setAuthor(a.optString("author"));
				content.getArticles().add(item);
			}
		}
		return content;
	}

	/** data 是对象时返回它，否则 null */
	private static JSONObject object(ResponseResult result) {
		// Shared guard for the object readers; array, string or null data all give null.
		return result.getData() instanceof JSONObject ? (JSONObject) result.getData() : null;
	}

	/** 数组中的各个对象；不是数组时为 null */
	private static ArrayList<JSONObject> items(Object value) {
		// Any value that is not an array, including null, gives null; the list methods pass this
		// null on unchanged.
		if (!(value instanceof JSONArray)) {
			return null;
		}
		JSONArray array = (JSONArray) value;
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			// Elements that are not objects, such as numbers or nulls, are skipped, so [{...}, 5,
			// null, {...}] yields two items.
			if (array.optJSONObject(i) != null) {
				items.add(array.optJSONObject(i));
			}
		}
		return items;
	}
}
