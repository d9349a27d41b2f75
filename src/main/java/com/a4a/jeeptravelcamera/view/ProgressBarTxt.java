package com.a4a.jeeptravelcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 可显示百分比文字的进度条
 */
public class ProgressBarTxt extends ProgressBar {
	private boolean showText = true;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ProgressBarTxt(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void isShowText(boolean showText) {
		this.showText = showText;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A max of 0 skips the text and so avoids dividing by zero.
		if (showText && getMax() > 0) {
			// Multiplies before dividing; the result rounds down, e.g. progress 1 of 3 shows
			// "33%".
			String text = getProgress() * 100 / getMax() + "%";
			// Moving the baseline by half of descent plus ascent centers the glyphs on the view's
			// middle.
			canvas.drawText(text, getWidth() / 2, getHeight() / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
