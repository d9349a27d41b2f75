/*
 * Maps a 0–100 percentage onto the parameter range of whichever supported filter type it wraps.
 * The constructor applies the starting value at once. For a filter type not listed in adjust, only
 * the percentage is recorded and the filter is left unchanged.
 */
package com.a4a.jeeptravelcamera.service;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * 滤镜调整:把0-100的百分比换算成滤镜自己的参数
 */
public class FilterAdjuster {
	private GPUImageFilter filter;
	private int percentage;

	public FilterAdjuster(GPUImageFilter filter, int percentage) {
		this.filter = filter;
		// Applying the value here means the filter matches getPercentage from construction onward.
		adjust(percentage);
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	public int getPercentage() {
		return percentage;
	}

	/**
	 * 按百分比调整滤镜,灰度与色调曲线没有参数
	 * @param percentage 0-100
	 */
	public void adjust(int percentage) {
		this.percentage = percentage;
		// The first matching type in this chain decides which parameter is set. For example,
		// brightness at 50 gives (1 - (-1)) * 50 / 100 + (-1) = 0, and white balance at 25 gives
		// 6000 * 0.25 + 2000 = 3500.
		if (filter instanceof GPUImageGammaFilter) {
			((GPUImageGammaFilter) filter).setGamma(range(percentage, 0.0f, 3.0f));
		} else if (filter instanceof GPUImageSaturationFilter) {
			((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
		} else if (filter instanceof GPUImageHighlightShadowFilter) {
			((GPUImageHighlightShadowFilter) filter).setShadows(range(percentage, 0.0f, 1.0f));
		} else if (filter instanceof GPUImageSepiaFilter) {
			((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
		} else if (filter instanceof GPUImageContrastFilter) {
			((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
		} else if (filter instanceof GPUImageBrightnessFilter) {
			((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
		} else if (filter instanceof GPUImageWhiteBalanceFilter) {
			((GPUImageWhiteBalanceFilter) filter).setTemperature(range(percentage, 2000.0f, 8000.0f));
		} else if (filter instanceof GPUImageExposureFilter) {
			((GPUImageExposureFilter) filter).setExposure(range(percentage, -10.0f, 10.0f));
		} else if (filter instanceof GPUImageVignetteFilter) {
			((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.0f, 1.0f));
		} else if (filter instanceof GPUImageSharpenFilter) {
			((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -4.0f, 4.0f));
		}
	}

	private float range(int percentage, float start, float end) {
		// The mapping is linear and not clamped: gamma at 150 would give 3 * 1.5 = 4.5, beyond the
		// 0–3 range.
		return (end - start) * percentage / 100.0f + start;
	}
}
