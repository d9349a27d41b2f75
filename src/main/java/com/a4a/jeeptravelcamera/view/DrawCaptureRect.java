/*
 * Draws only the corners of a rectangle as short L-shaped marks, in a colour and at a position and
 * size fixed when the view is built. The edges between the corners stay empty.
 */
package com.a4a.jeeptravelcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DrawCaptureRect extends View {
	private int mleft, mtop, mwidth, mheight;
	private int mcolorfill;
	public DrawCaptureRect(Context context,int left,int top,int width,int height,int colorfill) {
		super(context);
		mcolorfill = colorfill;
		mleft = left;
		mtop = top;
		mwidth = width;
		mheight = height;
	}

 
    
    @Override 
    protected void onDraw(Canvas canvas) { 
        Paint mpaint = new Paint();  
        mpaint.setColor(mcolorfill);  
        mpaint.setStyle(Paint.Style.FILL);  
        mpaint.setStrokeWidth(1);
        // length of each corner mark
        float lr=mwidth/4;
        // Every mark is a quarter of the width long, the vertical ones too. For example, a width
        // of 200 and a height of 400 give 50-pixel marks, and the integer division drops any
        // remainder. The top edge is drawn first, then the bottom, then the left and right sides.
        canvas.drawLine(mleft, mtop, mleft+lr, mtop, mpaint);
        canvas.drawLine(mleft+mwidth-lr, mtop, mleft+mwidth, mtop, mpaint);
        canvas.drawLine(mleft, mtop+mheight, mleft+lr, mtop+mheight, mpaint);
        canvas.drawLine(mleft+mwidth-lr, mtop+mheight, mleft+mwidth, mtop+mheight, mpaint);
        canvas.drawLine(mleft, mtop, mleft, mtop+lr, mpaint); 
        canvas.drawLine(mleft, mtop+mheight-lr, mleft, mtop+mheight, mpaint);
        canvas.drawLine(mleft+mwidth, mtop, mleft+mwidth, mtop+lr, mpaint);
        canvas.drawLine(mleft+mwidth, mtop+mheight-lr, mleft+mwidth, mtop+mheight, mpaint); 
        super.onDraw(canvas); 
    }
}
