/*
 * Shows one photo, from the "path" extra, full screen in a zoomable TouchImageView, loaded by the
 * shared loadImage helper through a ServiceUltimate cache. Tapping the image toggles the save and
 * close buttons. Save decodes the cached file and inserts it into the device's image collection.
 */
package com.a4a.jeeptravelcamera;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.service.ServiceUltimate;
import com.a4a.jeeptravelcamera.view.TouchImageView;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

public class ActPhotoViewMax extends MyActivity implements View.OnClickListener{
	
	private TouchImageView imageView;
	private ImageButton btnClose;
	private ImageButton btnSave;
	String photo;
	private ServiceUltimate service;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_view_max);
		photo = getIntent().getStringExtra("path");
		service = new ServiceUltimate(app.getFileCachePath(), true);
		btnClose=(ImageButton)findViewById(R.id.btnImgClose);
		btnSave=(ImageButton)findViewById(R.id.btnImgSave);
		btnSave.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		
		imageView = (TouchImageView) findViewById(R.id.imageViewPhoto);
		
		super.loadImage(imageView, photo, service);
		imageView.setOnClickListener(this);
		// 记录统计信息
		MobileAppTracker.initialize(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnImgSave:
			saveImage();
			break;
		case R.id.imageViewPhoto:
			clickImagePhoto();
			break;
		case R.id.btnImgClose:
			finish();
			// Called right after finish so the closing uses the slide-right animations.
			overridePendingTransition(R.anim.push_right_in , R.anim.push_right_out);
			break;
			
		}
	}
	
	public void saveImage() {
		// 插入图库
		String path=service.getFilePath(photo);
		ContentResolver cr = this.getContentResolver();
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// A file that cannot be decoded gives a null bitmap and skips the insert, so the toast
		// reports failure instead of passing null on.
		String saved = bitmap == null ? null : MediaStore.Images.Media.insertImage(cr, bitmap, null, getString(R.string.app_name_en));
        Toast.makeText(this, saved != null ? "已保存到您的相册中" : "保存失败", Toast.LENGTH_SHORT).show();
	}
	
	public void clickImagePhoto(){
		// The button's tag records visibility: null or "0" means hidden. The first tap therefore
		// always shows both buttons, whatever the layout's starting state.
		if(btnSave.getTag()==null||btnSave.getTag().equals("0")){
			btnSave.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.VISIBLE);
			btnSave.setTag("1");
		}else{
		btnSave.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
		btnSave.setTag("0");
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 装载menu布局，指明布局文件和menu实体    
		getMenuInflater().inflate(R.menu.act_pic_view, menu);
		return true;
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
	
}
