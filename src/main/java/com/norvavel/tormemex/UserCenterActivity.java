/*
 * Shows a user's profile header and their paged list of favourite articles, either for the
 * signed-in user or for another user whose uid comes in the Intent. onCreate builds the header and
 * picks the mode, then starts async requests; their callbacks fill mCurrentUser, mArrArticle and
 * the unread-message dot. The list's load-more callback raises mCurrentPage and calls
 * getCollectArticle again, and a failed later page rolls that number back. Each scroll event
 * recomputes how opaque the title bar and its small name and avatar are, from how far the header
 * has moved off screen.
 */
package com.norvavel.tormemex;

import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.adapter.HomeListAdapter;
import com.norvonor.adapter.LoadMoreAdapter;
import com.norvonor.model.ContentItem;
import com.norvonor.model.ResponseResult;
import com.norvonor.model.UserInfo;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.ImageLoader;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.CircleImageView;
import com.norvonor.widget.swipeback.SwipeBackActivity;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 个人中心，也就是“我的收藏”界面
 */
public class UserCenterActivity extends SwipeBackActivity implements
        View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra key; true means the signed-in user is viewing their own favourites, and a
     * missing extra counts as false.
     */
    public static final String IS_MY = "isMy";
    public static final String TAG = UserCenterActivity.class.getSimpleName();

    @Override
    protected String setYouMengPageName() {
        return "个人中心";
    }

    private View mTitlebar;
    private TextView mTvName;
    ImageView mIvRedPoint;
    private CircleImageView mCivPic;

    private ListView mListView;
    private View mListHeader;
    private TextView mHeaderTvName;
    private TextView mHeaderTvCity;
    private TextView mHeaderTvSign;
    private TextView mHeaderTvOccu;
    private ImageView mHeaderIvSex;
    private CircleImageView mHeaderCivPic;
    /**
     * Header height in pixels, from 310dp; it is the scroll distance over which the title bar
     * fades fully in.
     */
    private int mHeaderHeight;

    LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    /** 文章数据 */
    ArrayList<ContentItem> mArrArticle = new ArrayList<>();
    HomeListAdapter mListAdapter;
    /**
     * Title bar background alpha, 0 (transparent) to 255 (opaque), set by setTitlebarAlpha.
     */
    private int mCurrentAlpha = 0;
    /**
     * Last page number requested; pages start at 1.
     */
    int mCurrentPage = 1;

    /**
     * For another user this stays null until getUserInfo succeeds.
     */
    UserInfo mCurrentUser;

    /** 是否是用户自己查看“我的收藏” */
    private boolean isMy = false;
    /**
     * Set only when the server reports unread replies; cleared when the message icon is tapped.
     */
    boolean mHasRedPoint = false;

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);

        // mTitlebarDraw is built by its field initializer before onCreate runs, so it already
        // exists here; it starts fully transparent over the header.
        mTitlebarDraw.getPaint().setColor(AppVariant.getThemeColor());
        mTitlebar = findViewById(R.id.titlebar);
        mTitlebarDraw.setAlpha(0);
        mTitlebar.setBackgroundDrawable(mTitlebarDraw);
        findViewById(R.id.ivBack).setOnClickListener(this);

        findViewById(R.id.ivMsg).setOnClickListener(this);
        mTvName = (TextView) findViewById(R.id.tvName);
        FontUtils.setHiraginoFont(mTvName);
        mIvRedPoint = (ImageView) findViewById(R.id.ivRedPoint);
        mCivPic = (CircleImageView) findViewById(R.id.civPic);
        // The small name and avatar in the title bar start hidden and only appear once the header
        // scrolls away.
        ViewHelper.setAlpha(mTvName, 0);
        ViewHelper.setAlpha(mCivPic, 0);

        mListView = (ListView) findViewById(R.id.list);
        mListHeader = View.inflate(this, R.layout.user_center_header, null);
        mListHeader.findViewById(R.id.llayoutBg).setBackgroundResource(
                AppVariant.getUserCenterHeaderRes());
        mHeaderCivPic = (CircleImageView) mListHeader
                .findViewById(R.id.civPic);
        mHeaderIvSex = (ImageView) mListHeader.findViewById(R.id.ivSex);
        mHeaderIvSex.setVisibility(View.VISIBLE);
        mHeaderTvName = (TextView) mListHeader.findViewById(R.id.tvName);
        FontUtils.setHiraginoFont(mHeaderTvName);
        mListHeader.findViewById(R.id.ivUserEdit).setOnClickListener(this);
        mHeaderTvCity = (TextView) mListHeader.findViewById(R.id.tvCity);
        FontUtils.setHiraginoFont(mHeaderTvCity);
        mHeaderTvOccu = (TextView) mListHeader.findViewById(R.id.tvOccupation);
        FontUtils.setHiraginoFont(mHeaderTvOccu);
        mHeaderTvSign = (TextView) mListHeader.findViewById(R.id.tvSignature);
        FontUtils.setHiraginoFont(mHeaderTvSign);
        FontUtils.setHiraginoFont((TextView) mListHeader
                .findViewById(R.id.tvCollectDesc));
        mListView.addHeaderView(mListHeader);
        mHeaderHeight = DensityUtils.dpToPx(this, 310.0F);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(this);
        // The header is added before any adapter is set, as older ListView versions require; this
        // empty adapter lets the header show at once, and updateListAdapter replaces it when the
        // first articles arrive.
        mListView.setAdapter(new ArrayAdapter(this, 0));

        mCurrentPage = 1;
        isMy = getIntent().getBooleanExtra(IS_MY, false);
        if (isMy) {
            ((TextView) mListHeader.findViewById(R.id.tvCollectDesc))
                    .setText(getString(R.string.my_collect_article));
            // Assumes a signed-in user is stored; getUid is called on the result with no null
            // check.
            mCurrentUser = PreferenceHelper.getUser();
            getCollectArticle(mCurrentUser.getUid(), mCurrentPage);
            getHasUnreadMsg(mCurrentUser.getUid());
        } else {
            ((TextView) mListHeader.findViewById(R.id.tvCollectDesc))
                    .setText(getString(R.string.ta_collect_article));
            findViewById(R.id.ivMsg).setVisibility(View.GONE);
            mListHeader.findViewById(R.id.ivUserEdit).setVisibility(View.GONE);
            // In this mode mCurrentUser stays null until getUserInfo returns, so the header shows
            // its layout defaults until then.
            String uid = getIntent().getStringExtra("uid");
            getUserInfo(uid);
            getCollectArticle(uid, mCurrentPage);
        }
    }

    @Override
    protected void onResume() {
        // In own-profile mode the header is redrawn from mCurrentUser on every resume, including
        // the return from UserEditActivity.
        super.onResume();
        if (isMy) {
            updateUserInfo();
        }
    }

    /**
     * Copies mCurrentUser into both the title bar and the list header; mCurrentUser must be
     * non-null. Empty, blank or the literal text "null" all count as missing, and each field then
     * gets its own fixed text.
     */
    final void updateUserInfo() {
        if (TextUtils.isEmpty(mCurrentUser.getAvatar())) {
            mCivPic.setImageResource(R.drawable.icon_header);
            mHeaderCivPic.setImageResource(R.drawable.icon_header);
        } else {
            String avatarUrl = mCurrentUser.getAvatar();
            // 将QQ头像的40尺寸换成100尺寸
            if(avatarUrl.startsWith("http://q.qlogo.cn/")
                    && avatarUrl.endsWith("/40")){
                // Drops the last three characters "/40" and appends "/100", so ".../40" becomes
                // ".../100".
                avatarUrl = avatarUrl.substring(0, avatarUrl.length() - 3) + "/100";
            }
            ImageLoader.display(mCivPic, avatarUrl);
            ImageLoader.display(mHeaderCivPic, avatarUrl);
        }

        if (TextUtils.isEmpty(mCurrentUser.getName())
                || "".equals(mCurrentUser.getName().trim())
                || "null".equals(mCurrentUser.getName())) {
            mTvName.setText("未知");
            mHeaderTvName.setText("未知");
        } else {
            mTvName.setText(mCurrentUser.getName());
            // Only the header clips long names: 12 characters become the first 10 plus an
            // ellipsis, while the title bar shows the full name.
            mHeaderTvName.setText(
                    mCurrentUser.getName().length() > 10 ? mCurrentUser
                            .getName().substring(0, 10)+"…" : mCurrentUser
                            .getName());
        }

        // Gender "1" gets the girl icon; any other value, null included, gets the boy icon.
        mHeaderIvSex.setImageResource("1".equals(mCurrentUser.getGender()) ? R.drawable.icon_sex_girl
                : R.drawable.icon_sex_boy);

        if (TextUtils.isEmpty(mCurrentUser.getCity())
                || "".equals(mCurrentUser.getCity().trim())
                || "null".equals(mCurrentUser.getCity())) {
            mHeaderTvCity.setText("火星");
        } else {
            mHeaderTvCity.setText(mCurrentUser.getCity());
        }

        if (TextUtils.isEmpty(mCurrentUser.getOccupation())
                || "".equals(mCurrentUser.getOccupation().trim())
                || "null".equals(mCurrentUser.getOccupation())) {
            mHeaderTvOccu.setText("临时工");
        } else {
            mHeaderTvOccu.setText(mCurrentUser.getOccupation());
        }

        if (TextUtils.isEmpty(mCurrentUser.getSignature())
                || "".equals(mCurrentUser.getSignature().trim())
                || "null".equals(mCurrentUser.getSignature())) {
            mHeaderTvSign.setText("暂无签名");
        } else {
            mHeaderTvSign.setText(mCurrentUser.getSignature());
        }
    }

    /**
     * Asks the server whether this uid has unread replies; the dot appears only when the code is
     * "000" and the parser reports a red point, and failures are ignored.
     */
    private void getHasUnreadMsg(String uid) {
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("uid", uid);
        String url = UrlBuilder.buildUrl("replyred", "getred", paramMap);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseResult responseBean = ResponseParser
                        .parse(result);
                if ("000".equals(responseBean.getCode())) {
                    if (ResponseParser.hasRedPoint(responseBean)) {
                        mIvRedPoint.setVisibility(View.VISIBLE);
                        mHasRedPoint = true;
                    }
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    private void getUserInfo(String uid){
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("uid", uid);
        String url = UrlBuilder.buildUrl("getmemberinfo", "memberinfo", paramMap);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                ResponseResult responseBean = ResponseParser
                        .parse(result);
                // A response with any other code leaves the header as it was.
                if ("000".equals(responseBean.getCode())) {
                    mCurrentUser = ResponseParser.toUserInfo(responseBean);
                    updateUserInfo();
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
    }

    /**
     * Requests one page of the user's favourites and appends it to mArrArticle. Only page 1 shows
     * the loading dialog, so later pages load quietly under the list.
     */
    final void getCollectArticle(String uid, final int page) {
        if (page == 1) {
            mLoadingDialog.show(this);
        }
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("uid", uid);
        paramMap.put("page", String.valueOf(page));
        String url = UrlBuilder.buildUrl("memberlist", "getFavorList", paramMap);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (page == 1) {
                    mLoadingDialog.dismiss();
                }
                // The raw body "055" is compared before parsing; it turns off load-more, but only
                // once an adapter exists, so "055" on page 1 leaves the empty placeholder list.
                if ("055".equals(result)) {
                    if (mListAdapter != null)
                        mListAdapter.setHasMore(false);
                } else {
                    if (!TextUtils.isEmpty(result)) {
                        ResponseResult responseBean = ResponseParser
                                .parse(result);
                        ArrayList<ContentItem> data = ResponseParser
                                .parseContents(responseBean);
                        // An empty or unparsable page adds nothing and leaves the adapter as it
                        // is.
                        if (data != null && !data.isEmpty()) {
                            mArrArticle.addAll(data);
                            updateListAdapter();
                        }
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                // A failed first page is not retried; only later pages roll back the counter.
                if (page == 1) {
                    mLoadingDialog.dismiss();
                } else {
                    // With page 3 failing, mCurrentPage goes back to 2, so the next onLoadMore
                    // raises it to 3 again and asks for the same page.
                    mCurrentPage--; // 失败的页下次重新加载
                }
            }
        });
    }

    /**
     * Creates the adapter on the first page of data and swaps it in for the placeholder; later
     * pages only notify, since the adapter was built on mArrArticle itself.
     */
    final void updateListAdapter() {
        if (mListAdapter == null) {
            mListAdapter = new HomeListAdapter(UserCenterActivity.this,
                    mArrArticle, new LoadMoreAdapter.OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            mCurrentPage++;
                            // The uid comes from mCurrentUser. For another user's page, that is
                            // the user set by getUserInfo, or the uid asked for while that has not
                            // come.
                            getCollectArticle(mCurrentUser != null ? mCurrentUser.getUid()
                                    : getIntent().getStringExtra("uid"), mCurrentPage);
                        }
                    });
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // The message and edit buttons are hidden for another user's page, so their branches run
        // only in own-profile mode, where mCurrentUser is set.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivMsg:
                if (mHasRedPoint) {
                    // The dot is cleared locally first, and the request that records it as read
                    // passes a null callback, so its result is never checked.
                    mHasRedPoint = false;
                    mIvRedPoint.setVisibility(View.GONE);
                    LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
                    paramMap.put("uid", mCurrentUser.getUid());
                    String url = UrlBuilder.buildUrl("replyred", "savered", paramMap);
                    HttpUtils.get(url, null);
                }
                startActivity(new Intent(this, MsgActivity.class));
                break;
            case R.id.ivUserEdit:
                startActivity(new Intent(this, UserEditActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the header view, so article positions are shifted by one when indexing
        // mArrArticle.
        if (position == 0) {
            return;
        }
        Intent i = new Intent(UserCenterActivity.this,
                ArticleContentActivity.class);
        ContentItem item = mArrArticle.get(position - 1);
        i.putExtra("id", item.getId());
        // Items typed "作品" or with no thumbnail open with type 1001; all others open with 1002.
        if ("作品".equals(item.getTypeName())
                || TextUtils.isEmpty(item.getThumb())) {
            i.putExtra("type", 1001);
        } else {
            i.putExtra("type", 1002);
        }
        startActivity(i);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        setTitlebarAlpha();
    }

    private ShapeDrawable mTitlebarDraw = new ShapeDrawable();

    /**
     * Maps the header's window Y position to three bands. With mHeaderHeight 620px, y = -310 gives
     * title alpha 310*255/620 = 127; the name and avatar stay hidden while |y| < 310, fade and
     * grow between 310 and 620 (|y| = 465 gives 0.5), and are fully shown beyond that.
     */
    public void setTitlebarAlpha() {
        int[] location = new int[2];
        mListHeader.getLocationInWindow(location);
        // Once scrolled out, the header is taken off the window and reads 0: it counts as scrolled past.
        int locationY = mListView.getFirstVisiblePosition() > 0 ? 0 - mHeaderHeight - 1 : location[1];
        // Pivots at the avatar's centre so the scaling below grows it from the middle and not from
        // a corner.
        ViewHelper.setPivotX(mCivPic, mCivPic.getWidth() / 2);
        ViewHelper.setPivotY(mCivPic, mCivPic.getHeight() / 2);
        if(locationY > 0){
            mCurrentAlpha = 0;
        }else if(locationY < 0 - mHeaderHeight){
            mCurrentAlpha = 255;
        }else{
            mCurrentAlpha = Math.abs(locationY) * 255 / Math.abs(mHeaderHeight);
        }

        if(Math.abs(locationY) < mHeaderHeight / 2){
            ViewHelper.setAlpha(mTvName, 0f);
            ViewHelper.setAlpha(mCivPic, 0f);
        }else if(Math.abs(locationY) > mHeaderHeight / 2 && Math.abs(locationY) < mHeaderHeight){
            float fraction = (float)(Math.abs(locationY) - mHeaderHeight / 2) / (mHeaderHeight / 2);
            ViewHelper.setAlpha(mTvName, fraction);
            ViewHelper.setAlpha(mCivPic, fraction);
            ViewHelper.setScaleX(mCivPic, fraction);
            ViewHelper.setScaleY(mCivPic, fraction);
        }else{
            ViewHelper.setAlpha(mTvName, 1f);
            ViewHelper.setAlpha(mCivPic, 1f);
        }

        mTitlebarDraw.setAlpha(mCurrentAlpha);
        // The drawable is set again after its alpha changes so the title bar shows the new value.
        mTitlebar.setBackgroundDrawable(mTitlebarDraw);
    }
}
