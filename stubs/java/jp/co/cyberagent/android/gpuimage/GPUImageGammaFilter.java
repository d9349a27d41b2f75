// Stand-in for GPUImage's GPUImageGammaFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {
	private float gamma;

	public void setGamma(float gamma) {
		this.gamma = gamma;
	}
}
