package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's WebViewClient (outside library not served by any registry), written from
 * its caller (ArticleContentActivity): called through com.tencent.smtt.sdk.WebView from the
 * android.webkit client. By default the WebView loads the link itself.
 */
public class WebViewClient {

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
