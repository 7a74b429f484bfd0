/*
 * Drives the account screens end to end: taps buttons and types into fields through Robolectric
 * and checks toasts, stored preferences and the backend store. Every activity comes from open,
 * which records its controller in opened, so closeScreens can destroy each screen after the test.
 * Before each test, keepUser saves the stored user and the count of SMS handlers; afterwards the
 * login flags are cleared, the user is put back, and the count must match again. loginScreen must
 * come first in a flow, because it creates the shared home screen and pops the intent the user
 * button starts. Server answers arrive on worker threads, so results are awaited with waitFor
 * rather than read at once.
 */
package com.norvavel.tormemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.smssdk.SMSSDK;

import com.norvonor.model.UserInfo;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Account jobs: login, register, third-party login, reset, agreement, logout. */
public class AccountJobsTest extends AppRun {
	/**
	 * Controllers of every screen a test opened, torn down in order by closeScreens.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	/**
	 * Made by the first loginScreen call and kept, so later calls in the same test tap the same
	 * home screen.
	 */
	private MainActivity main;
	private UserInfo userBefore;
	private int smsHandlersBefore;

	@Before
	public void keepUser() throws Exception {
		userBefore = PreferenceHelper.getUser();
		// Taken before anything opens, so the check after the test catches a screen that left its
		// handler behind.
		smsHandlersBefore = smsHandlers();
	}

	/** Destroys the screens, logs out, puts the user back; the screens left no SMS handler registered. */
	@After
	public void closeScreens() throws Exception {
		for (ActivityController<?> c : opened) {
			// Each screen runs through to destroy first, so their handlers are gone before the
			// count is compared.
			c.pause().stop().destroy();
		}
		PreferenceHelper.putBoolean("is_logined", false);
		PreferenceHelper.putBoolean("is_third_login_last", false);
		PreferenceHelper.saveUser(userBefore);
		assertEquals("SMS handlers left registered", smsHandlersBefore, smsHandlers());
	}

	/** The handlers the SMS replacement hands its results to. */
	private static int smsHandlers() throws Exception {
		// The handler list is a static field, read by reflection with a null receiver.
		Field f = SMSSDK.class.getDeclaredField("handlers");
		f.setAccessible(true);
		return ((List<?>) f.get(null)).size();
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(Intent intent) {
		try {
			// The class comes from the intent's component; an unknown class fails the test rather
			// than throwing a checked exception.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs the activity through create, start and resume so its views can be
			// clicked.
			ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
			opened.add(c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The home screen's user entry, logged out: the login screen it starts. */
	private LoginActivity loginScreen() {
		if (main == null) {
			main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		}
		main.findViewById(R.id.ivUser).performClick();
		// The home screen's click only records a start intent, which nextStarted removes and open
		// turns into a real screen.
		return open(nextStarted());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void login(LoginActivity login, String phone, String password) {
		type(login, R.id.etUserName, phone);
		type(login, R.id.etPassword, password);
		click(login, R.id.tvBtnLogin);
	}

	/** Asks for an SMS code on the screen and returns it once the SMS replacement made it. */
	private static String requestCode(Activity a, String phone) {
		String before = SMSSDK.getLastCode(phone);
		type(a, R.id.etPhone, phone);
		click(a, R.id.tvBtnVerify);
		// Each wait gives up after the 10 seconds waitFor allows.
		waitFor(() -> SMSSDK.getLastCode(phone) != before); // a new code, even with the same digits
		return SMSSDK.getLastCode(phone);
	}

	/** Passwords go in POST bodies: the logged URL of the call names none. */
	private static void noPasswordInUrls(String action) {
		List<ShadowLog.LogItem> urls = ShadowLog.getLogsForTag("UrlUtils");
		// At least one logged URL must belong to the action, so the password check below cannot
		// pass on an empty log.
		assertTrue(urls.stream().anyMatch(l -> l.msg.contains("m=member&a=" + action)));
		for (ShadowLog.LogItem l : urls) {
			// The offending URL becomes the failure message.
			assertFalse(l.msg, l.msg.contains("pwd=") || l.msg.contains("password="));
		}
	}

	/** Empty account and a malformed phone are refused with no request; a wrong password shows the server's message. */
	@Test
	public void loginChecksInputThenStoresUser() {
		LoginActivity login = loginScreen();
		click(login, R.id.tvBtnLogin);
		// Checked without waiting: the empty-account refusal is shown at once, before any request.
		assertEquals("请输入账号", toast());
		// Ten digits, one short of a valid phone number.
		login(login, "1380000000", "123456");
		assertEquals("手机号码不正确", toast());
		// An enabled login button is taken as proof that no request went out.
		assertTrue("no request sent", login.findViewById(R.id.tvBtnLogin).isEnabled());
		login(login, "13800000001", "wrong");
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(PreferenceHelper.getBoolean("is_logined"));
		login(login, "13800000001", "123456");
		// The login screen finishing is the sign that the server accepted the login.
		waitFor(login::isFinishing);
		assertTrue(PreferenceHelper.getBoolean("is_logined"));
		assertEquals("1", PreferenceHelper.getUser().getUid());
		assertEquals("王小会", PreferenceHelper.getString("user_name"));
		assertEquals("", PreferenceHelper.getString("user_psw")); // the password is not kept on the device
		noPasswordInUrls("login");
	}

	/** The tabs slide to register and back, and the shown form is on screen each time. */
	@Test
	public void tabsSwitchForms() {
		LoginActivity login = loginScreen();
		View loginForm = login.findViewById(R.id.layoutLogin), registerForm = login.findViewById(R.id.layoutRegister);
		for (int i = 0; i < 2; i++) {
			click(login, R.id.tvRegister);
			// 600 ms of looper time lets the slide animation run to its end.
			idleFor(600);
			assertEquals(View.GONE, loginForm.getVisibility());
			assertEquals(View.VISIBLE, registerForm.getVisibility());
			// After the slide, the shown form must be back at zero offset, not left part-way off
			// screen.
			assertEquals(0f, registerForm.getTranslationX(), 0f);
			click(login, R.id.tvLogin);
			idleFor(600);
			assertEquals(View.VISIBLE, loginForm.getVisibility());
			assertEquals(View.GONE, registerForm.getVisibility());
			assertEquals(0f, loginForm.getTranslationX(), 0f);
		}
	}

	/** A registered number gets the server's message and no code; a free one a code and the 120 s countdown. */
	@Test
	public void registerCodeAndCountdown() {
		LoginActivity login = loginScreen();
		click(login, R.id.tvRegister);
		type(login, R.id.etPhone, "13800000002");
		click(login, R.id.tvBtnVerify);
		waitFor(() -> "此号码已经注册了！".equals(toast()));
		// No code was recorded for the registered number, so none was sent.
		assertNull(SMSSDK.getLastCode("13800000002"));
		requestCode(login, "13900000010");
		TextView verify = login.findViewById(R.id.tvBtnVerify);
		// Each round advances the looper clock 100 ms, until the countdown shows its start value.
		waitFor(() -> {
			idleFor(100);
			return "120".equals(verify.getText().toString());
		});
		assertFalse(verify.isEnabled());
		// 121 seconds moves past the whole countdown, so the button text resets and it is enabled
		// again.
		idleFor(121000);
		assertEquals("获取验证码", verify.getText().toString());
		assertTrue(verify.isEnabled());
	}

	/** A wrong code is refused; with the right one (asked for twice) the member is made and logged in. */
	@Test
	public void registerThenLoggedIn() {
		LoginActivity login = loginScreen();
		click(login, R.id.tvRegister);
		String phone = "13900000011";
		type(login, R.id.etNickName, "新会员");
		requestCode(login, phone);
		// The countdown has to finish before the second request, since the button is disabled
		// while it runs.
		idleFor(122000);
		String code = requestCode(login, phone);
		// A wrong code is picked to differ from the real one in every case: 2222 when the code is
		// 1111, otherwise 1111.
		type(login, R.id.etVerifyCode, "1111".equals(code) ? "2222" : "1111");
		type(login, R.id.etRegPassword, "pw1234");
		type(login, R.id.etRegPasswordAgain, "pw1234");
		click(login, R.id.tvBtnRegister);
		waitFor(() -> "验证码错误".equals(toast()));
		// A refused code must leave no member behind.
		assertNull(server.store().member(phone));
		type(login, R.id.etVerifyCode, code);
		click(login, R.id.tvBtnRegister);
		waitFor(login::isFinishing);
		assertEquals("新会员", server.store().member(phone).name);
		assertEquals("pw1234", server.store().member(phone).psw);
		assertTrue(PreferenceHelper.getBoolean("is_logined"));
		assertEquals(server.store().member(phone).uid, PreferenceHelper.getUser().getUid());
		noPasswordInUrls("register");
	}

	/** Weibo, QQ and WeChat accounts log in (member made by openid); without an account "用户取消授权". */
	@Test
	public void thirdPartyLogin() {
		// Each openid carries a 5-character prefix: the account is given the rest ("tenc:qq7"
		// becomes "qq7"), and the server is expected to store it with the prefix.
		String[] names = {SinaWeibo.NAME, QQ.NAME, Wechat.NAME}, openids = {"sina:wb7", "tenc:qq7", "tenc:wx7"};
		int[] buttons = {R.id.ivBtnSinaWeiBo, R.id.ivBtnQQ, R.id.ivBtnWeChat};
		try {
			for (int i = 0; i < 3; i++) {
				// The account's gender is given as "f"; the stored user is expected to have gender
				// "1".
				ShareSDK.putAccount(names[i], openids[i].substring(5), "用户" + names[i], "f", "");
				LoginActivity login = loginScreen();
				click(login, buttons[i]);
				waitFor(login::isFinishing);
				assertTrue(PreferenceHelper.getBoolean("is_logined"));
				assertEquals(names[i], PreferenceHelper.getString("third_login_type"));
				assertEquals("用户" + names[i], PreferenceHelper.getUser().getName());
				assertEquals(openids[i], server.store().memberById(PreferenceHelper.getUser().getUid()).openid);
				assertEquals("1", PreferenceHelper.getUser().getGender());
				// Logging out between rounds makes the next loginScreen open the login screen
				// again.
				PreferenceHelper.putBoolean("is_logined", false);
				ShareSDK.putAccount(names[i], null, null, null, null);
			}
			// With no account left for QQ, the login must fail without closing the screen.
			LoginActivity login = loginScreen();
			click(login, R.id.ivBtnQQ);
			waitFor(() -> "用户取消授权".equals(toast()));
			assertFalse(login.isFinishing());
			assertFalse(PreferenceHelper.getBoolean("is_logined"));
		} finally {
			// All three accounts are removed even if an assertion fails part-way through the loop.
			for (String name : names) {
				ShareSDK.putAccount(name, null, null, null, null);
			}
		}
	}

	/** An unknown number gets no code; a registered one (code asked twice, after a register code) resets its password, and login takes the new one. */
	@Test
	public void forgotPasswordThenLogin() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.tvRegister);
		// A register code for another number is asked for first, on the login screen, before the
		// reset flow begins.
		requestCode(login, "13900000113");
		click(login, R.id.tvLogin);
		click(login, R.id.tvForgetPsw);
		ForgetPswActivity forget = open(nextStarted());
		type(forget, R.id.etPhone, "13900000013");
		click(forget, R.id.tvBtnVerify);
		waitFor(() -> "该号码尚未注册".equals(toast()));
		assertNull(SMSSDK.getLastCode("13900000013"));
		String phone = "13800000003";
		requestCode(forget, phone);
		idleFor(122000);
		// Toasts are counted before the second request so that a duplicate success toast can be
		// detected.
		int shown = ShadowToast.shownToastCount();
		String code = requestCode(forget, phone);
		waitFor(() -> "短信验证码发送成功，请注意查收".equals(toast()));
		// A real sleep and then an idle give a late second toast from a worker thread time to
		// arrive.
		Thread.sleep(200);
		idleFor(10);
		assertEquals("one toast for one code", shown + 1, ShadowToast.shownToastCount());
		type(forget, R.id.etVerifyCode, code);
		type(forget, R.id.etPassword, "new333");
		type(forget, R.id.etPasswordAgain, "new333");
		click(forget, R.id.tvBtnCommit);
		waitFor(forget::isFinishing);
		assertEquals("密码修改成功", toast());
		assertEquals("new333", server.store().member(phone).psw);
		// The login screen stays open under the reset screen, so the new password is tried there
		// directly.
		login(login, phone, "new333");
		waitFor(login::isFinishing);
		assertEquals("3", PreferenceHelper.getUser().getUid());
		noPasswordInUrls("resetPassword");
	}

	/** The agreement link opens the agreement page of the server. */
	@Test
	public void agreementPage() throws Exception {
		LoginActivity login = loginScreen();
		assertEquals(ConfigLoader.getAppName() + "用户协议", ((TextView) login.findViewById(R.id.tvBtnAgreement)).getText().toString());
		click(login, R.id.tvBtnAgreement);
		UserAgreementActivity page = open(nextStarted());
		// The web view shadow records the URL the page asked it to load.
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(ConfigLoader.getServer() + "mobile.php?m=Index&a=agreement", url);
		// The page is fetched over HTTP from the server itself to check its content.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
		}
	}

	/** Logout in settings clears "is_logined" and closes; logged out, the button is gone. */
	@Test
	public void logoutFromSettings() {
		// The flag is set before the home screen is built, so that settings offers logout.
		PreferenceHelper.putBoolean("is_logined", true);
		main = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		click(main, R.id.ivSetting);
		SettingActivity settings = open(nextStarted());
		click(settings, R.id.ivLogout);
		// 700 ms of looper time lets the logout step and the closing finish.
		idleFor(700);
		assertFalse(PreferenceHelper.getBoolean("is_logined"));
		assertTrue(settings.isFinishing());
		// A second visit, now logged out, must not show the logout button.
		click(main, R.id.ivSetting);
		SettingActivity again = open(nextStarted());
		assertEquals(View.GONE, again.findViewById(R.id.ivLogout).getVisibility());
	}
}
