/*
 * Shows one article in a web view held inside a custom scroll view, with a bottom bar of reply,
 * share and collect buttons that also show the counts. onCreate reads the id and type extras,
 * builds the views and the web view, and then requests the article data. The success callback
 * fills in the counts, sets the collect icon, shows the bar and loads the article URL into the web
 * view once. Scroll changes slide the bar in or out through two animators that share the mVstate
 * and isBottomViewHide flags. Links tapped in the page are routed by "##" markers to an image
 * viewer, another article, an outside app or the same web view.
 */
package com.norvavel.tormemex;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.norvonor.dialog.LoadingDialog;
import com.norvonor.dialog.ShareDialog;
import com.norvonor.model.ResponseResult;
import com.norvonor.model.ArticleInfo;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.LogUtils;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.ShareUtils;
import com.norvonor.util.StorageUtils;
import com.norvonor.util.ToastUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.ArticleScrollView;
import com.norvonor.widget.RoundProgressBar;
import com.norvonor.widget.swipeback.SwipeBackActivity;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 文章详情
 * 
 * 
 */
public class ArticleContentActivity extends SwipeBackActivity implements
		View.OnClickListener, ShareDialog.ShareListener {

	public static final String TAG = "ArticleContentActivity";
	ArticleScrollView mScrollView;
	WebView mWebView;
	TextView mTvBtnReply;
	TextView mTvBtnShare;
	TextView mTvBtnCollect;
	ArticleInfo mContents;
	/**
	 * Overwritten by the "type" extra in onCreate and passed on unchanged to ReplyActivity.
	 */
	private int mArticleType = 1001;

	/**
	 * Both dialogs come from getInstance, so they are shared objects, not owned by this screen.
	 */
	LoadingDialog mLoadDialog = LoadingDialog.getInstance();
	private ShareDialog mShareDialog = ShareDialog.getInstance();
	RoundProgressBar mNumberProBar;
	private View mViewBottom;
	/**
	 * Set when a show or hide actually starts, before its animation runs, so the scroll listener
	 * uses the intended state rather than waiting for the animation to finish.
	 */
	boolean isBottomViewHide = false;

	public static enum BottomViewState {
		MOVING, STOP
	}

	/**
	 * MOVING while a slide is running; show and hide return at once in that state, so a request
	 * made mid-slide is dropped, not queued.
	 */
	BottomViewState mVstate = BottomViewState.STOP;

	/**
	 * Set in onDestroy and checked by the article request callback, so a reply that arrives late
	 * does not load a URL into a destroyed web view.
	 */
	boolean isActivityDestory = false;
	/**
	 * Makes the article URL load at most once, even if the article data comes back more than once.
	 */
	boolean isWebViewLoaded = false;

	@Override
	protected boolean letSystemBarTranslucent() {
		return true;
	}

	@Override
	protected String setYouMengPageName() {
		return "文章页面";
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_content);
		String id = getIntent().getStringExtra("id");
		// Falls back to 1001 when the starting intent has no "type" extra, which happens for
		// articles opened from in-page links.
		mArticleType = getIntent().getIntExtra("type", 1001);
		mViewBottom = findViewById(R.id.layoutBottom);
		mNumberProBar = (RoundProgressBar) findViewById(R.id.rpb);
		mNumberProBar.setVisibility(View.GONE);
		mTvBtnReply = (TextView) findViewById(R.id.tvBtnReply);
		mTvBtnShare = (TextView) findViewById(R.id.tvBtnShare);
		mTvBtnCollect = (TextView) findViewById(R.id.tvBtnCollect);
		FontUtils.setHiraginoFont(mTvBtnReply);
		FontUtils.setHiraginoFont(mTvBtnShare);
		FontUtils.setHiraginoFont(mTvBtnCollect);
		mTvBtnReply.setOnClickListener(this);
		mTvBtnShare.setOnClickListener(this);
		mTvBtnCollect.setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		mScrollView = (ArticleScrollView) findViewById(R.id.scrollView);
		// Gives the scroll view the width stored under "screen_width", centred, with a height that
		// wraps its content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				PreferenceHelper.getInt("screen_width"),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mScrollView.setLayoutParams(params);
		mScrollView.setOnScrollChangeListener(new ArticleScrollView.ScrollChangeListener() {
			@Override
			public void onScrollChange(int l, int t, int oldl, int oldt) {
				// Scaled content height minus the bottom edge of the viewport is zero at the very
				// end of the article, within a pixel at a fractional scale. For example, 2000 px
				// content at scale 1.5 is 3000, and a height of 800 plus scrollY 2200 also gives
				// 3000. The bar is always shown there, whatever the scroll direction.
				if (Math.abs(mWebView.getContentHeight() * mWebView.getScale() - (mScrollView
						.getHeight() + mScrollView.getScrollY())) < 1) {
					showBottomView();
				} else if (t > oldt && !isBottomViewHide) {
					hideBottomView();
				} else if (t < oldt && isBottomViewHide) {
					showBottomView();
				}
			}
		});
		// initWebView assigns mWebView, so it must run before the web view is added to the scroll
		// view on the next line.
		initWebView();
		mScrollView.addView(mWebView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Started last, because its callback writes to the buttons, the progress ring and the web
		// view created above.
		getArticleContent(id);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// Built in code with wrap-content height inside mScrollView, so the outer scroll view does
		// the scrolling; that is why the scroll listener compares content height times scale.
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress only moves forward: if the ring shows 80 and a later call reports 40,
				// it stays at 80.
				if (newProgress > mNumberProBar.getProgress()) {
					mNumberProBar.setProgress(newProgress);
				}
				// At 100 the ring is hidden after 300 ms, so the full ring stays visible for a
				// moment.
				if (newProgress == 100) {
					mWebView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mNumberProBar.setVisibility(View.GONE);
						}
					}, 300);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtils.logInfo(TAG, "shouldOverrideUrlLoading url=" + url);
				if (url != null) {
					if (url.contains("image##")) {
						String[] strUrls = url.split("##");
						String[] strUrlArray = strUrls[strUrls.length - 1]
								.split("&");
						List<String> list = new ArrayList<String>();
						Collections.addAll(list, strUrlArray);
						Intent i = new Intent(ArticleContentActivity.this,
								ShowImageActivity.class);
						i.putStringArrayListExtra("url", (ArrayList<String>) list);
						// An index below 1 becomes 0. If the second piece is not a number, the
						// exception is swallowed and no "item" extra is sent.
						try {
							i.putExtra(
									"item",
									Integer.parseInt(strUrls[1]) - 1 < 0 ? 0
											: Integer.parseInt(strUrls[1]) - 1);
						} catch (Exception e) {

						}
						startActivity(i);
					} else if (url.contains("article##")) {
						// The piece after the first "##" is the article id. No "type" extra is
						// set, so the new screen uses its default.
						String id = url.split("##")[1];
						Intent i = new Intent(ArticleContentActivity.this,
								ArticleContentActivity.class);
						i.putExtra("id", id);
						startActivity(i);
					} else if (url.contains("other##")) {
						// The last "##" piece is handed as a URI to any app that handles
						// ACTION_VIEW.
						String[] strUrls = url.split("##");
						String strUrl = strUrls[strUrls.length - 1];
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri = Uri.parse(strUrl);
						intent.setData(uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// 没有能打开这个链接的应用
							ToastUtils.show("没有可以打开此链接的应用");
						}

					} else {
						// Any other link opens inside this same web view.
						view.loadUrl(url);
					}
				}
				return true;
			}
		});
	}

	final void showBottomView() {
		// Slides the bar from translationY equal to titlebar_height back up to 0; hideBottomView
		// runs the same range in reverse.
		if (mVstate == BottomViewState.MOVING) {
			return;
		}
		isBottomViewHide = false;
		ObjectAnimator anim = ObjectAnimator.ofFloat(mViewBottom,
				"translationY", getResources().getDimension(R.dimen.titlebar_height), 0);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				mVstate = BottomViewState.MOVING;
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// 显示状态
				mVstate = BottomViewState.STOP;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		anim.setDuration(300).start();
	}

	final void hideBottomView() {
		if (mVstate == BottomViewState.MOVING) {
			return;
		}
		isBottomViewHide = true;
		ObjectAnimator anim = ObjectAnimator.ofFloat(mViewBottom,
				"translationY", 0, getResources().getDimension(R.dimen.titlebar_height));
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				// 动画开始
				mVstate = BottomViewState.MOVING;
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				mVstate = BottomViewState.STOP;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		anim.setDuration(300).start();
	}

	@Override
	protected void onDestroy() {
		// Set before the web view is destroyed, so a request callback that runs afterwards skips
		// the load.
		isActivityDestory = true;
		if (mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 获取文章内容
	 * 
	 * @param id
	 */
	private void getArticleContent(String id) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The member id is added only for a logged-in user; the request always carries the article
		// ID.
		final boolean isLogined = PreferenceHelper
				.getBoolean("is_logined");
		params.put("ID", id);
		if (isLogined) {
			params.put("member_id", PreferenceHelper.getUser().getUid());
		}
		// Shown here and dismissed in both callbacks, whatever the result.
		mLoadDialog.show(this);
		HttpUtils.get(UrlBuilder.buildUrl("getPostsList", "getPostsList",
				params), new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				mLoadDialog.dismiss();
				// An empty reply only closes the dialog; no toast is shown and the screen stays
				// blank.
				if (TextUtils.isEmpty(response)) {
					return;
				}
				ArticleInfo info = ResponseParser
						.parseArticle(ResponseParser.parse(response));
				if (info == null) {
					ToastUtils.show("请求失败");
					return;
				}
				mContents = info;
				mTvBtnReply.setText(String.valueOf(info.getReplyCount()));
				mTvBtnShare.setText(String.valueOf(info.getShareCount()));
				mTvBtnCollect.setText(String.valueOf(info.getCollectCount()));
				setCollect(info.isCollected());
				showBottomView();
				if (!isActivityDestory && !isWebViewLoaded) {
					mNumberProBar.setProgress(0);
					mNumberProBar.setVisibility(View.VISIBLE);
					mWebView.loadUrl(info.getUrl());
					isWebViewLoaded = true;
				}
			}

			@Override
			public void onFail(String response) {
				mLoadDialog.dismiss();
			}
		});
	}

	/**
	 * 设置收藏的样式
	 * 
	 * @param isCollected
	 */
	final void setCollect(boolean isCollected) {
		Resources resources = getResources();
		// setCompoundDrawables draws nothing unless bounds are set, so each icon is bounded to its
		// minimum size first.
		Drawable drawable = isCollected ? resources
				.getDrawable(R.drawable.icon_collected_article)
				: resources.getDrawable(R.drawable.icon_uncollected_article);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTvBtnCollect.setCompoundDrawables(drawable, null, null, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvBtnReply:
			replyBtnClick();
			break;
		case R.id.tvBtnShare:
			// 对话框是全局唯一的, 显示前指向本页面
			mShareDialog.setShareListener(this);
			mShareDialog.show(this);
			break;
		case R.id.tvBtnCollect:
			// Collecting needs the article id, so taps are ignored until the article data has
			// loaded.
			if (mContents != null) {
				collectBtnClick();
			}
			break;
		default:

			break;
		}
	}

	private void collectBtnClick() {
		// Both the login flag and a non-null uid are required; otherwise the user is sent to the
		// login screen.
		if (PreferenceHelper.getBoolean("is_logined")
				&& PreferenceHelper.getUser().getUid() != null) {
			mLoadDialog.show(this);
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("action", "favor");
			params.put("id", mContents.getId());
			params.put("uid", PreferenceHelper.getUser().getUid());
			HttpUtils.get(UrlBuilder.buildUrl("index", "setInfoAction", params),
					new HttpUtils.HttpCallback() {
						@Override
						public void onSuccess(String response) {
							mLoadDialog.dismiss();
							ResponseResult result = ResponseParser
									.parse(response);
							if (result != null) {
								// On code "000" the data string is shown as a toast. The local
								// state changes only when that text matches one of the two fixed
								// phrases below; any other success text just appears as a toast.
								if ("000".equals(result.getCode())) {
									String str = (String) result.getData();
									ToastUtils.show(str);
									if ("收藏成功".equals(str)) {
										// 收藏成功 界面交互
										mContents.setCollected(true);
										setCollect(true);
										mContents
												.setCollectCount(mContents
														.getCollectCount() + 1);
										mTvBtnCollect.setText(String
												.valueOf(mContents
														.getCollectCount()));
									}
									if ("取消收藏".equals(str)) {
										// 取消收藏 界面交互
										mContents.setCollected(false);
										setCollect(false);
										// Clamped at zero, so a count of 0 stays 0 instead of
										// becoming -1.
										mContents
												.setCollectCount(mContents
														.getCollectCount() - 1 < 0 ? 0
														: mContents
																.getCollectCount() - 1);
										mTvBtnCollect.setText(String
												.valueOf(mContents
														.getCollectCount()));
									}
								} else {
									ToastUtils.show(result.getMessage());
								}
							}
						}

						@Override
						public void onFail(String response) {
							mLoadDialog.dismiss();
							ToastUtils.show("操作失败，请重试");
						}
					});
		} else {
			ToastUtils.show("请先登录");
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private void replyBtnClick() {
		// Silently does nothing until the article data has loaded.
		if (mContents != null) {
			Intent i = new Intent(this, ReplyActivity.class);
			i.putExtra("id", mContents.getId());
			i.putExtra("type", mArticleType);
			startActivity(i);
		}
	}

	@Override
	public void shareWechat() {
		share(SHARE_WECHAT);
	}

	@Override
	public void shareWechatMoments() {
		share(SHARE_WECHAT_MOMENTS);
	}

	@Override
	public void shareWeibo() {
		share(SHARE_WEIBO);
	}

	@Override
	public void shareQQ() {
		share(SHARE_QQ);
	}

	@Override
	public void shareQzone() {
		share(SHARE_QZONE);
	}

	@Override
	public void copyUrl() {
		share(SHARE_COPY_URL);
	}

	/**
	 * These codes only link each ShareDialog callback to a case in share().
	 */
	private static final int SHARE_WECHAT = 1;
	private static final int SHARE_WECHAT_MOMENTS = 2;
	private static final int SHARE_WEIBO = 3;
	private static final int SHARE_QQ = 4;
	private static final int SHARE_QZONE = 5;
	private static final int SHARE_COPY_URL = 6;

	private void share(int shareType) {
		// 文章内容尚未加载时无法分享
		if (mContents == null) {
			return;
		}
		// For the platform cases the dialog stays up until mShareListener reports an error, a
		// completion or a cancel; the copy case closes it at once.
		mLoadDialog.show(this);
		// Removes every literal "?app=1" (the '?' is escaped in the regex), so a URL ending in
		// "?app=1" is shared without it, while "&app=1" is left in place.
		String url = mContents.getUrl().replaceAll("\\?app=1", "");
		switch (shareType) {
		case SHARE_WECHAT:
			ShareUtils
					.shareToWechat(0, this, mContents.getTitle(),
							mContents.getDescription(), url,
							mContents.getImageUrl(), mShareListener);
			break;
		case SHARE_WECHAT_MOMENTS:
			ShareUtils.shareToWechatMoments(0, this, mContents.getTitle(),
					mContents.getDescription(), url, mContents.getImageUrl(),
					mShareListener);
			break;
		case SHARE_WEIBO:
			// The Weibo call takes no description, unlike the other platforms.
			ShareUtils.shareToSinaWeibo(0, this, mContents.getTitle(), url,
					mContents.getImageUrl(), mShareListener);
			break;
		case SHARE_QQ:
			ShareUtils.shareToQq(0, this, mContents.getTitle(),
					mContents.getDescription(), url, mContents.getImageUrl(),
					mShareListener);
			break;
		case SHARE_QZONE:
			ShareUtils.shareToQzone(0, this, mContents.getTitle(),
					mContents.getDescription(), url, mContents.getImageUrl(),
					mShareListener);
			break;
		case SHARE_COPY_URL:
			mLoadDialog.dismiss();
			StorageUtils.copyToClipboard(this, url);
			ToastUtils.show("链接已复制至剪粘板");
			break;
		default:
			break;
		}

	}

	/**
	 * Passed to every ShareUtils call in share(); each of its callbacks closes the loading dialog
	 * opened there.
	 */
	private PlatformActionListener mShareListener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			mLoadDialog.dismiss();
			shareFail();
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> hashMap) {
			mLoadDialog.dismiss();
			// Only a completed share is reported to the server; an error shows a toast and a
			// cancel does nothing more.
			shareSuccess(mContents.getId());
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			mLoadDialog.dismiss();
		}
	};

	/**
	 * The local share count rises only when the server answers "000"; a failed report is ignored,
	 * and the toast has already been shown.
	 */
	final void shareSuccess(String id) {
		LogUtils.logInfo(TAG, "shareSuccess");
		ToastUtils.show("分享成功");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("ID", id);
		HttpUtils.get(UrlBuilder.buildUrl("postshow", "postshows", params),
				new HttpUtils.HttpCallback() {
					@Override
					public void onSuccess(String response) {
						ResponseResult apiResult = ResponseParser
								.parse(response);
						if (apiResult != null && "000".equals(apiResult.getCode())) {
							mContents.setShareCount(mContents.getShareCount() + 1);
							mTvBtnShare.setText(String.valueOf(mContents
									.getShareCount()));
						}
					}

					@Override
					public void onFail(String response) {
					}
				});
	}

	final void shareFail() {
		LogUtils.logInfo(TAG, "shareFail");
		ToastUtils.show("分享失败");
	}

}
