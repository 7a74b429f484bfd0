/*
 * Turns download events into messages on the handler that ApkDownloader.download stored. On start
 * it sends what 3; on progress, what 0 with the percentage in arg1; on success, what 1 with the
 * save path in obj; on failure, what 2. Success and failure also clear the downloading flag, which
 * lets the next download request through.
 */
package com.norvonor.util;

class ApkDownloadCallback implements HttpUtils.DownloadCallback {
    final ApkDownloader.DownloadThread downloadThread;

    ApkDownloadCallback(ApkDownloader.DownloadThread downloadThread) {
        this.downloadThread = downloadThread;
    }

    @Override
    public void onSuccess() {
        LogUtils.logInfo("DownloadApk", "download file: onSuccess");
        // Cleared before the message is sent, so a handler reacting to the result can start
        // another download at once.
        ApkDownloader.getInstance().downloading = false;

        android.os.Message msg = new android.os.Message();
        msg.what = 1;
        msg.obj = ApkDownloader.getInstance().savePath;
        ApkDownloader.getInstance().handler.sendMessage(msg);
    }

    @Override
    public void onProgress(int progress) {
        LogUtils.logInfo("DownloadApk", "download file: onLoad -- " + progress);

        android.os.Message msg = new android.os.Message();
        msg.what = 0;
        msg.arg1 = progress;

        ApkDownloader.getInstance().handler.sendMessage(msg);
    }

    @Override
    public void onFail() {
        LogUtils.logInfo("DownloadApk", "download file: onFail");
        ApkDownloader.getInstance().downloading = false;
        ApkDownloader.getInstance().handler.sendEmptyMessage(2);
    }

    @Override
    public void onStart() {
        ApkDownloader.getInstance().handler.sendEmptyMessage(3);
    }
}
