/*
 * Checks StorageUtils, ResponseParser, StringUnescaper and HttpGetCallBack directly, with no
 * server or screen; the Robolectric runner lets ShadowToast capture toasts. The answer helper
 * resets the toast record and the shared passed field before each body, so each expectation sees
 * only that body's outcome.
 */
package com.norvonor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvonor.model.ResponseResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Rules the account jobs rest on: form checks, the envelope parser, the GET callback's code handling and the answers' unescaping. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRulesTest {

	/** Phone format and the no-Chinese password rule of the login, register and reset forms. */
	@Test
	public void formChecks() {
		assertTrue(StorageUtils.isMobile("13800000001"));
		assertTrue(StorageUtils.isMobile("19912345678"));
		// Rejected: second digit 2, ten digits, twelve digits and a letter; both accepted numbers
		// are 11 digits starting with 13 or 19.
		assertFalse(StorageUtils.isMobile("12800000001"));
		assertFalse(StorageUtils.isMobile("1380000000"));
		assertFalse(StorageUtils.isMobile("138000000012"));
		assertFalse(StorageUtils.isMobile("1380000000a"));
		assertTrue(StorageUtils.containsChinese("abc密码"));
		// A Chinese character after a newline still counts.
		assertTrue(StorageUtils.containsChinese("ab\n中"));
		assertFalse(StorageUtils.containsChinese("abc123!@#"));
	}

	/** "", "055", "null" and non-JSON give an empty envelope, never null, and nothing out of it. */
	@Test
	public void parseNonEnvelopes() {
		// Each body is also the assertion message, so a failure names its input.
		for (String body : new String[] {"", "055", "null", "<html>出错</html>", "[1]"}) {
			ResponseResult r = ResponseParser.parse(body);
			assertEquals(body, "", r.getCode());
			assertEquals(body, "", r.getMessage());
			assertNull(body, r.getData());
			assertNull(body, ResponseParser.toUserInfo(r));
			assertNull(body, ResponseParser.parseContents(r));
		}
		ResponseResult r = ResponseParser.parse("{\"code\":\"001\",\"message\":\"密码错误\",\"data\":null}");
		assertEquals("001", r.getCode());
		assertEquals("密码错误", r.getMessage());
		assertNull(r.getData());
		r = ResponseParser.parse("{\"code\":\"000\",\"message\":\"\",\"data\":{\"uid\":\"7\",\"name\":\"王\"}}");
		assertEquals("7", ResponseParser.toUserInfo(r).getUid());
		assertEquals("王", ResponseParser.toUserInfo(r).getName());
	}

	/** Every answer is unescaped: unicode and newline escapes are undone; a lone backslash at the end and a cut unicode escape stay as they came. */
	@Test
	public void unescapeAnswers() {
		assertEquals("收藏\n", StringUnescaper.unescape("\\u6536\\u85cf\\n"));
		// The Java literal is "C:" with one trailing backslash, which comes back as is.
		assertEquals("C:\\", StringUnescaper.unescape("C:\\"));
		assertEquals("a\\u12", StringUnescaper.unescape("a\\u12"));
	}

	private String passed;

	private void answer(HttpGetCallBack callBack, String body, String expectPassed, String expectToast) {
		ShadowToast.reset();
		passed = null;
		callBack.handleResponse(body);
		// A null expectation means nothing was passed or no toast was shown.
		assertEquals(body, expectPassed, passed);
		assertEquals(body, expectToast, ShadowToast.getTextOfLatestToast());
	}

	/** GET answers: failure → "请求失败" and ""; 000 passed on; other codes toast their message; 055 → "055" quietly. */
	@Test
	public void getCallBackCodes() {
		HttpGetCallBack callBack = new HttpGetCallBack(new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String content) {
				passed = content;
			}

			@Override
			public void onFail(String message) {
				passed = "fail " + message;
			}
		});
		// Unreadable bodies, and an envelope with an empty code, call onSuccess with "" rather
		// than onFail, and toast "请求失败".
		answer(callBack, "", "", "请求失败");
		answer(callBack, "null", "", "请求失败");
		answer(callBack, "<html>502</html>", "", "请求失败");
		answer(callBack, "{\"code\":\"\",\"message\":\"x\",\"data\":null}", "", "请求失败");
		String ok = "{\"code\":\"000\",\"message\":\"好\",\"data\":\"收藏成功\"}";
		// Code 000 passes the whole body on and shows no toast, even though a message is present.
		answer(callBack, ok, ok, null);
		String refused = "{\"code\":\"001\",\"message\":\"密码错误\",\"data\":null}";
		// Other codes still pass the body; only a non-empty message is toasted, as the next case
		// shows.
		answer(callBack, refused, refused, "密码错误");
		String signal = "{\"code\":\"001\",\"message\":\"\",\"data\":null}";
		answer(callBack, signal, signal, null);
		// 055 passes the string "055" instead of the body, with no toast.
		answer(callBack, "{\"code\":\"055\",\"message\":\"没有更多\",\"data\":null}", "055", null);
		String registered = "{\"code\":\"003\",\"message\":\"此号码已经注册了！\",\"data\":null}";
		// 003 is passed on without toasting its message.
		answer(callBack, registered, registered, null);
		ShadowToast.reset();
		// A transport failure goes to onFail with its message and also toasts "请求失败".
		callBack.onFailure(new IOException("timeout"), 0, "timeout");
		assertEquals("fail timeout", passed);
		assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
	}
}
