// Stand-in for GPUImage's GPUImageExposureFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
	private float exposure;

	public void setExposure(float exposure) {
		this.exposure = exposure;
	}
}
