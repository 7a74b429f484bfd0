/*
 * Downloads one application package at a time to a fixed file in the app's cache folder on
 * external storage, and reports to a caller's Handler through ApkDownloadCallback. download checks
 * the downloading flag and the URL, stores the handler, and starts a DownloadThread, which passes
 * the transfer to HttpUtils.download. The callback clears the flag when the transfer ends.
 */
package com.norvonor.util;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.norvonor.theme.AppVariant;

import java.io.File;

public class ApkDownloader {

    private static ApkDownloader instance = null;
    /**
     * Set once in the constructor to the cache folder plus the variant's file name, and reused for
     * every download. CacheUtils.clearAllCache deletes this folder.
     */
    String savePath;  	
    boolean downloading = false;

    /**
     * Replaced on each accepted download; the callback reads it through getInstance.
     */
    Handler handler;

    private ApkDownloader() {
    	
    	String downLoadDicPath = Environment.getExternalStorageDirectory().toString() + PathConstants.Paths.cacheDir;
    	
		File file = new File(downLoadDicPath);
		
		if (!file.exists()) {
			file.mkdirs();
		}
		
        this.savePath = downLoadDicPath + AppVariant.getApkFileName();
    }

    static public ApkDownloader getInstance() {
        if (instance == null)
            instance = new ApkDownloader();

        return instance;
    }

    public void download(String downloadUrl, Handler handler) {
        if (downloading) {
            ToastUtils.show("正在下载中");
            return;
        }

        if (TextUtils.isEmpty(downloadUrl)) {
            ToastUtils.show("下载地址错误");
            return;
        }

        this.handler = handler;
        // 在启动线程前标记, 线程还没跑起来时再次请求也会被挡住
        downloading = true;
        new DownloadThread(downloadUrl).start();
    }

    class DownloadThread extends Thread {
        private String url;

        public DownloadThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {

            LogUtils.logInfo("DownloadApk", "download file path: " + savePath);

            HttpUtils.download(url, savePath, new ApkDownloadCallback(this));
        }
    }
}
