/*
 * Runs a keyword search against the "seek"/"getseekresult" endpoint and shows the paged results,
 * or a no-data view when nothing matches. The search button doubles as a cancel button:
 * afterTextChanged labels it "取消" while the field is empty and "搜索" otherwise, and searchOnClick
 * finishes the activity when the field is empty. search(false, text) starts over at page 1 and
 * replaces mArrHomeInfo, while the adapter's load-more callback calls search(true, mSearchStr) to
 * append the next page. Tapping a row of view type 1 or 3 opens ArticleContentActivity with the
 * item's id and a matching type code.
 */
package com.norvavel.tormemex;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.adapter.HomeListAdapter3;
import com.norvonor.adapter.LoadMoreAdapter;
import com.norvonor.model.ContentItem;
import com.norvonor.model.ResponseResult;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.ToastUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 全局搜索
 * 
 *
 */

public class SearchActivity extends SwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String TAG = "SearchActivity";

    /**
     * Built lazily on the first non-empty result; it stays null while searches return nothing.
     */
    HomeListAdapter3 mListAdapter;

    TextView mTvBtnSearch;

    ImageView mIvClear;

    ListView mListView;

    private EditText mEditText;

    private View mViewNoData;

    /**
     * Shared dialog shown only for new searches; load-more requests run without it.
     */
    LoadingDialog mLoadDialog = LoadingDialog.getInstance();

    /**
     * 搜索关键字
     */
    String mSearchStr = "";

    /**
     * Page sent with the next request; search moves it forward and back.
     */
    private int mCurrentPage = 1;

    /**
     * 首页信息List
     */
    ArrayList<ContentItem> mArrHomeInfo = new ArrayList<ContentItem>();

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "搜索";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mEditText = (EditText) findViewById(R.id.et);
        mTvBtnSearch = (TextView) findViewById(R.id.tvBtnSearch);
        // The field starts empty, so the button starts as cancel; the text watcher keeps this
        // label in step afterwards.
        mTvBtnSearch.setText("取消");
        mIvClear = (ImageView) findViewById(R.id.ivClear);
        mListView = (ListView) findViewById(R.id.list);
        mViewNoData = findViewById(R.id.layoutNoData);
        mListView.setOnItemClickListener(this);
        FontUtils.setHiraginoFont(mEditText);
        FontUtils.setHiraginoFont(mTvBtnSearch);
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvNoData));
        mTvBtnSearch.setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and turns the button into cancel, and
                // searchOnClick follows the same rule.
                if (s == null || s.length() == 0) {
                    mIvClear.setVisibility(View.GONE);
                    mTvBtnSearch.setText("取消");
                } else {
                    mIvClear.setVisibility(View.VISIBLE);
                    mTvBtnSearch.setText("搜索");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBtnSearch:
                searchOnClick();
                break;
            case R.id.ivClear:
                // Clearing the field fires the watcher, which hides this icon and relabels the
                // button as cancel.
                mEditText.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * 点击搜索按钮
     */
    private void searchOnClick() {
        String searchStr = mEditText.getText().toString();
        if (TextUtils.isEmpty(searchStr)) {
            // An empty field means the button reads cancel, so a tap closes the screen.
            finish();
        } else {
            // Text made only of spaces is rejected, but valid text is searched exactly as typed,
            // untrimmed.
            if (TextUtils.isEmpty(searchStr.trim())) {
                ToastUtils.show("请输入搜索的内容");
            } else {
                // Remembered so that load-more pages keep using the submitted keyword even if the
                // field is edited afterwards.
                mSearchStr = searchStr;
                search(false, searchStr);
            }
        }
    }

    /**
     * 查询
     * 
     * @param isLoadMore 是否加载更多
     * @param text 查询文字
     */
    final void search(final boolean isLoadMore, String text) {
        // A new search restarts at page 1 with the dialog. Load-more advances the page before the
        // request, and a failed load-more steps it back, so the next one asks that page again.
        if (!isLoadMore) {
            mCurrentPage = 1;
            mLoadDialog.show(this);
        } else {
            mCurrentPage++;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(mCurrentPage));
        params.put("content", text);
        String url = UrlBuilder.buildUrl("seek", "getseekresult", params);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String res) {
                if (!isLoadMore) {
                    mLoadDialog.dismiss();
                }
                // "055" is matched on the raw body: during load-more it means no more pages, and
                // for a new search it means no matches, which hides the list and shows the no-data
                // view.
                if ("055".equals(res)) {
                    if (isLoadMore) {// 全部加载完成
                        if (mListAdapter != null) {
                            mListAdapter.setHasMore(false);
                        }
                    } else {// 没有搜索结果
                        ToastUtils.show("没有搜索结果");
                        mListView.post(new Runnable() {
                            public void run() {
                                mListView.setSelection(0);
                            }
                        });
                        switchShowView(false);
                    }
                } else {
                    // An empty body is ignored; for a new search the dialog has already been
                    // closed above.
                    if (TextUtils.isEmpty(res)) {
                        return;
                    }
                    ResponseResult result = ResponseParser.parse(res);
                    ArrayList<ContentItem> arrHomeInfo = ResponseParser.parseContents(result);
                    if (arrHomeInfo != null) {
                        // A new search scrolls to the top; a non-empty page replaces the list and
                        // an empty page shows the no-data view instead.
                        if (!isLoadMore) {// 刷新
                            mListView.post(new Runnable() {
                                public void run() {
                                    mListView.setSelection(0);
                                }
                            });
                            if (!arrHomeInfo.isEmpty()) {
                                mArrHomeInfo.clear();
                                mArrHomeInfo.addAll(arrHomeInfo);
                                updateListAdapter();
                                // 新的搜索可以重新加载更多
                                mListAdapter.setHasMore(true);
                                switchShowView(true);
                            } else {
                                switchShowView(false);
                            }
                        } else {// 加载更多
                            // Load-more appends only non-empty pages, and leaves the hasMore state
                            // unchanged.
                            if (!arrHomeInfo.isEmpty()) {
                                mArrHomeInfo.addAll(arrHomeInfo);
                                updateListAdapter();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFail(String res) {
                if (!isLoadMore) {
                    // A failed new search only closes the dialog, so earlier results stay on
                    // screen.
                    mLoadDialog.dismiss();
                } else {
                    mCurrentPage--;
                }
            }
        });
    }

    /**
     * 更新ListView
     */
    final void updateListAdapter() {
        if (mListAdapter == null) {
            // Created once; its load-more callback continues the last submitted search.
            mListAdapter = new HomeListAdapter3(this, mArrHomeInfo,
                    new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Uses mSearchStr, the last submitted keyword, and not the current field text.
                    search(true, mSearchStr);
                }
            });
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 切换显示
     * 
     * @param isFindData 是否有数据
     */
    final void switchShowView(boolean isFindData) {
        // Exactly one of the list and the no-data view is visible after each call.
        if (isFindData) {
            mListView.setVisibility(View.VISIBLE);
            mViewNoData.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mViewNoData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same position is used both for the adapter's view type and as an index into
        // mArrHomeInfo.
        int itemType = mListAdapter.getItemViewType(position);
        // 只响应类型 1 和 3 的条目
        if (itemType == 3
                || itemType == 1) {
            Intent intent = new Intent(this, ArticleContentActivity.class);
            intent.putExtra("id", mArrHomeInfo.get(position).getId());
            // View type 1 sends type code 1001, and view type 3 sends 1002.
            if (itemType == 1) {
                intent.putExtra("type", 1001);
            } else {
                intent.putExtra("type", 1002);
            }
            startActivity(intent);
        }
    }
}
