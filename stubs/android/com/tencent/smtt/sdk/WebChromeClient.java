package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's WebChromeClient (outside library not served by any registry), written from
 * its caller (ArticleContentActivity): page load progress 0..100, handed on by
 * com.tencent.smtt.sdk.WebView from the android.webkit client.
 */
public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}
}
