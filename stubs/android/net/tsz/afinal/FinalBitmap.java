package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for afinal's FinalBitmap (outside library not served by any registry), written from its
 * caller (ImageLoader): loads an image URL on a pool of background threads into an ImageView
 * (setImageBitmap) or, for any other View, its background. Bitmaps go through a memory LruCache (the
 * configured share of the VM's max memory) and a disk cache at the configured path (file name = hex
 * MD5 of the URL; size in KB, oldest files dropped beyond it), and are decoded no larger than the
 * screen. Meanwhile the loading bitmap shows, on failure the fail bitmap (an ImageView is cleared
 * when none is given); the latest request per view wins. Call on the main thread.
 */
public class FinalBitmap {
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<View, String> requests = new WeakHashMap<View, String>();
	private int threadSize = 3;
	private long diskCacheBytes = 50L * 1024 * 1024;
	private File diskDir;
	private float memoryPercent = 0.25f;
	private ExecutorService pool;
	private LruCache<String, Bitmap> memory;

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
		this.diskDir = new File(this.context.getCacheDir(), "afinal_bitmap");
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = size;
		return this;
	}

	public FinalBitmap configDiskCacheSize(int sizeKb) {
		diskCacheBytes = sizeKb * 1024L;
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskDir = new File(path);
		return this;
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		memoryPercent = percent;
		return this;
	}

	public void display(View view, String uri) {
		display(view, uri, null, null);
	}

	public void display(final View view, final String uri, Bitmap loadingBitmap, final Bitmap failBitmap) {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(threadSize, r -> {
				Thread t = new Thread(r, "FinalBitmap");
				t.setDaemon(true);
				return t;
			});
			memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() * memoryPercent)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
		requests.put(view, uri);
		Bitmap cached = memory.get(uri);
		if (cached != null) {
			show(view, cached);
			return;
		}
		show(view, loadingBitmap);
		pool.execute(() -> {
			final Bitmap bitmap = load(uri);
			if (bitmap != null) {
				memory.put(uri, bitmap);
			}
			main.post(() -> {
				if (uri.equals(requests.get(view))) {
					show(view, bitmap != null ? bitmap : failBitmap);
				}
			});
		});
	}

	public void clearDiskCache() {
		File[] files = diskDir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	@SuppressWarnings("deprecation")
	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView && bitmap != null) {
			((ImageView) view).setImageBitmap(bitmap);
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		} else if (bitmap != null) {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	/** Disk cache first, else downloads into it; null on any failure. */
	private Bitmap load(String uri) {
		try {
			File file = new File(diskDir, md5(uri));
			if (!file.isFile()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					return null;
				}
				diskDir.mkdirs();
				File temp = File.createTempFile("load", ".tmp", diskDir);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(temp);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1; ) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				conn.disconnect();
				temp.renameTo(file);
				trimDiskCache();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			int max = Math.max(screen.widthPixels, screen.heightPixels);
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > max) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private synchronized void trimDiskCache() {
		File[] files = diskDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.lastModified() < b.lastModified() ? -1 : a.lastModified() > b.lastModified() ? 1 : 0;
			}
		});
		for (int i = 0; total > diskCacheBytes && i < files.length; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
