/*
 * A tap reaches performClick, which toggles mOn and then calls open or close on the listener to
 * match the new state. onDraw reads only mOn and the view size, so setState just stores the value
 * and redraws. onMeasure supplies a default size when the parent leaves the size open.
 */
package com.norvonor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a rounded track (green on, grey off) with a white knob at the matching end. A tap
 * or a slide that ends on it flips the state and tells the SlideListener; setState does not.
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF mTrack = new RectF();

    private boolean mOn;

    private SlideListener mSlideListener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Being clickable makes the base View handle touches and call performClick on a tap, which
        // is the only place the state flips with notification.
        setClickable(true);
    }

    public void setState(boolean on) {
        mOn = on;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        mSlideListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener is chosen, so mOn already holds the new value; the
        // listener runs before any click listener, which is called by super.performClick.
        setState(!mOn);
        if (mSlideListener != null) {
            if (mOn) {
                mSlideListener.open();
            } else {
                mSlideListener.close();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 50 × 30 dp unless the layout gives a size
        float density = getResources().getDisplayMetrics().density;
        // resolveSize uses the spec size for EXACTLY and the smaller of the two for AT_MOST; at
        // density 2 the default is 100×60 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the radius at half the height the track ends are semicircles. The knob sits one
        // radius in from either end at 85% of that radius, leaving a rim of track: a 100×60 view
        // gets a 25.5 px knob centred at x=30 when off and x=70 when on.
        float radius = getHeight() / 2f;
        mTrack.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(mOn ? 0xFF4CD964 : 0xFFCCCCCC);
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mOn ? getWidth() - radius : radius, radius, radius * 0.85f, mPaint);
    }
}
