/*
 * Adapts afinal's AjaxCallBack for a file download to HttpUtils.DownloadCallback. It passes start,
 * percentage progress, success and failure through, and does nothing when no callback was given.
 */
package com.norvonor.util;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

final class DownloadFileCallBack extends AjaxCallBack {
    final HttpUtils.DownloadCallback callback;

    DownloadFileCallBack(HttpUtils.DownloadCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object msg) {
        handleFile((File) msg);
    }

    @Override
    public void onStart() {
        if (callback != null)
            callback.onStart();
    }

    @Override
    public void onLoading(long count, long current) {
        // current is multiplied by 100 before dividing by count, so small fractions do not
        // truncate to 0; 512 of 2048 bytes gives 25.
        if (callback != null)
            callback.onProgress((int) (current * 100 / count));
    }


    public void handleFile(File file) {
        if (callback != null)
            callback.onSuccess();
    }

    @Override
    public void onFailure(Throwable throwable, int i, String reason) {
        if (callback != null)
            callback.onFail();
    }
}
