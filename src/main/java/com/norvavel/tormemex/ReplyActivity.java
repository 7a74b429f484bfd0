/*
 * Shows a paged list of comments for one object and lets the signed-in user post either a comment
 * on the object or a reply to a listed comment. onCreate reads the "type" and "id" extras and
 * requests page 1. getReplyList fetches a page and replaces or extends mArrReply, and
 * updateListAdapter then builds the ReplyAdapter once, whose load-more callback advances
 * mCurrentPage and fetches again. mItemClickHandler receives messages whose arg1 is an index into
 * mArrReply: what 0 opens that user's profile, and what 1 switches the input to reply mode.
 * btnReplyClick posts according to mCurrentTypeReply and, on code "000", returns to comment mode
 * and reloads page 1.
 */
package com.norvavel.tormemex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.adapter.LoadMoreAdapter;
import com.norvonor.adapter.ReplyAdapter;
import com.norvonor.model.CommentItem;
import com.norvonor.model.ResponseResult;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.theme.AppVariant;
import com.norvonor.util.DateTimeUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.StorageUtils;
import com.norvonor.util.ToastUtils;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import net.tsz.afinal.http.AjaxParams;

/**
 * 回复、评论列表页
 *
 */

public class ReplyActivity extends SwipeBackActivity implements View.OnClickListener {

    public static final String TAG = "ReplyActivity";
    /**
     * 评论文章/作品
     */
    public static final int TYPE_REPLY_ARTICLE = 0;

    /**
     * 评论人
     */
    public static final int TYPE_REPLY_PERSON = 1;

    /**
     * 当前查询类型
     */
    private int mCurrentType = 1001;

    /**
     * 当前的id
     */
    private String mCurrentId;

    /**
     * 当前评论类型
     */
    int mCurrentTypeReply = TYPE_REPLY_ARTICLE;

    /**
     * Holds an empty placeholder ArrayAdapter until the first successful page, then the
     * ReplyAdapter built by updateListAdapter.
     */
    ListView mListView;

    /**
     * Built lazily by updateListAdapter and null before the first data arrives, which is why the
     * "055" branch checks it before use.
     */
    ReplyAdapter mListAdapter;

    /**
     * Backing list shared by reference with the adapter; the handler and btnReplyClick both read
     * it by position, so it must be changed on the UI thread before notifying the adapter.
     */
    ArrayList<CommentItem> mArrReply = new ArrayList<CommentItem>();

    /**
     * Shared dialog, shown only for first-page loads and for posts, and dismissed in the matching
     * callbacks.
     */
    LoadingDialog mLoadingDialog = LoadingDialog.getInstance();

    /**
     * 评论输入框
     */
    EditText mEtReply;
    /**
     * Last requested page: load-more raises it before the request, a failed load-more lowers it
     * again, and a successful post resets it to 1.
     */
    int mCurrentPage = 1;
    /**
     * 选中回复的某个人的下标
     */
    int mReplyPersonIndex = -1;

    @Override
    protected boolean letSystemBarTranslucent() {
        return true;
    }

    @Override
    protected String setYouMengPageName() {
        return "评论";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);
        findViewById(R.id.layout).setBackgroundColor(
                AppVariant.getThemeColor());
        Intent intent = getIntent();
        // The default 1001 matters later: getReplyList sends type "work" for 1001 and "index" for
        // any other value.
        mCurrentType = intent.getIntExtra("type", 1001);
        mCurrentId = intent.getStringExtra("id");
        findViewById(R.id.ivBack).setOnClickListener(this);
        FontUtils.setHiraginoBoldFont((TextView) findViewById(R.id.tvTitle));
        mEtReply = (EditText) findViewById(R.id.et);
        FontUtils.setHiraginoFont(mEtReply);
        findViewById(R.id.ivReply).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.list);
        // An empty adapter keeps the list blank until getReplyList supplies real data.
        mListView.setAdapter(new ArrayAdapter<Object>(this, 0));
        // 获取评论列表数据
        mCurrentPage = 1;
        getReplyList(mCurrentPage);
    }

    /**
     * Passed to ReplyAdapter; every message carries the tapped row's index into mArrReply in arg1.
     */
    @SuppressLint("HandlerLeak")
    private Handler mItemClickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {// 点击用户头像
                // Tapping your own avatar does nothing, by comparing the logged-in uid with the
                // comment author's uid.
                if (TextUtils.equals(PreferenceHelper.getUser().getUid(), mArrReply.get(msg.arg1).getUid())) {
                    return;
                }
                Intent intent = new Intent(ReplyActivity.this, UserCenterActivity.class);
                intent.putExtra("isMy", false);
                intent.putExtra("uid", mArrReply.get(msg.arg1).getUid());
                startActivity(intent);
            }
            if (msg.what == 1) {// 回复某个用户
                // Reply mode stays on until a post succeeds; btnReplyClick later reads mArrReply
                // at mReplyPersonIndex to get the comment id.
                mCurrentTypeReply = TYPE_REPLY_PERSON;
                mReplyPersonIndex = msg.arg1;// 记录被回复人的下标
                mEtReply.setText("");
                mEtReply.setHint("回复 " + mArrReply.get(msg.arg1).getUserName() + "：");
                StorageUtils.showKeyboard(mEtReply);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取评论列表数据
     *
     */
    final void getReplyList(final int page) {
        // Only page 1 blocks with the dialog; later pages load behind the list's load-more row.
        if (page == 1) {
            mLoadingDialog.show(this);
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("objectId", mCurrentId);
        // With the default type 1001 the request asks for "work" comments; every other type asks
        // for "index".
        params.put("type", mCurrentType == 1001 ? "work" : "index");
        params.put("page", String.valueOf(page));
        String url = UrlBuilder.buildUrl("index", "getComment", params);
        HttpUtils.get(url, new HttpUtils.HttpCallback() {

            @Override
            public void onSuccess(String res) {
                // The scroll to the top is posted so that it runs after the list has handled the
                // data change from this callback.
                if (page == 1) {
                    mLoadingDialog.dismiss();
                    mListView.post(new Runnable() {
                        public void run() {
                            mListView.setSelection(0);
                        }
                    });
                }
                // A raw body of "055" is compared before any parsing and ends paging without
                // touching the current list.
                if ("055".equals(res)) {
                    if (mListAdapter != null) {
                        mListAdapter.setHasMore(false);
                    }
                } else if ("057".equals(ResponseParser.parse(res).getCode())) {
                    // updateListAdapter turns hasMore back on when the list is non-empty, so
                    // setHasMore(false) must come after it to stop paging on "057".
                    updateListAdapter();
                    mListAdapter.setHasMore(false);
                } else if (!TextUtils.isEmpty(res)) {
                    ArrayList<CommentItem> arrCommentItems = ResponseParser
                            .parseComments(ResponseParser.parse(res));
                    // A null parse result leaves the list as it is; page 1 replaces the list and
                    // later pages append to it.
                    if (arrCommentItems != null) {
                        if (page == 1) {
                            mArrReply.clear();
                        }
                        mArrReply.addAll(arrCommentItems);
                        updateListAdapter();
                    }
                }

            }

            @Override
            public void onFail(String res) {
                // If page 3 fails, mCurrentPage drops from 3 to 2, so the next load-more raises it
                // to 3 and asks for that page again.
                if (page == 1) {
                    mLoadingDialog.dismiss();
                } else {
                    mCurrentPage--; // 失败的页下次重新加载
                }
            }
        });
    }

    /**
     * 更新ListView
     *
     */
    final void updateListAdapter() {
        // The first call wires the adapter to the click handler and to a load-more listener; later
        // calls only refresh the rows.
        if (mListAdapter == null) {
            mListAdapter = new ReplyAdapter(ReplyActivity.this, mArrReply, mItemClickHandler,
                    new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The page counter is raised before the request, and getReplyList's onFail
                    // undoes the raise if the request fails.
                    mCurrentPage++;
                    getReplyList(mCurrentPage);
                }
            });
            mListView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
        // Turns load-more on whenever rows exist, so any caller that wants paging off must call
        // setHasMore(false) after this method.
        if (!mArrReply.isEmpty()) {
            mListAdapter.setHasMore(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivReply:
                btnReplyClick();
                break;
            default:
                break;
        }
    }

    /**
     * 点击回复按钮
     */
    private void btnReplyClick() {
        // Posting needs both the stored login flag and a non-null uid; otherwise the user is sent
        // to LoginActivity.
        if (PreferenceHelper.getBoolean("is_logined") && PreferenceHelper.getUser().getUid() != null) {
            String content = mEtReply.getText().toString().trim();
            // The text is trimmed first, so input made only of spaces counts as empty and sends
            // nothing.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show("请输入评论内容");
            } else {
                mLoadingDialog.show(this);
                if (mCurrentTypeReply == TYPE_REPLY_PERSON) {// 回复某个用户
                    // The current time is formatted and sent with the reply as "time".
                    String  time = DateTimeUtils.formatDateTime(System.currentTimeMillis());
                    AjaxParams params = new AjaxParams();
                    params.put("time", time);
                    // The target comment is the one recorded by the handler's what 1 message.
                    params.put("commentId", mArrReply.get(mReplyPersonIndex).getId());
                    params.put("uid", PreferenceHelper.getUser().getUid());
                    params.put("content", content);
                    params.put("postId", mCurrentId);
                    String url = UrlBuilder.buildUrl("setmember", "getSubject", params);
                    HttpUtils.post(url, params, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String res) {
                            mLoadingDialog.dismiss();
                            StorageUtils.hideKeyboard(mEtReply);
                            ResponseResult result = ResponseParser.parse(res);
                            // On "000", mode, text and hint return to a plain comment, and
                            // reloading page 1 replaces the list so the new reply appears.
                            if ("000".equals(result.getCode())) {
                                ToastUtils.show("回复成功");
                                mCurrentTypeReply = TYPE_REPLY_ARTICLE;
                                mEtReply.setText("");
                                mEtReply.setHint(getString(R.string.reply_hint));
                                mCurrentPage = 1;
                                getReplyList(mCurrentPage);
                            } else {
                                ToastUtils.show("回复失败");
                            }
                        }

                        @Override
                        public void onFail(String res) {
                            // A failed request only closes the dialog and keyboard, keeping the
                            // typed text and the reply mode for another try.
                            mLoadingDialog.dismiss();
                            StorageUtils.hideKeyboard(mEtReply);
                        }
                    });
                } else {// 评论文章/作品
                    AjaxParams params = new AjaxParams();
                    params.put("objectId", mCurrentId);
                    params.put("uid", PreferenceHelper.getUser().getUid());
                    params.put("content", content);
                    String url = UrlBuilder.buildUrl("member", "setPosts", params);
                    HttpUtils.post(url, params, new HttpUtils.HttpCallback() {
                        @Override
                        public void onSuccess(String res) {
                            mLoadingDialog.dismiss();
                            StorageUtils.hideKeyboard(mEtReply);
                            ResponseResult result = ResponseParser.parse(res);
                            if ("000".equals(result.getCode())) {
                                ToastUtils.show("评论成功");
                                mCurrentTypeReply = TYPE_REPLY_ARTICLE;
                                mEtReply.setText("");
                                mEtReply.setHint(getString(R.string.reply_hint));
                                mCurrentPage = 1;
                                getReplyList(mCurrentPage);
                            } else if ("009".equals(result.getCode()) || "014".equals(result.getCode())
                                    || "041".equals(result.getCode())) {
                                // For codes 009, 014 and 041 the server's data field is shown to
                                // the user as text, if it is present.
                                Object data = ResponseParser.parse(res).getData();
                                if (data != null) {
                                    ToastUtils.show(data.toString());
                                }
                            } else {
                                ToastUtils.show("评论失败");
                            }
                        }

                        @Override
                        public void onFail(String res) {
                            mLoadingDialog.dismiss();
                            StorageUtils.hideKeyboard(mEtReply);
                        }
                    });
                }
            }
        } else {
            // Not logged in: a toast is shown and LoginActivity is opened, and the typed text
            // stays in the field.
            ToastUtils.show("请先登录");
            Intent intent = new Intent(ReplyActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }
}
