package com.a4a.jeeptravelcamera.slidingmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.a4a.jeeptravelcamera.R;
import com.a4a.jeeptravelcamera.UltimateMain1;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧地区菜单,点击交给UltimateMain1.onItemClick
 */
public class LeftFragment extends Fragment {
	private ListView mListView;
	private List<String> lstArea = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.leftmenu, null);
		mListView = (ListView) view.findViewById(R.id.mlist);
		mListView.setAdapter(adapter);
		// The hosting activity must be UltimateMain1, which receives the row clicks; under any
		// other activity this cast throws ClassCastException.
		mListView.setOnItemClickListener((UltimateMain1) getActivity());
		return view;
	}

	/** 显示地区 */
	public void updateMenuItem(List<String> areas) {
		// The caller's list is kept, not copied, so later changes to it show on the next redraw.
		lstArea = areas;
		adapter.notifyDataSetChanged();
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return lstArea.size();
		}

		@Override
		public Object getItem(int position) {
			return lstArea.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.leftmenu_item, parent, false);
			((TextView) view.findViewById(R.id.menuItemText)).setText(lstArea.get(position));
			// The row's tag holds the area name, so a click handler can read the area from the
			// clicked view.
			view.setTag(lstArea.get(position));
			return view;
		}
	};
}
