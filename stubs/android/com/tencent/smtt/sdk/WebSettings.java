package com.tencent.smtt.sdk;

/**
 * Stand-in for Tencent X5's WebSettings (outside library not served by any registry), written from its
 * caller (ArticleContentActivity), which takes only the cache-mode constant from it: the settings
 * object itself is android.webkit's (com.tencent.smtt.sdk.WebView extends android.webkit.WebView).
 */
public class WebSettings {
	public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
}
