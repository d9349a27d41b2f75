// Stand-in for GPUImage's GPUImageWhiteBalanceFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
	private float temperature;

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
}
