/*
 * Overlays two white horizontal and two white vertical lines that split the view into a
 * three-by-three grid. The grid is sized from the view's current width and height on each draw.
 */
package com.a4a.jeeptravelcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ViewNetGrid extends View {
	public ViewNetGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		int height = getHeight();// 获取视图的高度
		int width = getWidth();// 获取视图的宽度
		int gridRowNum = 3;// 表格线的行数
		int gridColNum = 3;// 表格线的列数
		// Integer division: a height of 1000 gives rows of 333, with lines at 333 and 666, and the
		// last row takes the leftover pixel.
		int gridHeight = height / gridRowNum;// 计算表格的高度
		int gridWidth = width / gridColNum;// 计算表格的宽度
		// 绘制行
		for (int i = 1; i < gridRowNum; i++) {
			// Starting at 1 skips the outer edges, so only the inner lines are drawn.
			canvas.drawLine(0, gridHeight * i, getWidth(), gridHeight * i,
					mPaint);// gridHeight*i的意思是次表格距离上边缘的距离
		}
		// 绘制列
		for (int i = 1; i < gridColNum; i++) {
			canvas.drawLine(gridWidth * i, 0, gridWidth * i, height, mPaint);// gridWidth*i的意思是次表格距离左边缘的距离
		}
	}
}
