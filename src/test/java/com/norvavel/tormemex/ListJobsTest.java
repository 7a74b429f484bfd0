/*
 * Drives the app's home, category, works, data, info, experience, subject and search screens with
 * real touches and clicks against a local backend, then checks the rows, tabs and screens that
 * follow. Small static helpers build every test: drag, pull and toEnd move a list, rows counts its
 * own rows, row and tap find a row by its text, and opened checks the screen that was started
 * last. The server field is shared state: tests stop it to make a load fail or to reopen a screen
 * offline, and replace it with a new BackendServer before they use it again.
 */
package com.norvavel.tormemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.adapter.HomeAdapter;
import com.norvonor.adapter.LoopPagerAdapter;
import com.norvonor.format.EpisodeParser;
import com.norvonor.theme.ConfigLoader.ClassifyItem;
import com.norvonor.util.PreferenceHelper;

import backend.BackendServer;
import backend.Store;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home, category and list jobs, run as a user runs them. */
public class ListJobsTest extends AppRun {

	/** A finger drag on the view by dy px (> 0 pulls down) in 20 steps, then the list comes to rest. */
	static void drag(View v, int dy) {
		// Every event reuses t as its down time, so they all belong to one gesture. A drag down
		// starts 10 px from the top and a drag up starts 10 px from the bottom, so the whole
		// distance fits on the view.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With dy = 600 each of the 20 moves adds 30 px, and the moves are 50 ms apart, so the
		// finger travels for 1000 ms.
		for (int i = 1; i <= 20; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
			idleFor(50);
		}
		// The up comes at t + 1050, 50 ms after the last move at t + 1000, and lands where the
		// last move ended.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, x, y + dy, 0));
		// The 3000 ms idle lets any fling, spring-back or refresh animation finish before the
		// caller checks the list.
		idleFor(3000);
	}

	/** Pulls the list down past the refresh point. */
	static void pull(RecyclerView list) {
		// The list must already be at the top, or the drag only scrolls it instead of pulling out
		// the header.
		list.scrollToPosition(0);
		drag(list, 600);
	}

	/** Pushes the list up to its end and waits while the footer shows that more is loading. */
	static void toEnd(RecyclerView list) {
		// A distance of -100000 px reaches the end of any list in these tests. The wait ends only
		// once the footer no longer shows the loading text, so the next check sees the page that
		// was loaded.
		drag(list, -100000);
		waitFor(() -> !texts(list).contains("正在加载…"));
	}

	/** The rows the list holds at each refresh of its adapter: all it shows, if only for a moment. */
	static List<Integer> shown(RecyclerView list) {
		List<Integer> shown = new ArrayList<>();
		// Only onChanged is overridden, so the list records full data refreshes and ignores
		// item-range notices. Register it before the tab taps whose refreshes you want to catch;
		// refreshes that came earlier are lost.
		list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				shown.add(rows(list, 0));
			}
		});
		return shown;
	}

	/** Takes the posts of the kind away and opens the screen again: the page 1 it kept goes, and the list scrolls. */
	void reopenEmptied(Activity screen, String kind) {
		// Walks the ids from 1001 up until the store has no post for one. Each post of this kind
		// is moved to the kind "gone", so the server answers this screen with an empty page.
		for (int id = 1001; server.store().post("" + id) != null; id++) {
			Store.Post post = server.store().post("" + id);
			post.kind = kind.equals(post.kind) ? "gone" : post.kind;
		}
		// Relaunches with a copy of the screen's own intent, so it opens with the same extras.
		RecyclerView list = list(launch(new Intent(screen.getIntent())));
		// A child count of 2 means only the pull header and the footer are laid out, and 0 rows
		// means the kept page 1 was replaced by the empty answer.
		waitFor(() -> list.getChildCount() == 2 && rows(list, 0) == 0);
		// Dragging the empty list checks that it can still scroll without throwing.
		drag(list, -300);
	}

	static RecyclerView list(Activity a) {
		return a.findViewById(R.id.id_stickynavlayout_innerscrollview);
	}

	/** Own rows of an XRecyclerView (its pull header, added headers and footer left out). */
	static int rows(RecyclerView list, int headers) {
		// The 2 covers the pull header and the footer. For example, an adapter count of 12 with no
		// added headers gives 10 rows, and a subject list with its one header and count 13 gives
		// 10. A list with no adapter yet counts as 0, so waits can start before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 2 - headers;
	}

	/** Scrolls the list until a row showing the text is in view, and returns that row. */
	static View row(RecyclerView list, String text) {
		// Scrolls to each position in turn and checks every child in view, so a row found here is
		// attached and can be clicked. The 10 ms idle lets the scroll lay out before the children
		// are read.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			idleFor(10);
			for (int c = 0; c < list.getChildCount(); c++) {
				if (texts(list.getChildAt(c)).contains(text)) {
					return list.getChildAt(c);
				}
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void tap(RecyclerView list, String text, int id) {
		// An id of 0 clicks the whole row; any other id clicks that view inside the row.
		View row = row(list, text);
		(id == 0 ? row : row.findViewById(id)).performClick();
	}

	/** The screen started last is cls with these extras. */
	static void opened(Class<?> cls, String id, int type) {
		// The "type" extra defaults to 0 here, so expecting 0 also passes when the intent has no
		// such extra.
		Intent i = nextStarted();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(id, i.getStringExtra("id"));
		assertEquals(type, i.getIntExtra("type", 0));
	}

	static MainActivity home() {
		MainActivity main = launch(MainActivity.class);
		// More than 10 items means the first feed page has arrived, so every caller starts from a
		// filled home screen.
		waitFor(() -> ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() > 10);
		return main;
	}

	/** The screen a home entry starts. */
	static <T extends Activity> T fromHome(int id) {
		// The started intent is launched as a real activity, so the test goes on from the opened
		// screen.
		home().findViewById(id).performClick();
		return launch(nextStarted());
	}

	/** The card in view. */
	static View shownCard(ViewPager pager) {
		// The short idle lets a setCurrentItem jump lay out first. The page in view is the child
		// whose left edge equals the pager's scroll offset.
		idleFor(10);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no card in view");
	}

	/** The screen a card starts, swiping on to the card. */
	static <T extends Activity> T fromCard(String title) {
		ViewPager pager = home().findViewById(R.id.viewPager);
		// Jumps one page forward without animation until the card in view shows the title. This
		// ends only if the title is on one of the cards.
		while (!texts(shownCard(pager)).contains(title)) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
		shownCard(pager).performClick();
		return launch(nextStarted());
	}

	/** The cards loop both ways, also with one or two; a category card opens its category, the subject card the subjects. */
	@Test
	public void homeCards() {
		MainActivity main = home();
		ViewPager pager = main.findViewById(R.id.viewPager);
		assertEquals(Arrays.asList("会计实务", "做账、报表与核算"), texts(shownCard(pager)));
		// Going one back from the first card shows 财务管理, so the cards wrap from the first to the
		// last.
		pager.setCurrentItem(pager.getCurrentItem() - 1, false);
		assertEquals("财务管理", texts(shownCard(pager)).get(0));
		shownCard(pager).performClick();
		Intent intent = nextStarted();
		assertEquals(ClassifyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("303", ((ClassifyItem) intent.getSerializableExtra("data")).id);
		// Two steps forward from 财务管理 pass 会计实务 and reach the subject card 专题.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		assertEquals("专题", texts(shownCard(pager)).get(0));
		shownCard(pager).performClick();
		assertEquals(SubjectActivity.class.getName(), nextStarted().getComponent().getClassName());
		// two cards, then one: neighbouring pages share a card, and the page in view shows it
		TextView first = new TextView(main), second = new TextView(main);
		first.setText("甲");
		second.setText("乙");
		// The list is passed as a new ArrayList, so the adapter gets a list that can be changed.
		pager.setAdapter(new LoopPagerAdapter(new ArrayList<>(List.of(first, second))));
		// Item 1000000 leaves room to move both ways. The assertion expects 甲 there, and the next
		// two pages expect 乙 and then 甲 again.
		pager.setCurrentItem(1000000, false);
		for (String shown : new String[] {"甲", "乙", "甲"}) {
			assertEquals(shown, texts(shownCard(pager)).get(0));
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
		pager.setAdapter(new LoopPagerAdapter(new ArrayList<>(List.of(first))));
		// With one card, any item the pager jumps to is expected to show that card.
		pager.setCurrentItem(500000, false);
		assertEquals("甲", texts(shownCard(pager)).get(0));
	}

	/** Posts under their dates (a work with its child term), the next page when the end shows; taps open the right screen. */
	@Test
	public void homeFeed() {
		MainActivity main = home();
		RecyclerView list = main.findViewById(R.id.list);
		// The first two texts are the date header of the newest day and the post under it.
		assertEquals(Arrays.asList("- 2024-03-20 -", "增值税专题"), texts(list).subList(0, 2));
		tap(list, "增值税专题", 0);
		opened(SubjectContentActivity.class, "901", 0);
		// A date header does not open anything, so no intent is started.
		tap(list, "- 2024-03-20 -", 0);
		assertEquals(null, nextStarted());
		// Scrolling to the last item brings the footer into view, which loads the next page; the
		// wait ends once the count grows past the count of page 1.
		int first = list.getAdapter().getItemCount();
		list.scrollToPosition(first - 1);
		waitFor(() -> list.getAdapter().getItemCount() > first);
		// page 2 goes on under the last date of page 1: no second header for it
		HomeAdapter adapter = (HomeAdapter) list.getAdapter();
		int headers = 0;
		// Counts the positions whose view type is 0 and whose section title is 2024-03-15. Exactly
		// one means page 2 went on under the header that page 1 already showed.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			headers += adapter.getItemViewType(i) == 0 && "2024-03-15".equals(adapter.getSectionTitle(i)) ? 1 : 0;
		}
		assertEquals(1, headers);
		View work = row(list, "成本控制方法 1");
		// A work row shows its category in brackets, its child term and its title.
		assertTrue(texts(work).containsAll(Arrays.asList("[财务管理]", "成本控制", "成本控制方法 1")));
		work.performClick();
		opened(ArticleContentActivity.class, server.store().byTitle("成本控制方法 1").id, 1001);
		tap(list, "财税资讯速递 1", 0);
		opened(ArticleContentActivity.class, server.store().byTitle("财税资讯速递 1").id, 1002);
	}

	/** The entries of the home screen. */
	@Test
	public void homeEntries() {
		MainActivity main = home();
		// ids and screens are parallel arrays: the click on ids[i] must start screens[i], so keep
		// them in the same order.
		int[] ids = {R.id.ivUser, R.id.ivSearch, R.id.tvOpus, R.id.tvInfo, R.id.tvData, R.id.tvExper, R.id.ivSetting};
		Class<?>[] screens = {LoginActivity.class, SearchActivity.class, OpusActivity.class, InfoActivity.class,
				DataActivity.class, ExperActivity.class, SettingActivity.class};
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		// With the flag set, the user icon opens the user center marked as the user's own instead
		// of the login screen. The finally block clears the flag so later tests start logged out.
		PreferenceHelper.putBoolean("is_logined", true);
		try {
			main.findViewById(R.id.ivUser).performClick();
			Intent own = nextStarted();
			assertEquals(UserCenterActivity.class.getName(), own.getComponent().getClassName());
			assertTrue(own.getBooleanExtra(UserCenterActivity.IS_MY, false));
		} finally {
			PreferenceHelper.putBoolean("is_logined", false);
		}
	}

	/** Child tabs, works page by page to the end, pull to refresh (paging on again), a tab reloads (a late answer of another tab never shows); the header collapses. */
	@Test
	public void category() {
		ClassifyActivity classify = fromCard("会计实务");
		RecyclerView list = list(classify);
		// 10 rows and 3 tabs mean page 1 and the child tabs have both arrived.
		waitFor(() -> rows(list, 0) == 10 && texts(classify.mHsv).size() == 3);
		assertEquals(Arrays.asList("全部", "凭证账簿", "报表编制"), texts(classify.mHsv));
		assertEquals("会计实务", ((TextView) classify.findViewById(R.id.titlebar).findViewById(R.id.tvTitle)).getText().toString());
		toEnd(list);
		waitFor(() -> rows(list, 0) == 12);
		// After scrolling to the end the title bar is expected at 45 dp, within 1 px of its height
		// in pixels.
		assertEquals(45 * classify.getResources().getDisplayMetrics().density,
				classify.findViewById(R.id.titlebar).getLayoutParams().height, 1);
		// A second toEnd, after all 12 rows are in, leaves the count at 12 before the pull.
		toEnd(list);
		pull(list);
		waitFor(() -> rows(list, 0) == 10);
		// The pull reloads page 1 (10 rows) and brings the title bar back to 90 dp. The next toEnd
		// loads page 2 again, so paging has started over.
		assertEquals(90 * classify.getResources().getDisplayMetrics().density,
				classify.findViewById(R.id.titlebar).getLayoutParams().height, 1);
		toEnd(list);
		waitFor(() -> rows(list, 0) == 12);
		((ViewGroup) classify.findViewById(R.id.hsvLayout)).getChildAt(1).performClick();
		waitFor(() -> rows(list, 0) == 6);
		assertTrue(texts(list).contains("凭证整理技巧 1"));
		// Registered after the 6 rows of tab 1 have shown, so a 6 recorded from here on can only
		// come from the late answer of tab 2.
		List<Integer> shown = shown(list);
		tab(classify, 2); // 报表编制 (6 works) answers when 全部 is already the tab: it never shows
		tab(classify, 0);
		// The test asks for 全部 last, so after the tab taps its 10 rows and then its 12 are
		// expected, never the 6 of tab 2.
		waitFor(() -> rows(list, 0) == 10);
		toEnd(list);
		waitFor(() -> rows(list, 0) == 12);
		assertFalse(shown.contains(6));
	}

	/** A big-picture category switches between flow and waterfall. */
	@Test
	public void categoryWaterfall() {
		ClassifyActivity classify = fromCard("会计实务");
		RecyclerView list = list(classify);
		waitFor(() -> rows(list, 0) == 10);
		// The author name 张税务 shows in the flow layout.
		assertTrue(texts(list).contains("张税务"));
		// ivRight switches to the waterfall. The 100 ms idle lets the layout manager change and
		// the rows rebind before the checks.
		classify.findViewById(R.id.ivRight).performClick();
		idleFor(100);
		assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
		assertTrue(texts(list).contains("月末报表编制 1"));
		// Waterfall cells show titles but not the author name.
		assertFalse(texts(list).contains("张税务"));
		toEnd(list);
		waitFor(() -> rows(list, 0) == 12);
		// The list goes back to the top before it switches back, so the first rows, which show the
		// author, are in view.
		list.scrollToPosition(0);
		idleFor(100);
		classify.findViewById(R.id.ivRight).performClick();
		idleFor(100);
		assertTrue(texts(list).contains("张税务"));
	}

	/** A work of a category opens its article as a work. */
	@Test
	public void categoryWorkOpens() {
		ClassifyActivity classify = fromCard("税务筹划");
		RecyclerView list = list(classify);
		waitFor(() -> rows(list, 0) == 8);
		// This category hides the flow/waterfall switch, so it is expected to be gone.
		assertEquals(View.GONE, classify.findViewById(R.id.ivRight).getVisibility());
		tap(list, "增值税申报实务 1", R.id.layout);
		opened(ArticleContentActivity.class, server.store().byTitle("增值税申报实务 1").id, 1001);
	}

	/** Opens the screen again with the server away: page 1 kept from the last visit shows. */
	static RecyclerView nextStartOffline(AppRun run, Activity screen) {
		// The server stops before the launch, so every row on the new screen comes from the page 1
		// the app kept.
		run.server.stop();
		return list(launch(new Intent(screen.getIntent())));
	}

	/** A load-more fails with the server away; the next one, with the server back, asks that page again. */
	void toEndAfterFailedPage(RecyclerView list) {
		// The first toEnd runs with the server stopped, so its load fails. A new server is started
		// before the second toEnd, and tests reading server.store() afterwards read this new
		// server's store.
		server.stop();
		toEnd(list);
		server = BackendServer.start();
		toEnd(list);
	}

	static void tab(Activity screen, int index) {
		((ViewGroup) screen.findViewById(R.id.hsvLayout)).getChildAt(index).performClick();
	}

	/** 作品 tabs, works page by page (a failed page comes again), flow/waterfall, a work opens as a work, page 1 kept for the next start. */
	@Test
	public void opus() {
		OpusActivity opus = fromHome(R.id.tvOpus);
		RecyclerView list = list(opus);
		waitFor(() -> rows(list, 0) == 10);
		// The tab texts are read from the tab strip, in display order.
		assertEquals(Arrays.asList("全部", "建筑", "室内", "景观", "规划", "艺术", "其他"), texts(opus.mHsv));
		toEndAfterFailedPage(list);
		// 14 rows means the page that failed was asked for again and added after the 10 rows of
		// page 1.
		waitFor(() -> rows(list, 0) == 14);
		tab(opus, 1);
		waitFor(() -> rows(list, 0) == 4);
		opus.findViewById(R.id.ivRight).performClick();
		idleFor(100);
		assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
		// In the waterfall the click has to go to the waterfall cell view.
		tap(list, "建筑企业成本核算 2", R.id.rlayoutWaterFall);
		opened(ArticleContentActivity.class, server.store().byTitle("建筑企业成本核算 2").id, 1001);
		RecyclerView next = nextStartOffline(this, opus);
		// Offline, the restarted screen is expected to show the 4 rows of tab 1, the page 1 loaded
		// last.
		assertEquals(4, rows(next, 0));
		assertTrue(texts(next).contains("建筑企业成本核算 1"));
	}

	/** 资料 tabs (a late answer of another tab never shows), items page by page, an item opens as an article, page 1 kept. */
	@Test
	public void data() {
		DataActivity data = fromHome(R.id.tvData);
		RecyclerView list = list(data);
		waitFor(() -> rows(list, 0) == 10);
		assertEquals(Arrays.asList("全部", "教程", "图纸", "模型", "文本", "书籍", "其他"), texts(data.mHsv));
		toEnd(list);
		waitFor(() -> rows(list, 0) == 13);
		// Registered before the quick switch from tab 2 to tab 1, so it records every refresh that
		// comes after it.
		List<Integer> shown = shown(list);
		tab(data, 2); // 图纸 (3 items) answers when 教程 is already the tab: it never shows
		tab(data, 1);
		waitFor(() -> rows(list, 0) == 4);
		// The 3 items of tab 2 never showed, even for a moment.
		assertFalse(shown.contains(3));
		tap(list, "会计软件教程 1", R.id.layout);
		opened(ArticleContentActivity.class, server.store().byTitle("会计软件教程 1").id, 1002);
		RecyclerView next = nextStartOffline(this, data);
		assertEquals(4, rows(next, 0));
		assertTrue(texts(next).contains("会计软件教程 1"));
	}

	/** 资讯 page by page to the end (a failed page comes again), a tap opens the article, page 1 kept (emptied when the answer is empty). */
	@Test
	public void info() {
		InfoActivity info = fromHome(R.id.tvInfo);
		RecyclerView list = list(info);
		waitFor(() -> rows(list, 0) == 10);
		// The failed load and its retry end at 14 rows, the 10 of page 1 plus 4 more.
		toEndAfterFailedPage(list);
		waitFor(() -> rows(list, 0) == 14);
		tap(list, "财税资讯速递 12", R.id.layout);
		opened(ArticleContentActivity.class, server.store().byTitle("财税资讯速递 12").id, 1002);
		// The list is emptied on the server, then reopened while the server is still up.
		reopenEmptied(info, "info");
		RecyclerView next = nextStartOffline(this, info);
		// The offline screen is expected to show 10 rows that include 财税资讯速递 1.
		assertEquals(10, rows(next, 0));
		assertTrue(texts(next).contains("财税资讯速递 1"));
	}

	/** 经验 page by page (a failed page comes again), a tap opens the article, page 1 kept (emptied when the answer is empty). */
	@Test
	public void exper() {
		ExperActivity exper = fromHome(R.id.tvExper);
		RecyclerView list = list(exper);
		waitFor(() -> rows(list, 0) == 10);
		toEndAfterFailedPage(list);
		waitFor(() -> rows(list, 0) == 12);
		tap(list, "出纳工作经验 3", R.id.layout);
		opened(ArticleContentActivity.class, server.store().byTitle("出纳工作经验 3").id, 1002);
		reopenEmptied(exper, "exper");
		RecyclerView next = nextStartOffline(this, exper);
		// The offline screen is expected to show 10 rows.
		assertEquals(10, rows(next, 0));
	}

	/** The subjects, numbered from their episode names; a tap opens the subject; page 1 kept. */
	@Test
	public void subjects() {
		SubjectActivity subjects = fromCard("专题");
		RecyclerView list = list(subjects);
		waitFor(() -> rows(list, 0) == 3);
		// A subject row shows its number, built from the episode name, then its title, then the
		// episode name.
		assertEquals(Arrays.asList("- No.1 -", "增值税专题", "第1期"), texts(row(list, "增值税专题")));
		tap(list, "报表专题", R.id.layout);
		opened(SubjectContentActivity.class, "902", 0);
		RecyclerView next = nextStartOffline(this, subjects);
		assertEquals(3, rows(next, 0));
		assertTrue(texts(next).contains("- No.1 -"));
	}

	/** A subject's header and its articles page by page; works open as works, others as articles. */
	@Test
	public void subjectContent() {
		SubjectActivity subjects = fromCard("专题");
		RecyclerView list = list(subjects);
		waitFor(() -> rows(list, 0) == 3);
		tap(list, "增值税专题", R.id.layout);
		SubjectContentActivity content = launch(nextStarted());
		RecyclerView articles = list(content);
		// A subject's list has one added header, so rows are counted with 1.
		waitFor(() -> rows(articles, 1) == 10);
		List<String> shown = texts(content.getWindow().getDecorView());
		assertTrue(shown.containsAll(Arrays.asList("增值税专题", "申报与筹划", "一期读懂增值税的申报、抵扣与筹划。")));
		toEnd(articles);
		// The counts 10, 20 and 27 mean the third page holds only 7 articles.
		waitFor(() -> rows(articles, 1) == 20);
		toEnd(articles);
		waitFor(() -> rows(articles, 1) == 27);
		// Posts of both kinds appear in one subject list, and each opens with its own type extra.
		tap(articles, "增值税申报实务 5", R.id.layout);
		opened(ArticleContentActivity.class, server.store().byTitle("增值税申报实务 5").id, 1001);
		tap(articles, "财税资讯速递 14", R.id.layout);
		opened(ArticleContentActivity.class, server.store().byTitle("财税资讯速递 14").id, 1002);
	}

	/** Taps the row of a ListView showing the text. */
	static void tapResult(ListView list, String text) {
		// setSelection brings each position into view, and the row is clicked through
		// performItemClick with its real position, as a user tap would be.
		for (int i = 0; i < list.getCount(); i++) {
			list.setSelection(i);
			idleFor(10);
			for (int c = 0; c < list.getChildCount(); c++) {
				if (texts(list.getChildAt(c)).contains(text)) {
					list.performItemClick(list.getChildAt(c), list.getPositionForView(list.getChildAt(c)), 0);
					return;
				}
			}
		}
		throw new AssertionError("no result " + text);
	}

	/** A keyword's results page by page (a failed page comes again), a tap opens the post; no match shows the no-result view; clear; empty text closes. */
	@Test
	public void search() {
		SearchActivity search = fromHome(R.id.ivSearch);
		EditText field = search.findViewById(R.id.et);
		TextView button = search.findViewById(R.id.tvBtnSearch);
		ListView list = search.findViewById(R.id.list);
		// With text in the field the button reads 搜索.
		field.setText("税");
		assertEquals("搜索", button.getText().toString());
		button.performClick();
		// A count of 11 is 10 results plus the load-more footer; searchRules shows the same footer
		// leaving at the end, where the count drops from 29 to 28.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		assertTrue(texts(list).contains("增值税专题"));
		server.stop(); // a load-more fails: the next one asks that page again
		// Selecting position 10 shows the footer, which starts a load-more that fails with the
		// server stopped and shows the 请求失败 toast.
		list.setSelection(10);
		waitFor(() -> "请求失败".equals(toast()));
		server = BackendServer.start();
		// Going back to the top and down to the footer again starts a new load-more for the same
		// page, which now succeeds with 21 items.
		list.setSelection(0);
		idleFor(100);
		list.setSelection(10);
		waitFor(() -> list.getAdapter().getCount() == 21);
		tapResult(list, "企业所得税汇算 1");
		opened(ArticleContentActivity.class, server.store().byTitle("企业所得税汇算 1").id, 1001);
		tapResult(list, "财税资讯速递 1");
		opened(ArticleContentActivity.class, server.store().byTitle("财税资讯速递 1").id, 1002);
		field.setText("没有这个词");
		button.performClick();
		waitFor(() -> "没有搜索结果".equals(toast()));
		// With no match the list is hidden and the no-data view shows its text.
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(Arrays.asList("没有找到相关内容"), texts(search.findViewById(R.id.layoutNoData)));
		search.findViewById(R.id.ivClear).performClick();
		assertEquals("", field.getText().toString());
		// Clearing the field hides the clear icon and turns the button into 取消, which then closes
		// the screen.
		assertEquals(View.GONE, search.findViewById(R.id.ivClear).getVisibility());
		assertEquals("取消", button.getText().toString());
		button.performClick();
		assertTrue(search.isFinishing());
	}

	/** Rules: a tab with no posts shows an empty list (and scrolls); a short pull springs back without refreshing. */
	@Test
	public void emptyTabAndShortPull() {
		OpusActivity opus = fromHome(R.id.tvOpus);
		RecyclerView list = list(opus);
		waitFor(() -> rows(list, 0) == 10);
		// Tab 6 has no posts. A child count of 2 means only the header and the footer are laid
		// out.
		tab(opus, 6);
		waitFor(() -> list.getChildCount() == 2 && rows(list, 0) == 0);
		drag(list, -300);
		DataActivity data = fromHome(R.id.tvData);
		RecyclerView items = list(data);
		waitFor(() -> rows(items, 0) == 10);
		tab(data, 6);
		waitFor(() -> items.getChildCount() == 2 && rows(items, 0) == 0);
		tab(data, 0);
		waitFor(() -> rows(items, 0) == 10);
		toEnd(items);
		waitFor(() -> rows(items, 0) == 13);
		items.scrollToPosition(0);
		// A 100 px pull stays under the refresh point that pull reaches with 600 px.
		drag(items, 100);
		idleFor(1000);
		// No refresh happened, so the 13 rows of both pages stay, and the pull header is back at
		// height 0.
		assertEquals(13, rows(items, 0));
		assertEquals(0, items.getChildAt(0).getHeight());
	}

	/** Rules of the search: blank text is refused, a new match after no match shows the list again, the end drops the footer, a new search pages again. */
	@Test
	public void searchRules() {
		SearchActivity search = fromHome(R.id.ivSearch);
		EditText field = search.findViewById(R.id.et);
		ListView list = search.findViewById(R.id.list);
		// Text of only spaces is refused with a toast, and the screen stays open.
		field.setText("  ");
		search.findViewById(R.id.tvBtnSearch).performClick();
		assertEquals("请输入搜索的内容", toast());
		assertFalse(search.isFinishing());
		field.setText("没有这个词");
		search.findViewById(R.id.tvBtnSearch).performClick();
		waitFor(() -> search.findViewById(R.id.layoutNoData).getVisibility() == View.VISIBLE);
		field.setText("税");
		search.findViewById(R.id.tvBtnSearch).performClick();
		// A match after no match shows the list again and hides the no-data view.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 11);
		assertEquals(View.GONE, search.findViewById(R.id.layoutNoData).getVisibility());
		// Each selection of the last item shows the footer and loads the next page: 21, then 29.
		for (int count : new int[] {21, 29}) {
			list.setSelection(list.getCount() - 1);
			waitFor(() -> list.getAdapter().getCount() == count);
		}
		list.setSelection(list.getCount() - 1);
		// The last load brings no more results, so the footer goes and the count drops from 29 to
		// 28.
		waitFor(() -> list.getAdapter().getCount() == 28);
		list.setSelection(0); // back at the top, so page 1 of the new search is seen before its footer loads page 2
		field.setText("财"); // a new search after the end pages again
		search.findViewById(R.id.tvBtnSearch).performClick();
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Selecting the last item again on every check keeps pulling pages until the count reaches
		// 19.
		waitFor(() -> {
			list.setSelection(list.getCount() - 1);
			return list.getAdapter().getCount() == 19; // all its matches, the footer gone at the end
		});
	}

	/** Rule: a subject name without an episode number gives 0. */
	@Test
	public void episodeNumber() {
		// A name with no episode number gives 0.
		assertEquals(0, EpisodeParser.parseEpisodeNumber("特刊"));
	}
}
