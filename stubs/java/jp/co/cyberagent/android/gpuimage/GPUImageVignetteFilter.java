// Stand-in for GPUImage's GPUImageVignetteFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {
	private float vignetteStart;

	public void setVignetteStart(float vignetteStart) {
		this.vignetteStart = vignetteStart;
	}
}
