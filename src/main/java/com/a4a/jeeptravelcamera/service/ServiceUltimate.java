/*
 * Loads paged photo listings from a URL template and keeps parsed Photo objects in a static
 * SparseArray shared by all instances. getPagePicUrl fills that map as a side effect, keyed by
 * each photo's position across all pages. putLstAllPhto appends at key size(), and
 * clearLstAllPhoto swaps in an empty map. Keys from size() match the next free position only while
 * the existing keys run 0 to n-1 with no gaps.
 */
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
		// size() is used as the key, so after clearLstAllPhoto the first photo goes in at 0, the
		// next at 1, and so on.
		dbLstAllPhoto.put(dbLstAllPhoto.size(), p);
	}
	 
	/**
	 * Static, so it outlives any one instance and is shared across them.
	 */
	public static SparseArray<Photo> dbLstAllPhoto=new SparseArray<Photo>();
		
	 /**
	  * Returns the text readFile gives for the path that getData returns for the filled URL.
	  */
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
	     // Position of this page's first photo across all pages, with page counted from 1; for
	     // example, page 3 with size 20 gives 40, so its photos get keys 40 to 59.
	     int idxCount = ((page - 1) * pageSize);
	     List<Photo> lstPicUrl = null;
	     PhotoAll pa = null;
	     String response = "";
	     // If getData returns null, pa stays null and null is returned, just as on a parse error.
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
		  			
		  			// picList may be an empty string instead of an array; then the page has no
		  			// photos, but pageCount and totalCount are still set.
		  			if (!json.getString("picList").equals(""))
		  				{
		  				JSONArray jsonArray=json.getJSONArray("picList");
		  				for(int i=0;i<jsonArray.length();i++)
		  				{
		  					int ids=idxCount+i;
		  					
		  					JSONObject jsonObj=jsonArray.getJSONObject(i);
		  					Photo photo=new Photo();
		  					// The id arrives as a string. A non-numeric value throws
		  					// NumberFormatException, which the catch turns into a null result,
		  					// while photos parsed earlier in the loop remain in dbLstAllPhoto.
		  					photo.setId(Integer.parseInt(jsonObj.getString("id")));
		  					photo.setCountId(ids);
		  					photo.setThumbUrl(jsonObj.getString("thumbPath"));
		  					photo.setGpsLat(jsonObj.getString("gpsLat"));
		  					photo.setGpsLong(jsonObj.getString("gpsLong"));
		  					photo.setTakeTime(jsonObj.getString("takeTime"));
		  					
		  					photo.setWeibo(jsonObj.getString("weibo"));
		  					photo.setWeiboNick(jsonObj.getString("weiboName"));
		  					photo.setWeiboAvatarUrl(jsonObj.getString("weiboAvatar"));
		  					photo.setPeriod(eventId);
		  					photo.setAddress(jsonObj.getString("address"));
		  								
		  					lstPicUrl.add(photo);
		  					
		  					// Keyed by global position, so fetching the same page again replaces
		  					// the same entries.
		  					dbLstAllPhoto.put(ids, photo);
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
