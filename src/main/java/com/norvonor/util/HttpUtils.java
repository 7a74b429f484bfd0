/*
 * Wraps one shared afinal FinalHttp client, set to a 15-second timeout and no retries. Each
 * request goes through a callback adapter: GET through HttpGetCallBack, POST through
 * HttpPostCallBack, and downloads through DownloadFileCallBack. Those adapters then call the two
 * interfaces declared here.
 */
package com.norvonor.util;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

public class HttpUtils {

	private static FinalHttp client = null;

	static {
		if (client == null) {
			client = new FinalHttp();
			client.configTimeout(15000);
			client.configRequestExecutionRetryCount(0);
		}
	}

	public static void get(String url, final HttpCallback callback) {

		// Each run of spaces becomes one %20 before the GET, so a URL containing "a  b" is
		// requested as a%20b.
		client.get(url.replaceAll(" +", "%20"), new HttpGetCallBack(callback));
	}

	public static void post(String url, AjaxParams params,
			final HttpCallback callback) {
		// In POST URLs, every space is removed.
		client.post(url.replaceAll(" +", ""), params, new HttpPostCallBack(
				callback));
	}

	public static void download(String url, String target,
			final DownloadCallback callback) {
		client.download(url, target, new DownloadFileCallBack(callback));
	}

	public interface HttpCallback {
		/**
		 * 执行成功
		 * 
		 * @param data
		 *            返回的数据
		 */
		public void onSuccess(String data);

		/**
		 * 执行失败
		 */
		public void onFail(String errorInfo);
	}

	/**
	 * Callback for download
	 */
	public interface DownloadCallback {
		/**
		 * 开始下载
		 */
		public void onStart();

		/**
		 * 执行成功
		 */
		public void onSuccess();

		/**
		 * onProgress
		 * 
		 * @param progress
		 *            下载进度
		 */
		public void onProgress(int progress);

		/**
		 * 执行失败
		 */
		public void onFail();

	}
}
