/*
 * Lets the user edit one photo whose path comes in the "picPath" extra. The photo is shown in a
 * GPUImageView inside a screen-wide square and edited through item strips for filters, adjustments
 * and frames, plus a one-tap enhancement filter. showMenu fills linearLayoutItems with one item
 * per list entry, tagged with its index, and onClick routes tagged items to showFilter, showSet or
 * showXiangKuang. The current FilterAdjuster is shared with the seek bar, so dragging re-renders
 * the image. doSave either writes the rotated source bitmap directly or, when isPhotoEdit is set,
 * has GPUImage save the rendered picture and finishes in onPictureSaved; both paths then toast or
 * open ActPhotoShare.
 */
package com.a4a.jeeptravelcamera;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.dao.ImageFilter;
import com.a4a.jeeptravelcamera.dao.WaterMark;
import com.a4a.jeeptravelcamera.service.FilterAdjuster;
import com.a4a.jeeptravelcamera.service.ServicePhoto;
import com.a4a.jeeptravelcamera.view.MySeekBar;
import com.a4a.lib.BitmapUtil;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ActPhotoEdit extends MyActivity implements Handler.Callback,
		View.OnClickListener, View.OnFocusChangeListener, GPUImage.OnPictureSavedListener,
		SeekBar.OnSeekBarChangeListener {
	private static final int btnIdFilter = 10002000;
	/**
	 * Index into service.getLstXiangKuang() of the chosen frame, passed to ActPhotoShare under the
	 * "xiangkuang" key.
	 */
	private int idSelWatermark = 0;
	/**
	 * Index of the chosen item in the filter strip; 0 resets to a plain GPUImageFilter, and the
	 * value is passed to ActPhotoShare under the "watermark" key.
	 */
	private int idSelFilter = 0;
	private int idSelSet = 0;
	private ServicePhoto service;
	/**
	 * Chooses the save path in doSave. It becomes true after btnOk or a nonzero frame, and false
	 * after btnCancel or frame 0.
	 */
	private boolean isPhotoEdit = false;
	/**
	 * Assigned twice in onCreate, first the outer square container and then the inner
	 * relativeLayoutReImage; the inner one's drawing cache is what onPictureSaved stores.
	 */
	private RelativeLayout layoutImage;
	/**
	 * Holds whichever list the strip last showed, filters or sets, so an item's tag index is only
	 * valid against the list loaded by the latest showMenu call.
	 */
	List<ImageFilter> lstImageFilter;
	private ImageButton btnShowFilter;
	private LinearLayout linearLayoutItems;
	/**
	 * Adjuster of the filter last applied; seek bar progress is forwarded to it. It stays null
	 * until a filter is chosen, which is why showImageResult checks it.
	 */
	private FilterAdjuster mFilterAdjuster;
	private GPUImageView mGPUImageView;
	private ImageView imageFinal;
	private String picPath;
	/**
	 * Set only by btnSave. A successful save then shows a toast and resets the flag instead of
	 * opening the share page.
	 */
	private boolean is2Save = false;
	/**
	 * Decoded source bitmap, used for unedited saves and recycled in onDestroy.
	 */
	Bitmap bit;
	private MySeekBar seekBar1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_edit);
		// 获取传递过来的图片地址
		picPath = getIntent().getStringExtra("picPath");
		TextView tv = (TextView) findViewById(R.id.lblTitle);
		tv.setTypeface(getFontZh());
		log.i("actphotoedit" + picPath);
		// 调整滑动条
		seekBar1 = (MySeekBar) findViewById(R.id.seekBar1);
		seekBar1.setOnSeekBarChangeListener(this);
		// 计算图片的位置与大小
		service = new ServicePhoto(app.getFileCachePath(), true);
		mGPUImageView = (GPUImageView) findViewById(R.id.imagePhoto);
		int bitWidth = 0;
		int bitHeight =0;
		// A missing or "ablum" src scales the album image through BitmapUtil.zoomImg to fit a
		// screen-width square; "camera" decodes the file at full size. Any other value loads
		// nothing and leaves both sizes at 0.
		if (getIntent().getStringExtra("src") == null
				|| getIntent().getStringExtra("src").equals("ablum")) {
			bit = BitmapUtil.zoomImg(this, picPath,
					mIntScreenWidth, mIntScreenWidth);

			bitWidth = bit.getWidth();
			bitHeight = bit.getHeight();
			mGPUImageView.setImage(bit);
		} else if (getIntent().getStringExtra("src").equals("camera")) {
			bit = BitmapFactory.decodeFile(picPath);
			bitWidth = bit.getWidth();
			bitHeight = bit.getHeight();
			mGPUImageView.setImage(bit);
		}
		
		log.i("bitWidth=" + bitWidth + "  bitHeight=" + bitHeight);
		layoutImage = (RelativeLayout) findViewById(R.id.relativeLayoutImage);
		// The outer container is a screen-width square below the nav bar, and the inner one is
		// sized to the bitmap and centred. For example, a 1080×720 bitmap on a 1080-px-wide screen
		// sits in a 1080×720 box with 180 px above and below.
		RelativeLayout.LayoutParams re2 = new RelativeLayout.LayoutParams(mIntScreenWidth, mIntScreenWidth);
		re2.addRule(RelativeLayout.BELOW, R.id.relativeLayoutNav);
		layoutImage.setLayoutParams(re2);
		RelativeLayout.LayoutParams re = new RelativeLayout.LayoutParams(bitWidth, bitHeight);
		re.addRule(RelativeLayout.CENTER_IN_PARENT);
		layoutImage = (RelativeLayout) findViewById(R.id.relativeLayoutReImage);
		layoutImage.setLayoutParams(re);
		// 设置缓存，可以缓存Bitmap
		layoutImage.setDrawingCacheEnabled(true);

		ImageView btnNext = (ImageView) findViewById(R.id.btnNext);
		ImageView btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// btnShowFilter
		btnShowFilter = (ImageButton) findViewById(R.id.btnShowFilter);
		btnShowFilter.setOnClickListener(this);
		// 调整
		findViewById(R.id.btnSet).setOnClickListener(this);
		// 相框
		findViewById(R.id.btnXiangKuang).setOnClickListener(this);
		// 优化
		findViewById(R.id.btnYouHua).setOnClickListener(this);
		// 保存
		findViewById(R.id.btnSave).setOnClickListener(this);
		// 旋转图片
		findViewById(R.id.btnRoatePrev).setOnClickListener(this);
		findViewById(R.id.btnRoateNext).setOnClickListener(this);

		linearLayoutItems = (LinearLayout) findViewById(R.id.linearLayoutItems);
		// Building the filter strip here loads lstImageFilter before any item can be tapped.
		showMenu(R.id.btnShowFilter);
		imageFinal = (ImageView) findViewById(R.id.imageFinal);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
		// 拦截导航栏和工具栏上的触摸事件
		findViewById(R.id.relativeLayoutNav).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		findViewById(R.id.relativeToolbar).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
		MobileAppTracker.initialize(this);
	}

	/**
	 * Applies the progress to the current adjuster, if there is one, then asks the view to redraw.
	 * The render is requested even when no adjuster is set.
	 */
	public void showImageResult(int progress) {

		if (mFilterAdjuster != null) {
			mFilterAdjuster.adjust(progress);
		}
		mGPUImageView.requestRender();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// fromUser is ignored, so programmatic setProgress calls in showFilter, showSet and
		// showMenu also apply the adjuster's stored percentage right away.
		seekBar1.setSeekBarText(String.valueOf(progress));
		showImageResult(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Rotation in degrees, kept at 0, 90, 180 or 270 by roateImage. It is applied to both views
	 * and to the bitmap on an unedited save.
	 */
	private int gCurRoate = 0;

	@Override
	public void onClick(View v) {
		// Strip items built by showMenu share ids with the toolbar buttons but carry an index tag.
		// A non-null tag sends the click to the per-item handlers; otherwise it takes the toolbar
		// actions.
		if (v.getTag() != null) {
			switch (v.getId()) {
			case R.id.btnSet:
				showSet(v.getTag().toString(), (ImageView) v);
				StatService.onEvent(this, "调整方法", "选择调整方法", 1);
				break;
			case R.id.btnShowFilter:
				showFilter(v.getTag().toString(), (ImageView) v);
				StatService.onEvent(this, "滤镜效果", "选择滤镜效果", 1);
				break;
			case R.id.btnXiangKuang:
				showXiangKuang(v.getTag().toString(), (ImageView) v);
				break;
			}
		} else {
			switch (v.getId()) {
			case R.id.btnPrev:
				System.out.println("cccccccccccccccccccccccccccccc");
				this.finish();
				break;
			case R.id.btnSet:
				showMenu(R.id.btnSet);
				StatService.onEvent(this, "调整", "点击调整", 1);
				break;
			case R.id.btnNext:
				// Saves with is2Save still false, so a successful save opens ActPhotoShare.
				doSave();
				break;
			case R.id.btnShowFilter:
				showMenu(R.id.btnShowFilter);
				StatService.onEvent(this, "滤镜", "点击滤镜", 1);
				break;
			case R.id.btnYouHua:
				showMenu(R.id.btnYouHua);
				StatService.onEvent(this, "优化", "点击优化", 1);
				break;
			case R.id.btnXiangKuang:
				showMenu(R.id.btnXiangKuang);
				StatService.onEvent(this, "相框", "点击相框", 1);
				break;
			case R.id.btnSave:
				// Set before doSave so that whichever save path runs shows a toast instead of
				// navigating.
				is2Save = true;
				doSave();
				StatService.onEvent(this, "美化", "保存", 1);
				break;
			case R.id.btnRoatePrev:
				roateImage(-1);
				break;
			case R.id.btnRoateNext:
				roateImage(1);
				break;
			case R.id.btnCancel:
				// Resets the filter to identity, hides the overlays and the settings panel, and
				// clears isPhotoEdit, so the next save writes the rotated source bitmap.
				mGPUImageView.setFilter(new GPUImageFilter());
				findViewById(R.id.imageWatermark).setVisibility(View.GONE);
				findViewById(R.id.imageXiangKuang).setVisibility(View.GONE);
				findViewById(R.id.relativeScrollSet).setVisibility(View.GONE);
				isPhotoEdit = false;
				break;
			// Keeps the current filter and marks the photo as edited, so the next save renders
			// through GPUImage.
			case R.id.btnOk:
				findViewById(R.id.relativeScrollSet).setVisibility(View.GONE);
				isPhotoEdit = true;
				break;

			}
		}

	}

	/**
	 * -1 turns the image 90° counterclockwise and 1 turns it 90° clockwise. The angle wraps:
	 * 270+90 gives 360, which resets to 0, and 0-90 gives -90, which becomes 270. Other values
	 * leave the angle unchanged but still reapply it.
	 */
	private void roateImage(int i) {
		if (i == -1)
			gCurRoate -= 90;
		else if (i == 1)
			gCurRoate += 90;
		if (gCurRoate >= 360)
			gCurRoate = 0;
		if (gCurRoate < 0)
			gCurRoate = 270;
		mGPUImageView.setRotation(gCurRoate);
		imageFinal.setRotation(gCurRoate);
	}

	/**
	 * Clears the highlight on every strip item, then marks the tapped one with a white background
	 * and 10 px padding. Items are found by R.id.btnShowFilter because showMenu gave them that id.
	 */
	private void showFilter(String tag, ImageView iv) {
		System.out.println("show set tag=" + tag);
		findViewById(R.id.relativeRoate).setVisibility(View.GONE);
		for (int i = 0; i < linearLayoutItems.getChildCount(); i++) {
			RelativeLayout ry = (RelativeLayout) linearLayoutItems.getChildAt(i);
			ImageView button = (ImageView) ry
					.findViewById(R.id.btnShowFilter);
			button.setBackgroundColor(0);
			button.setPadding(0, 0, 0, 0);
		}

		idSelFilter = Integer.parseInt(tag);
		iv.setBackgroundColor(0xffffffff);
		iv.setPadding(10, 10, 10, 10);
		// Index 0 is the "none" entry.
		if (idSelFilter == 0) {
			findViewById(R.id.relativeScrollSet).setVisibility(View.GONE);
			mGPUImageView.setFilter(new GPUImageFilter());
			findViewById(R.id.imageWatermark).setVisibility(View.GONE);
		} else {
			// Valid only while lstImageFilter holds the filter list, which
			// showMenu(R.id.btnShowFilter) loaded when it made these tags.
			ImageFilter ifc = lstImageFilter.get(idSelFilter);
			mFilterAdjuster = ifc.getFilterAdjuster();
			// A filter without a watermark is applied with its adjuster and seek bar. A watermark
			// entry hides the seek bar and inflates the watermark's layout into imageWatermark
			// instead.
			if (ifc.getWaterMark() == null) {
				mFilterAdjuster = ifc.getFilterAdjuster();
				mGPUImageView.setFilter(mFilterAdjuster.getFilter());
				seekBar1.setProgress(mFilterAdjuster.getPercentage());
				seekBar1.setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.txtSetName)).setText(ifc
						.getName());
				findViewById(R.id.relativeScrollSet)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.imageWatermark).setVisibility(View.GONE);
			} else {
				seekBar1.setVisibility(View.GONE);
				((TextView) findViewById(R.id.txtSetName)).setText(ifc
						.getName());
				findViewById(R.id.relativeScrollSet)
						.setVisibility(View.VISIBLE);
				RelativeLayout layWatermark = (RelativeLayout) findViewById(R.id.imageWatermark);
				// Clears the previous watermark so only one is ever shown.
				layWatermark.removeAllViews();
				layWatermark.addView(getLayoutInflater().inflate(
						ifc.getWaterMark().getResDycLayout(), null));
				findViewById(R.id.imageWatermark).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resets every item to its normal icon and gives the tapped one its selected icon. Loop index
	 * i matches list index because showMenu adds items in list order.
	 */
	private void showSet(String tag, ImageView iv) {
		System.out.println("show set tag=" + tag);
		for (int i = 0; i < linearLayoutItems.getChildCount(); i++) {
			RelativeLayout ry = (RelativeLayout) linearLayoutItems.getChildAt(i);
			ImageView button = (ImageView) ry.findViewById(R.id.btnSet);
			button.setImageResource(lstImageFilter.get(i).getResId());
		}

		idSelSet = Integer.parseInt(tag);
		iv.setImageResource(lstImageFilter.get(idSelSet).getResIdSel());
		// Entry 0 removes the effect. Entry 1 opens the rotate controls without a seek bar, and
		// every later entry applies its adjustable filter.
		if (idSelSet == 0) {
			findViewById(R.id.relativeScrollSet).setVisibility(View.GONE);
			mGPUImageView.setFilter(new GPUImageFilter());
		} else if (idSelSet == 1) {
			//旋转效果
			((TextView) findViewById(R.id.txtSetName)).setText(lstImageFilter
					.get(idSelSet).getName());
			seekBar1.setVisibility(View.GONE);
			findViewById(R.id.relativeScrollSet).setVisibility(View.VISIBLE);
			findViewById(R.id.relativeRoate).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.relativeRoate).setVisibility(View.GONE);
			//滤镜效果
			mFilterAdjuster = lstImageFilter.get(idSelSet)
					.getFilterAdjuster();
			mGPUImageView.setFilter(mFilterAdjuster.getFilter());
			seekBar1.setProgress(mFilterAdjuster.getPercentage());
			seekBar1.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtSetName)).setText(lstImageFilter
					.get(idSelSet).getName());
			findViewById(R.id.relativeScrollSet).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Frame 0 clears isPhotoEdit and any other frame sets it, so framed photos are saved through
	 * GPUImage. The frame image is shown in either case.
	 */
	private void showXiangKuang(String tag, ImageView iv) {
		ImageView ivs = (ImageView) findViewById(R.id.imageXiangKuang);
		idSelWatermark = Integer.parseInt(tag);
		if (idSelWatermark == 0) {
			isPhotoEdit = false;
		} else {
			isPhotoEdit = true;
		}
		WaterMark watermark = service.getLstXiangKuang().get(idSelWatermark);
		ivs.setImageResource(watermark.getResWaterMark());
		ivs.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets all four toolbar icons to their normal images before the chosen branch marks its own
	 * button as selected.
	 */
	private void showMenu(int resId) {
		btnShowFilter.setImageResource(R.drawable.img_filter);
		((ImageView) findViewById(R.id.btnSet))
				.setImageResource(R.drawable.img_set);
		((ImageView) findViewById(R.id.btnYouHua))
				.setImageResource(R.drawable.img_youhua);
		((ImageView) findViewById(R.id.btnXiangKuang))
				.setImageResource(R.drawable.img_xiangkuang);

		// The enhancement applies one filter from the service directly, without rebuilding the
		// strip.
		if (resId == R.id.btnYouHua) {
			findViewById(R.id.relativeRoate).setVisibility(View.GONE);
			mFilterAdjuster = service.getImageGoodFilter().getFilterAdjuster();
			mGPUImageView.setFilter(mFilterAdjuster.getFilter());
			seekBar1.setProgress(mFilterAdjuster.getPercentage());
			seekBar1.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.txtSetName)).setText(service
					.getImageGoodFilter().getName());
			findViewById(R.id.relativeScrollSet).setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.btnYouHua))
					.setImageResource(R.drawable.img_youhua_sel);
		} else if (resId == R.id.btnShowFilter) {
			mGPUImageView.setFilter(new GPUImageFilter());
			findViewById(R.id.imageWatermark).setVisibility(View.GONE);
			HorizontalScrollView filters = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
			linearLayoutItems.removeAllViews();
			btnShowFilter.setImageResource(R.drawable.img_filter_sel);
			this.lstImageFilter = service.getLstImageFilters();
			int id = 0;
			// Each item's tag is its position in the list, which later handlers use as the get()
			// index. Setting its id to btnShowFilter sends its clicks to the filter cases in
			// onClick.
			View[] view = new View[lstImageFilter.size()];
			for (ImageFilter f : lstImageFilter) {
				view[id] = getLayoutInflater().inflate(
						R.layout.inc_photo_edit_item, null);
				ImageView imageViewItem = (ImageView) (view[id])
						.findViewById(R.id.btnImgSelection);
				imageViewItem.setImageResource(f.getResId());
				imageViewItem.setTag(id);
				imageViewItem.setId(R.id.btnShowFilter);
				imageViewItem.setOnClickListener(this);
				TextView t = (TextView) (view[id])
						.findViewById(R.id.txtFilterName);
				t.setText(f.getName());
				linearLayoutItems.addView(view[id]);
				id++;
			}
			filters.setVisibility(View.VISIBLE);
		} else if (resId == R.id.btnSet) {
			mGPUImageView.setFilter(new GPUImageFilter());
			HorizontalScrollView filters = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
			linearLayoutItems.removeAllViews();
			btnShowFilter.setImageResource(R.drawable.img_filter);
			((ImageView) findViewById(R.id.btnSet))
					.setImageResource(R.drawable.img_set_sel);
			// Swaps lstImageFilter to the adjustment list, so later showSet indices refer to it.
			this.lstImageFilter = service.getLstImageSets();
			int id = 0;
			View[] view = new View[lstImageFilter.size()];
			for (ImageFilter f : lstImageFilter) {
				view[id] = getLayoutInflater().inflate(
						R.layout.inc_photo_edit_item, null);
				ImageView imageViewItem = (ImageView) (view[id])
						.findViewById(R.id.btnImgSelection);
				imageViewItem.setImageResource(f.getResId());
				imageViewItem.setTag(id);
				imageViewItem.setId(R.id.btnSet);
				imageViewItem.setOnClickListener(this);
				TextView t = (TextView) (view[id])
						.findViewById(R.id.txtFilterName);
				t.setText(f.getName());
				linearLayoutItems.addView(view[id]);
				id++;
			}
			filters.setVisibility(View.VISIBLE);
		} else if (resId == R.id.btnXiangKuang) {
			linearLayoutItems.removeAllViews();
			findViewById(R.id.imageWatermark).setVisibility(View.VISIBLE);
			btnShowFilter.setImageResource(R.drawable.img_filter);
			((ImageView) findViewById(R.id.btnXiangKuang))
					.setImageResource(R.drawable.img_yangkuang_sel);
			// This local list shadows the field, so lstImageFilter keeps its previous contents
			// while frames are shown. showXiangKuang indexes service.getLstXiangKuang() instead.
			List<WaterMark> lstImageFilter = service.getLstXiangKuang();
			int id = 0;
			View[] view = new View[lstImageFilter.size()];
			for (WaterMark f : lstImageFilter) {
				view[id] = getLayoutInflater().inflate(
						R.layout.inc_photo_edit_item, null);
				ImageView imageViewItem = (ImageView) (view[id])
						.findViewById(R.id.btnImgSelection);
				imageViewItem.setImageResource(f.getResBtnId());
				imageViewItem.setTag(id);
				imageViewItem.setId(R.id.btnXiangKuang);
				imageViewItem.setOnClickListener(this);
				TextView t = (TextView) (view[id])
						.findViewById(R.id.txtFilterName);

				t.setText(f.getName());
				linearLayoutItems.addView(view[id]);
				id++;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// imageFinal is hidden whenever the screen returns; doSave shows it only while an edited
		// save is in progress.
		imageFinal.setVisibility(View.GONE);
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		MobileAppTracker.onPause(this);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Returns false, so no message is handled here.
		return false;
	}

	private void doSave() {
		try {
			// Edited photos are handed to GPUImage, and onPictureSaved finishes the save once the
			// rendered file is written.
			if (isPhotoEdit) {
				imageFinal.setVisibility(View.VISIBLE);
				mGPUImageView.saveToPictures(app.getFileCachePath(),
						"do.jpg", this);
			} else {
				// Unedited photos are saved as a new file from the source bitmap rotated by
				// gCurRoate; a null path means the save failed.
				String finalPath = save2ablum(service.rotateBitmap(bit, gCurRoate));
				if (finalPath == null) {
					Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
				} else {
					if (is2Save) {
						Toast.makeText(this, "保存成功" + finalPath,
								Toast.LENGTH_LONG).show();
						is2Save = false;
					} else {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("pic", finalPath);
						gotoPage(ActPhotoShare.class, map);
					}
				}

			}
		} catch (Exception e) {
			Log.d("ASDF", "File not found: " + e.getMessage());
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the saved file's path under the app folder with a fresh file name, or null if saving
	 * threw.
	 */
	private String save2ablum(Bitmap bitmap) {
		String s = null;
		try {
			s = service.saveFile(app.getMyFolderPath() + File.separator
					+ app.getNewFileName(), bitmap);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return s;
	}

	/**
	 * Queries the DATA column for the URI and reads it from the first row; this assumes the cursor
	 * has at least one row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Shows the rendered file in imageFinal, then saves the inner container's drawing cache and
	 * either toasts or opens ActPhotoShare with the chosen indices.
	 */
	@Override
	public void onPictureSaved(String path, Uri uri) {

		// 保存最终图片
		imageFinal.setImageBitmap(BitmapFactory.decodeFile(path));

		String s = save2ablum(layoutImage.getDrawingCache());
		if (s == null) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
		} else {
			if (is2Save) {
				Toast.makeText(this, "保存成功" + s, Toast.LENGTH_LONG).show();
				is2Save = false;
			} else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("watermark", String.valueOf(idSelFilter));
				map.put("xiangkuang", String.valueOf(idSelWatermark));
				map.put("pic", s);
				gotoPage(ActPhotoShare.class, map);
			}

		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Clears the field when its text still equals its tag. This assumes the view is an
		// EditText with a non-null tag.
		EditText et = (EditText) v;
		if (et.getTag().equals(et.getEditableText().toString()))
			et.setText("");
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first back-key press finishes the screen; the event still goes to the
		// superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		log.i("exit  on destroy actphoto edit....................");
		// The isRecycled check stops the bitmap from being recycled twice.
		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
		}
		System.gc();
		super.onDestroy();
	}

}
