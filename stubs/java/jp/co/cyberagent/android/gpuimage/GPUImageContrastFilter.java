// Stand-in for GPUImage's GPUImageContrastFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {
	private float contrast;

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}
}
