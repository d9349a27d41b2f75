/*
 * Shows a live camera preview and turns a shutter tap into an edit page for the new photo. The
 * camera is opened and bound to the surface in onResume and released in onPause, and
 * surfaceCreated repeats the binding once the surface exists. A capture hands the JPEG bytes to
 * onPictureTaken, which saves them under the DCIM photo folder and opens ActPhotoEdit with the
 * path and the source "camera". The album button instead picks a gallery image, resolves its file
 * path through MediaStore and opens the same page with the source "ablum".
 */
package com.a4a.jeeptravelcamera;

import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.service.ServicePhoto;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.io.File;
import java.util.HashMap;

/**
 * 相机:预览,拍照,相册,进入作品列表
 */
public class ActCamera extends MyActivity implements SurfaceHolder.Callback, Camera.PictureCallback {
	private Camera camera;
	private SurfaceHolder holder;
	private ServicePhoto service;
	/** 预览中才能拍照,拍照后预览停止 */
	private boolean isPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_camera);
		service = new ServicePhoto(app.getFileCachePath(), true);
		holder = ((SurfaceView) findViewById(R.id.surfaceViewCamera)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.btnTakePhoto).setOnClickListener(this);
		findViewById(R.id.btnViewMyPicture).setOnClickListener(this);
		findViewById(R.id.imgBtnMenu).setOnClickListener(this);
		MobileAppTracker.initialize(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If opening or binding throws, the error is only logged; camera may stay null, and
			// the shutter then does nothing.
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			isPreview = true;
		} catch (Exception e) {
			log.e("camera " + e.getMessage());
		}
		StatService.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		StatService.onPause(this);
		MobileAppTracker.onPause(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// camera is null here when onResume failed or after onPause released it, so the
			// preview is only started for a live camera.
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
				isPreview = true;
			}
		} catch (Exception e) {
			log.e("camera " + e.getMessage());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTakePhoto:
			// isPreview is cleared before takePicture so a second tap cannot request another
			// capture before the callback arrives; the preview stops once a picture is taken.
			if (camera != null && isPreview) {
				isPreview = false;
				camera.takePicture(null, null, this);
			}
			// The event is counted on every tap, including taps that start no capture.
			StatService.onEvent(this, "拍照", "点击拍照", 1);
			break;
		case R.id.btnViewMyPicture:
			// Request code 1 is the one onActivityResult checks for.
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
			break;
		case R.id.imgBtnMenu:
			gotoPage(ActMainTab.class);
			break;
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The file name is a millisecond time stamp from getNewFileName; a null path or a missing
		// file means saving failed.
		String path = service.saveFile(app.getMyFolderPath() + File.separator + app.getNewFileName(), data);
		if (path != null && new File(path).exists()) {
			showEdit(path, "camera");
		} else {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
			// On failure the preview is restarted so the user can try again; on success it stays
			// stopped because the page moves on to editing.
			camera.startPreview();
			isPreview = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data is null when the picker is cancelled, and then nothing happens.
		if (requestCode == 1 && data != null && data.getData() != null) {
			String[] filePathColumns = { MediaStore.Images.Media.DATA };
			// The content Uri is mapped to a file path through the DATA column; a null or empty
			// cursor opens nothing.
			Cursor c = getContentResolver().query(data.getData(), filePathColumns, null, null, null);
			if (c != null && c.moveToFirst()) {
				showEdit(c.getString(c.getColumnIndex(filePathColumns[0])), "ablum");
			}
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Passes the image path and its source tag as string extras through gotoPage.
	 */
	private void showEdit(String path, String src) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("picPath", path);
		map.put("src", src);
		gotoPage(ActPhotoEdit.class, map);
	}
}
