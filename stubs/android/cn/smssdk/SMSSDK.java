package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for Mob's SMSSDK (outside library not served by any registry), written from its callers
 * (LoginActivity, ForgetPswActivity, SmsResultRunnable). No SMS goes out: getVerificationCode makes a
 * random 4-digit code for the phone, keeps it and writes it to the log (tag "SMSSDK"); getLastCode
 * reads it back. submitVerificationCode checks it. Each result reaches every registered EventHandler
 * as afterEvent(event, result, data) on a worker thread: data is null for a code sent,
 * HashMap{"country", "phone"} for a code accepted, and on failure a Throwable whose message is JSON
 * {"status":468,"detail":"验证码错误"}.
 */
public class SMSSDK {
	public static final int RESULT_COMPLETE = 1;
	private static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final CopyOnWriteArrayList<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
	private static final HashMap<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "SMSSDK");
		t.setDaemon(true);
		return t;
	});

	/**
	 * Ignores its arguments here, whereas Mob's initSDK registers the app key and secret with its
	 * service.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	public static void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(phone, code);
		}
		// The code is only logged here, whereas Mob's SDK sends it to the phone by SMS.
		Log.i("SMSSDK", "verification code for " + country + " " + phone + ": " + code);
		post(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (codes) {
			ok = code != null && code.equals(codes.get(phone));
		}
		if (ok) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("country", country);
			data.put("phone", phone);
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
		} else {
			post(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("{\"status\":468,\"detail\":\"验证码错误\"}"));
		}
	}

	/** Test hook: the last code made for the phone, or null. */
	public static String getLastCode(String phone) {
		synchronized (codes) {
			return codes.get(phone);
		}
	}

	private static void post(final int event, final int result, final Object data) {
		worker.execute(() -> {
			for (EventHandler handler : handlers) {
				handler.afterEvent(event, result, data);
			}
		});
	}
}
