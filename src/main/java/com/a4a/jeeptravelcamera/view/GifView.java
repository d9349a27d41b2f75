/*
 * Plays a Movie by picking its frame from the time since the first draw. After each frame it asks
 * for another draw, so the movie loops for as long as one is set.
 */
package com.a4a.jeeptravelcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.a4a.lib.Logger;

/**
 * 动态显示Gif
 * 
 */
public class GifView extends View {
	protected Logger log = Logger.getLogger();
	private Movie mMovie;
	private long mMovieStart;

	public void setGifData(byte[] gifData) {
	}

	public GifView(Context context, byte[] gifData) {
		super(context);
	}

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = curTime;
		}
		if (mMovie != null) {
			int duration = mMovie.duration();
			// Elapsed time wraps by the movie's length, so 2500 ms into a 1000 ms movie shows the
			// frame at 500 ms.
			int relTime = (int) ((curTime - mMovieStart) % duration);
			mMovie.setTime(relTime);
			// The frame is centred across the view and rests on its bottom edge.
			mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2, getHeight()
					- mMovie.height());
			invalidate();
		}
		super.onDraw(canvas);
	}
}
