/*
 * Shows a swipeable pager of images whose URLs come in the intent's "url" list, opening at the
 * "item" index. A view is inflated for every URL in onCreate; when the pager instantiates a page,
 * a LoadTask looks for the URL's md5 in the cache directory and downloads it if it is missing. The
 * task then records the file path or "fail" in mLoadedImageFilePaths and passes the file's bytes
 * to onPostExecute, which shows an animated view, a zoomable photo or the failure views. A tap
 * closes the viewer. A long press opens a dialog whose Save action copies the current page's
 * cached file into the image directory on a worker thread and asks the media scanner to index it.
 */
package com.norvavel.tormemex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.norvonor.base.BaseActivity;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FileUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HashUtils;
import com.norvonor.util.LogUtils;
import com.norvonor.util.PathConstants;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.widget.gif.GifImageView;
import com.norvonor.widget.photoview.PhotoView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowImageActivity extends BaseActivity {

	public static final String TAG = "ShowImageActivity";

	/**
	 * Cache directory. Files inside are named HashUtils.md5(url). The code builds paths both as
	 * PATH + name and as new File(PATH, name), so the two must resolve to the same file.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.Paths.artDir;

	/**
	 * Index of the page on screen. It is set from the intent, updated by onPageSelected and read
	 * by the save dialog to pick which cached file to copy.
	 */
	int currentItem;
	TextView tvIndicator;

	/**
	 * One inflated view per URL, in the same order as mArrUrls. The adapter hands these views out
	 * by position instead of creating new ones, so getCount equals the URL count.
	 */
	ArrayList<View> mPagerViews		 	     = new ArrayList<View>();
	ArrayList<String> mArrUrls			     = new ArrayList<String> ();
	
	/**
	 * Names of the files in PATH, built once by the first LoadTask to get here; later successful
	 * downloads append to it. It stays null until then, which is what the checks below test.
	 */
	private List<String> loadedFileNames     = null;
	
	/**
	 * Set in onDestroy. LoadTasks check it so they neither read the file nor touch views after the
	 * activity is gone.
	 */
	private boolean isActivityDestory		 = false;
	
	/**
	 * Maps a page position to its cached file path, or to the literal "fail" when the download did
	 * not succeed. saveImage reads the entry for currentItem. LoadTasks write it in the background
	 * while the UI thread reads it, so it is synchronized.
	 */
	Map<Integer, String> mLoadedImageFilePaths = Collections.synchronizedMap(new HashMap<Integer, String>());
	
	/**
	 * Guards the one-time build of loadedFileNames, so tasks started together list the directory
	 * only once.
	 */
	private final Object mLock = new Object();

	@Override
	protected String setYouMengPageName() {
		return "查看大图";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image);

		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		tvIndicator = (TextView)findViewById(R.id.tvIndicator);
		FontUtils.setSitkaFont(tvIndicator);

		Intent intent = getIntent();
		currentItem   = intent.getIntExtra("item", 0);

		if (intent.getStringArrayListExtra("url")!=null) {
			mArrUrls.addAll(intent.getStringArrayListExtra("url"));
		}

		for (int i =0 ;i<mArrUrls.size();i++) {
			View view = View.inflate(ShowImageActivity.this, R.layout.layout_show_image_pager_item, null);
			mPagerViews.add(view);
		}

		viewPager.setAdapter(mPageAdapter);
		viewPager.addOnPageChangeListener(mPageChangeListener);
		// Keeps two pages on each side alive, so instantiateItem, and the load it starts, runs for
		// neighbours before they are swiped to.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setCurrentItem(currentItem);
		// For example, item 0 with 5 URLs shows "1/5".
		tvIndicator.setText(currentItem+1+"/"+mArrUrls.size());
	}

	@Override
	protected boolean letSystemBarTranslucent() {
		return false;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.anim_dialog_out);
	}
	
	private PagerAdapter mPageAdapter = new PagerAdapter() {

		// Only detaches the view. It stays in mPagerViews, so a page that scrolls back in reuses
		// the same view and instantiateItem starts a new LoadTask for it.
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mPagerViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return mPagerViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager)container).addView(mPagerViews.get(position), 0);
			
			// A new task runs each time the page is instantiated. When the file is already cached,
			// the repeat skips the network.
			new LoadTask().execute(position);
			
			return mPagerViews.get(position);
		}
	};
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			LogUtils.logInfo(TAG, "onPageSelected:" + arg0);

			tvIndicator.setText(arg0+1+"/"+mArrUrls.size());

			// Kept so that Save copies the page currently shown.
			currentItem = arg0;
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	

	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(30);
			showSaveImageDialog();
			// Consumed, so lifting the finger does not also click and close the viewer.
			return true;
		}
	};
	
	/**
	 * Loads one page. The position passed to execute is stored so onPostExecute knows which view
	 * and map entry to use.
	 */
	class LoadTask extends AsyncTask<Integer, Void, byte[]> {

		private int position;
		
		@Override
		protected byte[] doInBackground(Integer... params) {
			
			// Checked again inside the lock, so a task that waited on mLock finds the list already
			// built and skips the directory scan.
			if (loadedFileNames == null) {
				synchronized (mLock) {
					if (loadedFileNames == null) {
						/* 加载已下载过的图片文件名 */
						
						/* 如果本地保存已下载图片的目录不存在则创建目录 */
						File dir = new File(PATH);
						if(!dir.exists()){
							dir.mkdirs();
						}
						
						/* 当保存的图片文件过多，对文件进行清理 */
						File[] savedFiles = dir.listFiles();
						// With more than 200 entries, the directory goes to FileUtils.trimFiles
						// before it is listed, so the names loaded are the ones left after
						// trimming.
						if (savedFiles != null && savedFiles.length > 200) {
							FileUtils.trimFiles(dir);
						}
						
						/* 加载所有已下载的图片文件名 */
						loadedFileNames = new ArrayList<String>();
						String[] fileNames = dir.list();
						if (fileNames != null && fileNames.length > 0) {
							loadedFileNames.addAll(Arrays.asList(fileNames));
						}
					}
				}
			}
			
			position = params[0];
			
			LogUtils.logDebug(TAG, "Page " + position + " start load.");
			
			/* 处理当前要展示的图片 */
			
			String url = mArrUrls.get(position);
			
			// The cache file name is the md5 of the URL, so the same URL on any page maps to one
			// file.
			String hashFileName = HashUtils.md5(url);
			
			if (loadedFileNames.contains(hashFileName)) {
				mLoadedImageFilePaths.put(position, PATH + hashFileName);
			} else {
				/* 下载当前图片 */
				if (download(url)) {
					mLoadedImageFilePaths.put(position, PATH + hashFileName);
					loadedFileNames.add(hashFileName);
				} else {
					mLoadedImageFilePaths.put(position, "fail");
				}
			}
			
			// After destruction, null is returned without reading the file, and onPostExecute then
			// returns early.
			if (!isActivityDestory) {
				String filePath = mLoadedImageFilePaths.get(position);
				if (filePath != null) {
					return file2byte(filePath);
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			
			/* 加载失败时没有图片数据，但仍需显示失败提示 */
			if (isActivityDestory || (result == null && !"fail".equals(mLoadedImageFilePaths.get(position)))) {
				return;
			}
			
			LogUtils.logDebug(TAG, "Page " + position + " finish load.");
			
			View view = mPagerViews.get(position);
			
			// A failed page hides both image views and shows the failure image and text.
			if ("fail".equals(mLoadedImageFilePaths.get(position))) {
				view.findViewById(R.id.img).setVisibility(View.GONE);
				view.findViewById(R.id.gifView).setVisibility(View.GONE);
				view.findViewById(R.id.loadingFailImg).setVisibility(View.VISIBLE);
				view.findViewById(R.id.loadingFailTv).setVisibility(View.VISIBLE);
				
				FontUtils.setHiraginoFont((TextView)view.findViewById(R.id.loadingFailTv));
			} else {
				
				view.findViewById(R.id.loadingFailImg).setVisibility(View.GONE);
				view.findViewById(R.id.loadingFailTv).setVisibility(View.GONE);
				
				PhotoView photoView = ((PhotoView)view.findViewById(R.id.img));
				GifImageView gifView = (GifImageView)view.findViewById(R.id.gifView);
				
				// The byte check picks the view: matching data goes to the animated view, and
				// anything else is decoded as a bitmap for the zoomable PhotoView.
				if (isGif(result)) {
					photoView.setVisibility(View.GONE);
					gifView.setVisibility(View.VISIBLE);
					gifView.setBytes(result);
					gifView.start();
					
					// Listeners go on whichever view is shown, so a tap closes the viewer and a
					// long press offers Save.
					gifView.setOnClickListener(mClickListener);
					gifView.setOnLongClickListener(mLongClickListener);
				} else {
					photoView.setVisibility(View.VISIBLE);
					gifView.setVisibility(View.GONE);
					photoView.enable();
					photoView.setOnClickListener(mClickListener);
					photoView.setOnLongClickListener(mLongClickListener);
					photoView.setImageBitmap(BitmapFactory.decodeByteArray(result, 0, result.length));
				}
			}
			
		}

		/**
		 * Fetches the URL with a 5-second connect timeout, buffers the whole body in memory, then
		 * writes it to PATH under the URL's md5. It returns true only when the status is 200 and
		 * both the read and the write complete. Any other status or any exception yields false,
		 * and the caller then records "fail".
		 */
		private boolean download(String url) {
			try {
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 下载或写文件中途失败时也关闭流(关闭输入流即释放连接)
					try (InputStream is = conn.getInputStream()) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
						baos.close();

						byte[] result = baos.toByteArray();

						// The file is opened only after the whole body is in memory, so a read
						// that fails partway leaves no file from this call.
						File file = new File(PATH, HashUtils.md5(url));
						try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
							bos.write(result);
							bos.flush();
						}
						return true;
					}
				}

			} catch (Exception e) {
			}

			return false;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Running LoadTasks read this flag to stop before touching views.
		isActivityDestory = true;
		
	}
	
	/**
	 * Copies oldPath, a cache path taken from mLoadedImageFilePaths, on a new thread. The copy is
	 * named with the md5 of the current time, plus ".gif" or ".jpg" depending on isGif.
	 * saveSuccess becomes true only after the copy loop ends. A missing source file or any
	 * exception leaves it false, and the failure toast is shown.
	 */
	public void saveImage(final String oldPath){
		
		
		new Thread(new Runnable() {

			String newPath;
			boolean saveSuccess;

			@Override
			public void run() {
				
				try {

					boolean isGif = isGif(file2byte(oldPath));

					String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.Paths.imageDir;
					newPath = dir + HashUtils.md5(String.valueOf(System.currentTimeMillis())) + (isGif ? ".gif" : ".jpg");

					if (new File(oldPath).exists()) {

						// 复制失败时也关闭两个流
						try (InputStream inputStream = new FileInputStream(oldPath);
								FileOutputStream os = new FileOutputStream(newPath)) {
							byte[] buff = new byte[1444];
							int len = -1;

							while ((len = inputStream.read(buff)) != -1) {
								os.write(buff, 0, len);
							}
						}

						saveSuccess = true;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The toast and the broadcast are posted to the UI thread because this code runs
				// on the worker thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						if (saveSuccess) {
							com.norvonor.util.ToastUtils.show("图片保存至" + newPath);

                            /*发送媒体扫描广播，让系统图库显示新保存的图片*/

							Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							i.setData(Uri.fromFile(new File(newPath)));
							sendBroadcast(i);
						} else {
							com.norvonor.util.ToastUtils.show("保存失败");
						}
					}
				});
			}
		}).start();

	}
	
	/**
	 * Built on the first long press and reused after that.
	 */
	private Dialog mSaveImageDialog;
	
	final void showSaveImageDialog(){
		
		if(mSaveImageDialog==null){
			View savePicDlgView = View.inflate(ShowImageActivity.this, R.layout.dlg_save_image, null);

			TextView tvSave = (TextView) savePicDlgView.findViewById(R.id.tvSave);
			FontUtils.setHiraginoFont(tvSave);
			tvSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismissSaveImageDialog();
					// currentItem is read when Save is tapped, so the page on screen at that
					// moment is the one copied.
					saveImage(mLoadedImageFilePaths.get(currentItem));
				}
			});

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			mSaveImageDialog = new Dialog(ShowImageActivity.this, R.style.Theme_dialog);
			mSaveImageDialog.setContentView(savePicDlgView);
			mSaveImageDialog.getWindow().setWindowAnimations(R.style.anim_dialog);
			
			// A stored screen_width of 0 falls back to a width of 250dp. Otherwise the dialog is
			// 180px narrower than the stored width; for example, 1080 gives 900. The height is
			// fixed at 55dp.
			int screenWidth = PreferenceHelper.getInt("screen_width");

			if (screenWidth == 0) {
				screenWidth = DensityUtils.dpToPx(ShowImageActivity.this, 250);
			} else {
				screenWidth -= 180;
			}

			mSaveImageDialog.getWindow().setLayout(screenWidth,
					DensityUtils.dpToPx(ShowImageActivity.this, 55));
			mSaveImageDialog.setCancelable(true);
			
		}
		
		mSaveImageDialog.show();
	}
	
	final void dismissSaveImageDialog(){
		if(mSaveImageDialog!=null && mSaveImageDialog.isShowing()){
			mSaveImageDialog.dismiss();
		}
	}

	/**
	 * Reads the whole file into memory. Any exception, such as a missing file, makes it return
	 * null.
	 */
	final byte[] file2byte(String filePath) {

		byte[] buffer = null;
		try {
			File file = new File(filePath);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (Exception e) {
		}
		return buffer;
	}

	/**
	 * True when the first three bytes equal fixed header values. The result chooses between the
	 * animated view and the bitmap view, and sets the saved file's extension.
	 */
	final boolean isGif(byte[] bytes) {
		if (bytes.length > 0 && bytes[0] == 0x47 && bytes[1] == 0x49 && bytes[2] == 0x46) {
			return true;
		} else {
			return false;
		}

	}
	
}
