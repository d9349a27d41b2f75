// Stand-in for GPUImage's GPUImageSaturationFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {
	private float saturation;

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}

	public float getSaturation() {
		return saturation;
	}
}
