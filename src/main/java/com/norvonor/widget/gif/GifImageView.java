/*
 * setBytes chooses between a Movie and a plain bitmap. start records the time origin and turns
 * playback on. onDraw picks the frame from elapsed time modulo the duration, fits and centres it,
 * and invalidates again while playing, which gives a continuous loop. Until start is called, the
 * frame at time 0 is shown.
 */
package com.norvonor.widget.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays GIF bytes with Movie, fitted and centred. When Movie can't decode them the first frame is
 * shown as a plain bitmap.
 */
public class GifImageView extends ImageView {

	private Movie mMovie;
	private long mStartTime;
	private boolean mPlaying;

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBytes(byte[] bytes) {
		// bytes must not be null, since its length is read for both decoders.
		mMovie = Movie.decodeByteArray(bytes, 0, bytes.length);
		if (mMovie == null) {
			// mMovie stays null on this path, so onDraw leaves the drawing to ImageView.
			setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		} else {
			// Movie doesn't draw on a hardware canvas on older systems
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		mPlaying = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		int duration = mMovie.duration();
		// With a 1200 ms duration, 3500 ms elapsed shows the 1100 ms frame. A duration of 0 stays
		// at time 0, which also avoids a modulo by zero.
		mMovie.setTime(mPlaying && duration > 0 ? (int) ((SystemClock.uptimeMillis() - mStartTime) % duration) : 0);
		// Fit scale: a 200×100 GIF in a 400×300 view gives min(2, 3) = 2, so it is drawn at
		// 400×200 and offset by (0, 50).
		float scale = Math.min((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		canvas.save();
		canvas.translate((getWidth() - mMovie.width() * scale) / 2, (getHeight() - mMovie.height() * scale) / 2);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (mPlaying) {
			// This requests the next frame at once, so playback loops for as long as the view is
			// drawn.
			invalidate();
		}
	}
}
