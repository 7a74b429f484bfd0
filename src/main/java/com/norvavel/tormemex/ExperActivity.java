/*
 * Shows a paged, pull-to-refresh list of article summaries under a title bar that collapses as the
 * sticky layout scrolls. onCreate shows the cached list, then asks for page 1. Pull-to-refresh and
 * load-more both call getExperData with mCurrentPage, and its callback clears mArrExper on page 1,
 * appends parsed items and caches page 1. The page counter and the list the adapter was built with
 * are the state these callbacks share.
 */
package com.norvavel.tormemex;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.adapter.ArticleListAdapter;
import com.norvonor.model.ArticleSummaryItem;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.cache.DataCache;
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

public class ExperActivity extends SwipeBackActivity implements View.OnClickListener, StickyNavLayout.OnTopViewScrollListener, XRecyclerView.LoadingListener {
    public static final String TAG = "ExperActivity";

    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private View mTitleBar;

    XRecyclerView mRecyclerView;
    ArticleListAdapter mListAdapter;

    /**
     * Page last requested. onLoadMore raises it before the request, onRefresh resets it to 1, and
     * it is lowered again when a later page fails.
     */
    private int mCurrentPage;

    LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    /**
     * onCreate replaces it with the cached list before the adapter is built on it. After that it
     * is only cleared and refilled in place, so the adapter keeps showing this same list.
     */
    ArrayList<ArticleSummaryItem> mArrExper = new ArrayList<>();

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "经验";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exper);

        StickyNavLayout stickyNavLayout = (StickyNavLayout) findViewById(R.id.idSticky);
        stickyNavLayout.setOnTopViewScrollListener(this);

        mTitleBar = findViewById(R.id.titlebar);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvSubTitle = (TextView) findViewById(R.id.tvSubtitle);
        FontUtils.setHiraginoFont(mTvTitle);
        FontUtils.setHiraginoFont(mTvSubTitle);

        findViewById(R.id.ivBack).setOnClickListener(this);

        mRecyclerView = (XRecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);

        View loadMore = View.inflate(this, R.layout.layout_load_more, null);
        FontUtils.setHiraginoFont((TextView)loadMore.findViewById(R.id.tv));
        loadMore.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addFootView(loadMore);
        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingListener(this);

        // Cached items show at once; the reply to page 1 then clears them.
        mArrExper = DataCache.getInstance().getExperience();
        updateListAdapter();

        mCurrentPage = 1;
        getExperData(mCurrentPage, false);
    }

    private void getExperData(final int page, final boolean isPullToRefresh) {
        // Pull-to-refresh has its own header, so only a plain first load shows the dialog; later
        // pages use the footer.
        if(page==1 && !isPullToRefresh) mLoadingDialog.show(this);

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("page", String.valueOf(page));
        HttpUtils.get(UrlBuilder.buildUrl("experience", "getdatalist", params), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Page 1 clears the list and refreshes the adapter before the body is checked, so
                // the display matches the list whatever the body is; other pages only close the
                // load-more footer.
                if(page==1) {
                    mArrExper.clear();
                    updateListAdapter();
                    if(isPullToRefresh) {
                        mRecyclerView.refreshComplete();
                        mRecyclerView.setLoadingMoreEnabled(true);
                    } else {
                        mLoadingDialog.dismiss();
                    }
                } else mRecyclerView.loadMoreComplete();

                // "055" means there is no more data to load
                if ("055".equals(result)) {
                    // On page 1 this leaves the list empty, since it was cleared above, and stops
                    // load-more until a refresh turns it back on.
                    if(mListAdapter!=null)   mRecyclerView.setLoadingMoreEnabled(false);
                } else if(TextUtils.isEmpty(result)) {
                    // An empty body leaves things as set above, which on page 1 means an empty
                    // list.
                    return;
                } else {
                    ArrayList<ArticleSummaryItem> arr = ResponseParser.parseExperList(ResponseParser.parse(result));
                    // A null or empty result changes nothing here, so on page 1 the screen stays
                    // empty while the cache keeps what it held before.
                    if (arr != null && !arr.isEmpty()) {
                        mArrExper.addAll(arr);
                        updateListAdapter();
                        // Only page 1 is cached, so the cache holds the first page alone.
                        if(page==1)   DataCache.getInstance().saveExperience(mArrExper);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                if(page==1) {
                    if(isPullToRefresh)  mRecyclerView.refreshComplete();
                    else mLoadingDialog.dismiss();
                } else mRecyclerView.loadMoreComplete();
                // A failed page is asked again, unless a refresh has reset the page since.
                if(page>1 && mCurrentPage==page) mCurrentPage--;
            }
        });
    }

    /**
     * Built once on mArrExper with a vertical layout; later calls only notify the adapter of
     * changes made to that same list.
     */
    final void updateListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new ArticleListAdapter(ExperActivity.this, mArrExper);
            LinearLayoutManager layoutManager = new LinearLayoutManager(ExperActivity.this);
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTopViewScroll(int dis) {
        ViewGroup.LayoutParams lParams = mTitleBar.getLayoutParams();
        // A positive dis shrinks the bar and a negative one grows it; the height is then held
        // between 45dp and 90dp.
        lParams.height -= dis;

        int titleBarMinHeight = DensityUtils.dpToPx(this, 45);
        int titleBarMaxHeight = DensityUtils.dpToPx(this, 90);
        if(lParams.height<titleBarMinHeight) lParams.height = titleBarMinHeight;
        if(lParams.height>titleBarMaxHeight)  lParams.height = titleBarMaxHeight;

        // shrink the title and fade the subtitle as the title bar collapses
        float titleTvSize = 22 - ((float)(titleBarMaxHeight-lParams.height)/titleBarMinHeight)*5;
        // Because 90dp is twice 45dp, the title goes from 22 fully open to 17 fully collapsed, for
        // example 19.5 at 67.5dp.
        mTvTitle.setTextSize(titleTvSize);

        // Subtitle alpha falls from 1 at 90dp to 0 at 45dp.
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
        // A pull restarts at page 1, and its reply turns load-more back on, which a "055" reply
        // may have switched off.
        mCurrentPage = 1;
        getExperData(mCurrentPage, true);
    }

    @Override
    public void onLoadMore() {
        // Raised before the request; onFail lowers it again if that page fails.
        mCurrentPage ++;
        getExperData(mCurrentPage, false);
    }
}
