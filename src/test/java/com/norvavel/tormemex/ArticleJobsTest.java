/*
 * Covers the article screen, its comments, the message list and the image viewer against the
 * backend server. Static helpers open each screen the way the app does (intent extras, or a link
 * handed to the web view's client) and wait until the server's answer has filled it. Tests then
 * read views, toasts, started intents and the server's store. loginAs writes the preferences a
 * logged-in user leaves, and logout undoes it after every test. The web view cannot lay out a page
 * here, so link taps are made by calling the client directly, and scrolling by calling
 * onScrollChanged directly.
 */
package com.norvavel.tormemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvonor.model.UserInfo;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.DateTimeUtils;
import com.norvonor.util.PathConstants;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.widget.RoundProgressBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** An article, its comments, my messages and the image viewer, against the backend replacement. */
public class ArticleJobsTest extends AppRun {
	static final String POST = "凭证整理技巧 1"; // 14 comments and replies; 王小会 (uid 1) favours it

	@After
	public void logout() {
		// The user is replaced by one with an empty uid, so later tests cannot see this one's uid.
		loginAs("");
		PreferenceHelper.putBoolean("is_logined", false);
	}

	/** Stores a logged-in user as LoginActivity does. */
	static void loginAs(String uid) {
		PreferenceHelper.putBoolean("is_logined", true);
		// Only the uid is set; the screens tested here read nothing else of the user.
		UserInfo user = new UserInfo();
		user.setUid(uid);
		PreferenceHelper.saveUser(user);
	}

	String postId() {
		// The id is looked up by title each time, so tests do not depend on how the store numbers
		// posts.
		return server.store().byTitle(POST).id;
	}

	/** The article screen as the home feed opens it, once getPostsList has answered. */
	static ArticleContentActivity article(String id, int type) {
		ArticleContentActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), ArticleContentActivity.class)
				.putExtra("id", id).putExtra("type", type));
		// The page URL is loaded only after the server answers, so a non-null last URL means the
		// screen has its data.
		waitFor(() -> shadowOf(a.mWebView).getLastLoadedUrl() != null);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The links of the article page the web view loads. */
	static List<String> links(String page) throws Exception {
		String html;
		try (InputStream in = new URL(page).openStream()) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		List<String> list = new ArrayList<>();
		for (Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html); m.find();) {
			// HTML escapes & as &amp;; undoing it gives the link as the web view would pass it on.
			list.add(m.group(1).replace("&amp;", "&"));
		}
		return list;
	}

	/** The comments screen, opened from the article's comments button, with its first rows shown. */
	static ReplyActivity comments(String id) {
		// Type 1001, the type passed for an article in these tests.
		ArticleContentActivity a = article(id, 1001);
		a.findViewById(R.id.tvBtnReply).performClick();
		ReplyActivity r = launch(nextStarted());
		ListView list = r.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		return r;
	}

	static MsgActivity messages() {
		MsgActivity m = launch(MsgActivity.class); // as the message icon of UserCenterActivity starts it
		ListView list = m.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() > 0);
		return m;
	}

	/** The image viewer as the article page's second picture link opens it, with its pages loaded. */
	static ShowImageActivity viewer(String id) throws Exception {
		ArticleContentActivity a = article(id, 1001);
		// The second link of the page is passed straight to the client, as the web view would on a
		// tap.
		shadowOf(a.mWebView).getWebViewClient().shouldOverrideUrlLoading(a.mWebView,
				links(shadowOf(a.mWebView).getLastLoadedUrl()).get(1));
		ShowImageActivity v = launch(nextStarted());
		// All three pager pages must have loaded before the viewer is handed back.
		waitFor(() -> shown(v, 0) && shown(v, 1) && shown(v, 2));
		return v;
	}

	static View page(ShowImageActivity v, int n) {
		return v.mPagerViews.get(n);
	}

	static boolean shown(ShowImageActivity v, int n) {
		// A page counts as shown once its image has a drawable or its GIF view is visible.
		return ((ImageView) page(v, n).findViewById(R.id.img)).getDrawable() != null
				|| page(v, n).findViewById(R.id.gifView).getVisibility() == View.VISIBLE;
	}

	/**
	 * The scroll view reporting a scroll as a finger would make it: the web view can't be given a height under
	 * Robolectric, so nothing can scroll it.
	 */
	static void scroll(ArticleContentActivity a, int from, int to) throws Exception {
		Method changed = View.class.getDeclaredMethod("onScrollChanged", int.class, int.class, int.class, int.class);
		changed.setAccessible(true);
		// Arguments are (l, t, oldl, oldt): x stays 0, and the vertical position goes from from to
		// to.
		changed.invoke(a.findViewById(R.id.scrollView), 0, to, 0, from);
	}

	static List<String> row(ListView list, int n) {
		return texts(list.getChildAt(n));
	}

	/** Counts from getPostsList on the bar, the page in the web view with the progress ring; the bar hides scrolling down and shows scrolling up. */
	@Test
	public void readArticle() throws Exception {
		String id = postId();
		ArticleContentActivity a = article(id, 1001);
		// The three counts come from the server's answer: comments, shares and favourites.
		assertEquals("14", text(a, R.id.tvBtnReply));
		assertEquals("0", text(a, R.id.tvBtnShare));
		assertEquals("1", text(a, R.id.tvBtnCollect));
		assertEquals(ConfigLoader.getServer() + "article/" + id + ".html?app=1", shadowOf(a.mWebView).getLastLoadedUrl());
		RoundProgressBar ring = a.findViewById(R.id.rpb);
		assertEquals(View.VISIBLE, ring.getVisibility());
		shadowOf(a.mWebView).getWebChromeClient().onProgressChanged(a.mWebView, 60);
		// A lower report after a higher one must leave the ring at the higher value.
		shadowOf(a.mWebView).getWebChromeClient().onProgressChanged(a.mWebView, 30);
		assertEquals(60, ring.getProgress()); // never pulled back
		shadowOf(a.mWebView).getWebChromeClient().onProgressChanged(a.mWebView, 100);
		// Reaching 100 hides the ring once the 400 ms of looper time have passed.
		idleFor(400);
		assertEquals(View.GONE, ring.getVisibility());

		a.mWebView.setMinimumHeight(5000); // stands for the loaded page, which has no size under Robolectric
		idleFor(100);
		View bar = a.findViewById(R.id.layoutBottom);
		// Scrolling down 800 px slides the bar down by the title bar height, off screen.
		scroll(a, 0, 800);
		idleFor(400);
		assertEquals(a.getResources().getDimension(R.dimen.titlebar_height), bar.getTranslationY(), 0.5);
		// Scrolling back up brings the bar back to offset 0.
		scroll(a, 800, 300);
		idleFor(400);
		assertEquals(0, bar.getTranslationY(), 0.5);
	}

	/** The page's links: image## opens the viewer at that picture, article## that article, other## another app, the rest load in place. */
	@Test
	public void pageLinks() throws Exception {
		ArticleContentActivity a = article(postId(), 1001);
		List<String> links = links(shadowOf(a.mWebView).getLastLoadedUrl());
		android.webkit.WebViewClient client = shadowOf(a.mWebView).getWebViewClient();
		// true means the client handled the link itself instead of loading it.
		assertTrue(client.shouldOverrideUrlLoading(a.mWebView, links.get(2)));
		Intent viewer = nextStarted();
		assertEquals(ShowImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(2, viewer.getIntExtra("item", -1));
		assertEquals(links.get(0).substring(links.get(0).lastIndexOf("##") + 2), String.join("&", viewer.getStringArrayListExtra("url")));

		// "article##" is 9 characters long, so what follows it is the target article's id.
		String next = links.get(3).substring(links.get(3).indexOf("article##") + 9);
		client.shouldOverrideUrlLoading(a.mWebView, links.get(3));
		ArticleContentActivity b = launch(nextStarted());
		waitFor(() -> shadowOf(b.mWebView).getLastLoadedUrl() != null);
		assertEquals(ConfigLoader.getServer() + "article/" + next + ".html?app=1", shadowOf(b.mWebView).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(a.mWebView, links.get(4));
		Intent out = nextStarted();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals(ConfigLoader.getServer() + "mobile.php?m=Down&a=index", out.getDataString());
		// An ordinary URL is loaded in the same web view and starts no activity.
		client.shouldOverrideUrlLoading(a.mWebView, ConfigLoader.getServer() + "img/thumb1.png");
		assertEquals(ConfigLoader.getServer() + "img/thumb1.png", shadowOf(a.mWebView).getLastLoadedUrl());
		assertNull(nextStarted());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app takes the other## link
		client.shouldOverrideUrlLoading(a.mWebView, links.get(4));
		// With the app unable to resolve the intent, the other## link shows the no-app toast
		// instead of starting anything.
		assertEquals("没有可以打开此链接的应用", toast());
	}

	/** Collect and uncollect through setInfoAction: toast, icon and count follow the server. */
	@Test
	public void collectAndUncollect() {
		loginAs("2");
		String id = postId();
		ArticleContentActivity a = article(id, 1001);
		TextView collect = a.findViewById(R.id.tvBtnCollect);
		collect.performClick();
		// The count changes only after the server answers, so the wait is on the label.
		waitFor(() -> "2".equals(collect.getText().toString()));
		assertEquals("收藏成功", toast());
		assertTrue(icon(collect, R.drawable.icon_collected_article));
		assertTrue(server.store().favourites("2").contains(id));
		collect.performClick();
		waitFor(() -> "1".equals(collect.getText().toString()));
		assertEquals("取消收藏", toast());
		assertTrue(icon(collect, R.drawable.icon_uncollected_article));
		assertFalse(server.store().favourites("2").contains(id));
	}

	static boolean icon(TextView view, int res) {
		// The first compound drawable is the left one; equal constant states mean it came from the
		// same resource.
		return view.getCompoundDrawables()[0].getConstantState() == view.getResources().getDrawable(res).getConstantState();
	}

	/** Back from another article, each platform gets title, text, link and picture in its own fields, "分享成功" and the share count +1; copy puts the link on the clipboard. */
	@Test
	public void shareEverywhereAndCopyLink() {
		String id = postId();
		Store.Post post = server.store().post(id);
		// The shared title is the post title plus the fixed suffix the app adds.
		String link = ConfigLoader.getServer() + "article/" + id + ".html", title = post.title + " | 猫米会计";
		ArticleContentActivity a = article(id, 1001);
		article(server.store().byTitle("企业所得税汇算 1").id, 1001); // another article, then back to this one
		int[] buttons = {R.id.tvWechatFriend, R.id.tvWechatMoments, R.id.tvQQFriend, R.id.tvQQZone, R.id.tvSinaWeibo};
		String[] platforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME};
		for (int i = 0; i < 5; i++) {
			a.findViewById(R.id.tvBtnShare).performClick();
			ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();
			// Shares start at 0, so after the i-th share the label reads i + 1.
			String count = String.valueOf(i + 1);
			waitFor(() -> count.equals(text(a, R.id.tvBtnShare)));
			assertEquals("分享成功", toast());
			assertEquals(i + 1, server.store().shareCount(id));
			HashMap<String, Object> shared = ShareSDK.getLastShare(platforms[i]);
			assertEquals(post.thumb, shared.get("imageUrl"));
			if (i < 4) {
				assertEquals(title, shared.get("title"));
				assertEquals(post.desc, shared.get("text"));
				// The two WeChat targets (i < 2) take the link as "url"; QQ and QZone take it as
				// "titleUrl".
				assertEquals(link, shared.get(i < 2 ? "url" : "titleUrl"));
			} else {
				// Weibo gets one text: the title, " >>", the link and a from-account tail.
				assertTrue(((String) shared.get("text")).startsWith(title + " >>" + link + " (来自@"));
			}
		}
		a.findViewById(R.id.tvBtnShare).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tvCopyUrl).performClick();
		assertEquals(link, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("链接已复制至剪粘板", toast());
		// rebuilt (as on turning) while the dialog shows: sharing again shows a dialog of the new screen
		ActivityController<ArticleContentActivity> turned = Robolectric.buildActivity(ArticleContentActivity.class, a.getIntent()).setup();
		turned.get().findViewById(R.id.tvBtnShare).performClick();
		turned.recreate();
		turned.get().findViewById(R.id.tvBtnShare).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertSame(turned.get(), ShadowDialog.getLatestDialog().getOwnerActivity());
	}

	/** The comments button opens the comments of this article with its type. */
	@Test
	public void commentsButton() {
		ArticleContentActivity a = article(postId(), 1002);
		a.findViewById(R.id.tvBtnReply).performClick();
		Intent replies = nextStarted();
		assertEquals(ReplyActivity.class.getName(), replies.getComponent().getClassName());
		assertEquals(postId(), replies.getStringExtra("id"));
		// The type extra is passed through unchanged, here 1002.
		assertEquals(1002, replies.getIntExtra("type", 0));
	}

	/** Comments newest first, a page at a time as the list reaches its end. */
	@Test
	public void commentsList() {
		ReplyActivity r = comments(postId());
		ListView list = r.findViewById(R.id.list);
		assertTrue(row(list, 0).containsAll(List.of("张税务", "回复 王小会：可以参考会计档案管理办法")));
		assertTrue(row(list, 2).containsAll(List.of("王小会", "原始凭证怎么装订比较好？")));
		assertEquals(11, list.getAdapter().getCount()); // 10 and the load-more row
		list.setSelection(10);
		// Selecting the load-more row asks for page 2: 14 comments and the load-more row give 15.
		waitFor(() -> list.getAdapter().getCount() == 15);
		list.setSelection(14);
		// After the last page, the load-more row goes away and the 14 comments remain.
		waitFor(() -> list.getAdapter().getCount() == 14); // "055": no more pages
		assertTrue(texts(list).contains("这篇写得很清楚（1）"));
	}

	/** A logged-in user's comment goes to setPosts, the list reloads with it on top. */
	@Test
	public void postComment() {
		loginAs("2");
		String id = postId();
		ReplyActivity r = comments(id);
		EditText et = r.findViewById(R.id.et);
		et.setText("月末先对账再结账");
		r.findViewById(R.id.ivReply).performClick();
		ListView list = r.findViewById(R.id.list);
		// The list reloads after a post, with the new comment at the top.
		waitFor(() -> row(list, 0).contains("月末先对账再结账"));
		assertEquals("评论成功", toast());
		// The input is cleared after a successful post.
		assertEquals("", et.getText().toString());
		assertTrue(row(list, 0).containsAll(List.of("李出纳", "刚刚")));
		Store.Entry e = server.store().entries(id).get(0);
		assertEquals("2", e.uid);
		// A plain comment has an empty toUid; a reply names the uid it answers.
		assertEquals("", e.toUid);
		assertEquals("月末先对账再结账", e.content);
	}

	/** "回复" on another's row (none on one's own) answers that comment through getSubject; the list reloads. */
	@Test
	public void replyToComment() {
		loginAs("2");
		String id = postId();
		ReplyActivity r = comments(id);
		ListView list = r.findViewById(R.id.list);
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.tvReply).getVisibility()); // 李出纳's own
		list.getChildAt(2).findViewById(R.id.tvReply).performClick();
		// A short idle lets the click set the reply hint.
		idleFor(10);
		EditText et = r.findViewById(R.id.et);
		assertEquals("回复 王小会：", et.getHint().toString());
		et.setText("我们按季度装订");
		r.findViewById(R.id.ivReply).performClick();
		waitFor(() -> row(list, 0).contains("回复 王小会：我们按季度装订"));
		assertEquals("回复成功", toast());
		Store.Entry e = server.store().entries(id).get(0);
		// The stored reply goes from uid 2 to uid 1, the author of the row tapped.
		assertArrayEquals(new String[] {"2", "1", "我们按季度装订"}, new String[] {e.uid, e.toUid, e.content});
	}

	/** A commenter's avatar opens their centre (memberinfo); one's own does nothing. */
	@Test
	public void commenterAvatar() {
		loginAs("2");
		ListView list = comments(postId()).findViewById(R.id.list);
		// Row 1 belongs to the logged-in uid 2, so tapping its avatar starts nothing.
		list.getChildAt(1).findViewById(R.id.civPic).performClick();
		idleFor(10);
		assertNull(nextStarted());
		list.getChildAt(0).findViewById(R.id.civPic).performClick();
		idleFor(10);
		Intent centre = nextStarted();
		assertEquals("3", centre.getStringExtra("uid"));
		Activity other = launch(centre);
		waitFor(() -> texts(other.getWindow().getDecorView()).contains("张税务"));
		PreferenceHelper.saveUser(new UserInfo()); // a visitor, with no uid
		list.getChildAt(1).findViewById(R.id.civPic).performClick();
		idleFor(10);
		// As a visitor with no uid, the same row now opens the centre of uid 2.
		assertEquals("2", nextStarted().getStringExtra("uid"));
	}

	/** GetReplyList lists the replies to my comments, newest first, with the article they came from. */
	@Test
	public void myMessages() {
		loginAs("1");
		ListView list = messages().findViewById(R.id.list);
		assertTrue(row(list, 0).containsAll(List.of("张税务", "回复 王小会： 可以参考会计档案管理办法", "来自文章： " + POST)));
		assertTrue(row(list, 1).containsAll(List.of("李出纳", "回复 王小会： 按月装订，封面写清页数")));
		waitFor(() -> list.getAdapter().getCount() == 2); // page 2 answered "055"
	}

	/** A tapped message offers 回复 (reply bar → getSubject), 文章 (the article as a work) and 取消. */
	@Test
	public void answerMessage() {
		loginAs("1");
		MsgActivity m = messages();
		ListView list = m.findViewById(R.id.list);
		// Tapping a row opens the options dialog for that message.
		shadowOf(list).performItemClick(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.tvReply).performClick();
		EditText et = m.findViewById(R.id.et);
		assertEquals(View.VISIBLE, m.findViewById(R.id.llayoutReply).getVisibility());
		assertEquals("回复 张税务：", et.getHint().toString());
		et.setText("好的，我去查一下");
		m.findViewById(R.id.ivReply).performClick();
		waitFor(() -> "回复成功".equals(toast()));
		assertEquals(View.GONE, m.findViewById(R.id.llayoutReply).getVisibility());
		Store.Entry e = server.store().entries(postId()).get(0);
		// The reply is stored first in the article's entries, from uid 1 to the sender, uid 3.
		assertArrayEquals(new String[] {"1", "3", "好的，我去查一下"}, new String[] {e.uid, e.toUid, e.content});

		shadowOf(list).performItemClick(1);
		// The dialog found on the first tap is used again here, so each tap must show that same
		// dialog.
		dialog.findViewById(R.id.tvArticle).performClick();
		Intent article = nextStarted();
		assertEquals(ArticleContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(postId(), article.getStringExtra("id"));
		assertEquals(1001, article.getIntExtra("type", 0));
		shadowOf(list).performItemClick(1);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.tvCancel).performClick();
		// Cancel only hides the dialog and starts nothing.
		assertFalse(dialog.isShowing());
	}

	/** A sender's avatar opens their centre. */
	@Test
	public void senderAvatar() {
		loginAs("1");
		ListView list = messages().findViewById(R.id.list);
		list.getChildAt(1).findViewById(R.id.civPic).performClick();
		idleFor(10);
		Intent centre = nextStarted();
		assertEquals(UserCenterActivity.class.getName(), centre.getComponent().getClassName());
		assertEquals("2", centre.getStringExtra("uid"));
		// The default of true means the extra must be set to false for someone else's centre.
		assertFalse(centre.getBooleanExtra(UserCenterActivity.IS_MY, true));
	}

	/** Pages "n/total", each picture cached under cache/img/art; the GIF plays, a picture zooms on double tap. */
	@Test
	public void imageViewer() throws Exception {
		ShowImageActivity v = viewer(postId());
		TextView indicator = v.findViewById(R.id.tvIndicator);
		// The link opens at item 1, which is the GIF, so that page's image view is hidden.
		assertEquals("2/3", indicator.getText().toString());
		assertEquals(View.GONE, page(v, 1).findViewById(R.id.img).getVisibility());
		List<String> urls = v.getIntent().getStringArrayListExtra("url");
		for (int i = 0; i < 3; i++) {
			// Each picture is cached under the art directory, named by the MD5 of its URL.
			assertTrue(v.mLoadedImageFilePaths.get(i).endsWith(PathConstants.Paths.artDir + md5(urls.get(i))));
			assertTrue(new File(v.mLoadedImageFilePaths.get(i)).isFile());
		}
		((ViewPager) v.findViewById(R.id.pager)).setCurrentItem(0);
		assertEquals("1/3", indicator.getText().toString());
		ImageView picture = page(v, 0).findViewById(R.id.img);
		assertEquals(View.VISIBLE, picture.getVisibility());
		long t = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// A second down 120 ms after the first tap counts as a double tap, which zooms and
		// switches the image to matrix scaling.
		picture.dispatchTouchEvent(MotionEvent.obtain(t + 120, t + 120, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals(ImageView.ScaleType.MATRIX, picture.getScaleType());
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			// Two lowercase hex digits per byte, 32 characters in all.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** Long-press vibrates and offers "保存" (lifting the finger keeps the viewer): the picture is copied to arch_images and scanned; a tap closes. */
	@Test
	public void saveAndClose() throws Exception {
		File images = new File(Environment.getExternalStorageDirectory() + PathConstants.Paths.imageDir);
		images.mkdirs(); // the splash makes it on every start
		ShowImageActivity v = viewer(postId());
		View gif = page(v, 1).findViewById(R.id.gifView);
		long t = SystemClock.uptimeMillis(); // a finger held on the GIF, then lifted: the viewer stays
		gif.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// A finger held down for 1000 ms of looper time counts as a long-press.
		idleFor(1000);
		// The up event shares the down time t, so it ends that same gesture.
		gif.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
		idleFor(100);
		assertFalse(v.isFinishing());
		// The long-press vibrates for 30 ms.
		assertEquals(30, shadowOf((android.os.Vibrator) v.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		ShadowDialog.getLatestDialog().findViewById(R.id.tvSave).performClick();
		waitFor(() -> toast() != null && toast().startsWith("图片保存至"));
		// The toast's fixed lead-in is 5 characters; the rest is the saved file's path.
		File saved = new File(toast().substring(5));
		assertEquals(images, saved.getParentFile());
		assertTrue(saved.getName().endsWith(".gif"));
		// The saved file must hold exactly the bytes of the GIF the server serves.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/img/anim.gif")), Files.readAllBytes(saved.toPath()));
		// The saved file is announced to the media scanner with its file URI.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(saved).equals(i.getData())));
		// A plain tap on the picture closes the viewer.
		gif.performClick();
		assertTrue(v.isFinishing());
	}

	// ---- rules and error paths the jobs rest on ----

	/** Collecting and commenting while logged out send the user to log in, and nothing reaches the server. */
	@Test
	public void loginRequired() {
		String id = postId();
		ArticleContentActivity a = article(id, 1001);
		a.findViewById(R.id.tvBtnCollect).performClick();
		// Read at once: the refusal comes before any request.
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		a.findViewById(R.id.tvBtnReply).performClick();
		ReplyActivity r = launch(nextStarted());
		((EditText) r.findViewById(R.id.et)).setText("看不到我");
		r.findViewById(R.id.ivReply).performClick();
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The comment count stays at 14, so nothing was posted.
		assertEquals(14, server.store().entries(id).size());
	}

	/** An empty comment or reply is refused on the spot; a comment setPosts refuses shows the server's reason. */
	@Test
	public void refusedComments() {
		loginAs("2");
		String id = postId();
		ReplyActivity r = comments(id);
		r.findViewById(R.id.ivReply).performClick();
		assertEquals("请输入评论内容", toast());
		// The user id changes on the open screen, and the next post goes out as uid 99.
		loginAs("99"); // an account the server no longer has
		((EditText) r.findViewById(R.id.et)).setText("还在吗");
		r.findViewById(R.id.ivReply).performClick();
		waitFor(() -> "用户不存在".equals(toast()));
		assertEquals(14, server.store().entries(id).size());

		loginAs("1");
		MsgActivity m = messages();
		shadowOf((ListView) m.findViewById(R.id.list)).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tvReply).performClick();
		m.findViewById(R.id.ivReply).performClick();
		// An empty reply is refused in place, with its own toast.
		assertEquals("请输入回复内容", toast());
	}

	/** A post without comments (057) and a user without replies (002) show the single "暂无内容" row, no load-more row. */
	@Test
	public void emptyLists() {
		ListView comments = comments(server.store().byTitle("财税资讯速递 1").id).findViewById(R.id.list);
		// Exactly one text and one row: the empty-list row and no load-more row.
		assertEquals(List.of("暂无内容"), texts(comments));
		assertEquals(1, comments.getAdapter().getCount());
		loginAs("2");
		ListView messages = messages().findViewById(R.id.list);
		assertEquals(List.of("暂无内容"), texts(messages));
		assertEquals(1, messages.getAdapter().getCount());
	}

	/** An unknown article: "请求失败", no page, and the buttons that need its content do nothing. */
	@Test
	public void unknownArticle() {
		loginAs("2");
		ArticleContentActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), ArticleContentActivity.class)
				.putExtra("id", "999999"));
		waitFor(() -> "请求失败".equals(toast()));
		assertNull(shadowOf(a.mWebView).getLastLoadedUrl());
		a.findViewById(R.id.tvBtnReply).performClick();
		a.findViewById(R.id.tvBtnCollect).performClick();
		idleFor(100);
		assertNull(nextStarted());
		// The taps must start nothing, and no toast may replace the failure toast.
		assertEquals("请求失败", toast());
	}

	/** An image link with n = 0 opens at the first picture; a picture that can't be fetched shows the failure view. */
	@Test
	public void imageLinkEdgeAndFailure() throws Exception {
		ArticleContentActivity a = article(postId(), 1001);
		String img = ConfigLoader.getServer() + "img/";
		shadowOf(a.mWebView).getWebViewClient().shouldOverrideUrlLoading(a.mWebView,
				"app://image##0##" + img + "gone.png&" + img + "thumb1.png");
		ShowImageActivity v = launch(nextStarted());
		assertEquals("1/2", text(v, R.id.tvIndicator));
		// The failed page shows the failure text and image and hides both picture views.
		waitFor(() -> page(v, 0).findViewById(R.id.loadingFailTv).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, page(v, 0).findViewById(R.id.loadingFailImg).getVisibility());
		assertEquals(View.GONE, page(v, 0).findViewById(R.id.img).getVisibility());
		assertEquals(View.GONE, page(v, 0).findViewById(R.id.gifView).getVisibility());
		// A failure on one page does not stop the next from loading.
		waitFor(() -> shown(v, 1));
	}

	/** Comment and message dates: minutes, hours, yesterday with the time, and a date that doesn't parse as it is. */
	@Test
	public void relativeDates() {
		long now = System.currentTimeMillis();
		// 20 seconds ago gives the just-now text.
		assertEquals("刚刚", DateTimeUtils.relativeTimeFromString(DateTimeUtils.formatDateTime(now - 20000)));
		// 301 seconds is 5 whole minutes and a second, so it reads as 5 minutes.
		assertEquals("5分钟前", DateTimeUtils.relativeTimeFromString(DateTimeUtils.formatDateTime(now - 301000)));
		// 3 hours and 5 seconds reads as 3 hours.
		assertEquals("3小时前", DateTimeUtils.relativeTimeFromString(DateTimeUtils.formatDateTime(now - 3 * 3600000 - 5000)));
		String yesterday = DateTimeUtils.formatDateTime(now - 30 * 3600000);
		// 30 hours ago gives the yesterday prefix followed by characters 11 to 15 of the formatted
		// string.
		assertEquals("昨天 " + yesterday.substring(11, 16), DateTimeUtils.relativeTimeFromString(yesterday));
		// A string the parser cannot read comes back as it is.
		assertEquals("2024-03-21", DateTimeUtils.relativeTimeFromString("2024-03-21"));
	}
}
