/*
 * Drives a settings screen that toggles push registration, shows and clears the cache size, opens
 * the about and feedback screens, logs out locally and checks a server for a newer version. Cache
 * work runs in two AsyncTasks that share the loading dialog and refresh the size label. A version
 * check goes from checkVersion through an HTTP callback to one of two dialogs. Accepting the
 * update builds a notification and hands mDownloadHandler to ApkDownloader. That handler reads
 * message codes 0 to 3 to update the notification, show a toast or install the file, after
 * isSignedLikeThisApp confirms the file matches this app.
 */
package com.norvavel.tormemex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.norvonor.dialog.LoadingDialog;
import com.norvonor.model.ResponseResult;
import com.norvonor.theme.AppVariant;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.CacheUtils;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.ApkDownloader;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.LogUtils;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.StorageUtils;
import com.norvonor.util.ToastUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.SlideSwitch;
import com.norvonor.widget.swipeback.SwipeBackActivity;
import com.tencent.android.tpush.XGPushManager;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick method dispatches every row and button click by view
 * id.
 */
public class SettingActivity extends SwipeBackActivity implements OnClickListener {

	public static final String TAG = "SettingActivity";

	/**
	 * Logout, cache clearing and the version check all use this dialog; each path shows it with
	 * this activity and dismisses it in its own callback.
	 */
	LoadingDialog mLoadDialog = LoadingDialog.getInstance();
	/**
	 * The clear-cache and no-version dialogs are built on first use and kept. The update dialog is
	 * dropped on dismiss and rebuilt on its next show.
	 */
	private Dialog mClearCacheDialog, mHasNotVersionDialog, mHasVersionDialog;

	
	/**
	 * Set by GetCacheSizeTask to whatever string CacheUtils.getTotalCacheSize returns.
	 */
	private TextView mTvCacheSize;
	
	private SlideSwitch mPushSwitch;

	@Override
	protected boolean letSystemBarTranslucent() {
		return true;
	}

	@Override
	protected String setYouMengPageName() {
		return "设置";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The root layout takes the variant's theme color from AppVariant.
		findViewById(R.id.layout).setBackgroundColor(AppVariant.getThemeColor());

		findViewById(R.id.ivBack).setOnClickListener(this);
		// Logout is wired only when the is_logined flag is set. Otherwise the button is hidden
		// with GONE, so it takes no layout space.
		if (PreferenceHelper.getBoolean("is_logined")) {
			findViewById(R.id.ivLogout).setOnClickListener(this);
		} else {
			findViewById(R.id.ivLogout).setVisibility(View.GONE);
		}

		FontUtils.setSitkaFont((TextView) findViewById(R.id.tvTitle));
		FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvPush));
		FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvWifi));
		FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvAboutUs));
		FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvFeedback));
		FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvVersion));
		FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvCacheClear));
		mTvCacheSize = (TextView) findViewById(R.id.tvCacheSize);
		FontUtils.setHiraginoFont(mTvCacheSize);
		
		findViewById(R.id.rlayoutAboutUs).setOnClickListener(this);
		findViewById(R.id.rlayoutFeedback).setOnClickListener(this);
		findViewById(R.id.rlayoutVersion).setOnClickListener(this);
		findViewById(R.id.rlayoutClearCache).setOnClickListener(this);
		
		mPushSwitch = (SlideSwitch) findViewById(R.id.swit);
		// The default of true means a fresh install with no stored value shows push as on.
		mPushSwitch.setState(PreferenceHelper.getBoolean("is_need_push", true));
		// Each slide stores the choice and registers or unregisters with XGPushManager, so the
		// stored flag and the push registration change together.
		mPushSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			
			@Override
			public void open() {
				PreferenceHelper.putBoolean("is_need_push", true);
				XGPushManager.registerPush(getApplicationContext());
			}
			
			@Override
			public void close() {
				PreferenceHelper.putBoolean("is_need_push", false);
				XGPushManager.unregisterPush(getApplicationContext());
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The size is recomputed on every resume, so the label is current after returning from
		// other screens.
		resetCacheSize();
	}

	private void resetCacheSize() {
	    // getTotalCacheSize runs off the main thread. The empty string argument is not read by
	    // doInBackground.
	    new GetCacheSizeTask().execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.rlayoutAboutUs:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.rlayoutFeedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.rlayoutVersion:
			checkVersion();
			break;
		case R.id.rlayoutClearCache:
			showClearCacheDialog();
			break;
		// Logout shows the loading dialog, then after 600 ms clears only the local is_logined flag
		// and closes the screen. This handler makes no network call.
		case R.id.ivLogout:
			mLoadDialog.show(this);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mLoadDialog.dismiss();
					PreferenceHelper.putBoolean("is_logined", false);
					finish();
				}
			}, 600);
			break;
		}
	}
	
	
	/**
	 * Shows the loading dialog, clears the cache on a worker thread, then dismisses the dialog. It
	 * then starts a fresh size task so the label reflects the cleared cache.
	 */
	class ClearCacheTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mLoadDialog.show(SettingActivity.this);
        }

        @Override
        protected Void doInBackground(String... params) {
            CacheUtils.clearAllCache(SettingActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mLoadDialog.dismiss();
            resetCacheSize();
        }
    }
	
	/**
     * 异步获取缓存大小
     */
    private class GetCacheSizeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return CacheUtils.getTotalCacheSize(SettingActivity.this);
        }

        /**
         * onPostExecute runs on the main thread, which is why the TextView can be updated here.
         */
        @Override
        protected void onPostExecute(String result) {
            mTvCacheSize.setText(result);
        }
    }

	
	/**
	 * The dialog is built on the first call only; later calls show the same instance again.
	 */
	private void showClearCacheDialog() {
		if (mClearCacheDialog == null) {
			View dlgView = View.inflate(this, R.layout.dlg_clear_cache, null);
			
			TextView tvDesc = (TextView) dlgView.findViewById(R.id.tvDesc);
			TextView tvConfirm = (TextView) dlgView.findViewById(R.id.tvConfirm);
			TextView tvCancel = (TextView) dlgView.findViewById(R.id.tvCancel);
			
			FontUtils.setHiraginoFont(tvDesc);
			FontUtils.setHiraginoFont(tvConfirm);
			FontUtils.setHiraginoFont(tvCancel);
			
			tvConfirm.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirm dialog closes first, then ClearCacheTask shows the loading
					// dialog in onPreExecute.
					dismissClearCacheDialog();
					//开始异步清除缓存
			         new ClearCacheTask().execute("");
				}
			});
			
			tvCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissClearCacheDialog();
				}
			});
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mClearCacheDialog = new Dialog(this, R.style.Theme_dialog);
			mClearCacheDialog.setContentView(dlgView);
			mClearCacheDialog.getWindow().setWindowAnimations(R.style.anim_dialog);// 设置窗口弹出动画
			// A fixed 250 x 96 dp window, converted to pixels for the device density.
			mClearCacheDialog.getWindow().setLayout(DensityUtils.dpToPx(this, 250), DensityUtils.dpToPx(this, 96));
			mClearCacheDialog.setCancelable(true);
		}
		mClearCacheDialog.show();

	}

	/**
	 * Keeps the dialog instance, so showClearCacheDialog can reuse it.
	 */
	final void dismissClearCacheDialog() {
		if (mClearCacheDialog != null && mClearCacheDialog.isShowing()) {
			mClearCacheDialog.dismiss();
		}
	}
	
	/**
	 * Asks the edition endpoint for the Android version record. A failed request only closes the
	 * loading dialog, and no result dialog appears. Every successful response ends in one of the
	 * two version dialogs.
	 */
	private void checkVersion() {
		mLoadDialog.show(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("system_type", "Android");
		String url = UrlBuilder.buildUrl("edition", "getedition", params);
		HttpUtils.get(url, new HttpUtils.HttpCallback() {

			@Override
			public void onSuccess(String datas) {
				mLoadDialog.dismiss();
				boolean hasNewVersion = false;
				String downloadUrl = "";
				if (!TextUtils.isEmpty(datas)) {
					ResponseResult responseResult = ResponseParser.parse(datas);
					// Only code "000" is read. An empty body or any other code falls through with
					// hasNewVersion false, which shows the no-new-version dialog.
					if ("000".equals(responseResult.getCode())) {
						Object object = responseResult.getData();
						// Any cast, JSON or number-format failure is swallowed and leaves hasNewVersion
						// false, so the "no new version" dialog appears.
						try {
							// Expects data to be a JSON array whose first object carries
							// version_number and download_address.
							JSONArray items = (JSONArray) object;
							JSONObject json = (JSONObject) items.get(0);
							String newVersion = json.getString("version_number");
							downloadUrl = json.getString("download_address");
							String oldVersion = StorageUtils.getVersionName(SettingActivity.this);
							// Compares group by group, each stripped of its non-digits, up to the first
							// that differs; a missing group counts as 0, e.g. "2.1" is newer than "1.9.9".
							Pattern pattern = Pattern.compile("[^0-9]");
							String[] newGroups = newVersion.split("\\."), oldGroups = oldVersion.split("\\.");
							int newVer = 0, oldVer = 0;
							// The loop stops at the first pair of groups that differ, so later
							// groups cannot outweigh it. For example, new "1.2.10" against old
							// "1.2.9" is equal twice, then 10 > 9 marks an update. Equal versions
							// run through every group, leave newVer == oldVer and report no
							// update.
							for (int i = 0; newVer == oldVer && i < Math.max(newGroups.length, oldGroups.length); i++) {
								// Stripping non-digits turns "v2" into 2. A group left empty, as
								// in "1..2", makes parseInt throw.
								newVer = i < newGroups.length ? Integer.parseInt(pattern.matcher(newGroups[i]).replaceAll("").trim()) : 0;
								oldVer = i < oldGroups.length ? Integer.parseInt(pattern.matcher(oldGroups[i]).replaceAll("").trim()) : 0;
							}
							LogUtils.logDebug(TAG, "newVer=" + newVer + ",oldVer=" + oldVer);
							if (newVer > oldVer) {
								hasNewVersion = true;
							} else {
								hasNewVersion = false;
							}
						} catch (Exception e) {
						}

					}
				}

				if (hasNewVersion) {
					showHasVersionDialog(downloadUrl);
				} else {
					showHasNotVersionDialog();
				}
			}

			@Override
			public void onFail(String errMsg) {
				mLoadDialog.dismiss();
			}
		});
	}

	/**
	 * The begin button's listener captures url when the dialog is built.
	 */
	final void showHasVersionDialog(final String url) {
		if (mHasVersionDialog == null) {
			View dlgView = View.inflate(this, R.layout.dlg_update_version, null);
			
			TextView tvTitle = (TextView) dlgView.findViewById(R.id.tvTitle);
			// The layout must give the title a GradientDrawable background or this cast throws.
			// The drawable is tinted with the theme color.
			GradientDrawable bgDrawable = (GradientDrawable) tvTitle.getBackground();
			bgDrawable.setColor(AppVariant.getThemeColor());
			
			TextView tvContent = (TextView) dlgView.findViewById(R.id.tvContent);
			tvContent.setText(ConfigLoader.getAppName() + "有新版本喽~\n是否立即升级？");
			
			TextView tvCancel = (TextView) dlgView.findViewById(R.id.tvCancel);
			TextView tvBegin = (TextView) dlgView.findViewById(R.id.tvBegin);
			
			FontUtils.setHiraginoFont(tvTitle);
			FontUtils.setHiraginoFont(tvContent);
			FontUtils.setHiraginoFont(tvCancel);
			FontUtils.setHiraginoFont(tvBegin);

			dlgView.findViewById(R.id.llayoutCancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissHasVersionDialog();
				}
			});

			dlgView.findViewById(R.id.llayoutBegin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissHasVersionDialog();
					// The notification has to exist before the download starts, because
					// mDownloadHandler uses mNotification and mNotificationManager on the first
					// progress message.
					initDownloadNotification();
					ApkDownloader.getInstance().download(url, mDownloadHandler);
				}
			});

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mHasVersionDialog = new Dialog(this, R.style.Theme_dialog);
			mHasVersionDialog.setContentView(dlgView);// 设置内容
			mHasVersionDialog.getWindow().setWindowAnimations(R.style.anim_dialog);// 设置窗口弹出动画
			mHasVersionDialog.getWindow().setLayout(DensityUtils.dpToPx(this, 250), DensityUtils.dpToPx(this, 145));
			mHasVersionDialog.setCancelable(true);// 设置按返回键可以取消
			mHasVersionDialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}

			});
		}
		mHasVersionDialog.show();
	}

	/**
	 * Clearing the field makes the next showHasVersionDialog rebuild the dialog, so its begin
	 * button captures the URL passed in that call.
	 */
	final void dismissHasVersionDialog() {
		if (mHasVersionDialog != null && mHasVersionDialog.isShowing()) {
			mHasVersionDialog.dismiss();
		}
		mHasVersionDialog = null;
	}

	/**
	 * The dialog is built once; dismissHasNotVersionDialog hides it but keeps the instance for
	 * reuse.
	 */
	final void showHasNotVersionDialog() {
		if (mHasNotVersionDialog == null) {
			View dlgView = View.inflate(this, R.layout.dlg_not_new_version, null);
			
			TextView tvTitle = (TextView) dlgView.findViewById(R.id.tvTitle);
			TextView tvContent = (TextView) dlgView.findViewById(R.id.tvContent);
			TextView tvKnow = (TextView) dlgView.findViewById(R.id.tvKnow);
			
			FontUtils.setHiraginoFont(tvTitle);
			FontUtils.setHiraginoFont(tvContent);
			FontUtils.setHiraginoFont(tvKnow);
			
			// As in the update dialog, the title background must be a GradientDrawable to take the
			// theme color.
			GradientDrawable drawable = (GradientDrawable) tvTitle.getBackground();
			drawable.setColor(AppVariant.getThemeColor());
			tvTitle.setBackgroundDrawable(drawable);

			tvKnow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissHasNotVersionDialog();
				}
			});

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			mHasNotVersionDialog = new Dialog(this, R.style.Theme_dialog);
			mHasNotVersionDialog.setContentView(dlgView);// 设置内容
			mHasNotVersionDialog.getWindow().setWindowAnimations(R.style.anim_dialog);// 设置窗口弹出动画
			mHasNotVersionDialog.getWindow().setLayout(DensityUtils.dpToPx(this, 250), DensityUtils.dpToPx(this, 145));
			mHasNotVersionDialog.setCancelable(true);// 设置按返回键可以取消
		}
		mHasNotVersionDialog.show();
	}

	final void dismissHasNotVersionDialog() {
		if (mHasNotVersionDialog != null && mHasNotVersionDialog.isShowing()) {
			mHasNotVersionDialog.dismiss();
		}
	}

	NotificationManager mNotificationManager = null;
	Notification mNotification;

	/**
	 * Creates a fresh notification on each call, with the app logo and a custom RemoteViews
	 * layout. Nothing is posted until the first progress message arrives.
	 */
	public void initDownloadNotification() {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = AppVariant.getLogoRes();
		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = "开始下载";
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.layout_notification_download);
		mNotification.contentView.setImageViewResource(R.id.content_view_image, AppVariant.getLogoRes());
	}

	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread, so
	 * handleMessage can show toasts and start activities.
	 */
	@SuppressLint("HandlerLeak")
	Handler mDownloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 下载进度
				// Progress is clamped for display; an arg1 of 105, for example, shows 100%.
				int percent = msg.arg1 > 100 ? 100 : msg.arg1;
				mNotification.contentView.setTextViewText(R.id.content_view_text1, percent + "%");
				mNotification.contentView.setProgressBar(R.id.content_view_progress, 100, percent, false);

				// Every update posts with id 0, so it replaces the same notification, and
				// cancel(0) below removes it.
				mNotificationManager.notify(0, mNotification);
				break;
			case 1: // 下载完成，安装
				mNotificationManager.cancel(0);
				// msg.obj is expected to hold the downloaded file's path as a String.
				String filePath = (String) msg.obj;
				if (!isSignedLikeThisApp(filePath)) {
					ToastUtils.show("下载失败");
					break;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
				SettingActivity.this.startActivity(intent);
				break;
			case 2: // 下载失败
				mNotificationManager.cancel(0);
				ToastUtils.show("下载失败");
				break;
			case 3: // 开始下载
				ToastUtils.show("正在后台下载新版本..");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Returns true only when the file parses as a package with this app's package name and a
	 * non-empty signature array. That array must equal the installed app's, element by element and
	 * in order. An empty path, an unparsable file or any exception gives false.
	 */
	private boolean isSignedLikeThisApp(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}

}
