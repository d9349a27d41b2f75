package com.a4a.jeeptravelcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 在滑块旁显示文字的滑动条
 */
public class MySeekBar extends SeekBar {
	private String text = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffffffff);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 dp in pixels; at density 2 this is 24 px.
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
	}

	public void setSeekBarText(String text) {
		this.text = text;
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getThumb() != null) {
			// Thumb bounds do not include the left padding, so it is added to center the text over
			// the thumb. The baseline sits one text height below the top.
			canvas.drawText(text, getPaddingLeft() + getThumb().getBounds().centerX(), paint.getTextSize(), paint);
		}
	}
}
