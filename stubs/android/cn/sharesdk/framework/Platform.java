/*
 * Keeps each platform's authorization and last share in ShareSDK's static maps under that class's
 * lock, and posts every listener result to the main looper.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (outside library not served by any registry), written from its
 * callers: see ShareSDK. The listener is called on the main thread (action 1 = authorize, 9 = share).
 */
public abstract class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;
	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public boolean isValid() {
		synchronized (ShareSDK.class) {
			return ShareSDK.authorized.contains(name) && ShareSDK.accounts.containsKey(name);
		}
	}

	public void removeAccount(boolean removeCookie) {
		synchronized (ShareSDK.class) {
			ShareSDK.authorized.remove(name);
		}
		db.clear();
	}

	/**
	 * Ignores its argument; in ShareSDK, passing true switches off client single sign-on.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void authorize() {
		final PlatformActionListener l = listener;
		final String[] account;
		synchronized (ShareSDK.class) {
			account = ShareSDK.accounts.get(name);
			if (account != null) {
				ShareSDK.authorized.add(name);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					if (l != null) l.onCancel(Platform.this, ACTION_AUTHORIZING);
					return;
				}
				db.fill(account);
				if (l != null) l.onComplete(Platform.this, ACTION_AUTHORIZING, new HashMap<String, Object>());
			}
		});
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		synchronized (ShareSDK.class) {
			ShareSDK.lastShares.put(name, new HashMap<String, Object>(params.values));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			values.put("imageData", imageData);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			values.put("siteUrl", siteUrl);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
