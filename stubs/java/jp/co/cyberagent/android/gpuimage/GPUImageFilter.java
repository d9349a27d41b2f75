// Stand-in for GPUImage's filter base (jp.co.cyberagent.android.gpuimage): filters keep their parameters,
// no pixels are processed.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
