package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's TbsListener (outside library not served by any registry), written from its
 * caller (TbsStateListener): X5 core download and install events, which this stand-in never sends.
 */
public interface TbsListener {
	void onDownloadFinish(int errorCode);

	void onInstallFinish(int errorCode);

	void onDownloadProgress(int progress);
}
