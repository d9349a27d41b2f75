// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage): a renderer is not rebuilt;
// only the callback type the app implements.
package jp.co.cyberagent.android.gpuimage;

import android.net.Uri;

public class GPUImage {
	public interface OnPictureSavedListener {
		void onPictureSaved(String path, Uri uri);
	}
}
