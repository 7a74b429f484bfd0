/*
 * Keeps its own scroll offset between 0 and the top view's height, and onMeasure sizes the list so
 * that at full offset it exactly fills the space below the centre view. Touch drags and nested
 * pre-scrolls both go through scrollBy into the clamped scrollTo, the only place the listener
 * hears of a change. The three views are looked up once in onFinishInflate, so the list id must be
 * in the inflated layout before any measure, touch or scroll.
 */
package com.norvonor.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.tormemex.caikuai.R;

/**
 * Vertical layout of a top view (first child), an optional id_stickynavlayout_centerview and the
 * list id_stickynavlayout_innerscrollview. The layout itself scrolls by up to the top view's height:
 * up before the list scrolls, down once the list is back at its top, so the centre view then sticks
 * at the top while the list fills the rest. Drags of the list arrive through nested scrolling, drags
 * on the top view through onTouchEvent. Each scroll is reported as dy (> 0 upward) times the shrink
 * scale.
 */
public class StickyNavLayout extends LinearLayout implements NestedScrollingParent2 {

    public interface OnTopViewScrollListener {
        void onTopViewScroll(int dy);
    }

    private OnTopViewScrollListener mOnTopViewScrollListener;

    /**
     * Factor applied to reported offsets; the default of 1 reports plain pixels.
     */
    private float mTopViewShrinkScale = 1;

    private View mTopView;

    private View mCenterView;

    private View mInnerView;

    /**
     * Y of the previous touch event, so each move can be turned into a drag distance.
     */
    private float mLastY;

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnTopViewScrollListener(OnTopViewScrollListener listener) {
        mOnTopViewScrollListener = listener;
    }

    public void setTopViewShrinkScale(float scale) {
        mTopViewShrinkScale = scale;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child is taken as the top view whatever its id; scrollTo reads its measured
        // height as the maximum offset.
        mTopView = getChildAt(0);
        mCenterView = findViewById(R.id.id_stickynavlayout_centerview);
        mInnerView = findViewById(R.id.id_stickynavlayout_innerscrollview);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // the list reaches from below the centre view to this layout's bottom once the top view is gone
        MarginLayoutParams params = (MarginLayoutParams) mInnerView.getLayoutParams();
        // For example, a 1000 px layout with a 100 px centre view and no margins gives the list
        // exactly 900 px. Math.max keeps the spec from going negative.
        int height = getMeasuredHeight() - (mCenterView == null ? 0 : mCenterView.getMeasuredHeight())
                - params.topMargin - params.bottomMargin;
        // Measuring again after super replaces the height LinearLayout chose for the list. The
        // layout's own measured height stays the same, so the content is taller than the layout,
        // and that difference is what it scrolls.
        mInnerView.measure(MeasureSpec.makeMeasureSpec(mInnerView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY));
    }

    @Override
    public void scrollTo(int x, int y) {
        int oldY = getScrollY();
        // x is ignored and y is clamped: with a 300 px top view, -50 becomes 0 and 400 becomes
        // 300. Nothing scrolls or is reported unless the offset actually changes.
        y = Math.max(0, Math.min(y, mTopView.getMeasuredHeight()));
        if (y != oldY) {
            super.scrollTo(0, y);
            if (mOnTopViewScrollListener != null) {
                // Each offset is scaled and truncated before subtracting, so the deltas add up
                // exactly to the scaled offset. With scale 0.5, steps 0→1→2→3 report 0, 1, 0,
                // totalling (int)1.5 = 1, so no rounding drift builds up.
                mOnTopViewScrollListener.onTopViewScroll((int) (y * mTopViewShrinkScale) - (int) (oldY * mTopViewShrinkScale));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a drag that starts on the top view (or anywhere no child takes it)
        int dy = (int) (mLastY - event.getY());
        // Upward drags always scroll the layout, and downward drags only once the list cannot
        // scroll further up, the same rule as onNestedPreScroll.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && (dy > 0 || !mInnerView.canScrollVertically(-1))) {
            scrollBy(0, dy);
        }
        mLastY = event.getY();
        // Returning true claims the gesture, so the following MOVE events are delivered here.
        return true;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Accepts any vertical nested scroll of either type, touch or fling.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        // upward: hide the top view first; downward: show it once the list is at its top
        if (dy > 0 || !target.canScrollVertically(-1)) {
            int oldY = getScrollY();
            scrollBy(0, dy);
            // Only what the clamp allowed is reported as consumed. With a 300 px top view at
            // offset 280, an upward dy of 40 consumes 20 and the list scrolls the remaining 20; at
            // offset 300 it consumes 0.
            consumed[1] = getScrollY() - oldY;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
    }
}
