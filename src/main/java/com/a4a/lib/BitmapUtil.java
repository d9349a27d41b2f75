package com.a4a.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片工具:缩放,圆角
 */
public class BitmapUtil {
	/**
	 * 缩放图片到指定宽高
	 * @param bm 原图
	 * @param newWidth 目标宽度
	 * @param newHeight 目标高度
	 * @return 新的bitmap
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Width and height scale separately, so the aspect ratio can change.
		matrix.postScale(((float) newWidth) / bm.getWidth(), ((float) newHeight) / bm.getHeight());
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * 按宽高抽样读取图片文件,保持比例
	 * @param context
	 * @param path 文件路径
	 * @param width 最大宽度
	 * @param height 最大高度
	 * @return bitmap
	 */
	public static Bitmap zoomImg(Context context, String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image size, with no pixel memory.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while the halved image still covers both targets. Example: 4000x3000
		// to 800x600 stops at 4, giving 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		// An unreadable or missing file gives null.
		if (bm == null) {
			return null;
		}
		// The smaller ratio fits the whole image inside the box; 1000x750 into 800x600 gives 0.8
		// and 800x600.
		float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
		// A bitmap already within the box is returned as is, never enlarged.
		if (scale >= 1) {
			return bm;
		}
		// At least 1 px on each side, since a bitmap cannot have zero size.
		return zoomImg(bm, Math.max(1, Math.round(bm.getWidth() * scale)), Math.max(1, Math.round(bm.getHeight() * scale)));
	}

	/**
	 * 圆角图片(头像)
	 * @param bitmap 原图
	 * @param ratio 宽度除以圆角半径
	 * @return 圆角图片
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, float ratio) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// Example: width 100 and ratio 2 give radius 50, a circle for a square image.
		float r = bitmap.getWidth() / ratio;
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
