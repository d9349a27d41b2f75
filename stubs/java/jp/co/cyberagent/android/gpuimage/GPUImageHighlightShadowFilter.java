// Stand-in for GPUImage's GPUImageHighlightShadowFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
	private float shadows;

	public void setShadows(float shadows) {
		this.shadows = shadows;
	}
}
