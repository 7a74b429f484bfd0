/*
 * Shows one subject: a collapsing header with its title, subtitle and background image, then a
 * paged article list loaded from the "subject/getSubjectList" request for the "id" passed in the
 * Intent. onCreate wires the views and asks for page 1. Pull-to-refresh, load-more and the network
 * callbacks all share mCurrentPage and mArrArticle. onTopViewScroll is called by the
 * StickyNavLayout as the top view scrolls, and it resizes and fades the title bar between 45 and
 * 135 dp.
 */
package com.norvavel.tormemex;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonor.model.ResponseResult;

import com.norvonor.adapter.ArticleListAdapter2;
import com.norvonor.model.ArticleItem;
import com.norvonor.bean.SubjectContent;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.HttpUtils.HttpCallback;
import com.norvonor.util.ImageLoader;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.ScreenUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.StickyNavLayout;
import com.norvonor.widget.StickyNavLayout.OnTopViewScrollListener;
import com.norvonor.widget.swipeback.SwipeBackActivity;
import com.norvonor.widget.xrecyclerview.XRecyclerView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 专题详情的Activity
 * 
 */
public class SubjectContentActivity extends SwipeBackActivity implements OnClickListener, OnTopViewScrollListener,XRecyclerView.LoadingListener {
	
	public static final String TAG = "SubjectContentActivity";
	LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
	
	ArticleListAdapter2 mListAdapter;
	ArrayList<ArticleItem> mArrArticle = new ArrayList<ArticleItem>();
	SubjectContent mSubjectContent;
	
	private View mTitleBar;
	private TextView mTvTitle;
	private View mShadeView;
	private View mViewBar;
	private TextView mTvSubTitle;
	private ImageView mIvBg;
	
	XRecyclerView mRecyclerView;
	/**
	 * Last page asked for. onLoadMore raises it before the request, onRefresh resets it to 1, and
	 * a failed later page lowers it again so the next load-more asks for the same page.
	 */
	private int mCurrentPage = 1;
	
	private View mListHeaderView;
	private TextView mTvSubjectDesc;

	private String mCurrentSubjectId;
	
	@Override
	protected boolean letSystemBarTranslucent() {
		return true;
	}
	
	@Override
	protected String setYouMengPageName() {
		return "专题详情";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_content);
		
		// The system bars are translucent here (letSystemBarTranslucent returns true), so from
		// KitKat up the text block is padded by the status bar height to keep it below the status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
			findViewById(R.id.rlText).setPadding(0, statusBarHeight, 0, 0);
		}
		
		// Sent as subject_id with every page request; if the extra is missing this is null.
		mCurrentSubjectId = getIntent().getStringExtra("id");
		
		((StickyNavLayout)findViewById(R.id.idSticky)).setOnTopViewScrollListener(this);
		((StickyNavLayout)findViewById(R.id.idSticky)).setTopViewShrinkScale(1f/1.5f);
		
		mTitleBar = findViewById(R.id.titlebar);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mShadeView = findViewById(R.id.vShade);
		mViewBar = findViewById(R.id.vBar);
		mViewBar.setBackgroundColor(AppVariant.getThemeColor());
		mTvSubTitle = (TextView) findViewById(R.id.tvSubtitle);
		mIvBg = (ImageView) findViewById(R.id.ivTitleBg);
		
		FontUtils.setHiraginoBoldFont(mTvTitle);
		FontUtils.setHiraginoFont(mTvSubTitle);
		
		
		findViewById(R.id.ivBack).setOnClickListener(this);
		
		
		mRecyclerView = (XRecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		
		 // The footer shown while a further page loads; it is given full width and wrap-content
		 // height because an inflated view with no parent has no layout params.
		 View loadingView = View.inflate(this, R.layout.layout_load_more, null);
		TextView tv = (TextView) loadingView.findViewById(R.id.tv);
		FontUtils.setHiraginoFont(tv);
    	loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addFootView(loadingView);
		mRecyclerView.setPullRefreshEnabled(true);
		mRecyclerView.setRefreshProgressStyle(22);
		mRecyclerView.setLoadingListener(this);
		
		
		// Inflated here but only added to the list when the adapter is first created, so the
		// description row appears together with the first articles.
		mListHeaderView = View.inflate(this, R.layout.subject_content_list_header, null);
		mTvSubjectDesc = (TextView) mListHeaderView.findViewById(R.id.tvDesc);
		FontUtils.setHiraginoFont(mTvSubjectDesc);
		
		
		mCurrentPage = 1;
		getSubjectContent(mCurrentPage, false);
	}
	
	
	/**
	 * Requests one page of the subject. Page 1 also fills the title views and replaces the list;
	 * later pages are appended. isPullToRefresh picks which loading indicator each callback must
	 * end.
	 */
	private void getSubjectContent(final int page, final boolean isPullToRefresh) {
		// Only the first load uses the blocking dialog; a pull-to-refresh and a load-more show
		// their own indicators in the list.
		if (page == 1 && !isPullToRefresh) {
			 mLoadingDialog.show(SubjectContentActivity.this);
		}
		LinkedHashMap<String, String> args = new LinkedHashMap<String, String>();
		args.put("subject_id", mCurrentSubjectId);
		args.put("page", String.valueOf(page));
		HttpUtils.get(UrlBuilder.buildUrl("subject", "getSubjectList", args),
				new HttpCallback() {
					@Override
					public void onSuccess(String resultString) {

						// Each branch ends exactly the indicator that started this request. After
						// a refresh, load-more is turned on again, since an earlier "055" reply
						// may have turned it off.
						if (page == 1) {
							if (isPullToRefresh) {
								mRecyclerView.refreshComplete();
								mRecyclerView.setLoadingMoreEnabled(true);
							} else {
								mLoadingDialog.dismiss();
							}
						} else {
							mRecyclerView.loadMoreComplete();
						}
						
						// A "055" reply ends paging. Before the adapter exists it is ignored, so
						// an empty first page leaves load-more as it was.
						if ("055".equals(resultString)) {// 没有更多数据
							if (mListAdapter != null) {
								mRecyclerView.setLoadingMoreEnabled(false);
							}
						} else if (!TextUtils.isEmpty(resultString)) {
							ResponseResult responseResult = ResponseParser
									.parse(resultString);
							mSubjectContent = ResponseParser
									.toSubjectContent(responseResult);
							if(mSubjectContent != null){
								if (page == 1) {
									setTitleView();
								}
								
								// An empty article list changes nothing, so the list is not
								// cleared even on page 1.
								if (!mSubjectContent.getArticles().isEmpty()) {
									// 第一页的数据替换旧列表
									if (page == 1) {
										mArrArticle.clear();
									}
									mArrArticle.addAll(mSubjectContent.getArticles());
									updateListAdapter();
								}
							}
							
						}
					}

					@Override
					public void onFail(String errString) {

						if (page == 1) {
							if (isPullToRefresh) {
								mRecyclerView.refreshComplete();
							} else {
								mLoadingDialog.dismiss();
							}
						} else {
							mRecyclerView.loadMoreComplete();
							// A failed page is asked again, unless a refresh reset the page since.
							if (mCurrentPage == page) {
								mCurrentPage--;
							}
						}
					}
				});
		
	}



	/**
	 * The first call sets the layout manager, adds the header and then sets the adapter. Later
	 * calls only notify, which relies on the adapter reading the same mArrArticle that the
	 * callbacks clear and fill.
	 */
	final void updateListAdapter() {
		if(mListAdapter == null){
			mListAdapter = new ArticleListAdapter2(this, mArrArticle);
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			layoutManager.setOrientation(OrientationHelper.VERTICAL);
			mRecyclerView.setLayoutManager(layoutManager);

			mRecyclerView.addHeaderView(mListHeaderView);
			mRecyclerView.setAdapter(mListAdapter);
			
		}else{
			mListAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Uses the page-1 response. Later pages overwrite mSubjectContent but do not call this.
	 */
	final void setTitleView() {
		ImageLoader.display(mIvBg, mSubjectContent.getBgUrl());
		mTvTitle.setText(mSubjectContent.getTitle());
		mTvSubTitle.setText(mSubjectContent.getSubTitle());
		mTvSubjectDesc.setText(mSubjectContent.getDesc());
	}
	

	@SuppressWarnings("deprecation")
	@Override
	public void onTopViewScroll(int h) {

		ViewGroup.LayoutParams params = mTitleBar.getLayoutParams();
		// h is the scroll delta, so scrolling up (positive h) shrinks the bar. The height is then
		// held between 45 and 135 dp.
		params.height -= h;
		int minHeight = DensityUtils.dpToPx(SubjectContentActivity.this, 45);
		int maxHeight = DensityUtils.dpToPx(SubjectContentActivity.this, 135);
		if (params.height < minHeight) {
			params.height = minHeight;
		}
		if (params.height > maxHeight) {
			params.height = maxHeight;
		}
		// If dpToPx gives 45 and 135, then at a height of 90 the ratio is (135-90)/45 = 1, so the
		// size is 19 - 2 = 17. It runs from 19 at full height to 15 at the minimum.
		float fontReduceSize = 19 - (((float)(maxHeight - params.height) / minHeight)) * 2;
		mTvTitle.setTextSize(fontReduceSize);
		
		// Fades out over the first 45 dp of collapse: at 90 it is 1 - 1 = 0. Lower heights give
		// negative values, which are clamped to 0 below.
		float alpha = 1 - (((float)(maxHeight - params.height) / minHeight));
		ViewHelper.setAlpha(mTvSubTitle, alpha < 0 ? 0 : alpha);
		ViewHelper.setAlpha(mViewBar, alpha < 0 ? 0 : alpha);
		
		// Collapse fraction from 0 to 1: at 90 it is 45/90 = 0.5, which lifts the texts by 15 of
		// the 30 dp.
		float percent = (float)(maxHeight - params.height)/(maxHeight - minHeight);
		int dpOffset = DensityUtils.dpToPx(this, 30);
		float offset = dpOffset * percent;
		ViewHelper.setTranslationY(mTvTitle, 0 - offset);
		ViewHelper.setTranslationY(mTvSubTitle, 0 - offset);
		ViewHelper.setTranslationY(mViewBar, 0 - offset);

		mTitleBar.setLayoutParams(params);
		
		ShapeDrawable shapeDrawable = new ShapeDrawable();
		shapeDrawable.getPaint().setColor(Color.parseColor("#99000000"));
		float current = (float)(maxHeight - params.height)/(maxHeight - minHeight);
		// The shade goes from alpha 0 at full height to 255 when fully collapsed; at 90 it is 127.
		int drawableAlpha = (int) (255 * current);
		shapeDrawable.setAlpha(drawableAlpha);
		mShadeView.setBackgroundDrawable(shapeDrawable);
		
		
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}

	}
	
	
	@Override
	public void onRefresh() {

		mCurrentPage = 1;
		getSubjectContent(mCurrentPage, true);
	
	}

	@Override
	public void onLoadMore() {
		
		mCurrentPage++;
		getSubjectContent(mCurrentPage, false);
	}


}
