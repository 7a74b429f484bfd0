package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Stand-in for Tencent X5's WebView (outside library not served by any registry), written from its
 * caller (ArticleContentActivity): a plain android.webkit.WebView (getSettings, loadUrl,
 * getContentHeight, getScale, destroy are its own) taking the X5 clients, whose calls are handed on
 * from the android.webkit ones with this view.
 */
public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}

	public void setWebViewClient(final WebViewClient client) {
		setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}
		});
	}

	/**
	 * Only progress changes reach the X5 client here, whereas X5's own WebView passes on every
	 * chrome callback.
	 */
	public void setWebChromeClient(final WebChromeClient client) {
		setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}
		});
	}
}
