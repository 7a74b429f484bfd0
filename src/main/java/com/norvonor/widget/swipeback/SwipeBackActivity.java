/*
 * Finishes the activity on a rightward swipe from the left edge. It checks every touch before the
 * views see it: a down near the edge stores its x in mEdgeDownX, and a later move that has gone
 * far enough right finishes the activity once and clears the mark, so further moves of the same
 * drag do nothing.
 */
package com.norvonor.widget.swipeback;

import android.view.MotionEvent;

import com.norvonor.base.BaseActivity;

/**
 * Base of the screens that close with a swipe: a drag that starts within 20dp of the left edge and
 * moves right by more than a third of the window width finishes the activity. Every touch is still
 * passed on to the views.
 */
public abstract class SwipeBackActivity extends BaseActivity {

    /** x of a touch that went down at the left edge, -1 for any other touch */
    private float mEdgeDownX = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The 20dp limit is turned into pixels with the display density: at density 3 a down
            // at x = 50 is kept (under 60), while one at x = 70 stores -1 and rules out the rest
            // of that gesture.
            mEdgeDownX = ev.getX() < 20 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mEdgeDownX >= 0
                && ev.getX() - mEdgeDownX > getWindow().getDecorView().getWidth() / 3f) {
            mEdgeDownX = -1;
            finish();
        }
        return super.dispatchTouchEvent(ev);
    }
}
