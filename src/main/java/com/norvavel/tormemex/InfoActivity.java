/*
 * Lists information articles page by page under a collapsing title bar. The list first shows
 * cached articles and then requests page 1. Pull-to-refresh resets to page 1, and reaching the end
 * asks getInfoData for the next page. All results are merged into mArrInfo, the list the single
 * HomeListAdapter2 is built with, and page 1 results are written back to the cache. A
 * StickyNavLayout reports scroll distances to onTopViewScroll, which shrinks the title bar and
 * scales the title and subtitle.
 */
package com.norvavel.tormemex;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.adapter.HomeListAdapter2;
import com.norvonor.cache.InfoCache;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.model.HomeArticle;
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

/**
 * 资讯（信息）列表页面
 */
public class InfoActivity extends SwipeBackActivity implements View.OnClickListener, StickyNavLayout.OnTopViewScrollListener, XRecyclerView.LoadingListener {
    public static final String TAG = "InfoActivity";
    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "资讯";
    }

    LoadingDialog mLoadingDialog = LoadingDialog.getInstance();//加载进度框

    ArrayList<HomeArticle> mArrInfo = new ArrayList<HomeArticle>();
    HomeListAdapter2 mListAdapter;
    /**
     * The last page requested; onLoadMore raises it before the request, and a failed load-more may
     * lower it again.
     */
    private int mCurrentPage = 1;

    XRecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        ((StickyNavLayout) findViewById(R.id.idSticky)).setOnTopViewScrollListener(this);
        mTitleBar = findViewById(R.id.titlebar);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvSubTitle = (TextView) findViewById(R.id.tvSubtitle);
        FontUtils.setHiraginoFont(mTvTitle);
        FontUtils.setHiraginoFont(mTvSubTitle);
        findViewById(R.id.ivBack).setOnClickListener(this);

        mRecyclerView = (XRecyclerView) findViewById(R.id.id_stickynavlayout_innerscrollview);

        View view = View.inflate(this, R.layout.layout_load_more, null);
        FontUtils.setHiraginoFont((TextView) view.findViewById(R.id.tv));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecyclerView.addFootView(view);

        mRecyclerView.setPullRefreshEnabled(true);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingListener(this);

        //先显示缓存中的数据
        mArrInfo = InfoCache.getInstance().getInfoList();
        // The adapter is built here with the cached list; from then on mArrInfo is only changed in
        // place (clear, addAll) and never reassigned.
        updateListAdapter();

        mCurrentPage = 1;
        getInfoData(mCurrentPage, false);
    }

    /**
     * 获取信息数据
     *
     * @param page
     */
    private void getInfoData(final int page, final boolean isPullToRefresh) {
        if (page == 1) {
            // A pull refresh shows the list's own refresh header instead of the dialog, and later
            // pages use the load-more footer.
            if (!isPullToRefresh) mLoadingDialog.show(this);
        }

        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("page", String.valueOf(page));

        HttpUtils.get(UrlBuilder.buildUrl("information", "getIndex", map), new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (page == 1) {//如果是page= 1的信息，须将原信息数据清空
                    mArrInfo.clear();
                    updateListAdapter();//清空后立即刷新，显示始终与数据一致
                    if (isPullToRefresh) {
                        mRecyclerView.refreshComplete();
                        // Re-enabled after a refresh because reaching the last page earlier turned
                        // load-more off.
                        mRecyclerView.setLoadingMoreEnabled(true);
                    } else {
                        mLoadingDialog.dismiss();
                    }
                } else {
                    mRecyclerView.loadMoreComplete();
                }

                // The end marker is compared with the raw response, before any parsing.
                if ("055".equals(response)) {//返回结果：055表示数据已经到最后一页了
                    if (mListAdapter != null) {
                        mRecyclerView.setLoadingMoreEnabled(false);
                    }
                } else {
                    if (!TextUtils.isEmpty(response)) {
                        ArrayList<HomeArticle> arr = ResponseParser.parseInfoList(ResponseParser.parse(response));
                        if (arr != null && !arr.isEmpty()) {
                            mArrInfo.addAll(arr);
                            updateListAdapter();
                            // Only the first page is cached, so the next visit starts from page 1
                            // data.
                            if (page == 1) InfoCache.getInstance().saveInfoList(mArrInfo);
                        }
                    }
                }
            }

            @Override
            public void onFail(String data) {
                if (page == 1) {
                    if (isPullToRefresh) {
                        mRecyclerView.refreshComplete();
                    } else {
                        mLoadingDialog.dismiss();
                    }
                } else {
                    mRecyclerView.loadMoreComplete();
                    // Example: the request for page 3 fails while mCurrentPage is 3, so it drops
                    // to 2 and the next onLoadMore asks for page 3 again; if a refresh reset it to
                    // 1 meanwhile, it is left alone.
                    if (mCurrentPage == page) mCurrentPage--;//加载失败的页，下次加载更多时重新请求（期间未刷新时）
                }
            }
        });
    }

    /**
     * 更新列表展示
     */
    final void updateListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new HomeListAdapter2(this, mArrInfo);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(OrientationHelper.VERTICAL);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 透明状态栏Titlebar部分属性变化
     */
    private View mTitleBar;
    private TextView mTvTitle, mTvSubTitle;

    @Override
    public void onTopViewScroll(int topScrollHeight) {
        ViewGroup.LayoutParams layoutParams = mTitleBar.getLayoutParams();
        // A positive scroll shrinks the bar and a negative one grows it; the height is then
        // clamped to between 45dp and 90dp.
        layoutParams.height -= topScrollHeight;
        int minHeight = DensityUtils.dpToPx(this, 45F);
        int maxHeight = DensityUtils.dpToPx(this, 90F);
        if (layoutParams.height < minHeight) {
            layoutParams.height = minHeight;
        }
        if (layoutParams.height > maxHeight) {
            layoutParams.height = maxHeight;
        }

        // Because 90dp minus 45dp equals 45dp, this ratio runs from 0 at full height to 1 at the
        // minimum, taking the title from 22 down to 17; at 67.5dp it is 0.5 and the size is 19.5.
        float sizeRatio = (float) (maxHeight - layoutParams.height) / minHeight;
        float sizeDistance = 5;
        float sizeToChange = 22F - sizeRatio * sizeDistance;
        // setTextSize with a plain float uses sp.
        mTvTitle.setTextSize(sizeToChange);

        // Runs the other way: 1 (subtitle fully visible) at 90dp and 0 at 45dp.
        float alphaRatio = (float) (layoutParams.height - minHeight) / minHeight;

        ViewHelper.setAlpha(mTvSubTitle, alphaRatio);

        mTitleBar.setLayoutParams(layoutParams);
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
        // Back to page 1, so the success callback clears the list before adding fresh results.
        mCurrentPage = 1;
        getInfoData(mCurrentPage, true);
    }

    @Override
    public void onLoadMore() {
        mCurrentPage++;
        getInfoData(mCurrentPage, false);
    }
}
