/*
 * Forwards each scroll-position change of a ScrollView to at most one listener, which is set
 * through the overload below. The four values are the new and old horizontal and vertical offsets,
 * passed on unchanged from the framework callback.
 */
package com.norvonor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every change of its scroll position to a ScrollChangeListener.
 */
public class ArticleScrollView extends ScrollView {

    public interface ScrollChangeListener {
        void onScrollChange(int l, int t, int oldl, int oldt);
    }

    private ScrollChangeListener mScrollChangeListener;

    public ArticleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** An overload of View's own setOnScrollChangeListener, taking this view's listener type. */
    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        mScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class handles the change first, so the listener is told afterwards; with no
        // listener set, the change is simply not reported.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangeListener != null) {
            mScrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }
}
