// Stand-in for GPUImage's GPUImageBrightnessFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {
	private float brightness;

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}

	public float getBrightness() {
		return brightness;
	}
}
