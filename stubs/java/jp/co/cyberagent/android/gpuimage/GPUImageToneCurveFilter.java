// Stand-in for GPUImage's GPUImageToneCurveFilter (jp.co.cyberagent.android.gpuimage): keeps its parameter, processes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToneCurveFilter extends GPUImageFilter {
}
