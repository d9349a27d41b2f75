package com.a4a.jeeptravelcamera.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a4a.jeeptravelcamera.R;

/**
 * 右侧菜单页,不可滑出
 */
public class RightFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout_ attributes on the root of menu_right are not
		// applied.
		return inflater.inflate(R.layout.menu_right, null);
	}
}
