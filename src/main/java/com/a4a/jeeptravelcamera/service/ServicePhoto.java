/*
 * Supplies the photo editor's catalogues and helpers on top of the inherited Service base. It
 * provides fixed lists of filters, adjustment tools and frames, built fresh on each call, and a
 * timestamped file name for saved photos. It also provides a disk-cached scaled watermark bitmap,
 * a background upload thread, and reverse geocoding of GPS coordinates. File paths, caching,
 * scaling, saving and HTTP all go through inherited methods (getFilePath, isFileExists, saveFile,
 * zoomImg, httpGet, httpPost), and the class declares no fields of its own.
 */
package com.a4a.jeeptravelcamera.service;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.a4a.jeeptravelcamera.AppConfig;
import com.a4a.jeeptravelcamera.R;
import com.a4a.jeeptravelcamera.dao.Address;
import com.a4a.jeeptravelcamera.dao.ImageFilter;
import com.a4a.jeeptravelcamera.dao.WaterMark;
import com.a4a.lib.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import org.json.JSONObject;

public class ServicePhoto extends Service {

	/**
	 * Both arguments are passed unchanged to Service.
	 */
	public ServicePhoto(String filePath, boolean isConnectNet) {
		super(filePath, isConnectNet);
	}

	 
	/**
	 * Returns a new entry on each call, pairing a white-balance filter with 50 as the
	 * FilterAdjuster's second argument.
	 */
	public ImageFilter getImageGoodFilter()
	{
		return new ImageFilter(0,"优化",R.drawable.edit_filters_lo3,new FilterAdjuster(new GPUImageWhiteBalanceFilter(),50));
	}
	
	/**
	 * Builds a new list each time, so a caller may modify it without affecting other callers.
	 * Index 0 is the unmodified option with no effect. Indices 1 to 3 are the only entries with a
	 * WaterMark, each with its own layout. Every id is 0, so entries are told apart by list
	 * position, not by getId.
	 */
	public List<ImageFilter> getLstImageFilters() {

		List<ImageFilter> lstImageFilter = new ArrayList<ImageFilter>();
		 
		lstImageFilter.add(new ImageFilter(0, "原图",R.drawable.edit_filters_normal,0));
		lstImageFilter.add(new ImageFilter(0, "Jeep水印",R.drawable.edit_filters_lo1,new FilterAdjuster(new GPUImageGammaFilter(),40),new WaterMark("Jeep水印",R.drawable.wm_btn_1,R.drawable.wm_1,R.layout.inc_viewpager_watermark1)));
		lstImageFilter.add(new ImageFilter(0, "Jeep梦",R.drawable.edit_filters_lo2,new FilterAdjuster(new GPUImageGammaFilter(),40),new WaterMark("Jeep水印",R.drawable.wm_btn_1,R.drawable.wm_2,R.layout.inc_viewpager_watermark2)));
		lstImageFilter.add(new ImageFilter(0, "Jeep印章",R.drawable.edit_filters_lo3,new FilterAdjuster(new GPUImageGammaFilter(),40),new WaterMark("Jeep印章",R.drawable.wm_btn_1,R.drawable.wm_3,R.layout.inc_viewpager_watermark3)));
		lstImageFilter.add(new ImageFilter(0, "清晰",R.drawable.edit_filters_lo_fi,new FilterAdjuster(new GPUImageGammaFilter(),40)));
		lstImageFilter.add(new ImageFilter(0, "美肤",R.drawable.edit_filters_rise,new FilterAdjuster(new GPUImageSaturationFilter(),80)));
		lstImageFilter.add(new ImageFilter(0, "温暖",R.drawable.edit_filters_kelvin,new FilterAdjuster(new GPUImageHighlightShadowFilter(),90)));
		lstImageFilter.add(new ImageFilter(0, "怀旧",R.drawable.edit_filters_earlybird,new FilterAdjuster(new GPUImageSepiaFilter(),36)));
		lstImageFilter.add(new ImageFilter(0, "老照片",R.drawable.edit_filters_1977,new FilterAdjuster(new GPUImageSepiaFilter(),25)));
		lstImageFilter.add(new ImageFilter(0, "LOMO",R.drawable.edit_filters_brannan,new FilterAdjuster(new GPUImageSepiaFilter(),5)));
		lstImageFilter.add(new ImageFilter(0, "黑白",R.drawable.edit_filters_inkwell,new FilterAdjuster(new GPUImageGrayscaleFilter(),1)));
		lstImageFilter.add(new ImageFilter(0, "冷艳",R.drawable.edit_filters_hudson,new FilterAdjuster(new GPUImageContrastFilter(),60)));
		lstImageFilter.add(new ImageFilter(0, "朦胧",R.drawable.edit_filters_walden,new FilterAdjuster(new GPUImageToneCurveFilter(),1)));
		lstImageFilter.add(new ImageFilter(0, "低调",R.drawable.edit_filters_sutro,new FilterAdjuster(new GPUImageBrightnessFilter(),40)));

		return lstImageFilter;
	}

	/**
	 * Adjustment tools, each with a selected-state icon. Index 0 has no effect; every other entry
	 * pairs one GPUImage filter with 50 as the adjuster's second argument.
	 */
	public List<ImageFilter> getLstImageSets() {

		List<ImageFilter> lstImageFilter = new ArrayList<ImageFilter>();
		lstImageFilter.add(new ImageFilter(0, "原图",R.drawable.edit_set_yuan,R.drawable.edit_set_yuan_sel));
		lstImageFilter.add(new ImageFilter(0, "旋转",R.drawable.edit_set_roate,R.drawable.edit_set_roate_sel,new FilterAdjuster(new GPUImageExposureFilter(),50)));
		
		lstImageFilter.add(new ImageFilter(0, "曝光",R.drawable.edit_set_baoguang,R.drawable.edit_set_baoguang_sel,new FilterAdjuster(new GPUImageExposureFilter(),50)));
		lstImageFilter.add(new ImageFilter(0, "亮度",R.drawable.edit_set_liangdu,R.drawable.edit_set_liangdu_sel,new FilterAdjuster(new GPUImageBrightnessFilter(),50)));
		lstImageFilter.add(new ImageFilter(0, "对比度",R.drawable.edit_set_duibidu,R.drawable.edit_set_duibidu_sel,new FilterAdjuster(new GPUImageContrastFilter(),50)));

		lstImageFilter.add(new ImageFilter(0, "暖色",R.drawable.edit_set_nuanse,R.drawable.edit_set_nuanse_sel,new FilterAdjuster(new GPUImageSepiaFilter(),50)));
		lstImageFilter.add(new ImageFilter(0, "饱和",R.drawable.edit_set_baohe,R.drawable.edit_set_baohe_sel,new FilterAdjuster(new GPUImageSaturationFilter(),50)));
		lstImageFilter.add(new ImageFilter(0, "晕影",R.drawable.edit_set_yunying,R.drawable.edit_set_yunying_sel,new FilterAdjuster(new GPUImageVignetteFilter(),50)));
		lstImageFilter.add(new ImageFilter(0, "锐化",R.drawable.edit_set_ruihua,R.drawable.edit_set_ruihua_sel,new FilterAdjuster(new GPUImageSharpenFilter(),50)));
		
		
		return lstImageFilter;
	}
	/**
	 * Frame choices. The first has 0 as its overlay drawable, so code drawing getResWaterMark must
	 * allow for 0. The last two share a name and layout and differ only in button and overlay.
	 */
	public List<WaterMark> getLstXiangKuang() {
		List<WaterMark> lstWaterMark =new ArrayList<WaterMark>();
		lstWaterMark.add(new WaterMark("原图",R.drawable.edit_filters_normal,0,R.layout.inc_viewpager_watermark1));
		lstWaterMark.add(new WaterMark("活彻底",R.drawable.wm_btn_1,R.drawable.wm_5,R.layout.inc_viewpager_watermark1));
		lstWaterMark.add(new WaterMark("自由客放空年",R.drawable.wm_btn_2,R.drawable.wm_6,R.layout.inc_viewpager_watermark2));
		lstWaterMark.add(new WaterMark("时光隧道",R.drawable.wm_btn_3,R.drawable.wm_7,R.layout.inc_viewpager_watermark3));
		lstWaterMark.add(new WaterMark("时光隧道",R.drawable.wm_btn_4,R.drawable.wm_8,R.layout.inc_viewpager_watermark3));
		return lstWaterMark;
	}
	
	
	/**
	 * The pattern gives 14 digits of local date and time down to the second, so names sort by
	 * time. Two calls within the same second return the same name.
	 */
	public String getPhotoName() {
        SimpleDateFormat de = new SimpleDateFormat("yyyyMMddHHmmss");
            String sd = de.format(new Date());
            sd += ".jpg";
       
        return sd;
	}
	
	/**
	 * Returns the drawable idres scaled to width by height, cached as a file whose name depends
	 * only on the resource. Once the file exists, the stored bitmap is returned whatever width and
	 * height are passed.
	 */
	public Bitmap getWaterMark(Resources res,int idres,int width,int height)
	{
		
		// getResourceName throws Resources.NotFoundException when idres is not a valid resource
		// id.
		String strFileName="watermark_"+ res.getResourceName(idres);
		String tempFile = super.getFilePath(strFileName);
		log.i("water mark  "+tempFile);
		 
		Bitmap bitmap=null;
        // 判断是否已经存在缓存文件
		if (super.isFileExists(tempFile)){
			log.i("water mark is exist "+tempFile);
			// BitmapFactory.decodeFile returns null if the file cannot be decoded, and that null
			// is returned to the caller.
			bitmap=BitmapFactory.decodeFile(tempFile);
		}
		else
		{
			log.i("water mark is no exist "+tempFile);
			 
			// Decodes the resource, scales it with zoomImg, writes it with saveFile, then decodes
			// the path saveFile returns. The first call and later ones therefore both return a
			// bitmap read from the saved file.
			String filename = saveFile(tempFile,
					zoomImg(BitmapFactory.decodeResource(res, idres), width, height));
			bitmap=BitmapFactory.decodeFile(filename);
		}
		return bitmap;
		
		
	}
	 
	
	/**
	 * Sends one POST off the calling thread and calls appConfig.uploadFinish on this worker
	 * thread, so any UI work there has to be posted to the main thread.
	 */
	public class ThreadPostPhoto extends Thread{
		AppConfig appConfig;
		private String url;
		private Map<String, String> postData;
		public ThreadPostPhoto(
				String url,
		        Map<String, String> postData,
		        AppConfig appConfig)
		{
			this.url=url;
			this.postData=postData;
			this.appConfig=appConfig;
		}
		@Override
		public void run() {
			// The response is handed on as it comes back, without checks.
			String response=httpPost(url,postData);
			appConfig.uploadFinish(response);
		}
		
	}

	/**
	 * Fills the URL template, fetches it, and reads city, province, district and street from
	 * result.addressComponent. It returns null when the fetch gives null, the text is not JSON, or
	 * any key is missing, because each org.json getter throws in those cases.
	 */
	public Address getAddressByGps(String urlGetAddress,String gpsLat,String gpsLong) {
		// Every #GPS# becomes lat,long; for example, lat 31.2 and long 121.4 give 31.2,121.4.
		urlGetAddress=urlGetAddress.replaceAll("#GPS#", gpsLat+","+gpsLong);
		String strJson=httpGet(urlGetAddress); 
		Address address=null;
		if (strJson!=null)
		{
			
			try {
				
				JSONObject json=new JSONObject(strJson).getJSONObject("result")
										.getJSONObject("addressComponent");
				
				 // Created only after both nested objects are found, so a partly filled Address is
				 // never returned.
				 address=new Address();
				 address.setCity(json.getString("city"));
				 address.setProvince( json.getString("province"));
				 address.setDistrict(json.getString("district"));
				 address.setStreet( json.getString("street"));
				 return address;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return null;
		
	}
}
