/*
 * Drives the user centre and profile edit screens end to end against the server store from AppRun,
 * checking what the screens show, what reaches the server and what PreferenceHelper stores as the
 * user. login copies a member from server.store() into preferences as the logged-in user. logout
 * clears the login flags after every test, so each test starts signed out. myCentre and editScreen
 * reach the screens as a user would, each launching the intent the previous click started, so they
 * only work after login. pickFromGallery, picture, pickers, shown and turn drive the avatar
 * gallery path and the city dialog.
 */
package com.norvavel.tormemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import backend.Store;

import com.norvonor.model.UserInfo;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.UrlBuilder;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.imageio.ImageIO;

/**
 * server, launch, nextStarted, waitFor, idleFor, texts and toast all come from AppRun, since only
 * JUnit asserts and shadowOf are imported statically.
 */
public class UserJobsTest extends AppRun {

	/** Stores the member as LoginActivity does after login (city in the server's display form). */
	private UserInfo login(String uid) {
		// login only works for uids the store holds ("1", "2" and "3" in these tests).
		Store.Member m = server.store().memberById(uid);
		UserInfo u = new UserInfo();
		u.setUid(m.uid);
		u.setMobile(m.mobile);
		u.setPsw(m.psw);
		u.setName(m.name);
		u.setGender(m.gender);
		// Display form of the city: province "浙江" with city "杭州" gives "浙江 杭州", which the centre
		// header shows; a province equal to its city is shown once.
		u.setCity(m.province.equals(m.city) ? m.city : m.province + " " + m.city);
		// The code fields hold the plain province and city names, not the display form built
		// above.
		u.setProvinceCode(m.province);
		u.setCityCode(m.city);
		u.setOccupation(m.occupation);
		u.setSignature(m.signature);
		u.setAvatar(m.avatar);
		// is_third_login_last false makes the edit screen show the account number ("账号
		// 13800000001") instead of a provider label; editFormOfThirdPartyUserWithoutCity sets it
		// true afterwards.
		PreferenceHelper.putBoolean("is_logined", true);
		PreferenceHelper.putBoolean("is_third_login_last", false);
		PreferenceHelper.saveUser(u);
		return u;
	}

	@After
	public void logout() {
		// Runs after every test, so a test that turned on is_third_login_last does not leak it;
		// the stored user is left, and the next login saves a new one.
		PreferenceHelper.putBoolean("is_logined", false);
		PreferenceHelper.putBoolean("is_third_login_last", false);
	}

	/** The logged-in member's centre through the home screen's user icon, first page loaded. */
	private static UserCenterActivity myCentre() {
		// Opens MainActivity and clicks its user icon; launch(nextStarted()) then starts the
		// intent that click asked for, the centre.
		launch(MainActivity.class).findViewById(R.id.ivUser).performClick();
		UserCenterActivity c = launch(nextStarted());
		// The loading dialog closing marks the first favourites page as loaded; the red dot can
		// come later, so tests wait for it separately.
		waitFor(() -> !c.mLoadingDialog.isShowing());
		return c;
	}

	private static UserEditActivity editScreen() {
		myCentre().findViewById(R.id.ivUserEdit).performClick();
		return launch(nextStarted());
	}

	private static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Avatar → gallery → the proxy activity, which gets back the given result. */
	private static void pickFromGallery(UserEditActivity e, int resultCode, File picked) {
		e.findViewById(R.id.rlayoutHeader).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.tvGallery);
		Activity proxy = launch(nextStarted());
		Intent pick = shadowOf(proxy).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());
		// Every call answers with the same content URI; its stream is opened only when the app
		// reads it, so a missing file fails at that moment.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(proxy.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(picked);
			} catch (IOException x) {
				// The supplier cannot throw IOException, so a missing file's exception is rethrown
				// unchecked; the app is expected to report it as "操作失败，请重试".
				throw new UncheckedIOException(x);
			}
		});
		// Hands the proxy the answer to its own request, with the URI as data, as the gallery
		// would.
		shadowOf(proxy).receiveResult(pick, resultCode, new Intent().setData(uri));
		// Gives the result handling time to run before the caller checks toasts, dialogs or the
		// avatar.
		idleFor(100);
	}

	private static File picture(int width, int height) throws IOException {
		// A fixed name in the cache dir, so each call overwrites the previous picture; the image
		// is all black RGB at the given size.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Header from the stored user, favourites paged from getFavorList until "055", red dot from getred. */
	@Test
	public void myCentreShowsStoredUserFavouritesAndRedDot() {
		login("1");
		UserCenterActivity c = myCentre();
		View screen = c.getWindow().getDecorView();
		ListView list = c.findViewById(R.id.list);
		// The loading dialog can close before the getred answer arrives, so the dot is awaited on
		// its own.
		waitFor(() -> c.findViewById(R.id.ivRedPoint).getVisibility() == View.VISIBLE);
		assertTrue(texts(screen).containsAll(Arrays.asList("王小会", "浙江 杭州", "会计", "做账要细心", "我收藏的文章", "月末报表编制 1")));
		assertEquals(12, list.getAdapter().getCount()); // header, 10 favourites, footer
		// Selecting the footer row (position 11) asks for page 2; a count of 14 means that page
		// added 2 favourites, 12 in all.
		list.setSelection(11);
		waitFor(() -> list.getAdapter().getCount() == 14);
		// Selecting the new footer (13) asks for page 3; its "055" answer drops the footer,
		// leaving the header plus 12 favourites.
		list.setSelection(13);
		waitFor(() -> list.getAdapter().getCount() == 13); // "055": footer gone
		assertTrue(texts(screen).contains("凭证整理技巧 6"));
	}

	/** The message icon clears the dot here and on the server (savered) and opens the messages. */
	@Test
	public void messageIconClearsDotAndOpensMessages() {
		login("1");
		UserCenterActivity c = myCentre();
		View dot = c.findViewById(R.id.ivRedPoint);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		c.findViewById(R.id.ivMsg).performClick();
		// The dot hides at once on the click, before any server answer; the server-side clear is
		// checked afterwards.
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(MsgActivity.class.getName(), nextStarted().getComponent().getClassName());
		// savered completes after the messages screen is started, so the unread count is polled
		// rather than read once.
		waitFor(() -> server.store().unread("1") == 0);
	}

	/** A commenter's avatar opens their centre: memberinfo header and their favourites, no own-only icons; without memberinfo the favourites still page. */
	@Test
	public void avatarOpensOtherUsersCentre() {
		login("1");
		// The reply screen for article "凭证整理技巧 1" with type 1001; its second row is the commenter
		// checked below.
		ReplyActivity r = launch(new Intent(RuntimeEnvironment.getApplication(), ReplyActivity.class)
				.putExtra("id", server.store().byTitle("凭证整理技巧 1").id).putExtra("type", 1001));
		ListView rows = r.findViewById(R.id.list);
		waitFor(() -> rows.getChildCount() > 1);
		View row = rows.getChildAt(1);
		assertTrue(texts(row).contains("李出纳"));
		row.findViewById(R.id.civPic).performClick();
		// Lets the avatar click start the centre before nextStarted reads the intent.
		idleFor(10);
		UserCenterActivity c = launch(nextStarted());
		View screen = c.getWindow().getDecorView();
		waitFor(() -> texts(screen).contains("李出纳") && texts(screen).contains("增值税申报实务 1"));
		assertTrue(texts(screen).containsAll(Arrays.asList("北京", "出纳", "每一分钱都有去处", "TA收藏的文章")));
		// The message and edit icons are hidden on another member's centre.
		assertEquals(View.GONE, c.findViewById(R.id.ivMsg).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.ivUserEdit).getVisibility());
		server.store().memberById("2").province = null; // memberinfo now fails for this member
		// Relaunches the same intent so the centre loads again, now with memberinfo failing.
		ListView list = launch(c.getIntent()).findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 9); // header, 7 favourites, footer
		// Page 1 held only 7 favourites and the footer stayed: the footer goes only on a "055"
		// answer, not on a short page.
		list.setSelection(8);
		waitFor(() -> list.getAdapter().getCount() == 8); // page 2 "055": footer gone
	}

	/** Scrolling the header away fades the title bar in; a favourite opens its article (category work with cover: 1002). */
	@Test
	public void favouriteOpensArticleAndTitleBarFadesIn() {
		login("1");
		UserCenterActivity c = myCentre();
		ListView list = c.findViewById(R.id.list);
		View bar = c.findViewById(R.id.titlebar);
		// The title bar background starts fully transparent while the list is at its top.
		assertEquals(0, bar.getBackground().getAlpha());
		// Five 40-pixel scrolls move the list 200 pixels, enough for a partial fade but not a full
		// one.
		for (int i = 0; i < 5; i++) {
			list.scrollListBy(40);
		}
		int half = bar.getBackground().getAlpha();
		assertTrue(half > 0 && half < 255);
		list.setSelection(3); // header out of the list
		idleFor(100);
		// Once the header has left the list, the background alpha is 255 and the title name is
		// fully opaque.
		assertEquals(255, bar.getBackground().getAlpha());
		assertEquals(1f, bar.findViewById(R.id.tvName).getAlpha(), 0);
		// Position 3 counts the header as 0, so it is the third favourite, "月末报表编制 3"; the view
		// passed is just the first visible child.
		list.performItemClick(list.getChildAt(0), 3, 0);
		Intent article = nextStarted();
		assertEquals(ArticleContentActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(server.store().byTitle("月末报表编制 3").id, article.getStringExtra("id"));
		assertEquals(1002, article.getIntExtra("type", 0));
	}

	/** Nickname, job and signature saved by setMemberInfo on the server and in the stored user; "保存成功" closes the screen. */
	@Test
	public void editProfileSaves() {
		login("1");
		UserEditActivity e = editScreen();
		assertEquals("账号  13800000001", text(e, R.id.tvUserName));
		((EditText) e.findViewById(R.id.etNickname)).setText(" 王会计 ");
		((EditText) e.findViewById(R.id.etOccupation)).setText("主办会计");
		((EditText) e.findViewById(R.id.etSignature)).setText("账实相符");
		// The padded nickname " 王会计 " arrives trimmed as "王会计"; gender, province and city go
		// unchanged from the stored user.
		e.findViewById(R.id.tvBtnSave).performClick();
		// The toast is the only sign that the save finished; the screen closes on it.
		waitFor(() -> "保存成功".equals(toast()));
		assertTrue(e.isFinishing());
		Store.Member m = server.store().memberById("1");
		assertEquals("王会计|1|浙江|杭州|主办会计|账实相符", String.join("|", m.name, m.gender, m.province, m.city, m.occupation, m.signature));
		UserInfo u = PreferenceHelper.getUser();
		// The stored user keeps the display city "浙江 杭州", while the server holds province and city
		// apart.
		assertEquals("王会计|1|浙江 杭州|主办会计|账实相符", String.join("|", u.getName(), u.getGender(), u.getCity(), u.getOccupation(), u.getSignature()));
	}

	/** Gallery pick, crop to 200×200, setMemberInfo upload: the new avatar is shown and stored; a city saved before is kept. */
	@Test
	public void avatarFromGalleryCroppedAndUploaded() throws Exception {
		String before = login("1").getAvatar();
		UserEditActivity saved = editScreen();
		((TextView) saved.findViewById(R.id.tvCity)).setText("广东 深圳");
		// The city typed into tvCity is saved as province "广东" and city "深圳", split at the space.
		saved.findViewById(R.id.tvBtnSave).performClick();
		waitFor(() -> "保存成功".equals(toast()));
		// A new edit screen after that save; the avatar upload from it must not reset the city
		// saved above.
		UserEditActivity e = editScreen();
		// Without mounted external storage, the gallery choice is refused with a toast and starts
		// no proxy.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 400×300 source, so the 200×200 size checked below comes from the crop.
		pickFromGallery(e, Activity.RESULT_OK, picture(400, 300));
		waitFor(() -> !before.equals(PreferenceHelper.getUser().getAvatar()));
		String avatar = PreferenceHelper.getUser().getAvatar();
		Store.Member m = server.store().memberById("1");
		assertEquals(m.avatar, avatar);
		assertEquals("广东 深圳", m.province + " " + m.city);
		// Downloads the avatar from the URL the server returned, showing that the stored file is
		// the cropped one.
		BufferedImage uploaded = ImageIO.read(new URL(avatar));
		assertEquals(200 + "x" + 200, uploaded.getWidth() + "x" + uploaded.getHeight());
		// The edit screen shows the new bitmap only once it has loaded, so its width is polled.
		waitFor(() -> e.mCivPic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) e.mCivPic.getDrawable()).getBitmap().getWidth() == 200);
	}

	/** The sex dialog and the city picker (preset from the saved city) fill the form, and a save sends what they show. */
	@Test
	public void sexAndCityDialogsFillForm() {
		login("1");
		UserEditActivity e = editScreen();
		e.findViewById(R.id.rlayoutSex).performClick();
		// tvBoy sets "男", which the save sends as gender "2".
		click(ShadowDialog.getLatestDialog(), R.id.tvBoy);
		assertEquals("男", text(e, R.id.tvSex));
		e.findViewById(R.id.rlayoutCity).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Lets the dialog fill its pickers before they are read.
		idleFor(100);
		NumberPicker[] pickers = pickers(d);
		// Both columns start at the saved city "浙江 杭州".
		assertEquals("浙江 杭州", shown(pickers[0]) + " " + shown(pickers[1]));
		// One step up on the province column and one down on the city column land on "广东 深圳", as
		// the commit then shows.
		turn(pickers[0], KeyEvent.KEYCODE_DPAD_UP);
		turn(pickers[1], KeyEvent.KEYCODE_DPAD_DOWN);
		click(d, R.id.tvCommit);
		assertEquals("广东 深圳", text(e, R.id.tvCity));
		e.findViewById(R.id.tvBtnSave).performClick();
		waitFor(() -> "保存成功".equals(toast()));
		Store.Member m = server.store().memberById("1");
		assertEquals("2|广东|深圳", String.join("|", m.gender, m.province, m.city));
	}

	/** Save refused: a blank nickname is not sent; a server refusal (unknown member) shows its message and changes nothing. */
	@Test
	public void saveRefusedForBlankNicknameOrByServer() {
		login("1");
		UserEditActivity e = editScreen();
		EditText nickname = e.findViewById(R.id.etNickname);
		nickname.setText("  ");
		// A nickname of spaces only is refused before any request: the toast is there without
		// waiting.
		e.findViewById(R.id.tvBtnSave).performClick();
		assertEquals("请输入昵称", toast());
		nickname.setText("新名字");
		e.mCurrentUser.setUid("99"); // a stored member the server does not know
		// The server answers the unknown uid with "用户不存在", which is toasted; the screen stays open
		// and neither store changes.
		e.findViewById(R.id.tvBtnSave).performClick();
		waitFor(() -> "用户不存在".equals(toast()));
		assertFalse(e.isFinishing());
		assertEquals("王小会", server.store().memberById("1").name);
		assertEquals("王小会", PreferenceHelper.getUser().getName());
	}

	/** Form of a Weibo user without a city: provider label, city prompt, picker at its start, and the prompt sent as no city. */
	@Test
	public void editFormOfThirdPartyUserWithoutCity() {
		UserInfo u = login("2");
		// A null city makes the form show the prompt "请选择城市".
		u.setCity(null);
		PreferenceHelper.saveUser(u);
		PreferenceHelper.putBoolean("is_third_login_last", true);
		// With is_third_login_last set, third_login_type "SinaWeibo" picks the label shown in
		// place of the account number.
		PreferenceHelper.putString("third_login_type", "SinaWeibo");
		UserEditActivity e = editScreen();
		assertEquals("新浪微博登录", text(e, R.id.tvUserName));
		assertEquals("请选择城市", text(e, R.id.tvCity));
		assertEquals("男", text(e, R.id.tvSex));
		e.findViewById(R.id.rlayoutCity).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		idleFor(100);
		NumberPicker[] pickers = pickers(d);
		// With no saved city, the pickers sit at their first entries.
		assertEquals("北京 东城", shown(pickers[0]) + " " + shown(pickers[1]));
		// Cancelling leaves the prompt in tvCity, and the save sends it as an empty province and
		// city ("2||").
		d.cancel();
		e.findViewById(R.id.tvBtnSave).performClick();
		waitFor(() -> "保存成功".equals(toast()));
		Store.Member m = server.store().memberById("2");
		assertEquals("2||", String.join("|", m.gender, m.province, m.city));
	}

	/** Header placeholders for an empty, "null" or blank field; a long name is cut in the header only; boy icon, default avatar. */
	@Test
	public void centreHeaderFallbacks() {
		UserInfo u = login("3");
		// Twelve characters: the header shows the name whole in one place and cut to ten plus "…"
		// in another.
		u.setName("一二三四五六七八九十壹贰");
		// The literal "null", a blank occupation and an empty signature each get a placeholder:
		// "火星", "临时工" and "暂无签名".
		u.setCity("null");
		u.setOccupation(" ");
		u.setSignature("");
		// An empty avatar leaves the default icon_header drawable.
		u.setAvatar("");
		PreferenceHelper.saveUser(u);
		UserCenterActivity c = myCentre();
		assertTrue(texts(c.getWindow().getDecorView()).containsAll(
				Arrays.asList("一二三四五六七八九十壹贰", "一二三四五六七八九十…", "火星", "临时工", "暂无签名")));
		assertEquals(R.drawable.icon_sex_boy, shadowOf(((ImageView) c.findViewById(R.id.ivSex)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_header, shadowOf(((ImageView) c.findViewById(R.id.civPic)).getDrawable()).getCreatedFromResId());
	}

	/** A favourite from the 作品 tabs opens as 1001; the header row opens nothing. */
	@Test
	public void worksFavouriteOpensAs1001AndHeaderOpensNothing() throws Exception {
		login("1");
		String id = server.store().byTitle("建筑企业成本核算 1").id;
		// LinkedHashMap keeps action, id and uid in this order when buildUrl joins them.
		LinkedHashMap<String, String> favour = new LinkedHashMap<>();
		favour.put("action", "favor");
		favour.put("id", id);
		favour.put("uid", "1");
		// Sends the favourite straight to the server with no screen involved; opening and closing
		// the stream is enough to make the GET.
		new URL(UrlBuilder.buildUrl("index", "setInfoAction", favour)).openStream().close();
		ListView list = myCentre().findViewById(R.id.list);
		// Position 0 is the header row, which starts nothing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(nextStarted());
		// Position 1 is the first favourite, the one just added; a 作品 article opens with type
		// 1001, not 1002.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent article = nextStarted();
		assertEquals(id + " 1001", article.getStringExtra("id") + " " + article.getIntExtra("type", 0));
	}

	/** Avatar: no storage card refused; a cancelled pick uploads nothing; a picture that can't be opened is reported. */
	@Test
	public void avatarWithoutCardCancelledOrUnreadable() throws Exception {
		String before = login("1").getAvatar();
		UserEditActivity e = editScreen();
		// Before the storage state is set to mounted, the gallery choice only toasts and starts no
		// activity.
		e.findViewById(R.id.rlayoutHeader).performClick();
		click(ShadowDialog.getLatestDialog(), R.id.tvGallery);
		assertEquals("未找到存储卡, 无法存储照片！", toast());
		assertNull(nextStarted());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A cancelled result uploads nothing and leaves the load dialog hidden.
		pickFromGallery(e, Activity.RESULT_CANCELED, picture(400, 300));
		assertFalse(e.mLoadDialog.isShowing());
		// gone.png does not exist, so opening the picked URI throws; the app must report
		// "操作失败，请重试" and hide the dialog.
		pickFromGallery(e, Activity.RESULT_OK, new File("gone.png"));
		assertEquals("操作失败，请重试", toast());
		assertFalse(e.mLoadDialog.isShowing());
		// Neither failure changed the avatar on the server or in the stored user.
		assertEquals(before, server.store().memberById("1").avatar);
		assertEquals(before, PreferenceHelper.getUser().getAvatar());
	}

	private static NumberPicker[] pickers(Dialog d) {
		// The city picker holds the province column as child 0 and the city column as child 1.
		android.view.ViewGroup picker = d.findViewById(R.id.citypicker);
		return new NumberPicker[] {(NumberPicker) picker.getChildAt(0), (NumberPicker) picker.getChildAt(1)};
	}

	private static String shown(NumberPicker p) {
		// Assumes the picker's minimum value is 0, since getValue indexes the displayed values
		// directly.
		return p.getDisplayedValues()[p.getValue()];
	}

	/** One D-pad step on a picker, then the frame that runs its scroll. */
	private static void turn(NumberPicker picker, int keyCode) {
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// The key press starts an animated scroll; idling lets its time pass, and computeScroll
		// applies it so getValue changes.
		idleFor(500);
		picker.computeScroll();
	}
}
