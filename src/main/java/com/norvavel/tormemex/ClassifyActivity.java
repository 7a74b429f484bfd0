/*
 * Shows the works of one category, passed in through the intent extra "data", as a paged list
 * under a collapsing title bar, with an optional row of sub-category tabs above it. onCreate wires
 * the views, builds the adapter and starts two requests in parallel: page 1 of works, and the
 * child categories that the tab row is built from. Tab clicks, pull-to-refresh and load-more all
 * feed getData through the shared fields mCurrentClassifyId and mCurrentPage. Each reply checks
 * the id it was issued for against mCurrentClassifyId, so a late reply for another tab does not
 * touch mArrData.
 */
package com.norvavel.tormemex;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonor.adapter.ClassifyAdapter;
import com.norvonor.model.WorkItem;
import com.norvonor.dialog.LoadingDialog;
import com.norvonor.theme.AppVariant;
import com.norvonor.theme.ConfigLoader.ClassifyItem;
import com.norvonor.util.AssetsUtils;
import com.norvonor.util.DensityUtils;
import com.norvonor.util.FontUtils;
import com.norvonor.util.HttpUtils;
import com.norvonor.util.HttpUtils.HttpCallback;
import com.norvonor.util.PreferenceHelper;
import com.norvonor.util.ResponseParser;
import com.norvonor.util.UrlBuilder;
import com.norvonor.widget.StickyNavLayout;
import com.norvonor.widget.swipeback.SwipeBackActivity;
import com.norvonor.widget.xrecyclerview.XRecyclerView;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ClassifyActivity extends SwipeBackActivity implements
		OnClickListener, StickyNavLayout.OnTopViewScrollListener, XRecyclerView.LoadingListener {

	/**
	 * Stays null until the first updateListAdapter call; that null check decides whether a layout
	 * manager and adapter are built or only notified.
	 */
	ClassifyAdapter mListAdapter;
	private View mTitleBar;
	private TextView mTvTitle;
	private TextView mTvSubTitle;
	XRecyclerView mRecyclerView;
	HorizontalScrollView mHsv;
	private LinearLayout mHsvLayout;
	/** 切换瀑布流 */
	private ImageView mIvSwitch;
	private View mShadeView;
	/**
	 * One shared dialog, shown only for page-1 loads that are not pull-to-refresh and dismissed in
	 * both getData callbacks.
	 */
	LoadingDialog mLoadingDialog = LoadingDialog.getInstance();
	/**
	 * Read from the intent in onCreate; a missing extra throws at the next line, because its id is
	 * read at once.
	 */
	ClassifyItem mCurrentClassify;
	/**
	 * The id whose works are listed. It starts as the category's own id and a tab click sets it to
	 * that child's id; getData callbacks compare against it to spot stale replies.
	 */
	String mCurrentClassifyId;
	/**
	 * One-based. It is reset to 1 on create, refresh and tab switch, raised by load-more and
	 * lowered again when a load-more fails.
	 */
	private int mCurrentPage;
	/**
	 * Empty until getClassify gets a non-empty list; then index 0 is a "全部" entry carrying the
	 * parent id, followed by the server's children, so a tab's index is its index here.
	 */
	ArrayList<ChildClassify> mArrChildClassify = new ArrayList<ClassifyActivity.ChildClassify>();
	/** 存储当前有子分类情况下的选中索引 */
	private int mCurrentTypeIndexIfHasChild = 0;
	/** 用来自动滑动到选中的哪个元素的位置 */
	private ArrayList<TextView> mArrTypeView = new ArrayList<TextView>();

	/** api返回的结果集 */
	ArrayList<WorkItem> mArrData = new ArrayList<WorkItem>();
	/**
	 * Only changed by switchLayoutType, and the switch button is visible only for bigPic
	 * categories.
	 */
	private LayoutType mCurrentLayoutType = LayoutType.FLOW;
	public static final String TAG = "ClassifyActivity";

	@Override
	protected boolean letSystemBarTranslucent() {
		return true;
	}

	@Override
	protected String setYouMengPageName() {
		// mCurrentClassify is null until onCreate reads it, so a generic page name is used then.
		return mCurrentClassify == null ? "类目页面" : ("类目页面-" + mCurrentClassify.className);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
		mCurrentClassify = (ClassifyItem) getIntent().getSerializableExtra("data");
		mCurrentClassifyId = mCurrentClassify.id;
		StickyNavLayout v = ((StickyNavLayout) this.findViewById(R.id.idSticky));
		v.setOnTopViewScrollListener(this);
		mTitleBar = findViewById(R.id.titlebar);
		mShadeView = findViewById(R.id.vShade);
		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvSubTitle = (TextView) findViewById(R.id.tvSubtitle);
		FontUtils.setHiraginoBoldFont(mTvTitle);
		FontUtils.setHiraginoFont(mTvSubTitle);
		findViewById(R.id.ivBack).setOnClickListener(this);
		mIvSwitch = (ImageView) findViewById(R.id.ivRight);
		mIvSwitch.setOnClickListener(this);
		mHsv = (HorizontalScrollView) this.findViewById(R.id.id_stickynavlayout_centerview);
		mHsvLayout = (LinearLayout) this.findViewById(R.id.hsvLayout);
		mRecyclerView = (XRecyclerView) this.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// 到底的文字
		View loadView = View.inflate(this, R.layout.layout_load_more, null);
		TextView tv = (TextView) loadView.findViewById(R.id.tv);
		FontUtils.setHiraginoFont(tv);
		loadView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mRecyclerView.addFootView(loadView);
		mRecyclerView.setPullRefreshEnabled(true);
		mRecyclerView.setRefreshProgressStyle(22);
		mRecyclerView.setLoadingListener(this);
		// The -50dp top margin pulls the list up under the bar image; 6dp side margins inset it.
		if (mCurrentClassify.bigPic) {// 如果是大图，则和bar图挨的较紧
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(DensityUtils.dpToPx(this, 6), DensityUtils.dpToPx(this, -50), DensityUtils.dpToPx(this, 6), 0);
			mRecyclerView.setLayoutParams(layoutParams);
		}
		// updateListAdapter runs before getData so mListAdapter exists when a reply arrives; the
		// "001" branch in getData checks it.
		switchUi();
		mCurrentPage = 1;
		updateListAdapter(false);
		getData(false, mCurrentClassifyId, mCurrentPage, false);
		// Runs alongside getData; the tab row is built only when this reply or failure arrives.
		getClassify();
	}

	/**
	 * One tab's data: the id sent as term_id when the tab is chosen, and its label.
	 */
	public static class ChildClassify {
		public String id;
		public String name;
	}

	/** 显示的类型 */
	public static enum LayoutType {
		/** 单列 */
		FLOW,
		/** 瀑布流，两列 */
		WATERFALL;

	}

	/**
	 * Fetches the child categories for the category's own id. Only a "000" code with a non-empty
	 * list replaces mArrChildClassify; every other outcome leaves it as it was (empty on the first
	 * call), and setChildTypeView then collapses the row.
	 */
	private void getClassify() {
		LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
		paramsMap.put("term_id", mCurrentClassify.id);
		HttpUtils.get(UrlBuilder.buildUrl("getIndex", "termclassify", paramsMap), new HttpCallback() {

			@Override
			public void onSuccess(String response) {

				// The response is parsed once here for the code and again below for the list.
				String code = ResponseParser.parse(response).getCode();
				if ("000".equals(code)) {// 成功获取数据
					ArrayList<ChildClassify> arr = ResponseParser.parseClassifyList(ResponseParser.parse(response));
					if (arr != null && !arr.isEmpty()) {
						mArrChildClassify.clear();
						mArrChildClassify.addAll(arr);
						ChildClassify item = new ChildClassify();
						item.id = mCurrentClassify.id;
						item.name = "全部";
						mArrChildClassify.add(0, item);
					}
				}
				// Called on every success, even with an error code, so the row is always either
				// built or collapsed.
				setChildTypeView();
			}

			@Override
			public void onFail(String error) {
				setChildTypeView();

			}
		});
	}

	/**
	 * isTypeChanged makes a data reply replace mArrData instead of appending; isPullToRefresh
	 * picks the refresh indicator over the dialog for page 1.
	 */
	private void getData(final boolean isTypeChanged, String currentClassifyId, final int page, final boolean isPullToRefresh) {
		if (page == 1 && !isPullToRefresh)
			mLoadingDialog.show(this);
		LinkedHashMap<String, String> paramsMap = new LinkedHashMap<String, String>();
		paramsMap.put("term_id", currentClassifyId);
		paramsMap.put("page", String.valueOf(page));
		// The city code is sent only when AppVariant.getLogoRes() returns
		// R.mipmap.app_logo_meishi, read from the preference meishi_last_city_code with an empty
		// default.
		if (AppVariant.getLogoRes() == R.mipmap.app_logo_meishi) {
			paramsMap.put("city", PreferenceHelper.getString("meishi_last_city_code", ""));
		}

		HttpUtils.get(UrlBuilder.buildUrl("work", "getdatalist", paramsMap), new HttpCallback() {

			@Override
			public void onSuccess(String response) {
				// The dialog, refresh and load-more states are cleared before the response is
				// inspected, so they end whatever the content is. Page 1 also empties the list and
				// refreshes the adapter, so the display matches the list. A late reply for another
				// tab only ends its own indicator.
				boolean isOtherType = !currentClassifyId.equals(mCurrentClassifyId);
				if (page == 1) {
					if (!isOtherType) {
						mArrData.clear();
						updateListAdapter(false);
					}
					if (isPullToRefresh) {
						mRecyclerView.refreshComplete();
						mRecyclerView.setLoadingMoreEnabled(true); // 刷新后应该把加载更多的开关打开
					} else {
						mLoadingDialog.dismiss();
					}
				} else {
					mRecyclerView.loadMoreComplete();
				}
				if (isOtherType)
					return;
				// "055" without a tab switch and an empty body both end here with nothing more to
				// do; after a tab switch "055" falls through and is parsed.
				if ("055".equals(response) && !isTypeChanged) { // 数据并没有改变
				} else if (TextUtils.isEmpty(response)) {
				} else {
					String code = ResponseParser.parse(response).getCode();
					// "001" turns load-more off; if the list is empty the adapter is notified so
					// it shows as empty.
					if ("001".equals(code)) {// 没有数据了
						if (mListAdapter != null) {
							mRecyclerView.setLoadingMoreEnabled(false);
							if (mArrData.isEmpty()) {
								updateListAdapter(false);
							}
						}
					} else {// 获取到了数据

						// Any other code is read as a page of works; a null parse result changes
						// nothing.
						ArrayList<WorkItem> arr = ResponseParser.parseWorkList(ResponseParser.parse(response));
						if (arr != null) {
							// Example: page 2 with 10 items on a 20-item list gives 30 items;
							// after a tab switch the list holds just the reply's items.
							if (isTypeChanged) {
								mArrData.clear();
								mArrData.addAll(arr);
								updateListAdapter(false);
							} else if (!arr.isEmpty()) {
								mArrData.addAll(arr);
								updateListAdapter(false);
							}
						}

					}

				}
			}

			@Override
			public void onFail(String error) {
				// Ends the same indicator the request started: the refresh header or the dialog
				// for page 1, the load-more footer otherwise.
				if (page == 1) {
					if (isPullToRefresh)
						mRecyclerView.refreshComplete();
					else
						mLoadingDialog.dismiss();
				} else {
					mRecyclerView.loadMoreComplete();
					// The next load-more asks the failed page again, unless a tab switch or a
					// refresh has reset the page since.
					if (mCurrentPage == page && currentClassifyId.equals(mCurrentClassifyId))
						mCurrentPage--;
				}
			}
		});
	}

	/**
	 * Fills the title bar from mCurrentClassify; the bar image is loaded from assets under
	 * "bar_img/" plus barPicName.
	 */
	private void switchUi() {
		mIvSwitch.setVisibility(mCurrentClassify.bigPic ? View.VISIBLE : View.GONE);
		mTvTitle.setText(mCurrentClassify.className);
		mTvSubTitle.setText(mCurrentClassify.classDesc);
		AssetsUtils.setImageFromAssets(this, findViewById(R.id.ivBgbar), ("bar_img/" + mCurrentClassify.barPicName));
	}

	/** 根据子分类生成顶部的选择栏 */
	final void setChildTypeView() {
		// With no children the row shrinks to 1px tall with no padding, which hides it.
		if (mCurrentClassify == null || mArrChildClassify.isEmpty()) { // 该分类没有子风格
			mHsv.setPadding(0, 0, 0, 0);
			mHsv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		} else {
			// 12dp padding around a 48dp-tall row; the click handler's centring math uses the same
			// 12dp.
			int paddingNum = DensityUtils.dpToPx(this, 12);
			mHsv.setPadding(paddingNum, paddingNum, paddingNum, paddingNum);
			mHsv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 48)));
			// Each tab is at least 55dp wide, with a 10dp left margin from the second tab on; its
			// tag holds its index for the click handler. Tabs are added to mArrTypeView in the
			// same order, so the indexes match.
			for (int i = 0; i < mArrChildClassify.size(); i++) {
				TextView view = new TextView(this);
				Resources resources = getResources();
				final int minWidth = DensityUtils.dpToPx(this, 55);
				view.setMinWidth(minWidth);
				view.setPadding(paddingNum / 2, 0, paddingNum / 2, 0);
				android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				// Index 0 starts highlighted, matching mCurrentTypeIndexIfHasChild's initial 0.
				if (i == 0) { // 第一个标为默认选中
					view.setBackgroundColor(resources.getColor(R.color.bg_f0));
				} else {
					params.setMargins(DensityUtils.dpToPx(this, 10), 0, 0, 0);
				}
				view.setLayoutParams(params);
				view.setGravity(Gravity.CENTER);
				view.setTextColor(resources.getColor(R.color.font_6));
				view.setTextSize(15);
				view.setText(mArrChildClassify.get(i).name);
				view.setTag(i);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The id must be set before switchChildType, because getData is called
						// with mCurrentClassifyId.
						Integer index = (Integer) v.getTag();
						mCurrentClassifyId = mArrChildClassify.get(index).id;
						switchChildType(index);
						// 将选中项滚动到居中位置
						int visibleWidth = PreferenceHelper.getInt("screen_width") - 2 * DensityUtils.dpToPx(ClassifyActivity.this, 12);
						// Centers the tab, assuming every earlier tab sits at minWidth. Example at
						// 1px per dp, 360px screen, minWidth 55, index = 4: visibleWidth = 336,
						// scrollX = 220 + 40 + 12 - 168 + 27 - 10 = 121. Early tabs give a negative
						// value, clamped to 0.
						int scrollX = index * minWidth + index * DensityUtils.dpToPx(ClassifyActivity.this, 10) + DensityUtils.dpToPx(ClassifyActivity.this, 12) - (visibleWidth / 2) + minWidth / 2
								- DensityUtils.dpToPx(ClassifyActivity.this, 10);
						scrollX = scrollX < 0 ? 0 : scrollX;
						mHsv.smoothScrollTo(scrollX, 0);
					}
				});
				FontUtils.setHiraginoFont(view);
				mArrTypeView.add(view);
				mHsvLayout.addView(view);
			}
		}
	}

	/**
	 * An index outside the tab list is ignored. mArrData is not cleared here; the page-1 reply
	 * with isTypeChanged clears it and fills in the new tab's items.
	 */
	final void switchChildType(int i) {
		if (i > mArrTypeView.size() - 1)
			return;
		// Posted so the scroll to the top runs after pending layout work on the list.
		mRecyclerView.post(new Runnable() {

			@Override
			public void run() {
				mRecyclerView.scrollToPosition(0);
			}
		});
		// The old highlight is cleared before the index is overwritten, or it would stay lit.
		mArrTypeView.get(mCurrentTypeIndexIfHasChild).setBackgroundColor(Color.TRANSPARENT);
		mCurrentTypeIndexIfHasChild = i;
		mArrTypeView.get(i).setBackgroundColor(getResources().getColor(R.color.bg_f0));
		mCurrentPage = 1;
		mRecyclerView.setLoadingMoreEnabled(true);
		getData(true, mCurrentClassifyId, mCurrentPage, false);
	}

	/**
	 * @param force
	 *            是否强制刷新整个列表布局
	 */
	final void updateListAdapter(boolean force) {
		// force rebuilds the layout manager and adapter for the current layout type; otherwise the
		// adapter is only notified of changes to mArrData.
		if (force || mListAdapter == null) {
			// recylerview的布局方式
			if (mCurrentLayoutType == LayoutType.FLOW) { // 默认
				LinearLayoutManager layoutManager = new LinearLayoutManager(this);
				layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

				// The first visible position of the two-column grid is carried over; the array has
				// one slot per span, and on an exception the list starts at the top.
				if (mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
					StaggeredGridLayoutManager oldLayoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
					int[] firstPositions = new int[2];
					try {
						firstPositions = oldLayoutManager.findFirstVisibleItemPositions(firstPositions);
						layoutManager.scrollToPosition(firstPositions[0]);
					} catch (Exception e) {
					}
				}
				mRecyclerView.setLayoutManager(layoutManager);
			}

			// Staggered layout
			if (mCurrentLayoutType == LayoutType.WATERFALL) {
				StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
				staggeredGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
				// StaggeredGridLayoutManager is not a LinearLayoutManager, so this matches only a
				// list coming from FLOW; on the first build no manager is set yet.
				if (mRecyclerView.getLayoutManager() != null && mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
					LinearLayoutManager oldLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
					staggeredGridLayoutManager.scrollToPosition(oldLayoutManager.findFirstVisibleItemPosition());
				}
				mRecyclerView.setLayoutManager(staggeredGridLayoutManager);
			}
			// The adapter is built with the layout type, so a type change needs this rebuild and
			// not just a notify.
			mListAdapter = new ClassifyAdapter(this, mArrData, mCurrentClassify.bigPic, mCurrentLayoutType);
			mRecyclerView.setAdapter(mListAdapter);
		} else {
			mListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Flips between FLOW and WATERFALL, shows the icon for the new mode and forces a rebuild.
	 */
	private void switchLayoutType() {
		mCurrentLayoutType = (mCurrentLayoutType == LayoutType.FLOW ? LayoutType.WATERFALL : LayoutType.FLOW);
		mIvSwitch.setImageResource(mCurrentLayoutType == LayoutType.FLOW ? R.drawable.icon_opus_flow
				: R.drawable.icon_opus_waterfall);
		updateListAdapter(true);
	}

	@Override
	public void onRefresh() {
		// The page-1 reply clears mArrData and ends the refresh header instead of dismissing the
		// dialog.
		mCurrentPage = 1;
		getData(false, mCurrentClassifyId, mCurrentPage, true);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; a failed load-more lowers it again in onFail.
		mCurrentPage++;
		getData(false, mCurrentClassifyId, mCurrentPage, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivRight:
			switchLayoutType();// 切换风格

			break;
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Each scroll shrinks the title bar by dy, clamped between 45dp and 90dp. At 1px per dp,
	 * height 90 gives percent 0 (title 22, subtitle alpha 1, no shade). Height 45 gives percent 1
	 * (title 17, alpha 0, full shade). Height 67.5 gives percent 0.5 and a title of 19.5.
	 */
	@Override
	public void onTopViewScroll(int dy) {
		LayoutParams params = mTitleBar.getLayoutParams();
		params.height -= dy;
		int minNum = DensityUtils.dpToPx(this, 45);
		int maxNum = DensityUtils.dpToPx(this, 90);
		if (params.height < minNum) {
			params.height = minNum;
		}
		if (params.height > maxNum) {
			params.height = maxNum;
		}
		float percent = (float) (maxNum - params.height) / minNum;
		float maxTextNum = 22;
		float minTextNum = 17;
		float result = maxTextNum - percent * (maxTextNum - minTextNum);
		mTvTitle.setTextSize(result);
		float alpha = (float) (params.height - minNum) / minNum;
		ViewHelper.setAlpha(mTvSubTitle, alpha);
		mTitleBar.setLayoutParams(params);
		// A new drawable is made on each call, and its alpha follows percent, from 0 to 255.
		int color = Color.parseColor("#99000000");
		ShapeDrawable shapeDrawable = new ShapeDrawable();
		shapeDrawable.getPaint().setColor(color);
		shapeDrawable.setAlpha((int) (255 * (percent)));
		mShadeView.setBackgroundDrawable(shapeDrawable);
	}

}
