package net.tsz.afinal.http;

/**
 * Replacement for afinal's AjaxCallBack (outside library not served by any registry), written from
 * its callers (HttpGetCallBack, HttpPostCallBack, DownloadFileCallBack). FinalHttp calls these on
 * the main thread: onStart first, onLoading while a download runs, then onSuccess (a String for
 * get/post, the File for download) or onFailure (errorNo = HTTP status, 0 when none).
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
