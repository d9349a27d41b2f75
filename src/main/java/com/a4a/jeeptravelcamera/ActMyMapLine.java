/*
 * Lets the user pick geotagged JPEG photos in two steps and passes their GPS points to
 * ActMyMapLineShare. In onCreate, message 16 is posted to the handler, which queries the media
 * store, sets the thumbnail size and fills page one's grid. Tapping a cell there toggles its
 * DImage's sid between "1" and "0". The "done" label copies the marked images plus a placeholder
 * into lstPhotoSel and slides to page two, where entries can be removed. The "ok" label then
 * builds a map of GPS points, counts and a day span for gotoPage.
 */
package com.a4a.jeeptravelcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.dao.DImage;
import com.a4a.jeeptravelcamera.service.ServiceUltimate;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ActMyMapLine extends MyActivity implements OnClickListener,
		OnItemClickListener {

	GridView mGridView, mGridView2;
	LstPicDataAdapter adapter;
	LstPicDataAdapterTwo adapter2;
	Animation animation;
	String uid, data;
	private ServiceUltimate service;
	/**
	 * lstPhoto holds every queried image. lstPhotoSel is rebuilt on each "done" click and, once
	 * built, always ends with the placeholder entry.
	 */
	private List<DImage> lstPhoto, lstPhotoSel;
	/**
	 * Changed only by onItemClick on page one; deletions on page two leave it unchanged.
	 */
	private int selCount = 0;// 选择的图片数量

	private View pageOne, pageTwo;
	private final int PAGE_ONE = 1;
	private final int PAGE_TWO = 2;
	/**
	 * Read by AsyncLoadLocalImageTask when it fetches a thumbnail, so it must be set before the
	 * page-one adapter starts loading.
	 */
	private int ThumbnailsShowType = MediaStore.Images.Thumbnails.MICRO_KIND;
	SharedPreferences sharedPreferences;
	/**
	 * Decides whether btnPrev closes the activity or returns from page two to page one.
	 */
	private int curPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This preferences file holds the isShowMapLineTips flag read below.
		sharedPreferences = getSharedPreferences("share", Activity.MODE_PRIVATE);
		lstPhotoSel = new ArrayList<DImage>();
		setContentView(R.layout.act_my_map_line);

		findViewById(R.id.lblEndSel).setOnClickListener(this);
		findViewById(R.id.lblOk).setOnClickListener(this);

		findViewById(R.id.btnSet).setOnClickListener(this);
		findViewById(R.id.btnPrev).setOnClickListener(this);

		pageOne = findViewById(R.id.pageOne);
		pageTwo = findViewById(R.id.pageTwo);

		TextView tv = (TextView) findViewById(R.id.lblTitle);
		tv.setTypeface(getFontZh());
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setNumColumns(4);
		mGridView.setOnItemClickListener(this);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView2 = (GridView) findViewById(R.id.gridviewTwo);
		mGridView2.setNumColumns(4);
		mGridView2.setOnItemClickListener(new GridTwoItem());
		mGridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));

		// The message is handled after onCreate returns. service is assigned before sending
		// because thumbnail loading calls service.rotateBitmap.
		Message msg = new Message();
		msg.what = 16;
		service = new ServiceUltimate(app.getFileCachePath(), true);
		handler.sendMessage(msg);

		// 启动监测SDK
		MobileAppTracker.initialize(this);

		// "知道了" only dismisses, so the tip returns next time. "不再提醒" stores false, which
		// suppresses it from then on.
		boolean isShowMapLineTips = sharedPreferences.getBoolean(
				"isShowMapLineTips", true);
		if (isShowMapLineTips) {
			new AlertDialog.Builder(this)
					.setTitle("提醒")
					.setMessage("只显示包含地理位置的图片")
					.setPositiveButton("知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setNegativeButton("不再提醒",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									SharedPreferences.Editor editor = sharedPreferences.edit();
									editor.putBoolean("isShowMapLineTips",
											false);
									editor.commit();
									dialog.dismiss();
								}
							}).show();
		}

	}

	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 16:
				getData();

				// Large sets get the smaller MICRO_KIND thumbnails: 41 photos give MICRO_KIND, 40
				// give MINI_KIND.
				if (lstPhoto.size() > 40) {// 当图片超过40的时候
					ThumbnailsShowType = MediaStore.Images.Thumbnails.MICRO_KIND;
				} else {
					ThumbnailsShowType = MediaStore.Images.Thumbnails.MINI_KIND;
				}

				adapter = new LstPicDataAdapter(ActMyMapLine.this, lstPhoto);
				mGridView.setAdapter(adapter);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Keeps only rows with a latitude whose path contains ".jpg", newest DATE_TAKEN first, and
	 * replaces lstPhoto with a fresh list.
	 */
	public void getData() {
		// 需要查询的字段
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.LATITUDE,
				MediaStore.Images.Media.LONGITUDE,
				MediaStore.Images.Media.ORIENTATION };

		// 创建内容解析者
		ContentResolver cr = this.getContentResolver();

		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Images.Media.LATITUDE + " is not NULL "
						+ "and " + MediaStore.Images.Media.DATA
						+ " like '%.jpg%' ", null,
				MediaStore.Images.Media.DATE_TAKEN+" desc");

		// On an empty result isAfterLast is already true, so lstPhoto becomes an empty list.
		cursor.moveToFirst();
		List<DImage> lstData = new ArrayList<DImage>();
		while (!cursor.isAfterLast()) {

			DImage d = new DImage();
			// The column indexes 0 to 4 follow the order of the projection array.
			d.setId(cursor.getInt(0));
			d.setPath(cursor.getString(1));
			d.setGpsLat(cursor.getString(2));
			d.setGpsLong(cursor.getString(3));
			d.setDegree(cursor.getInt(4));
			lstData.add(d);
			System.out.println(cursor.getString(1) + "=" + cursor.getString(2)
					+ "=" + cursor.getString(3) + "=" + d.getDegree());
			cursor.moveToNext();
		}
		cursor.close();
		lstPhoto = lstData;

	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobileAppTracker.onPause(this);
	}

	/**
	 * Shared by the header buttons, both labels and every delete icon on page two.
	 */
	@Override
	public void onClick(View v) {
		log.e("click banner");
		int id = v.getId();
		switch (id) {
		case R.id.btnPrev:

			if (this.curPage == PAGE_ONE) {
				this.finish();
			} else if (this.curPage == PAGE_TWO) {
				showPageOne();
			}
			break;
		case R.id.btnSet:

			// Runs the settings activity inside ActMyGroup's LocalActivityManager under the id
			// "SecondActivity", then shows its window as the group's content instead of opening a
			// separate window.
			Intent intent = new Intent(this, ActMySet.class).addFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window w = ActMyGroup.group.getLocalActivityManager()
					.startActivity("SecondActivity", intent);
			View view = w.getDecorView();
			ActMyGroup.group.setContentView(view);

			StatService.onEvent(this, "设置", "点击设置按钮", 1);
			MobileAppTracker.trackEvent("右上按钮", "header", "个人设置", 0, this);
			break;

		case R.id.lblEndSel:

			// Rebuilt from scratch, so any page-two deletions are lost and only images still
			// marked with sid "1" on page one come back.
			lstPhotoSel = new ArrayList<DImage>();
			for (DImage i : lstPhoto) {
				if (i.getSid() != null && i.getSid().equals("1")) {
					lstPhotoSel.add(i);
				}
			}

			// Placeholder: id 0 is what adapter two and GridTwoItem check, the path holds a
			// drawable resource id as text, and latitude "-1" lets showFinal skip it.
			DImage d = new DImage();
			d.setId(0);
			d.setPath(String.valueOf(R.drawable.mapline_add));
			d.setGpsLat("-1");
			d.setGpsLong("-1");
			lstPhotoSel.add(d);

			animation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_up_out);
			pageOne.startAnimation(animation);
			pageOne.setVisibility(View.GONE);

			animation = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.push_up_in);
			pageTwo.startAnimation(animation);
			pageTwo.setVisibility(View.VISIBLE);

			this.curPage = PAGE_TWO;

			((TextView) findViewById(R.id.lblOk)).setText("生成线路图("
					+ String.valueOf(selCount) + ")");
			adapter2 = new LstPicDataAdapterTwo(this, lstPhotoSel);
			mGridView2.setAdapter(adapter2);

			break;
		case R.id.lblOk:
			showFinal();
			break;
		case R.id.imageDel:// 第二页删除已选图片
			// Assumes the icon's parent is the cell root that carries the tags. GridTwoItem reads
			// the index from the icon's tag, so the 0, 0 arguments are ignored.
			new GridTwoItem().onItemClick(mGridView2, (View) v.getParent(), 0, 0);
			break;

		default:
			break;
		}

	}

	private void showFinal() {
		// the last entry is always the "add" placeholder, so a real selection needs more than one
		if (lstPhotoSel.size() > 1) {
			HashMap<String, String> map = new HashMap<String, String>();

			String gps = "";
			Iterator<DImage> it = lstPhotoSel.iterator();
			// One slot fewer than the list, since the placeholder has no time.
			long[] times = new long[lstPhotoSel.size() - 1];
			int i = 0;
			while (it.hasNext()) {
				DImage d = it.next();
				if (d.getGpsLat().equals("-1"))
					continue;
				// Each real image adds "longitude,latitude;", e.g. two images give
				// "lng1,lat1;lng2,lat2;".
				gps = gps + d.getGpsLong() + "," + d.getGpsLat() + ";";
				times[i] = new File(d.getPath()).lastModified();
				i++;
			}
			int day = 1;
			if (times.length > 1) {
				Arrays.sort(times);
				// After sorting, index size-2 is the last slot, so this is newest minus oldest.
				// The long division truncates before rounding: a span of 3 days 20 hours gives 3,
				// and under one day gives 0, which is raised to 1.
				day = Math.round((times[lstPhotoSel.size() - 2] - times[0])
						/ (1000 * 60 * 60 * 24));
				if (day <= 0) {
					day = 1;
				}
			}

			map.put("gps", gps);
			// Both counts exclude the placeholder.
			int finalSelCount = lstPhotoSel.size() - 1;
			map.put("selCount", String.valueOf(finalSelCount));// 内容多少张
			map.put("desCount", String.valueOf(finalSelCount));
			map.put("dayCount", String.valueOf(day));// 天数多少
			gotoPage(ActMyMapLineShare.class, map);

		} else {
			Toast.makeText(this, "至少选择一张图片", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Leaves lstPhotoSel as it is; the next "done" click rebuilds it from the sid marks.
	 */
	public void showPageOne() {
		this.curPage = PAGE_ONE;
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_down_out);
		pageTwo.startAnimation(animation);
		pageTwo.setVisibility(View.GONE);

		animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.zoom_enter);
		pageOne.startAnimation(animation);
		pageOne.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Ignores convertView and caches one inflated view per position in parallel lists. Once more
	 * than 30 are cached, the oldest is dropped before adding, so at most 31 are kept. The cell
	 * tag is the image id and the image view's tag is the DImage itself, which onItemClick uses to
	 * change sid.
	 */
	class LstPicDataAdapter extends BaseAdapter {

		IActivityCommon mContext;
		List<Integer> lstPosition = new ArrayList<Integer>();
		List<View> lstView = new ArrayList<View>();
		List<DImage> lst = new ArrayList<DImage>();
		int cellHeight = 0;

		public LstPicDataAdapter(IActivityCommon context, List<DImage> data) {
			mContext = context;
			lst = data;
			cellHeight = dip2px(ActMyMapLine.this, 85);
		}

		public void putData(List<DImage> data) {
			lst = data;
		}

		public void clearData() {
			lst.clear();
		}

		@Override
		public int getCount() {
			return lst.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			// Views found in the cache keep the selection mark they last showed.
			if (!lstPosition.contains(position)) {
				if (lstPosition.size() > 30) {
					lstPosition.remove(0);
					lstView.remove(0);
				}

				view = View.inflate(mContext.getContext(),
						R.layout.act_my_map_line_grid_item, null);
				view.setLayoutParams(new AbsListView.LayoutParams(cellHeight,
						cellHeight));

				ImageView im = (ImageView) view.findViewById(R.id.image);

				DImage image = lst.get(position);

				view.setTag(image.getId());
				im.setTag(image);
				// The mark's tag is set to the id so that onItemClick treats this cell as
				// selected.
				if (image.getSid() != null && image.getSid().equals("1")) {
					view.findViewById(R.id.imageSel).setVisibility(View.VISIBLE);
					view.findViewById(R.id.imageSel).setTag(image.getId());
				}

				// The id string passes through the task unchanged and becomes the thumbnail id in
				// onPostExecute.
				new AsyncLoadLocalImageTask(im, image.getDegree()).execute(String
						.valueOf(image.getId()));

				lstPosition.add(position);
				lstView.add(view);
			} else {

				view = lstView.get(lstPosition.indexOf(position));
			}

			return view;

		}
	}

	/**
	 * Uses the same position cache as page one. Each delete icon's tag is its index in
	 * lstPhotoSel, so the adapter is recreated after every removal to keep the indexes in line
	 * with the list.
	 */
	class LstPicDataAdapterTwo extends BaseAdapter {

		IActivityCommon mContext;
		List<Integer> lstPosition = new ArrayList<Integer>();
		List<View> lstView = new ArrayList<View>();
		List<DImage> lst = new ArrayList<DImage>();
		int cellHeight = 0;

		public LstPicDataAdapterTwo(IActivityCommon context, List<DImage> data) {
			mContext = context;
			lst = data;
			cellHeight = dip2px(ActMyMapLine.this, 85);
		}

		public void putData(List<DImage> data) {
			lst = data;
		}

		public void clearData() {
			lst.clear();
		}

		@Override
		public int getCount() {
			return lst.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			if (!lstPosition.contains(position)) {
				if (lstPosition.size() > 30) {
					lstPosition.remove(0);
					lstView.remove(0);
				}

				view = View.inflate(mContext.getContext(),
						R.layout.act_my_map_line_grid_item2, null);
				view.setLayoutParams(new AbsListView.LayoutParams(cellHeight,
						cellHeight));

				ImageView im = (ImageView) view.findViewById(R.id.image);

				view.setTag(lst.get(position).getId());
				view.findViewById(R.id.imageDel).setOnClickListener(
						ActMyMapLine.this);
				view.findViewById(R.id.imageDel).setTag(position);
				// The placeholder has no delete icon and shows its drawable, decoded from the
				// resource id stored in its path.
				if (lst.get(position).getId() == 0) {
					view.findViewById(R.id.imageDel).setVisibility(View.GONE);
					im.setImageBitmap(BitmapFactory.decodeResource(
							getResources(),
							Integer.parseInt(lst.get(position).getPath())));
				} else {
					new AsyncLoadLocalImageTask(im, lst.get(position)
							.getDegree()).execute(String.valueOf(lst.get(
							position).getId()));
				}

				lstPosition.add(position);
				lstView.add(view);
			} else {

				view = lstView.get(lstPosition.indexOf(position));
			}

			return view;

		}
	}

	/**
	 * A selection mark whose tag is null or "0" counts as unselected. Tapping it sets the tag to
	 * the cell's image id, shows the mark and sets sid "1". Tapping a selected cell reverses all
	 * three.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		View i = view.findViewById(R.id.imageSel);
		if (i.getTag() != null && !i.getTag().toString().equals("0")) {
			i.setTag("0");
			i.setVisibility(View.GONE);
			((DImage) view.findViewById(R.id.image).getTag()).setSid("0");
			selCount--;
		} else {
			i.setTag(view.getTag());
			i.setVisibility(View.VISIBLE);
			((DImage) view.findViewById(R.id.image).getTag()).setSid("1");
			selCount++;
		}

		((TextView) findViewById(R.id.lblEndSel)).setText("选好了("
				+ String.valueOf(selCount) + ")");

	}

	/**
	 * doInBackground only returns its argument, so getThumbnail and the rotation both run on the
	 * UI thread in onPostExecute.
	 */
	private final class AsyncLoadLocalImageTask extends
			AsyncTask<String, Integer, String> {
		private ImageView imageView;
		private int degree;

		public AsyncLoadLocalImageTask(ImageView imageView, int d) {
			this.imageView = imageView;
			this.degree = d;
		}

		// 后台线程处理数据
		@Override
		protected String doInBackground(String... params) {
			String pathlocal = params[0];
			return pathlocal;
		}

		// 在UI线程执行
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The result is parsed back into the media id. ThumbnailsShowType is read now, not
			// when the task was created.
			imageView
					.setImageBitmap(service.rotateBitmap(
							MediaStore.Images.Thumbnails.getThumbnail(
									ActMyMapLine.this.getContentResolver(),
									Integer.parseInt(result),
									ThumbnailsShowType, null), degree));

		}
	}

	/**
	 * A cell tagged with id 0 is the placeholder and returns to page one. Any other cell drops the
	 * entry at its icon's index and rebuilds the grid. Example: [A, B, placeholder] with B tapped
	 * (index 1) becomes [A, placeholder] and the label shows 1.
	 */
	class GridTwoItem implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			int selId = Integer.parseInt(view.findViewById(R.id.imageDel)
					.getTag().toString());

			if (!view.getTag().toString().equals("0")) {

				List<DImage> newLst = new ArrayList<DImage>();
				for (int i = 0; i < lstPhotoSel.size(); i++) {

					if (i != selId) {
						newLst.add(lstPhotoSel.get(i));
					}

				}
				lstPhotoSel = newLst;
				System.out.println(lstPhotoSel.size());
				adapter2 = new LstPicDataAdapterTwo(ActMyMapLine.this,
						lstPhotoSel);
				mGridView2.setAdapter(adapter2);

				((TextView) findViewById(R.id.lblOk)).setText("生成线路图("
						+ (lstPhotoSel.size() - 1) + ")");
			} else {
				showPageOne();
			}

		}

	}
}
