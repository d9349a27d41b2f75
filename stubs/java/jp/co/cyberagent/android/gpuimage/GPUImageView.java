// Stand-in for GPUImage's GPUImageView (jp.co.cyberagent.android.gpuimage): a renderer is not rebuilt.
// It shows the picture unfiltered, keeps the filter it was given, and saveToPictures writes the shown
// picture to folder/fileName, then calls the listener on the main thread.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class GPUImageView extends ImageView {
	private Bitmap bitmap;
	private GPUImageFilter filter;

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
		requestRender();
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	public void requestRender() {
		invalidate();
	}

	public void saveToPictures(String folderName, String fileName, final GPUImage.OnPictureSavedListener listener) {
		final File file = new File(folderName, fileName);
		try {
			file.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onPictureSaved(file.getPath(), Uri.fromFile(file));
			}
		});
	}
}
