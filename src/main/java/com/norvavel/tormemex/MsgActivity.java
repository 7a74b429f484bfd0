/*
 * Shows the signed-in user's reply messages as a paged list and lets the user answer one of them
 * or open its article. getMessgae fetches a page by uid and page number, and on success fills the
 * shared mArrReply list. updateListAdapter shows that list and asks for the next page when the
 * adapter calls for more. Tapping a row stores its index in mCurrentClickItem and opens a bottom
 * dialog. Its reply choice reveals the input bar, and btnReplyClick posts the text for that row
 * and reloads from page 1. Avatar taps arrive through mHeaderClickHandler and open another user's
 * profile.
 */
package com.norvavel.tormemex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonor.adapter.LoadMoreAdapter;
import com.norvonor.adapter.MessageAdapter;
import com.norvonor.cache.OpusCache;
import com.norvonor.model.CommentItem;
import com.norvonor.model.WorkItem;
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

public class MsgActivity extends SwipeBackActivity implements OnClickListener, OnItemClickListener {
	public static final String TAG = MsgActivity.class.getSimpleName();
	
	private Dialog mReplyDialog;
	
	private ImageView mIvReply;
	EditText mEtReply;
	View mLayoutReply;
	ListView mListView;
	
	/**
	 * Loaded replies in server order. Page 1 replaces the contents and later pages append. The
	 * list is mutated in place and never reassigned, so one adapter built over it only needs
	 * notifyDataSetChanged.
	 */
	ArrayList<CommentItem> mArrReply = new ArrayList<>();
	MessageAdapter mListAdapter;
	LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
	
	int mCurrentPage = 1;
	/**
	 * Index into mArrReply of the row last tapped, or -1 before any tap. The reply dialog and
	 * btnReplyClick do nothing while it is -1.
	 */
	int mCurrentClickItem = -1;
	
	@Override
	protected String setYouMengPageName() {
		return "我的消息";
	}
	@Override
	protected boolean letSystemBarTranslucent() {
		return true;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        findViewById(R.id.layout).setBackgroundColor(AppVariant.getThemeColor());
        mLayoutReply = findViewById(R.id.llayoutReply);
        mEtReply = (EditText)findViewById(R.id.et);
        FontUtils.setHiraginoFont(mEtReply);
        mIvReply = (ImageView) findViewById(R.id.ivReply);
        mIvReply.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        FontUtils.setHiraginoBoldFont((TextView) findViewById(R.id.tvTitle));
    	mListView = (ListView) findViewById(R.id.list);
    	mListView.setOnItemClickListener(this);
    	// An empty adapter fills the list until updateListAdapter installs a MessageAdapter after
    	// the first parsed response.
    	mListView.setAdapter(new ArrayAdapter(this, 0));
    	mCurrentPage = 1;
      	getMessgae(mCurrentPage);
    }
  	/**
  	 * Only page 1 shows the blocking loading dialog; later pages come from the adapter's
  	 * load-more. On success the response is checked in order: a raw body of "055" only turns off
  	 * load-more. A parsed code of "002" ends paging. Any other non-empty body is parsed as reply
  	 * items.
  	 */
  	final void getMessgae(final int page){
  		if(page == 1)
			mLoadingDialog.show(this);
    	LinkedHashMap<String, String> map = new LinkedHashMap<>();
    	map.put("uid", PreferenceHelper.getUser().getUid());
    	map.put("page", String.valueOf(page));
    	HttpUtils.get(UrlBuilder.buildUrl("replyList", "getReplyList", map), new HttpUtils.HttpCallback() {
			
			@Override
			public void onSuccess(String response) {
				if(page == 1){
					mLoadingDialog.dismiss();
				// The selection is posted so it runs after the list has taken the new data,
				// returning the view to the top on each page-1 load.
				mListView.post(new Runnable() {
					
					@Override
					public void run() {
			    		mListView.setSelection(0);
					}
				});
				}

				
				if("055".equals(response)){
					if(mListAdapter != null)
						mListAdapter.setHasMore(false);
				}else if("002".equals(ResponseParser.parse(response).getCode())){
					updateListAdapter();
					mListAdapter.setHasMore(false);
				}else if(!TextUtils.isEmpty(response)){
					ArrayList<CommentItem> arrItems = ResponseParser.parseReplyList(ResponseParser.parse(response));
					if(arrItems != null){
						// Page 1 replaces the list and other pages append. For example, 10 rows
						// plus a page of 10 gives 20.
						if(page == 1)
							mArrReply.clear();
						mArrReply.addAll(arrItems);
						updateListAdapter();
					}
				}
			}
			
			@Override
			public void onFail(String strMsg) {
				if(page == 1)
					mLoadingDialog.dismiss();
				else
					mCurrentPage--; // 失败的页下次重新加载
			}
		});

    }	
   /**
    * Builds the MessageAdapter once over mArrReply, then only notifies it. It turns load-more back
    * on whenever the list is non-empty, so a caller that wants paging off must call
    * setHasMore(false) after this.
    */
   final void updateListAdapter(){
    	if (mListAdapter == null) {
    		mListAdapter = new MessageAdapter(MsgActivity.this, mArrReply, mHeaderClickHandler, new LoadMoreAdapter.OnLoadMoreListener() {

				@Override
				public void onLoadMore() {
					// The page is advanced before the request, and onFail of getMessgae steps it
					// back for pages above 1.
					mCurrentPage++;
		        	getMessgae(mCurrentPage);
				}
			});
    		mListView.setAdapter(mListAdapter);
       	} else {
       		mListAdapter.notifyDataSetChanged();
       	}
    	
    	if(!mArrReply.isEmpty())
    		mListAdapter.setHasMore(true);
    }
	@SuppressLint("HandlerLeak")
	private Handler mHeaderClickHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int pos = msg.what;//被点击头像所在的列表位置
		      // Rows out of range, and rows written by the signed-in user, open nothing.
		      if(!mArrReply.isEmpty() && pos < mArrReply.size() && !PreferenceHelper.getUser().getUid().equals(mArrReply.get(pos).getUid())){
			      	 Intent intent = new Intent(MsgActivity.this, UserCenterActivity.class);
			      	 intent.putExtra("isMy", false);
			      	 intent.putExtra("uid", mArrReply.get(pos).getUid());
			      	 startActivity(intent);
					super.handleMessage(msg);
		      }
		}
	};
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
	 * Needs non-empty trimmed text and a chosen row. It sends the reply with that row's comment id
	 * and post id, plus the formatted current time.
	 */
	private void btnReplyClick() {
		if(TextUtils.isEmpty(mEtReply.getText().toString().trim()))
			ToastUtils.show("请输入回复内容");
		else if(mCurrentClickItem != -1){
			StorageUtils.hideKeyboard(mEtReply);
			mLoadingDialog.show(this);
			String content = mEtReply.getText().toString().trim();
			String time = DateTimeUtils.formatDateTime(System.currentTimeMillis());
			AjaxParams params = new AjaxParams();
			params.put("time", time);
			params.put("commentId",mArrReply.get(mCurrentClickItem).getCommentId());	
			params.put("uid", PreferenceHelper.getUser().getUid());
			params.put("content", content);
			params.put("postId", mArrReply.get(mCurrentClickItem).getPostId());
			HttpUtils.post(UrlBuilder.buildUrl("setmember", "getSubject", params),params,new HttpUtils.HttpCallback() {

				@Override
				public void onSuccess(String response) {
					mLoadingDialog.dismiss();
					// Only code "000" counts as success. It clears and hides the input and reloads
					// from page 1 so the new state of the list shows.
					if("000".equals(ResponseParser.parse(response).getCode())){
						ToastUtils.show("回复成功");
						mEtReply.setText("");
						mEtReply.setHint("");
						mLayoutReply.setVisibility(View.GONE);
					    mCurrentPage = 1;
			        	getMessgae(mCurrentPage);
					}
					else ToastUtils.show("回复失败");
				}
				
				@Override
				public void onFail(String arg0) {
					mLoadingDialog.dismiss();
					StorageUtils.hideKeyboard(mEtReply);
				}
			});
		}
	}
	/**
	 * The dialog is built on the first call and then reused. Its listeners read mCurrentClickItem
	 * when clicked, so they always act on the row tapped last.
	 */
	private void showReplyDialog() {
		if (mReplyDialog == null) {
			View view = View.inflate(this, R.layout.dlg_reply_msg, null);
			TextView tvReply = (TextView) view.findViewById(R.id.tvReply);
			TextView tvOpus = (TextView) view.findViewById(R.id.tvArticle);
			TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
			FontUtils.setHiraginoFont(tvReply);
			FontUtils.setHiraginoFont(tvOpus);
			FontUtils.setHiraginoFont(tvCancel);
			tvReply.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissReplyDialog();
					if(mCurrentClickItem != -1){
						// Messages written by the signed-in user cannot be answered.
						if(PreferenceHelper.getUser().getUid().equals(mArrReply.get(mCurrentClickItem).getUid())){
							ToastUtils.show("不能回复自己");
						}else{
						mLayoutReply.setVisibility(View.VISIBLE);
						mEtReply.setHint("回复 " + mArrReply.get(mCurrentClickItem).getUserName()  + "：");
						mEtReply.setFocusable(true);
						mEtReply.requestFocus();
						// The keyboard is shown 100 ms after focus is requested, not in the same
						// step.
						mEtReply.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								StorageUtils.showKeyboard(mEtReply);
							}
						}, 100);}
						}
				}
			});
			tvOpus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissReplyDialog();
					if(mCurrentClickItem != -1){
						// Looks for the post in the cached works list; either way the article opens
						// by the post id as a work (type 1001).
						ArrayList<WorkItem> opusList = OpusCache.getInstance().getOpusList();
						boolean found=false;
						for (WorkItem item : opusList) {
							if(item.getId().equals(mArrReply.get(mCurrentClickItem).getPostId())){
								found=true;
							    Intent intent = new Intent(MsgActivity.this, ArticleContentActivity.class);
							    intent.putExtra("id", item.getId());
							    intent.putExtra("type", 1001);
							    startActivity(intent);
							    break;
							}
						}
						// With no cached match, the article opens with the post id of the
						// reply.
						if(!found){
						Intent intent = new Intent(MsgActivity.this, ArticleContentActivity.class);
					    intent.putExtra("id", mArrReply.get(mCurrentClickItem).getPostId());
					    intent.putExtra("type", 1001);
					    startActivity(intent);
						}
					}
					}
			});
			tvCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissReplyDialog();
				}
			});
			
			mReplyDialog = new Dialog(this, R.style.Theme_dialog);
			mReplyDialog.setContentView(view);
			// The dialog is pinned to the bottom of the window and stretched to the full display
			// width.
			WindowManager.LayoutParams params = mReplyDialog.getWindow().getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = getWindowManager().getDefaultDisplay().getWidth();
			mReplyDialog.getWindow().setAttributes(params);
			mReplyDialog.getWindow().setWindowAnimations(R.style.anim_dlg_updown);
		}
		mReplyDialog.show();
	}
	
	final void dismissReplyDialog() {
		if (mReplyDialog != null && mReplyDialog.isShowing()) {
			mReplyDialog.dismiss();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions inside mArrReply select a row and open the dialog.
		if(!mArrReply.isEmpty() && position < mArrReply.size()){
			mCurrentClickItem = position;
			showReplyDialog();
		}
	}

}
