/*
 * Defines the host that an adapter calls back into: a Context for inflating views and a way to
 * load an image URL into an ImageView.
 */
package com.a4a.jeeptravelcamera;

import android.content.Context;
import android.widget.ImageView;

/**
 * 适配器调用的宿主页面
 */
public interface IActivityCommon {
	public Context getContext();

	public void loadImage(ImageView imgView, String url);
}
