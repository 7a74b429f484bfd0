/*
 * Exercises the app's system-level flows under Robolectric: splash and welcome timing, the guide
 * pager, the restart after a long background stay, the settings screens, push clicks, the launcher
 * badge, the external entry activities and swipe-back. Each test starts screens through the shared
 * launch helpers and advances the main looper with idle time. It then reads the outcome from
 * started intents, the latest dialog, toasts, preferences and the test server's store. Several
 * tests change process-wide state, such as preferences, BadgeManager's cached notifier and the
 * shadow package manager, so they reset it before returning to keep later tests independent.
 */
package com.norvavel.tormemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.norvonor.badge.BadgeManager;
import com.norvonor.base.IApp;
import com.norvonor.util.ApkDownloader;
import com.norvonor.util.PreferenceHelper;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Splash, guide, restart, settings, push, badge and the WeChat entry. */
public class SystemJobsTest extends AppRun {
	/**
	 * Base URL that the about page's loaded URL and the shared download link are compared against;
	 * paths are appended to it directly because it already ends in a slash.
	 */
	static final String SERVER = "http://127.0.0.1:18765/";
	/**
	 * Broadcast action the push receiver listens for; sending it reaches the receiver directly,
	 * without going through the push service.
	 */
	static final String PUSH = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Resolves a path under the caikuai directory of external storage, where these tests place the
	 * splash share image and the external image cache.
	 */
	static File ext(String path) {
		return new File(Environment.getExternalStorageDirectory(), "caikuai/" + path);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static List<String> screen(android.app.Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** A push broadcast as the XG service sends it to the manifest's receiver. */
	static void push(String kind, String customContent) {
		// setPackage limits delivery to this app's receivers; the kind extra is what separates the
		// shown and clicked cases in these tests.
		app().sendBroadcast(new Intent(PUSH).setPackage(app().getPackageName()).putExtra("kind", kind)
				.putExtra("custom_content", customContent));
		// A short idle lets the main looper deliver the broadcast before the caller checks started
		// intents or badge updates.
		idleFor(10);
	}

	/**
	 * Creates the parent directories first, then fills the file with the given number of zero
	 * bytes; only the length matters to the cache-size and share-image checks.
	 */
	static void write(File f, int bytes) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[bytes]);
		}
	}

	/**
	 * Reflective access to a private field, used to read ApkDownloader's save path, change the
	 * backend's version and clear BadgeManager's cached notifier; a renamed field makes it throw
	 * NoSuchFieldException.
	 */
	static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Intent launcher() {
		return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
	}

	/**
	 * Depth-first search that returns the first view of the given class, the root included, or
	 * null when there is none; the loop condition rechecks instanceof, so a leaf view simply skips
	 * the loop.
	 */
	static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), cls);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** The share image is written, and "跳过" opens the main screen once. */
	@Test
	public void splashWritesShareImageAndSkips() {
		File share = ext("arch_images/app_share_2.jpg");
		// Deleting the file first proves the splash writes the image itself rather than finding
		// one left over from an earlier test.
		share.delete();
		Welcome2Activity splash = launch(launcher());
		// The size is checked right after launch, so the splash must write the image during
		// start-up, not on its timer.
		assertTrue(share.length() > 0);
		splash.findViewById(R.id.tvBtnJump).performClick();
		idleFor(300);
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// Waiting past the splash delay shows that the skip cancelled the timer; a second
		// MainActivity start would fail the null check.
		idleFor(5000);
		assertNull(nextStarted());
	}

	/** Taps count only once the background fades in; then the main screen with the guide on top. */
	@Test
	public void welcomeOpensMainAndGuideFirstTime() {
		// 0 means the guide has not been seen, so the welcome screen also opens the guide;
		// afterwards the stored value is expected to be 3.
		PreferenceHelper.putInt("sp_guide", 0);
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		View bg = welcome.findViewById(R.id.ivBg);
		// A tap within the first second is ignored because the background has not faded in yet.
		bg.performClick();
		idleFor(1000);
		assertNull(nextStarted());
		idleFor(1700);
		// After 2.7 s in total the tap counts; the guide is started before MainActivity, in that
		// order.
		bg.performClick();
		idleFor(600);
		assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(3, PreferenceHelper.getInt("sp_guide"));
		// Idling 8 s checks that the welcome screen's own timed chain starts nothing more after
		// the tap.
		idleFor(8000);
		assertNull(nextStarted());
	}

	/** Four pages with text and indicator; the start button on the last closes the guide. */
	@Test
	public void guidePagesAndStart() {
		GuideActivity guide = launch(GuideActivity.class);
		ViewPager pager = guide.findViewById(R.id.viewPager);
		// Lets the first page's entry animation finish before paging begins.
		idleFor(1500);
		int[] indicators = {R.id.ivIndicator1, R.id.ivIndicator2, R.id.ivIndicator3, R.id.ivIndicator4};
		String[][] pages = {{"记账", "每一笔收支，清清楚楚"}, {"学习", "会计实务与税务知识，随时翻看"},
				{"交流", "和同行一起讨论，分享经验"}, {"收藏", "喜欢的文章，一键收藏"}};
		View page = null;
		// Paging starts at 1 because page 0 is already current, and setting the current item again
		// would not change the page.
		for (int p = 1; p < 4; p++) {
			pager.setCurrentItem(p);
			// 3000 ms lets the page's text animations finish, so the content alpha reads exactly
			// 1.
			idleFor(3000);
			// Only the last page (p == 3) adds the start button's label to the pager's texts.
			assertEquals(p == 3 ? List.of(pages[p][0], pages[p][1], "开始 猫米会计") : List.of(pages[p]), texts(pager));
			// The pager also keeps neighbouring pages as children; the current one is taken to be
			// the child whose title is visible.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i).findViewById(R.id.tvTitle).getVisibility() == View.VISIBLE) {
					page = pager.getChildAt(i);
				}
			}
			assertEquals(1f, page.findViewById(R.id.tvContent).getAlpha(), 0f);
			// Exactly one indicator, the one at index p, must use the current drawable; shadowOf
			// reports which resource each drawable was created from.
			for (int i = 0; i < 4; i++) {
				ImageView iv = guide.findViewById(indicators[i]);
				assertEquals(i == p ? R.drawable.icon_indicator_curr : R.drawable.icon_indicator_nor,
						shadowOf(iv.getDrawable()).getCreatedFromResId());
			}
		}
		View start = page.findViewById(R.id.btnStart);
		assertEquals(1f, start.getAlpha(), 0f);
		start.performClick();
		assertTrue(guide.isFinishing());
		// rebuilt (as on turning): the restored pages still animate on a swipe
		ActivityController<GuideActivity> turned = Robolectric.buildActivity(GuideActivity.class).setup();
		// recreate() destroys and rebuilds the activity as on a configuration change, so the pages
		// come back from saved state and must still animate.
		turned.recreate();
		idleFor(1500);
		ViewPager restored = turned.get().findViewById(R.id.viewPager);
		restored.setCurrentItem(1);
		idleFor(3000);
		assertEquals(List.of(pages[1]), texts(restored));
	}

	/** Back after more than 24 h in the background, the app starts again from the splash. */
	@Test
	public void restartAfterADayInBackground() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.pause().stop();
		main.restart();
		// The stop time just recorded is recent, so a restart at once starts nothing.
		assertNull(nextStarted()); // back at once: nothing
		main.start().resume().pause().stop();
		// Moving the recorded stop time back by 25 × 3600 × 1000 = 90,000,000 ms puts it past the
		// 24 h limit without waiting.
		IApp.getInstance().setStopTime(IApp.getInstance().getStopTime() - 25 * 3600 * 1000L); // stopped 25 h ago
		main.restart();
		Intent again = nextStarted();
		assertEquals(Welcome2Activity.class.getName(), again.getComponent().getClassName());
		launch(again);
		// The relaunched splash then hands off to MainActivity after the same delay as on a cold
		// start.
		idleFor(5300);
		Intent next = nextStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Comparing the flags with assertEquals requires CLEAR_TOP to be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		// CLEAR_TOP finishes the old home screen and makes a new one only for a standard activity
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app().getPackageManager()
				.getActivityInfo(next.getComponent(), 0).launchMode);
	}

	/** The push switch unregisters / registers push and is kept for the next visit. */
	@Test
	public void pushSwitchIsKept() {
		MainActivity main = launch(MainActivity.class);
		main.findViewById(R.id.ivSetting).performClick();
		SettingActivity setting = launch(nextStarted());
		// The first click turns push off; each getBoolean default is the opposite of the expected
		// value, so a missing key fails the check.
		setting.findViewById(R.id.swit).performClick();
		assertFalse(PreferenceHelper.getBoolean("is_need_push", true));
		assertFalse(XGPushManager.isRegistered());
		// A fresh SettingActivity reads the stored off state, so a single click turns push back
		// on.
		SettingActivity again = launch(SettingActivity.class);
		again.findViewById(R.id.swit).performClick();
		assertTrue(PreferenceHelper.getBoolean("is_need_push", false));
		assertTrue(XGPushManager.isRegistered());
	}

	/** The cache size is shown; clearing empties the caches and shows the new size. */
	@Test
	public void cacheSizeAndClear() throws IOException {
		// 2048 + 1024 = 3072 bytes, which shows as 3.00K, so the displayed size must sum the app
		// cache directory and the external image cache.
		File inApp = new File(app().getCacheDir(), "web/a.bin"), inExt = ext("cache/img/art/b.jpg");
		write(inApp, 2048);
		write(inExt, 1024);
		SettingActivity setting = launch(SettingActivity.class);
		// The size is awaited rather than read at once because the screen fills it in after
		// computing the sum.
		waitFor(() -> screen(setting).contains("3.00K"));
		setting.findViewById(R.id.rlayoutClearCache).performClick();
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("确定清除缓存吗？"));
		dialog().findViewById(R.id.tvConfirm).performClick();
		// After confirming, the label drops to 0.00K and both files must be gone.
		waitFor(() -> screen(setting).contains("0.00K"));
		assertFalse(inApp.exists() || inExt.exists());
	}

	/** Only a newer edition offers the upgrade; the APK downloads with progress, then goes to the installer. */
	@Test
	public void upgradeDownloadsAndInstalls() throws Exception {
		SettingActivity setting = launch(SettingActivity.class);
		// The shadow package manager's mutable info is what the app reads back, so changing
		// versionName changes the installed version the check compares against.
		PackageInfo installed = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		installed.versionName = "1.1"; // newer than the server's 1.0.1, in fewer groups
		setting.findViewById(R.id.rlayoutVersion).performClick();
		waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("当前已是最新版本"));
		dialog().findViewById(R.id.tvKnow).performClick();
		// 1.0.0 is older than the server's 1.0.1, so this time the upgrade dialog appears.
		installed.versionName = "1.0.0";
		setting.findViewById(R.id.rlayoutVersion).performClick();
		waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("猫米会计有新版本喽~\n是否立即升级？"));
		// The save path is read reflectively so that archive info can be registered for that file
		// before the download writes it.
		String apk = (String) field(ApkDownloader.class, "savePath").get(ApkDownloader.getInstance());
		// Signing the archive with the installed app's signature lets the downloaded APK pass the
		// check and reach the installer.
		signApk(apk, "3082aa");
		dialog().findViewById(R.id.llayoutBegin).performClick();
		// A second request while a download is running is refused with a toast instead of starting
		// another download.
		ApkDownloader.getInstance().download(SERVER + "again.apk", null); // asked again at once
		assertEquals("正在下载中", toast());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> progress = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		// The main looper is stepped one task at a time so each notification update can be read
		// before the next one replaces it; the loop ends when an activity start appears or after
		// 10 s.
		while (shadowOf(app()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			if (looper.isIdle()) {
				// With nothing queued the download is still in progress elsewhere, so the loop
				// sleeps briefly instead of spinning.
				Thread.sleep(10);
				continue;
			}
			looper.runOneTask();
			Notification n = shadowOf(nm).getNotification(0);
			if (n != null) {
				// Inflating the notification's RemoteViews in the activity's context exposes the
				// percentage text it shows.
				progress.addAll(texts(n.contentView.apply(setting, null)));
			}
		}
		assertEquals("正在后台下载新版本..", toast());
		assertTrue(progress.toString(), progress.contains("100%"));
		// The progress notification is cancelled once the download finishes.
		assertNull(shadowOf(nm).getNotification(0));
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved APK must have the same size as the server's file, which is read relative to
		// the working directory.
		assertEquals(Files.size(Paths.get("stubs/server/data/download/tormemex_caikuai.apk")), new File(apk).length());
	}

	/** The installed app and the archive at path both carry the package name; the archive signed with sig. */
	static void signApk(String path, String sig) throws Exception {
		ShadowPackageManager pm = shadowOf(app().getPackageManager());
		// The installed app always gets signature 3082aa, so a sig of 3082aa matches and any other
		// value does not.
		pm.getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] {new Signature("3082aa")};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app().getPackageName();
		archive.signatures = new Signature[] {new Signature(sig)};
		// Makes the package manager report this info for the path, as if the file there were an
		// APK carrying it.
		pm.setPackageArchiveInfo(path, archive);
	}

	/** The about page (after an article was opened), sharing the app to the five targets and copying the download link. */
	@Test
	public void aboutPageShareAndCopy() {
		SettingActivity setting = launch(SettingActivity.class);
		setting.findViewById(R.id.rlayoutAboutUs).performClick();
		AboutUsActivity about = launch(nextStarted());
		// The about page's URL is checked after another screen was launched, so opening the
		// article must not replace what the web view loaded.
		launch(new Intent(app(), ArticleContentActivity.class).putExtra("id", "1005")); // then back to the about page
		assertEquals(SERVER + "mobile.php?m=App&a=aboutApp&v=1.0.0",
				shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(screen(about).contains("分享『猫米会计』"));
		String down = SERVER + "mobile.php?m=Down&a=index";
		int[] targets = {R.id.tvWechatFriend, R.id.tvWechatMoments, R.id.tvSinaWeibo, R.id.tvQQFriend, R.id.tvQQZone};
		String[] platforms = {Wechat.NAME, WechatMoments.NAME, SinaWeibo.NAME, QQ.NAME, QZone.NAME};
		for (int i = 0; i < targets.length; i++) {
			String platform = platforms[i];
			// The last share is captured first so waitFor can detect a new share object by
			// identity, not one left over from an earlier pass.
			Object before = ShareSDK.getLastShare(platform);
			about.findViewById(R.id.rlayoutShare).performClick();
			dialog().findViewById(targets[i]).performClick();
			// The toast is part of the same condition because the share result arrives
			// asynchronously.
			waitFor(() -> ShareSDK.getLastShare(platform) != before && "分享成功".equals(toast()));
			assertTrue(platform, ShareSDK.getLastShare(platform).toString().contains(down));
		}
		about.findViewById(R.id.rlayoutShare).performClick();
		dialog().findViewById(R.id.tvCopyUrl).performClick();
		assertEquals("链接已复制至剪贴板", toast());
		ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link must be the same download URL that every share carried.
		assertEquals(down, cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Feedback is kept as a draft between visits, then sent to the server as typed, "&" and "=" too. */
	@Test
	public void feedbackDraftThenSent() {
		// Clearing the draft keys keeps a draft from an earlier test out of the fields.
		PreferenceHelper.putString("sp_feedback", "");
		PreferenceHelper.putString("sp_email", "");
		SettingActivity setting = launch(SettingActivity.class);
		setting.findViewById(R.id.rlayoutFeedback).performClick();
		Intent intent = nextStarted();
		ActivityController<FeedbackActivity> first = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
		((EditText) first.get().findViewById(R.id.etFeedback)).setText("希望增加夜间模式 & 字号=大");
		((EditText) first.get().findViewById(R.id.etEmail)).setText("a@b.cn");
		// The first instance goes through pause, stop and destroy, and the draft must be stored
		// somewhere along that path to appear in the second.
		first.pause().stop().destroy();
		ActivityController<FeedbackActivity> second = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
		// The second instance shows the saved text and email, with & and = intact after storage.
		assertTrue(screen(second.get()).containsAll(List.of("希望增加夜间模式 & 字号=大", "a@b.cn")));
		second.get().findViewById(R.id.tvBtnSend).performClick();
		waitFor(() -> "发送成功".equals(toast()));
		assertTrue(second.get().isFinishing());
		String[] sent = server.store().feedback().get(0);
		// Index 1 of the server's first feedback entry holds the text and index 2 the email; & and
		// = arriving unchanged shows the request encodes them.
		assertEquals(List.of("希望增加夜间模式 & 字号=大", "a@b.cn"), List.of(sent[1], sent[2]));
		second.pause().stop().destroy();
		FeedbackActivity third = launch(intent);
		// After a successful send the draft is cleared, so a third visit starts with an empty
		// field.
		assertEquals("", ((EditText) third.findViewById(R.id.etFeedback)).getText().toString());
	}

	/** A click on a push with a post id goes through TransparentActivity and the main screen to the article. */
	@Test
	public void pushWithPostOpensArticle() {
		// The click takes three hops: the receiver starts TransparentActivity, that starts the
		// main screen, and the main screen starts the article.
		push("clicked", "{\"post_id\":\"1005\"}");
		Intent transparent = nextStarted();
		assertEquals(TransparentActivity.class.getName(), transparent.getComponent().getClassName());
		launch(transparent);
		launch(nextStarted());
		Intent article = nextStarted();
		assertEquals(ArticleContentActivity.class.getName(), article.getComponent().getClassName());
		ArticleContentActivity a = launch(article);
		WebView web = find(a.getWindow().getDecorView(), WebView.class);
		// String.valueOf covers a null last URL before the web view has loaded anything.
		waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("article/1005.html"));
	}

	/** A click on a push without a post id opens the welcome screen, or brings the top screen forward. */
	@Test
	public void pushWithoutPostOpensWelcomeOrTop() {
		// Empty custom content carries no post id, and with no screen open the welcome screen is
		// started.
		push("clicked", "");
		Intent welcome = nextStarted();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		launch(SettingActivity.class);
		// With SettingActivity open, a push without post_id starts that top screen again, using
		// NEW_TASK and SINGLE_TOP as the only flags.
		push("clicked", "{\"title\":\"x\"}");
		Intent top = nextStarted();
		assertEquals(SettingActivity.class.getName(), top.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, top.getFlags());
	}

	/** Each shown push raises the launcher badge; back in the foreground it is reset. */
	@Test
	public void badgeCountsAndResets() throws Exception {
		// Registers the launcher as home so BadgeManager picks its badger.
		htcHome();
		PreferenceHelper.putInt("app_badge_number", 0);
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		// No running processes are reported while the screen is stopped, the state in which shown
		// pushes are expected to raise the badge.
		shadowOf(am).setProcesses(Collections.emptyList());
		setting.pause().stop();
		push("shown", "");
		push("shown", "");
		// Two shown pushes give 2 in both the stored count and the last badge broadcast.
		assertEquals(2, PreferenceHelper.getInt("app_badge_number"));
		assertEquals(2, lastBadge());
		setting.restart().start().resume();
		// Returning to the foreground resets both the stored count and the badge to 0.
		assertEquals(0, PreferenceHelper.getInt("app_badge_number"));
		assertEquals(0, lastBadge());
		// Clearing the cached notifier keeps this launcher's badger from carrying over into later
		// tests.
		field(BadgeManager.class, "notifier").set(null, null);
	}

	/** An HTC launcher is the home screen; the badger is chosen again on the next update. */
	static void htcHome() throws Exception {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.htc.launcher";
		home.activityInfo.name = "com.htc.launcher.Launcher";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// Clearing the cached notifier makes BadgeManager choose its badger again, this time from
		// the home activity registered above.
		field(BadgeManager.class, "notifier").set(null, null);
	}

	/**
	 * Reads the last broadcast sent, checks that it is the launcher's badge update for this
	 * package, and returns its count; -1 means the count extra was missing. With no broadcast at
	 * all, the list access throws.
	 */
	static int lastBadge() {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.htc.launcher.action.UPDATE_SHORTCUT", last.getAction());
		assertEquals(app().getPackageName(), last.getStringExtra("packagename"));
		return last.getIntExtra("count", -1);
	}

	/** A request from WeChat opens the app; a shown app-extend message toasts its text (all three entries). */
	@Test
	public void wechatEntryOpensAppAndToasts() {
		Class<?>[] entries = {com.tormemex.fengshui.wxapi.WXEntryActivity.class,
				com.tormemex.meishi.wxapi.WXEntryActivity.class, com.tormemex.zhongyi.wxapi.WXEntryActivity.class};
		// Each of the three entry classes gets the same checks; ext_info is set to the class name
		// so each toast differs.
		for (Class<?> entry : entries) {
			launch(new Intent(app(), entry).putExtra("wx_request", "get"));
			assertEquals(Welcome2Activity.class.getName(), nextStarted().getComponent().getClassName());
			launch(new Intent(app(), entry).putExtra("wx_request", "show").putExtra("ext_info", entry.getName()));
			assertEquals(entry.getName(), toast());
		}
	}

	/** Splash: an existing share image is kept, Back stops the timer; welcome: no guide once seen, the chain's end opens main. */
	@Test
	public void splashAndWelcomeRules() throws IOException {
		File share = ext("arch_images/app_share_2.jpg");
		write(share, 5);
		Welcome2Activity splash = launch(launcher());
		// The existing 5-byte file is still 5 bytes, so the splash keeps an image it finds.
		assertEquals(5, share.length());
		// Back before the delay stops the timer, so nothing starts after 5.3 s.
		splash.onBackPressed();
		idleFor(5300);
		assertNull(nextStarted());
		// 3 marks the guide as seen, so only MainActivity is expected to start.
		PreferenceHelper.putInt("sp_guide", 3);
		View bg = launch(WelcomeActivity.class).findViewById(R.id.ivBg);
		// Idling in 50 ms steps inside the condition moves the animation on until the background's
		// scale reaches its end value of 1.15.
		waitFor(() -> {
			idleFor(50);
			return bg.getScaleY() >= 1.15f; // the chain has ended
		});
		bg.performClick(); // a tap just after the chain ended starts nothing more
		idleFor(600);
		// Exactly one start is allowed, so the tap and the end of the chain must not both open
		// MainActivity.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(nextStarted());
	}

	/** Push clicks of another action type are ignored; with a welcome screen on top nothing starts. */
	@Test
	public void pushClickRules() {
		// Any action_type other than the one the receiver handles makes it skip the click, post id
		// included.
		app().sendBroadcast(new Intent(PUSH).setPackage(app().getPackageName()).putExtra("kind", "clicked")
				.putExtra("action_type", 2L).putExtra("custom_content", "{\"post_id\":\"1005\"}"));
		idleFor(10);
		assertNull(nextStarted());
		launch(WelcomeActivity.class);
		push("clicked", "");
		// With the welcome screen on top, the click starts nothing.
		assertNull(nextStarted());
	}

	/** The badge shows at most 99, while the stored count goes on. */
	@Test
	public void badgeIsCappedAt99() throws Exception {
		htcHome();
		PreferenceHelper.putInt("app_badge_number", 150);
		push("shown", "");
		// Starting from 150, one shown push stores 151, while the broadcast count is clamped to
		// 99.
		assertEquals(151, PreferenceHelper.getInt("app_badge_number"));
		assertEquals(99, lastBadge());
		// The stored count and the cached notifier are both reset so later tests start clean.
		PreferenceHelper.putInt("app_badge_number", 0);
		field(BadgeManager.class, "notifier").set(null, null);
	}

	/** The same edition is no update; an APK signed otherwise is refused and never installed. */
	@Test
	public void upgradeRules() throws Exception {
		// Setting the server's version to 1.0.0 makes the check report that the app is up to date.
		field(backend.Store.class, "version").set(server.store(), "1.0.0");
		SettingActivity setting = launch(SettingActivity.class);
		setting.findViewById(R.id.rlayoutVersion).performClick();
		waitFor(() -> dialog() != null && texts(dialog().getWindow().getDecorView()).contains("当前已是最新版本"));
		field(backend.Store.class, "version").set(server.store(), "1.0.1");
		setting.findViewById(R.id.rlayoutVersion).performClick();
		waitFor(() -> texts(dialog().getWindow().getDecorView()).contains("立即升级"));
		// 3082bb differs from the installed 3082aa that signApk sets, so the downloaded archive is
		// refused.
		signApk((String) field(ApkDownloader.class, "savePath").get(ApkDownloader.getInstance()), "3082bb");
		dialog().findViewById(R.id.llayoutBegin).performClick();
		// The failure toast comes with no installer start and no notification left behind.
		waitFor(() -> "下载失败".equals(toast()));
		assertNull(nextStarted());
		assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0));
	}

	/** Feedback needs text and an email (blank counts as empty); nothing is sent otherwise. */
	@Test
	public void feedbackNeedsTextAndEmail() {
		launch(SettingActivity.class).findViewById(R.id.rlayoutFeedback).performClick();
		FeedbackActivity feedback = launch(nextStarted());
		EditText text = feedback.findViewById(R.id.etFeedback), email = feedback.findViewById(R.id.etEmail);
		text.setText("  ");
		email.setText("a@b.cn");
		// Whitespace-only text counts as empty and is refused before the email is checked.
		feedback.findViewById(R.id.tvBtnSend).performClick();
		assertEquals("不能发送空消息", toast());
		text.setText("建议");
		email.setText(" ");
		// A blank email is refused even when text is present.
		feedback.findViewById(R.id.tvBtnSend).performClick();
		assertEquals("邮箱必须填写哦", toast());
		// The idle gives any request that might have been sent time to reach the server before the
		// store is checked for emptiness.
		idleFor(500);
		assertTrue(server.store().feedback().isEmpty());
	}

	/** Settings screens close on a drag from the left edge over a third of the width, not on one from inside. */
	@Test
	public void swipeBackFromEdgeOnly() {
		AboutUsActivity about = launch(AboutUsActivity.class);
		int w = about.getWindow().getDecorView().getWidth();
		// A drag that starts mid-screen must not close the screen, even when it runs to the far
		// edge.
		drag(about, w / 2f, w - 1);
		assertFalse(about.isFinishing());
		// A drag from x = 2 to a third of the width plus 10 starts at the edge and passes the
		// threshold, so the screen closes.
		drag(about, 2, w / 3f + 10);
		assertTrue(about.isFinishing());
	}

	/**
	 * Sends down, move and up events at y = 300, 100 ms apart, through the activity's dispatch so
	 * swipe handling sees a whole gesture; the move jumps straight to the end point.
	 */
	static void drag(android.app.Activity a, float from, float to) {
		long t = android.os.SystemClock.uptimeMillis();
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, 300, 0));
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, to, 300, 0));
		a.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, to, 300, 0));
	}
}
