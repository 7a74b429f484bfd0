/*
 * Builds the home screen: a looping pager of class cards plus an optional subject card, a row of
 * fixed entry buttons, and a list that pages through the empty-keyword search feed. onCreate wires
 * the views, requests page 1, and can forward an article id from a push tap. loadMore appends each
 * page to mItems, putting a date string before each new date, and the scroll listener calls
 * loadMore again when the last row shows. mItems, mClassNames and the paging flags are shared by
 * the adapter, the loader and the two click handlers.
 */
package com.norvavel.tormemex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonor.adapter.HomeAdapter;
import com.norvonor.adapter.LoopPagerAdapter;
import com.norvonor.adapter2.OnItemClickListener;
import com.norvonor.base.BaseActivity;
import com.norvonor.model.ContentItem;
import com.norvonor.theme.AppVariant;
import com.norvonor.theme.ConfigLoader;
import com.norvonor.theme.ConfigLoader.ClassifyItem;
import com.norvonor.util.AssetsUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.UrlBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 首页: 分类卡片(循环滑动), 各入口, 按日期分组的最新内容
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    public static final String TAG = "MainActivity";

    /**
     * Holds mItems and mClassNames by reference, so the loader shows new rows by appending to
     * mItems and calling notifyDataSetChanged.
     */
    HomeAdapter mAdapter;

    LinearLayoutManager mLayoutManager;

    /**
     * 日期标题(String)和ContentItem
     */
    ArrayList<Object> mItems = new ArrayList<Object>();

    /**
     * 分类名称, 这些类型的内容按作品显示
     */
    ArrayList<String> mClassNames = new ArrayList<String>();

    /**
     * Date of the last header appended to mItems; it carries across pages, so a date that spans
     * two pages gets only one header.
     */
    String mLastDate;

    /**
     * Number of pages parsed so far; 0 means none, so the first request asks for page 1.
     */
    private int mCurrentPage = 0;

    /**
     * True while a request is pending so scrolling cannot start a second one; both callbacks clear
     * it.
     */
    boolean mIsLoading = false;

    /**
     * Only the "055" reply turns this false and nothing resets it, so scroll loading stops for
     * good once it is false.
     */
    boolean mHasMore = true;

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "首页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.layout).setBackgroundResource(AppVariant.getMainBgRes());
        // Every entry view reports to onClick, whose switch cases match these same ids.
        int[] entryIds = {R.id.ivUser, R.id.ivSearch, R.id.ivSetting, R.id.tvOpus, R.id.tvInfo, R.id.tvData, R.id.tvExper};
        for (int id : entryIds) {
            findViewById(id).setOnClickListener(this);
        }
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvOpus));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvInfo));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvData));
        FontUtils.setHiraginoFont((TextView) findViewById(R.id.tvExper));

        // 分类卡片带着它的ClassifyItem, 专题卡片没有tag
        ArrayList<View> cards = new ArrayList<View>();
        // Class names are collected here before HomeAdapter is built, because the adapter and
        // onItemClick both read mClassNames.
        for (ClassifyItem item : ConfigLoader.getClassifyList()) {
            mClassNames.add(item.className);
            View card = newCard(item.className, item.classDesc);
            AssetsUtils.setImageFromAssets(this, card.findViewById(R.id.ivBg), "bar_img/" + item.barPicName);
            card.setTag(item);
            cards.add(card);
        }
        if (ConfigLoader.hasSubject()) {
            // Inserted at the configured index, which shifts later class cards right; for example,
            // index 1 with three class cards gives class, subject, class, class.
            cards.add(ConfigLoader.getSubjectIndex(), newCard(ConfigLoader.getSubjectName(), ConfigLoader.getSubjectDesc()));
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new LoopPagerAdapter(cards));
        // 从中间开始, 两个方向都能循环, 且第一张卡片在前
        viewPager.setCurrentItem(cards.size() * 500000);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);
        mAdapter = new HomeAdapter(this, mItems, mClassNames);
        mAdapter.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 最后一行可见时加载下一页
                if (!mIsLoading && mHasMore && mLayoutManager.findLastVisibleItemPosition() == mItems.size() - 1) {
                    // onScrolled fires many times during one fling, so the two flags are what keep
                    // this to one request at a time and none after the end.
                    loadMore();
                }
            }
        });
        // The first page is requested here rather than waiting for a scroll event.
        loadMore();

        // 推送点击(TransparentActivity)要求打开文章
        if (getIntent().getIntExtra(TransparentActivity.OPEN, 0) == TransparentActivity.TYPE_ARTICE_CONTENT) {
            // Started on top of this screen, so Back returns to the home list; the id extra is
            // passed through unchanged as a string.
            Intent articleIntent = new Intent(this, ArticleContentActivity.class);
            articleIntent.putExtra("id", getIntent().getStringExtra("id"));
            startActivity(articleIntent);
        }
    }

    private View newCard(String title, String desc) {
        View card = View.inflate(this, R.layout.main_card_item, null);
        TextView tvTitle = (TextView) card.findViewById(R.id.tvTitle);
        TextView tvDesc = (TextView) card.findViewById(R.id.tvDesc);
        tvTitle.setText(title);
        tvDesc.setText(desc);
        FontUtils.setHiraginoBoldFont(tvTitle);
        FontUtils.setHiraginoFont(tvDesc);
        // Card ids match no entry case in onClick, so card taps reach its default branch, where
        // the tag decides the target.
        card.setOnClickListener(this);
        return card;
    }

    /**
     * 加载下一页(全部内容, 即空关键字的搜索), "055" 表示没有更多
     */
    final void loadMore() {
        mIsLoading = true;
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Asks for the page after the last parsed one; after two good pages this sends page 3.
        params.put("page", String.valueOf(mCurrentPage + 1));
        params.put("content", "");
        String url = UrlBuilder.buildUrl("seek", "getseekresult", params);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String res) {
                // Cleared first so that every early return below leaves loading unblocked.
                mIsLoading = false;
                if ("055".equals(res)) {
                    mHasMore = false;
                    return;
                }
                // An empty body returns without advancing mCurrentPage, so the next scroll to the
                // bottom retries the same page.
                if (TextUtils.isEmpty(res)) {
                    return;
                }
                ArrayList<ContentItem> arrContent = ResponseParser.parseContents(ResponseParser.parse(res));
                if (arrContent == null) {
                    return;
                }
                // Advanced only after a successful parse; an empty array still counts as a page.
                mCurrentPage++;
                for (ContentItem item : arrContent) {
                    // 每个新日期前插入日期标题
                    if (!item.getDate().equals(mLastDate)) {
                        // mLastDate starts null and equals never matches null, so the first item
                        // always gets a header; for example, dates A, A, B produce header A, item,
                        // item, header B, item.
                        mLastDate = item.getDate();
                        mItems.add(mLastDate);
                    }
                    mItems.add(item);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(String res) {
                // mCurrentPage is left unchanged on failure, so a later scroll asks for the same
                // page again.
                mIsLoading = false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivUser:
                // The saved login flag decides whether the user icon opens the user's own center
                // or the login screen.
                if (PreferenceHelper.getBoolean("is_logined")) {
                    Intent intent = new Intent(this, UserCenterActivity.class);
                    intent.putExtra(UserCenterActivity.IS_MY, true);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.ivSearch:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.ivSetting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.tvOpus:
                startActivity(new Intent(this, OpusActivity.class));
                break;
            case R.id.tvInfo:
                startActivity(new Intent(this, InfoActivity.class));
                break;
            case R.id.tvData:
                startActivity(new Intent(this, DataActivity.class));
                break;
            case R.id.tvExper:
                startActivity(new Intent(this, ExperActivity.class));
                break;
            default:// 卡片
                // Only class cards were given a tag in onCreate, so a null tag means the subject
                // card.
                if (v.getTag() == null) {
                    startActivity(new Intent(this, SubjectActivity.class));
                } else {
                    Intent intent = new Intent(this, ClassifyActivity.class);
                    intent.putExtra("data", (ClassifyItem) v.getTag());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, Object item, int position) {
        // 日期标题不响应
        if (!(item instanceof ContentItem)) {
            return;
        }
        ContentItem content = (ContentItem) item;
        Intent intent;
        // The checks run in this order, so a configured class name wins even if it equals "专题";
        // every other type name opens as type 1002.
        if (mClassNames.contains(content.getTypeName())) {
            intent = new Intent(this, ArticleContentActivity.class);
            intent.putExtra("type", 1001);
        } else if ("专题".equals(content.getTypeName())) {
            intent = new Intent(this, SubjectContentActivity.class);
        } else {
            intent = new Intent(this, ArticleContentActivity.class);
            intent.putExtra("type", 1002);
        }
        intent.putExtra("id", content.getId());
        startActivity(intent);
    }
}
