/*
 * Feeds a grid from the caller's own Photo list, keeping a reference to that list. Item ids are
 * positions, and each cell shows the photo's thumbnail URL, loaded through the host.
 */
package com.a4a.jeeptravelcamera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.a4a.jeeptravelcamera.dao.Photo;

import java.util.List;

/**
 * 相片列表的表格适配器,数据为调用者的列表
 */
public class LstPicDataAdapter extends BaseAdapter {
	IActivityCommon mContext;
	List<Photo> lst;

	public LstPicDataAdapter(IActivityCommon context, List<Photo> data) {
		mContext = context;
		lst = data;
	}

	public void clearData() {
		// This empties the caller's list too, since the same list is shared; no change
		// notification is sent here.
		lst.clear();
	}

	@Override
	public int getCount() {
		return lst.size();
	}

	@Override
	public Object getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is inflated on every call, and the image load is left to the host.
		View view = View.inflate(mContext.getContext(), R.layout.inc_menu_lstpic_grid_item, null);
		ImageView im = (ImageView) view.findViewById(R.id.image);
		mContext.loadImage(im, lst.get(position).getThumbUrl());
		return view;
	}
}
