/*
 * Reads every area name from the local area table in id order and shows them in a grid. A tap
 * stores "address=<area>" through PushUtils.setLogText and closes the page, leaving the choice in
 * preferences for other code to read with getLogText.
 */
package com.a4a.jeeptravelcamera;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.a4a.lib.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 目的地:选择一个地区,回到列表显示该地区的作品
 */
public class ActDest extends MyActivity implements AdapterView.OnItemClickListener {
	private List<String> lstArea = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dest);
		SQLiteDatabase db = new DatabaseHelper(this).getReadableDatabase();
		Cursor c = db.rawQuery("select area from area order by id", null);
		while (c.moveToNext()) {
			lstArea.add(c.getString(0));
		}
		// The cursor and database are closed before the grid is built, because the list already
		// holds the strings it needs.
		c.close();
		db.close();
		GridView grid = (GridView) findViewById(R.id.gridview);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.inc_dest_lstpic_grid_item, R.id.area, lstArea));
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes lstArea directly because the adapter is backed by this same list.
		PushUtils.setLogText(this, "address=" + lstArea.get(position));
		finish();
	}
}
