/*
 * Shows a paged list of subjects under a title bar that collapses on scroll. onCreate first shows
 * the list held by SubjectCache, then requests page 1. Pull-to-refresh resets the page to 1 and
 * load-more increments it; both go through getSubjectData. On page 1 that method clears the list,
 * and for any page it appends the parsed items; page 1 results are saved back to the cache.
 * onTopViewScroll keeps the title bar between 45dp and 90dp and scales the title size, subtitle
 * alpha and shade with its height.
 */
package com.norvavel.tormemex;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.adapter.SubjectListAdapter;
import com.norvonor.cache.SubjectCache;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.model.SubjectItem;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.StickyNavLayout;
import com.norvonor.widget.swipeback.SwipeBackActivity;
import com.norvonor.widget.xrecyclerview.XRecyclerView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SubjectActivity extends SwipeBackActivity implements View.OnClickListener, StickyNavLayout.OnTopViewScrollListener, XRecyclerView.LoadingListener {

	public static final String TAG = "SubjectActivity";
	
	LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
	
	private View mTitleBar;
	private TextView mTvTitle;
	private TextView mTvSubTitle;
	private View mShadeView;
	
	XRecyclerView mRecyclerView;
	
	SubjectListAdapter mListAdapter;
	
	ArrayList<SubjectItem> mArrSubject   = new ArrayList<SubjectItem>();
	
	@Override
	protected boolean letSystemBarTranslucent() {
		return true;
	}

	@Override
	protected String setYouMengPageName() {
		return "专题";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		
		StickyNavLayout stickyNavLayout = (StickyNavLayout) findViewById(R.id.idSticky);
		stickyNavLayout.setOnTopViewScrollListener(this);

		mTitleBar = findViewById(R.id.titlebar);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvSubTitle = (TextView)findViewById(R.id.tvSubtitle);
		FontUtils.setHiraginoBoldFont(mTvTitle);
		FontUtils.setHiraginoFont(mTvSubTitle);

		mTvTitle.setText(ConfigLoader.getSubjectName());
		mTvSubTitle.setText(ConfigLoader.getSubjectDesc());
		mShadeView = findViewById(R.id.vShade);
		findViewById(R.id.ivBack).setOnClickListener(this);

		mRecyclerView = (XRecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
		View loadMoreView = View.inflate(this, R.layout.layout_load_more, null);
		FontUtils.setHiraginoFont(((TextView)loadMoreView.findViewById(R.id.tv)));
		loadMoreView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mRecyclerView.addFootView(loadMoreView);
		mRecyclerView.setPullRefreshEnabled(true);
		mRecyclerView.setRefreshProgressStyle(22);
		mRecyclerView.setLoadingListener(this);
		// The cached list becomes the adapter's backing list, so earlier results show before the
		// network answers.
		mArrSubject = SubjectCache.getInstance().getSubjects();
		updateListAdapter();
		mCurrentPage = 1;
		getSubjectData(mCurrentPage, false);
	}
	
	/**
	 * Page 1 without pull-to-refresh is the initial load and shows the loading dialog. A refresh
	 * uses the list's own indicator, so each callback closes the matching one.
	 */
	private void getSubjectData(final int page, final boolean isPullToRefresh){
		
		if (page == 1 && !isPullToRefresh) {
			mLoadingDialog.show(SubjectActivity.this);
		}
		
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("page", String.valueOf(page));
		
		HttpUtils.get(UrlBuilder.buildUrl("subject", "getSubject", params), new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String response) {
				
				if (page == 1) {
					// The list is cleared and the adapter refreshed before parsing, so page 1
					// with an empty or "055" response shows it empty.
					mArrSubject.clear();
					updateListAdapter();
					if (isPullToRefresh) {
						mRecyclerView.refreshComplete();
						// Turns load-more back on, since a "055" response on an earlier request
						// may have turned it off.
						mRecyclerView.setLoadingMoreEnabled(true);
					} else {
						mLoadingDialog.dismiss();
					}
				} else {
					mRecyclerView.loadMoreComplete();
				}
				
				if ("055".equals(response)) {
					/* 已无最新数据则不再显示加载更多 */
					if (mListAdapter != null) {
						mRecyclerView.setLoadingMoreEnabled(false);
					}
					
				} else if (!TextUtils.isEmpty(response)) {
					
					ArrayList<SubjectItem> newSubjectList = ResponseParser.parseSubjects(ResponseParser.parse(response));
					
					if (newSubjectList != null && !newSubjectList.isEmpty()) {
						
						mArrSubject.addAll(newSubjectList);
						
						updateListAdapter();

						if (page == 1) {
							// Only the first page is written to the cache, after its items have
							// been appended.
							SubjectCache.getInstance().saveSubjects(mArrSubject);
						}
					}
				}
			}
			
			@Override
			public void onFail(String error) {
				
				if (page == 1) {
					if (isPullToRefresh) {
						mRecyclerView.refreshComplete();
					} else {
						mLoadingDialog.dismiss();
					}
				} else {
					mRecyclerView.loadMoreComplete();
					// A failed page is asked again, unless a refresh has reset the page since.
					if (mCurrentPage == page) {
						mCurrentPage--;
					}
				}
			}
		});

	}
	
	/**
	 * The first call creates the adapter over mArrSubject with a vertical layout. Later calls only
	 * notify it, which works because mArrSubject is changed in place after that.
	 */
	final void updateListAdapter(){
		
		if (mListAdapter == null) {
			
			mListAdapter = new SubjectListAdapter(this, mArrSubject);
			
			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			mRecyclerView.setLayoutManager(layoutManager);
			
			mRecyclerView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTopViewScroll(int dy) {
		
		ViewGroup.LayoutParams params = mTitleBar.getLayoutParams();
		// A positive dy shrinks the bar and a negative dy grows it, clamped below.
		params.height -= dy;
		
		int minTitleHeight = DensityUtils.dpToPx(this, 45);
		int maxTitleHeight = DensityUtils.dpToPx(this, 90);
		
		if (params.height < minTitleHeight) {
			params.height = minTitleHeight;
		}
		
		if (params.height > maxTitleHeight) {
			params.height = maxTitleHeight;
		}

		// Because max is twice min, the size runs from 22 at 90dp down to 22 - 45/45*5 = 17 at
		// 45dp. The subtitle alpha below runs from 1 down to 0 over the same range.
		float textSize = 22 - (float) (maxTitleHeight - params.height) / minTitleHeight * 5;
		
		mTvTitle.setTextSize(textSize);

		float alpha = (float) (params.height-minTitleHeight)/minTitleHeight;
		ViewHelper.setAlpha(mTvSubTitle, alpha);

		mTitleBar.setLayoutParams(params);
		
		ShapeDrawable shapeDrawable = new ShapeDrawable();
		shapeDrawable.getPaint().setColor(Color.parseColor("#99000000"));
		// The opposite of the subtitle alpha: the shade is transparent at full height, for example
		// (90-90)/45*255 = 0, and fully opaque at minimum height, where (90-45)/45*255 = 255.
		shapeDrawable.setAlpha((int)((float) (maxTitleHeight - params.height) / minTitleHeight*255f));
		mShadeView.setBackgroundDrawable(shapeDrawable);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}
	
	private int mCurrentPage;	 //加载更多专题列表用的页码，每次下拉刷新后该值为1
	
	@Override
	public void onRefresh() {
		mCurrentPage = 1;
		getSubjectData(mCurrentPage, true);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request. onFail steps it back, so the same page is requested
		// again on the next load-more.
		mCurrentPage++;
		getSubjectData(mCurrentPage, false);
	}
}
