package com.a4a.jeeptravelcamera.service;

import android.util.SparseArray;

import com.a4a.jeeptravelcamera.dao.Photo;
import com.a4a.jeeptravelcamera.dao.PhotoAll;
import com.a4a.lib.Service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceUltimate extends Service {
	 public ServiceUltimate(String filePath, boolean isConnectNet) {
		super(filePath, isConnectNet);
		setUpdateTime(0);
	}
	 
	public void clearLstAllPhoto()
	{
		dbLstAllPhoto=new SparseArray<Photo>();
	}
	public void putLstAllPhto(Photo p)
	{
		dbLstAllPhoto.put(dbLstAllPhoto.size(), p);
	}
	 
	public static SparseArray<Photo> dbLstAllPhoto=new SparseArray<Photo>();
		
	 public String getPageData(String url,int pageSize,int page,int eventId) {
		 url=url.replaceAll("#PAGESIZE#", String.valueOf(pageSize));
	     url=url.replaceAll("#PAGE#", String.valueOf(page));
	     return readFile(getData(url));

	}
	 
	 
	 
	 
	 public PhotoAll getPagePicUrl(String url,int pageSize,int page,int eventId) {
		 url=url.replaceAll("#PAGESIZE#", String.valueOf(pageSize));
	     url=url.replaceAll("#PAGE#", String.valueOf(page));
	     log.i(url);
	     String tempFile = getData(url);
	     int idxCount = ((page - 1) * pageSize);
	     List<Photo> lstPicUrl = null;
	     PhotoAll pa = null;
	     String response = "";
	     if (tempFile != null) {
	            // 读取缓存
	    	 	log.i(tempFile);
	            response = readFile(tempFile);
	            lstPicUrl = new ArrayList<Photo>();
	            pa = new PhotoAll();
		  		try {
		  			JSONObject json=new JSONObject(response);
		  			pa.setPageCount(json.getInt("pageCount"));
		  			pa.setTotalCount(json.getInt("totalCount"));
		  			
		  			if (!json.getString("picList").equals(""))
		  				{
		  				JSONArray jsonArray=json.getJSONArray("picList");
		  				for(int i=0;i<jsonArray.length();i++)
		  				{
		  					int ids=idxCount+i;
		  					
		  					JSONObject jsonObj=jsonArray.getJSONObject(i);
		  					Photo picUrl=new Photo();
		  					picUrl.setId(Integer.parseInt(jsonObj.getString("id")));
		  					picUrl.setCountId(ids);
		  					picUrl.setThumbUrl(jsonObj.getString("thumbPath"));
		  					picUrl.setGpsLat(jsonObj.getString("gpsLat"));
		  					picUrl.setGpsLong(jsonObj.getString("gpsLong"));
		  					picUrl.setTakeTime(jsonObj.getString("takeTime"));
		  					
		  					picUrl.setWeibo(jsonObj.getString("weibo"));
		  					picUrl.setWeiboNick(jsonObj.getString("weiboName"));
		  					picUrl.setWeiboAvatarUrl(jsonObj.getString("weiboAvatar"));
		  					picUrl.setPeriod(eventId);
		  					picUrl.setAddress(jsonObj.getString("address"));
		  								
		  					lstPicUrl.add(picUrl);
		  					
		  					dbLstAllPhoto.put(ids, picUrl);
		  				}
		  			}
		  			
		  		} catch (Exception e) {
		  			e.printStackTrace();
		  			return null;
		  		}
		  		pa.setLstPhoto(lstPicUrl);
	     }
	     return pa;

	 }
	 
}
