/*
 * Adds pull-to-refresh and load-more to a RecyclerView through its nested-scroll, touch and
 * scroll-state hooks. Overscroll downward that nothing else takes grows the zero-height pull
 * header. An upward push shrinks it again. Lifting the finger either starts a refresh or collapses
 * the header. An idle scroll state with the last own item in view starts load-more. WrapAdapter
 * shifts the caller's positions past the special rows, and specialView maps the negative view
 * types back to the shared header and footer views. mRefreshing and mLoadingMore stay set until
 * the caller calls refreshComplete or loadMoreComplete; until then no new refresh or load-more
 * begins.
 */
package com.norvonor.widget.xrecyclerview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * RecyclerView with pull-to-refresh and load-more. The adapter given to setAdapter is wrapped: position 0
 * is the pull header (no height at rest, grows while the list is pulled down at its top), then the
 * views of addHeaderView, the adapter's own items, and last the footer holding the view of addFootView,
 * which shows only while more is loading. A pull past 60dp calls onRefresh; coming to rest with the last
 * item in view calls onLoadMore.
 */
public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * TYPE_FOOT and TYPE_REFRESH sit just above TYPE_HEADER, so header types count down from -1001
     * and never meet them; the inner adapter's own types must stay clear of all of them, since
     * specialView answers any of them first.
     */
    private static final int TYPE_FOOT = -999;

    private static final int TYPE_REFRESH = -1000;

    /** the header added i-th has the type TYPE_HEADER - i */
    private static final int TYPE_HEADER = -1001;

    private final ArrayList<View> mHeaderViews = new ArrayList<View>();

    private final TextView mRefreshHeader;

    private final FrameLayout mFootLayout;

    /**
     * 60dp in pixels (120 at density 2): the pull height that arms a refresh, and the height the
     * header holds while refreshing.
     */
    private final int mRefreshHeight;

    private View mFootView;

    private WrapAdapter mWrapAdapter;

    private LoadingListener mLoadingListener;

    private boolean mPullRefreshEnabled = true;

    private boolean mLoadingMoreEnabled = true;

    /**
     * Set when a release past mRefreshHeight starts a refresh and cleared only by refreshComplete;
     * while it is set, pulls and pushes leave the header alone and load-more is not started.
     */
    private boolean mRefreshing;

    /**
     * Set before onLoadMore is called and cleared only by loadMoreComplete, so repeated idle
     * states at the end of the list call onLoadMore once.
     */
    private boolean mLoadingMore;

    private int mRefreshProgressStyle;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mRefreshHeader = new TextView(context);
        mRefreshHeader.setGravity(Gravity.CENTER);
        // Zero height keeps position 0 from taking any space until a pull gives it height.
        mRefreshHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mFootLayout = new FrameLayout(context);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
    }

    /**
     * Only one foot view is kept: a new one replaces the old inside the shared mFootLayout and
     * starts hidden until a load begins.
     */
    public void addFootView(View view) {
        mFootView = view;
        view.setVisibility(GONE);
        mFootLayout.removeAllViews();
        mFootLayout.addView(view);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setRefreshProgressStyle(int style) {
        mRefreshProgressStyle = style;
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        mLoadingMoreEnabled = enabled;
    }

    public void refreshComplete() {
        // The flag is cleared before the header is resized so that setPullHeight picks the pull
        // text rather than the refreshing text.
        mRefreshing = false;
        setPullHeight(0);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
        if (mFootView != null) {
            mFootView.setVisibility(GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter leaves mWrapAdapter null, which onScrollStateChanged checks before
        // touching it.
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    private void setPullHeight(int height) {
        ViewGroup.LayoutParams params = mRefreshHeader.getLayoutParams();
        // Negative heights are clamped, so a push larger than the header leaves it at exactly 0.
        params.height = Math.max(height, 0);
        mRefreshHeader.setLayoutParams(params);
        // The text follows the state: refreshing first, then whether the height has reached
        // mRefreshHeight; with a threshold of 120, a height of 130 shows the release text and 80
        // the pull text.
        mRefreshHeader.setText(mRefreshing ? "正在刷新..." : height >= mRefreshHeight ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow, int type) {
        // pushing up while the pull header shows shrinks it first
        int height = mRefreshHeader.getLayoutParams().height;
        // Only finger drags (TYPE_TOUCH) resize the header; flings and refreshing leave it to
        // normal scrolling.
        if (dy > 0 && height > 0 && !mRefreshing && type == ViewCompat.TYPE_TOUCH) {
            setPullHeight(height - dy);
            consumed[0] = 0;
            // Only what the header had is reported as used: with a 40px header and dy = 100, the
            // header goes to 0, 40 is consumed, and RecyclerView scrolls the remaining 60.
            consumed[1] = Math.min(dy, height);
            // The shrink is reported as no window shift of this view.
            if (offsetInWindow != null) {
                offsetInWindow[0] = 0;
                offsetInWindow[1] = 0;
            }
            return true;
        }
        return super.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow, int type) {
        // The parent gets the leftover first; the header then grows from the same unconsumed
        // amount whatever the parent did.
        boolean handled = super.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type);
        // a drag down that neither the list nor a parent used pulls the header, at half speed
        if (dyUnconsumed < 0 && mPullRefreshEnabled && !mRefreshing && type == ViewCompat.TYPE_TOUCH) {
            // dyUnconsumed is negative, so subtracting half of it grows the header: from 0 with
            // dyUnconsumed = -50 the height becomes 25 (Java division truncates, so -51 also gives
            // 25).
            setPullHeight(mRefreshHeader.getLayoutParams().height - dyUnconsumed / 2);
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        int height = mRefreshHeader.getLayoutParams().height;
        // Release and cancel are handled alike; a header with no height or one already refreshing
        // is left alone.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && height > 0 && !mRefreshing) {
            // Without a listener, even a pull past the threshold only collapses the header.
            if (height >= mRefreshHeight && mLoadingListener != null) {
                mRefreshing = true;
                // The header snaps to exactly the threshold height and keeps it until
                // refreshComplete.
                setPullHeight(mRefreshHeight);
                mLoadingListener.onRefresh();
            } else {
                setPullHeight(0);
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // the pull header has no height at rest, so the layout manager does not count it as in view
        if (direction < 0 && mRefreshHeader.getParent() == this) {
            // Checked only while the header is attached, that is while position 0 is laid out; a
            // top above zero means the list still has room to scroll up.
            return mRefreshHeader.getTop() < 0;
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more starts only when scrolling has stopped, a listener is set, loading is enabled,
        // nothing is loading or refreshing, and the inner adapter has items.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !mLoadingMoreEnabled || mLoadingMore
                || mRefreshing || mWrapAdapter == null || mWrapAdapter.mInnerAdapter.getItemCount() == 0) {
            return;
        }
        // With a layout manager other than these two, lastVisible stays -1; the item count is then
        // at least 3, so the check below never passes.
        int lastVisible = -1;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, and the largest of them is
            // used; passing null lets it allocate the array.
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        // the footer has no height while hidden, so the last own item is the last one seen
        if (lastVisible >= mWrapAdapter.getItemCount() - 2) {
            mLoadingMore = true;
            if (mFootView != null) {
                mFootView.setVisibility(VISIBLE);
            }
            mLoadingListener.onLoadMore();
        }
    }

    /** The pull header, an added header or the footer for its view type; null for the adapter's own types. */
    View specialView(int viewType) {
        if (viewType == TYPE_FOOT) {
            return mFootLayout;
        }
        if (viewType == TYPE_REFRESH) {
            return mRefreshHeader;
        }
        // Header types count down, so viewType -1003 gives index 2, the third header added;
        // anything outside the list yields null and is treated as the inner adapter's type.
        int index = TYPE_HEADER - viewType;
        return index >= 0 && index < mHeaderViews.size() ? mHeaderViews.get(index) : null;
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        final Adapter mInnerAdapter;

        @SuppressWarnings("unchecked")
        WrapAdapter(Adapter adapter) {
            mInnerAdapter = adapter;
            // Every change of the inner adapter is passed on with its positions shifted past the
            // pull header and the added headers.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + headerCount(), itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition + headerCount(), toPosition + headerCount());
                }
            });
        }

        int headerCount() {
            // The pull header at 0 plus every added header; it is read live, so positions follow
            // mHeaderViews as it stands.
            return 1 + mHeaderViews.size();
        }

        @Override
        public int getItemCount() {
            // The final +1 is the footer row, which is always present, even for an empty inner
            // adapter.
            return headerCount() + mInnerAdapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH;
            }
            if (position < headerCount()) {
                // Position 1 gets TYPE_HEADER and position 2 gets TYPE_HEADER - 1, matching the
                // index specialView computes.
                return TYPE_HEADER - (position - 1);
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOT;
            }
            // Own items are shifted back to the inner adapter's positions: with 2 added headers,
            // wrapped position 3 is inner position 0.
            return mInnerAdapter.getItemViewType(position - headerCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = specialView(viewType);
            if (view == null) {
                return mInnerAdapter.onCreateViewHolder(parent, viewType);
            }
            // full width, and across every column of a StaggeredGridLayoutManager
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // This needs a layout manager to be set already; it turns the view's params (or
            // full-width wrap-content) into the manager's own type, keeping the pull header's zero
            // height.
            params = getLayoutManager().generateLayoutParams(params != null ? params
                    : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            view.setLayoutParams(params);
            return new ViewHolder(view) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Special rows carry fixed views and need no binding; only own items are bound, at the
            // shifted position.
            if (specialView(holder.getItemViewType()) == null) {
                mInnerAdapter.onBindViewHolder(holder, position - headerCount());
            }
        }
    }
}
