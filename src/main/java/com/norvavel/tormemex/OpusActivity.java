/*
 * Lists works for a chosen category in an XRecyclerView with pull-to-refresh and load-more paging.
 * A row of tabs comes from the parallel arrays mArrTypeId and mArrType. Picking a tab moves the
 * highlight, resets the page to 1 and reloads, replacing the list. Start-up shows the list from
 * OpusCache at once and then fetches page 1; every page-1 success writes mArrOpus back to that
 * cache. A toggle rebuilds the adapter with either a linear or a two-column staggered layout.
 * Scrolls reported by StickyNavLayout shrink the title bar between 45 dp and 90 dp.
 */
package com.norvavel.tormemex;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.adapter.OpusAdapter;
import com.norvonor.cache.OpusCache;
import com.norvonor.model.WorkItem;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.StickyNavLayout;
import com.norvonor.widget.swipeback.SwipeBackActivity;
import com.norvonor.widget.xrecyclerview.XRecyclerView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OpusActivity extends SwipeBackActivity implements OnClickListener, StickyNavLayout.OnTopViewScrollListener,XRecyclerView.LoadingListener {
	public static final String TAG = OpusActivity.class.getSimpleName();

	/**
	 * Index i of mArrTypeId is the term id sent for tab label i of mArrType. Both arrays hold
	 * seven entries and must stay aligned.
	 */
	private String[] mArrTypeId = {"2", "8", "10", "11", "9","10693", "12"};
	private String[] mArrType = {"全部", "建筑", "室内", "景观", "规划", "艺术", "其他"};
	
	/**
	 * 展示方式
	 */
	public enum LayoutType{FLOW, WATERFALL}

    private View mTitleBar;
    private TextView mTvTitle, mTvSubTitle;
    HorizontalScrollView mHsv;
    private LinearLayout mHsvLayout;
    private ImageView mIvSwitch;
    
    XRecyclerView mRecyclerView;
    
    OpusAdapter mListAdapter;
    LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
    
    /**
     * onCreate points this at the list OpusCache returns. Later loads clear and add to it in
     * place, so updateListAdapter can just notify.
     */
    ArrayList<WorkItem> mArrOpus = new ArrayList<>();
    private ArrayList<TextView> mArrTypeView = new ArrayList<>();
    /**
     * Last page requested for the current category. onLoadMore raises it before asking, and
     * category switches and refreshes set it to 1.
     */
    private int mCurrentPage;
    private int mCurrentTypeIndex = 0;
    private LayoutType mCurrentLayoutType = LayoutType.FLOW;
    
	@Override
	protected String setYouMengPageName() {
		return "作品";
	}
	@Override
	protected boolean letSystemBarTranslucent() {
		return true;
	}
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opus);
        StickyNavLayout stickyNavLayout = (StickyNavLayout) findViewById(R.id.idSticky);
        stickyNavLayout.setOnTopViewScrollListener(this);
        mTitleBar = findViewById(R.id.titlebar);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvSubTitle = (TextView) findViewById(R.id.tvSubtitle);
        FontUtils.setHiraginoFont(mTvTitle);
        FontUtils.setHiraginoFont(mTvSubTitle);
        findViewById(R.id.ivBack).setOnClickListener(this);
        mIvSwitch = (ImageView) findViewById(R.id.ivRight);
        mIvSwitch.setOnClickListener(this);
        mHsv = (HorizontalScrollView) findViewById(R.id.id_stickynavlayout_centerview);
        mHsvLayout = (LinearLayout) findViewById(R.id.hsvLayout);
    	mRecyclerView = (XRecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);
   	   View footView = View.inflate(this, R.layout.layout_load_more, null);
          TextView tv = (TextView) footView.findViewById(R.id.tv);
        FontUtils.setHiraginoFont(tv);
    	  footView.setLayoutParams(new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
   	   mRecyclerView.addFootView(footView);
      mRecyclerView.setPullRefreshEnabled(true);
      mRecyclerView.setRefreshProgressStyle(22);
      mRecyclerView.setLoadingListener(this);

        setDataTypeView();
        mCurrentTypeIndex = 0;
        mCurrentPage = 1;
        // The cached works show before the network answers. Page-1 success then clears them
        // (isTypeChanged is false here) and appends fresh items.
        mArrOpus = OpusCache.getInstance().getOpusList();
        updateListAdapter(false);
        getOpusData(false, mArrTypeId[mCurrentTypeIndex], mCurrentPage,false);
    }
    
    /**
     * isTypeChanged replaces the list instead of appending. isPullToRefresh marks a pull-to-refresh,
     * whose page 1 uses the refresh indicator instead of the loading dialog.
     */
    private void getOpusData(final boolean isTypeChanged, String termId, final int page,final boolean isPullToRefresh){
    	if(page==1&&!isPullToRefresh)
		mLoadingDialog.show(this);
    	LinkedHashMap<String, String> map = new LinkedHashMap<>();
    	map.put("term_id", termId);
    	map.put("page", String.valueOf(page));
    	HttpUtils.get(UrlBuilder.buildUrl("work", "getdatalist", map), new HttpUtils.HttpCallback() {

			@Override
			public void onSuccess(String response) {
				// A late reply for another category only ends its own indicator.
				boolean isOtherType = !termId.equals(mArrTypeId[mCurrentTypeIndex]);
				if(page == 1){
					// Page 1 empties the list and refreshes the adapter before the body is
					// checked, so a "055" or failed page 1 shows it empty.
					if(!isOtherType){
						mArrOpus.clear();
						updateListAdapter(false);
					}
					if(isPullToRefresh){
						mRecyclerView.refreshComplete();
						mRecyclerView.setLoadingMoreEnabled(true);
					}
					else mLoadingDialog.dismiss(); 
				}
				else{
				   mRecyclerView.loadMoreComplete();
				}
				if(isOtherType) return;
				// A "055" body ends handling for refreshes and load-more. Only a category switch
				// carries it on to parsing.
				if(!"055".equals(response) || isTypeChanged){
		         if(!TextUtils.isEmpty(response)){
					// Code "001" stops further load-more for this category. A pull-to-refresh page
					// 1 turns it back on.
					if("001".equals(ResponseParser.parse(response).getCode())){
						if(mListAdapter != null)
					   	 mRecyclerView.setLoadingMoreEnabled(false); 
					}else{
					ArrayList<WorkItem> arrItems = ResponseParser.parseWorkList(ResponseParser.parse(response));
					if(arrItems != null){
						// A category switch always replaces the list, even with an empty result.
						// Other loads append only when items came back, so an empty page 2 leaves
						// the list unchanged.
						if(isTypeChanged){
						    mArrOpus.clear();
						    mArrOpus.addAll(arrItems);
						    updateListAdapter(false);
						}else{
						 if(!arrItems.isEmpty()){
						    mArrOpus.addAll(arrItems);
						    updateListAdapter(false);}
						}
						
						// Only page 1 is cached, and at this point mArrOpus holds just that page's
						// items.
						if(page == 1){
							OpusCache.getInstance().saveOpusList(mArrOpus);
						}
					}
					}
				}
				}
			}
			
			@Override
			public void onFail(String strMsg) {
				if(page == 1){
				if(isPullToRefresh) mRecyclerView.refreshComplete();
				else mLoadingDialog.dismiss();
				}
				else mRecyclerView.loadMoreComplete();
				// The next load-more asks a failed page again, unless a category switch or a
				// refresh has reset the page since.
				if(page > 1 && mCurrentPage == page && termId.equals(mArrTypeId[mCurrentTypeIndex])) mCurrentPage--;
			}
		});
    }
    
    /**
     * Builds a new layout manager and adapter on the first call or a layout switch, and otherwise
     * only notifies. StaggeredGridLayoutManager does not extend LinearLayoutManager, so the
     * instanceof checks tell the old layout apart. The new manager starts at the old first visible
     * position. Any exception from the two-span lookup is swallowed, leaving the new list at its
     * own start.
     */
    final void updateListAdapter(final boolean isLayoutTypeChange){
    	if (isLayoutTypeChange || mListAdapter == null) {
    		if(mCurrentLayoutType==LayoutType.FLOW){
    			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    			if(mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager){
    				StaggeredGridLayoutManager oldLayoutManager =(StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
    				try {
    					// findFirstVisibleItemPositions returns one position per span. The array
    					// of two matches the two-column grid, and the first span's value is used.
    					layoutManager.scrollToPosition(oldLayoutManager.findFirstVisibleItemPositions(new int[2])[0]);
					}catch (Exception e) {
					}
    			}
    			mRecyclerView.setLayoutManager(layoutManager);
    		}
    		if(mCurrentLayoutType==LayoutType.WATERFALL){
    			StaggeredGridLayoutManager waterFlay = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    			waterFlay.setOrientation(StaggeredGridLayoutManager.VERTICAL);
    			if(mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager){
    				LinearLayoutManager oldLayoutManager =(LinearLayoutManager) mRecyclerView.getLayoutManager();
    				waterFlay.scrollToPosition(oldLayoutManager.findFirstVisibleItemPosition());
    			}
    			mRecyclerView.setLayoutManager(waterFlay);
    		}
    		
    		mListAdapter = new OpusAdapter(this, mArrOpus, mCurrentLayoutType);
    		mRecyclerView.setAdapter(mListAdapter);
       	} else {
       		mListAdapter.notifyDataSetChanged();
       	}
    }
    
    /**
     * Each tab is 55 dp wide with a 10 dp left gap, except the first. The first starts highlighted
     * to match mCurrentTypeIndex 0, and its index is stored as the view tag for the click handler.
     */
    private void setDataTypeView(){
    	LinearLayout.LayoutParams params;
    	int dp10 = DensityUtils.dpToPx(this, 10);
    	for(int i = 0; i < mArrType.length; i++){
    	 final TextView tv = new TextView(this);
    	 Resources res = getResources();
    	 final int sectorWidth = DensityUtils.dpToPx(this, 55);
    	 params = new LinearLayout.LayoutParams(sectorWidth, LinearLayout.LayoutParams.MATCH_PARENT);
    	 if(i == 0)tv.setBackgroundColor(res.getColor(R.color.bg_f0));
    	 else params.setMargins(dp10, 0, 0, 0);
    	 tv.setLayoutParams(params);
    	 tv.setGravity(Gravity.CENTER);
    	 tv.setTextColor(res.getColor(R.color.font_6));
    	 tv.setTextSize(15);
    	 tv.setText(mArrType[i]);
    	 tv.setTag(Integer.valueOf(i));
    	 tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Integer index = (Integer) v.getTag();
				switchDataType(index);
				// 将选中的分类滚动到可见区域中间
				int screenWidth = PreferenceHelper.getInt("screen_width") - DensityUtils.dpToPx(OpusActivity.this, 12) * 2;
				// Scrolls so the tapped tab sits near the middle of the visible strip, clamped at
				// 0. At 1 px per dp with a stored width of 360, screenWidth is 336. For index 3
				// that gives 165 + 30 + 12 - 168 + 27 - 10 = 56; for index 0 it gives -139, so the
				// strip scrolls to 0.
				int nMoveDistance = index * sectorWidth+ index * DensityUtils.dpToPx(OpusActivity.this, 10) + DensityUtils.dpToPx(OpusActivity.this, 12) - screenWidth / 2 + sectorWidth / 2- DensityUtils.dpToPx(OpusActivity.this, 10);
				mHsv.smoothScrollTo((nMoveDistance < 0 ? 0 : nMoveDistance),0);
			}
		});
    	 FontUtils.setHiraginoFont(tv);
    	 mArrTypeView.add(tv);
    	 mHsvLayout.addView(tv);
    	}
    }
    
   
    /**
     * Indexes past the last tab are ignored. Otherwise the highlight moves from the old tab to the
     * new one, paging restarts at 1 with load-more on, and the fetch runs with isTypeChanged true
     * so the result replaces the list.
     */
    final void switchDataType(int type){
    	if(type <= mArrTypeView.size() - 1){
    		mRecyclerView.post(new Runnable() {
				
				@Override
				public void run() {
					mRecyclerView.scrollToPosition(1);
	    		}
	    	});
    		mArrTypeView.get(mCurrentTypeIndex).setBackgroundColor(Color.TRANSPARENT);
    		mCurrentTypeIndex = type;
    		mArrTypeView.get(mCurrentTypeIndex).setBackgroundColor(getResources().getColor(R.color.bg_f0));
    		mCurrentPage = 1;
    		mRecyclerView.setLoadingMoreEnabled(true); 
    		getOpusData(true, mArrTypeId[mCurrentTypeIndex], mCurrentPage,false);
    	}
    }
    
	@Override
	public void onTopViewScroll(int y) {
		ViewGroup.LayoutParams params = mTitleBar.getLayoutParams();
		params.height -= y;
		int dp45 = DensityUtils.dpToPx(this, 45);
		int dp90 = DensityUtils.dpToPx(this, 90);
		if(params.height < dp45)
			params.height = dp45;
		if(params.height > dp90)
			params.height = dp90;
		float newTextSize = 22f - (float)(dp90 - params.height) / dp45 * 5;
		mTvTitle.setTextSize(newTextSize);
		float newAlpha = (float)(params.height - dp45) / dp45;
		ViewHelper.setAlpha(mTvSubTitle, newAlpha);
		mTitleBar.setLayoutParams(params);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivRight:
			switchLayoutType();
			break;
		default:
			break;
		}
	}
	
	private void switchLayoutType(){
		// Flips between FLOW and WATERFALL, sets the matching icon, then forces updateListAdapter
		// to rebuild with the new layout manager.
		mCurrentLayoutType = mCurrentLayoutType == LayoutType.FLOW ? LayoutType.WATERFALL :LayoutType.FLOW;
		mIvSwitch.setImageResource(mCurrentLayoutType == LayoutType.FLOW ? R.drawable.icon_opus_flow :R.drawable.icon_opus_waterfall);
		updateListAdapter(true);
		
	}
	@Override
	public void onRefresh() {
		   // A refresh reloads page 1 of the current category with the pull indicator instead of
		   // the dialog. On success that page replaces the list and re-enables load-more.
		   mCurrentPage = 1;
	       getOpusData(false, mArrTypeId[mCurrentTypeIndex], mCurrentPage,true);
	}
	@Override
	public void onLoadMore() {
		// The page is raised before the request. onFail lowers it again if the category and page
		// are still unchanged.
		mCurrentPage++;
		getOpusData(false, mArrTypeId[mCurrentTypeIndex], mCurrentPage,false);
	}
}
