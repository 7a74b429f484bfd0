/*
 * Shows a paged, pull-to-refresh list of articles filtered by a horizontal strip of category tabs,
 * under a title bar that collapses as the sticky layout scrolls. onCreate shows the cached list at
 * once, builds the tabs and asks for page 1 of the first tab. Tab taps, pull-to-refresh and
 * load-more all end in getDataContent with the current tab id and page. Its reply callback fills
 * mArrDataContent, the list the adapter was built with. The callbacks check and update the page
 * counter, the tab index and that list, so a reply for a tab no longer selected is dropped.
 */
package com.norvavel.tormemex;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.adapter.ArticleAdapter;
import com.norvonor.model.ArticleItem2;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.cache.DataCache;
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

public class DataActivity extends SwipeBackActivity implements View.OnClickListener, StickyNavLayout.OnTopViewScrollListener, XRecyclerView.LoadingListener{
    public static final String TAG = "DataActivity";

    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private View mTitleBar;
    HorizontalScrollView mHsv;
    private LinearLayout mHsvLayout;

    XRecyclerView mRecyclerView;
    ArticleAdapter mListAdapter;

    /**
     * Server category ids, matched by index to the labels in mArrType. Both arrays hold seven
     * entries, and mCurrentTypeIndex indexes both.
     */
    private String[] mArrTypeId = {"5", "4862", "746", "146", "107", "793", "10698"};
    private String[] mArrType = {"全部", "教程", "图纸", "模型", "文本", "书籍", "其他"};
    /**
     * Page last requested for the current tab. onLoadMore raises it before the request, and onFail
     * lowers it back when a later page fails.
     */
    private int mCurrentPage;

    LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    /**
     * The list the adapter shows. onCreate replaces it with the cached list before the adapter
     * exists; after that it is only cleared and refilled in place.
     */
    ArrayList<ArticleItem2> mArrDataContent = new ArrayList<>();
    private ArrayList<TextView> mArrTypeView = new ArrayList<>();

    /**
     * Index of the highlighted tab into mArrTypeId, mArrType and mArrTypeView.
     */
    private int mCurrentTypeIndex = 0;

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "资料";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        StickyNavLayout stickyNavLayout = (StickyNavLayout) findViewById(R.id.idSticky);
        stickyNavLayout.setOnTopViewScrollListener(this);

        mTitleBar = findViewById(R.id.titlebar);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvSubTitle = (TextView) findViewById(R.id.tvSubtitle);
        FontUtils.setHiraginoFont(mTvTitle);
        FontUtils.setHiraginoFont(mTvSubTitle);

        findViewById(R.id.ivBack).setOnClickListener(this);

        mHsv = (HorizontalScrollView) findViewById(R.id.id_stickynavlayout_centerview);
        mHsvLayout = (LinearLayout)findViewById(R.id.hsvLayout);
        mRecyclerView = (XRecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);

        // The footer is given full-width layout params before it is added, because a view inflated
        // with no parent has none.
        View loadMore = View.inflate(this, R.layout.layout_load_more, null);
        FontUtils.setHiraginoFont((TextView)loadMore.findViewById(R.id.tv));
        loadMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addFootView(loadMore);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingListener(this);

        // The cached list is shown before the first request returns, with the loading dialog over
        // it for page 1.
        mArrDataContent = DataCache.getInstance().getDataContent();
        updateListAdapter();

        setDataTypeView();
        // Starts on the first tab, which setDataTypeView has already highlighted. This request is
        // not a tab change, so its reply appends to the list that page 1 handling has just
        // cleared.
        mCurrentTypeIndex = 0;
        mCurrentPage = 1;
        getDataContent(false, mArrTypeId[mCurrentTypeIndex], mCurrentPage, false);
    }

    private void getDataContent(final boolean isTypeChanged, String typeId, final int page, final boolean isPullToRefresh) {
        // Only a first page not started by pull-to-refresh shows the dialog. A pull uses the list
        // header and later pages use the footer, and the callbacks close whichever one was opened.
        if(page==1 && !isPullToRefresh) mLoadingDialog.show(this);

        // LinkedHashMap keeps page before term_id, in the order they are put, when the map is
        // handed to UrlBuilder.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        params.put("term_id", typeId);
        HttpUtils.get(UrlBuilder.buildUrl("datalist", "getdatalist", params), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Page 1 clears the list and refreshes the adapter before the body is checked, so
                // the display matches the list whatever the body is; other pages only close the
                // load-more footer. A late reply for another tab only ends its own indicator.
                boolean isOtherType = !typeId.equals(mArrTypeId[mCurrentTypeIndex]);
                if(page==1) {
                    if(!isOtherType) {
                        mArrDataContent.clear();
                        updateListAdapter();
                    }
                    if(isPullToRefresh) {
                        mRecyclerView.refreshComplete();
                        mRecyclerView.setLoadingMoreEnabled(true);
                    } else {
                        mLoadingDialog.dismiss();
                    }
                } else mRecyclerView.loadMoreComplete();
                if(isOtherType) return;

                // A bare "055" body ends here for a first load, refresh or load-more, but a reply
                // to a tab switch goes on to be parsed.
                if ("055".equals(result) && !isTypeChanged) return;
                if(TextUtils.isEmpty(result))   return;

                // "001" means there is no more data to load
                if ("001".equals(ResponseParser.parse(result).getCode())) {
                    // Load-more is turned off only once the adapter exists; a refresh or a tab
                    // switch turns it back on.
                    if(mListAdapter!=null)   mRecyclerView.setLoadingMoreEnabled(false);
                } else {
                    ArrayList<ArticleItem2> arr = ResponseParser.parseDataList(ResponseParser.parse(result));
                    if (arr != null) {
                        // A tab switch replaces the list, while other requests append only
                        // non-empty pages; for example, page 2 with ten items grows a twenty-item
                        // list to thirty. On page 1 the list was already cleared above, so both
                        // branches leave just the new page.
                        if(isTypeChanged) {
                            mArrDataContent.clear();
                            mArrDataContent.addAll(arr);
                            updateListAdapter();
                        } else if(!arr.isEmpty()) {
                            mArrDataContent.addAll(arr);
                            updateListAdapter();
                        }
                        // Only page 1 is cached, so the cache holds just the first page of the tab
                        // last loaded, which onCreate shows on the next visit.
                        if(page==1)   DataCache.getInstance().saveDataContent(mArrDataContent);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if(page==1) {
                    if(isPullToRefresh)  mRecyclerView.refreshComplete();
                    else mLoadingDialog.dismiss();
                } else mRecyclerView.loadMoreComplete();
                // The next load-more asks a failed page again, unless a tab switch or a refresh has
                // reset the page since.
                if(page>1 && mCurrentPage==page && typeId.equals(mArrTypeId[mCurrentTypeIndex])) mCurrentPage--;
            }
        });
    }

    /**
     * The first call builds the adapter on mArrDataContent with a vertical layout manager. Later
     * calls only notify, which is why the list is changed in place and never reassigned after
     * that.
     */
    final void updateListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new ArticleAdapter(DataActivity.this, mArrDataContent);
            LinearLayoutManager layoutManager = new LinearLayoutManager(DataActivity.this);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void setDataTypeView() {
        for(int i=0; i<mArrType.length; i++) {
            TextView tv = new TextView(this);
            Resources res = getResources();
            // Every tab is 55dp wide; the value is final so the click listener can use it in the
            // scroll math.
            final int tvWidth = DensityUtils.dpToPx(this, 55);
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(tvWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            // The first tab starts highlighted to match mCurrentTypeIndex 0. Every other tab gets
            // a 10dp left gap, which the scroll math counts once per preceding tab.
            if(i==0) tv.setBackgroundColor(res.getColor(R.color.bg_f0));
            else    lParams.setMargins(DensityUtils.dpToPx(this, 10), 0, 0, 0);
            tv.setLayoutParams(lParams);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(res.getColor(R.color.font_6));
            tv.setTextSize(15);
            tv.setText(mArrType[i]);
            // The tag carries the tab's index to the click listener.
            tv.setTag(Integer.valueOf(i));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();
                    switchDataType(index);

                    // scroll so that the tapped tab ends up in the middle of the strip
                    int screenWidth = PreferenceHelper.getInt("screen_width") - DensityUtils.dpToPx(DataActivity.this, 12)*2;
                    // Worked in dp at density 1 with a 360dp screen: the strip is 360 - 24 = 336
                    // wide. Index 3 gives 3*55 + 3*10 + 12 - 168 + 27 - 10 = 56. Index 0 gives
                    // -139, which is clamped to 0 below.
                    int center = tvWidth*index + DensityUtils.dpToPx(DataActivity.this,10)*index + DensityUtils.dpToPx(DataActivity.this,12)
                            - screenWidth/2 + tvWidth/2 - DensityUtils.dpToPx(DataActivity.this,10);
                    mHsv.smoothScrollTo(center<0 ? 0 : center, 0);
                }
            });
            FontUtils.setHiraginoFont(tv);
            mArrTypeView.add(tv);
            mHsvLayout.addView(tv);
        }
    }

    final void switchDataType(int index) {
        // Only the upper bound is checked; indices come from the tab tags, 0 to 6.
        if (index <= mArrTypeView.size() - 1) {
            // Posted so it runs after the current event, ending any pull-refresh header still
            // showing when the tab changes.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.refreshComplete();
                    mRecyclerView.setLoadingMoreEnabled(true);
                }
            });
            // The old tab loses its highlight before the index moves, so only the new tab stays
            // highlighted.
            mArrTypeView.get(mCurrentTypeIndex).setBackgroundColor(Color.TRANSPARENT);
            // The index moves before the request, so replies still arriving for the old tab no
            // longer match the current id and are dropped.
            mCurrentTypeIndex = index;
            mArrTypeView.get(index).setBackgroundColor(getResources().getColor(R.color.bg_f0));

            mCurrentPage = 1;
            mRecyclerView.setLoadingMoreEnabled(true);
            // isTypeChanged is true, so the reply replaces the list rather than appending to it.
            getDataContent(true, mArrTypeId[mCurrentTypeIndex], mCurrentPage, false);
        }
    }

    @Override
    public void onTopViewScroll(int dis) {
        // A positive dis shrinks the bar and a negative one grows it; the height is then held
        // between 45dp and 90dp.
        ViewGroup.LayoutParams lParams = mTitleBar.getLayoutParams();
        lParams.height -= dis;

        int titleBarMinHeight = DensityUtils.dpToPx(this, 45);
        int titleBarMaxHeight = DensityUtils.dpToPx(this, 90);
        if(lParams.height<titleBarMinHeight) lParams.height = titleBarMinHeight;
        if(lParams.height>titleBarMaxHeight)  lParams.height = titleBarMaxHeight;

        // shrink the title and fade the subtitle as the title bar collapses
        float titleTvSize = 22 - ((float)(titleBarMaxHeight-lParams.height)/titleBarMinHeight)*5;
        // With the maximum twice the minimum, the collapsed fraction runs from 0 to 1. At 90dp the
        // title is 22, at 45dp it is 22 - 5 = 17, and halfway, at 67.5dp, it is 19.5.
        mTvTitle.setTextSize(titleTvSize);

        // Alpha runs from 1 at 90dp to 0 at 45dp, so the subtitle is invisible once the bar is
        // fully collapsed.
        float alpha = (float) (lParams.height-titleBarMinHeight)/titleBarMinHeight;
        ViewHelper.setAlpha(mTvSubTitle, alpha);
        mTitleBar.setLayoutParams(lParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack: finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A pull always restarts at page 1 of the current tab without the dialog, and its reply
        // turns load-more back on.
        mCurrentPage = 1;
        getDataContent(false, mArrTypeId[mCurrentTypeIndex], mCurrentPage, true);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request, so onFail can tell whether the page that failed
        // is still the latest one.
        mCurrentPage ++;
        getDataContent(false, mArrTypeId[mCurrentTypeIndex], mCurrentPage, false);
    }
}
