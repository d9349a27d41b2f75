package com.a4a.jeeptravelcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮,点击切换开/关
 */
public class SlipButton extends View {
	private boolean isChecked = false;
	private OnChangedListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = getHeight();
		float w = getWidth();
		paint.setColor(isChecked ? 0xff4cd964 : 0xffcccccc);
		// A corner radius of half the height gives round ends; the knob below is 2 px smaller so a
		// ring of the track shows.
		canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
		paint.setColor(0xffffffff);
		// The knob sits at the right end when on and the left end when off.
		canvas.drawCircle(isChecked ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every UP toggles, including after a drag; the listener then gets the new state.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setCheck(!isChecked);
			if (listener != null) {
				listener.OnChanged(isChecked);
			}
		}
		// Returning true keeps the UP event coming after DOWN.
		return true;
	}

	/** 设置开关状态,不通知监听 */
	public void setCheck(boolean isChecked) {
		this.isChecked = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		listener = l;
	}

	public interface OnChangedListener {
		abstract void OnChanged(boolean CheckState);
	}
}
