package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for afinal's FinalHttp (outside library not served by any registry), written from its
 * caller (HttpUtils): GET, POST (form or multipart, see AjaxParams) and download to a file, over
 * HttpURLConnection on a background thread, with the callbacks on the main thread. The URL is sent
 * as given except that non-ASCII characters go out percent-encoded as UTF-8. The timeout applies to
 * connect and read; a request failing with an IOException or an HTTP status outside 2xx is retried
 * the configured number of times.
 */
public class FinalHttp {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp");
		t.setDaemon(true);
		return t;
	});

	private int timeout = 30000;
	private int retryCount = 0;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void configRequestExecutionRetryCount(int count) {
		this.retryCount = count;
	}

	public void get(String url, AjaxCallBack<? super String> callBack) {
		request(url, null, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<? super String> callBack) {
		request(url, params != null ? params : new AjaxParams(), null, callBack);
	}

	public void download(String url, String target, AjaxCallBack<? super File> callBack) {
		request(url, null, target, callBack);
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private void request(final String url, final AjaxParams params, final String target, final AjaxCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> callBack.onStart());
		EXECUTOR.execute(() -> {
			IOException error = null;
			for (int attempt = 0; attempt <= retryCount; attempt++) {
				try {
					final Object result = perform(url, params, target, callBack, main);
					main.post(() -> callBack.onSuccess(result));
					return;
				} catch (IOException e) {
					error = e;
				}
			}
			final IOException e = error;
			final int errorNo = e instanceof StatusException ? ((StatusException) e).status : 0;
			main.post(() -> callBack.onFailure(e, errorNo, e.getMessage() != null ? e.getMessage() : e.toString()));
		});
	}

	@SuppressWarnings("rawtypes")
	private Object perform(String url, AjaxParams params, String target, final AjaxCallBack callBack, Handler main)
			throws IOException {
		// Requests go over HttpURLConnection here, whereas afinal's FinalHttp uses Apache
		// HttpClient.
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			if (params != null) {
				params.writeTo(conn);
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new StatusException(status, conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				if (target == null) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(in, body, -1, null, main);
					return body.toString("UTF-8");
				}
				File file = new File(target);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out, conn.getContentLength(), callBack, main);
					out.close();
				} catch (IOException e) {
					out.close();
					file.delete();
					throw e;
				}
				return file;
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Copies the stream, posting onLoading(total, current) each time the whole percent moves (total known). */
	@SuppressWarnings("rawtypes")
	private static void copy(InputStream in, OutputStream out, final long total, final AjaxCallBack callBack,
			Handler main) throws IOException {
		byte[] buf = new byte[8192];
		long current = 0;
		long lastPercent = -1;
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
			current += n;
			if (callBack != null && total > 0 && current * 100 / total != lastPercent) {
				lastPercent = current * 100 / total;
				final long now = current;
				main.post(() -> callBack.onLoading(total, now));
			}
		}
	}

	private static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c < 0x80) {
				sb.append(c);
				continue;
			}
			int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
			for (byte b : url.substring(i, end).getBytes("UTF-8")) {
				sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
			}
			i = end - 1;
		}
		return sb.toString();
	}

	private static class StatusException extends IOException {
		private static final long serialVersionUID = 1L;
		final int status;

		StatusException(int status, String message) {
			super("HTTP " + status + " " + message);
			this.status = status;
		}
	}
}
