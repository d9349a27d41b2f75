/*
 * Fetches data over HTTP through WebExplore and keeps it as files in a cache directory, and offers
 * bitmap helpers for byte conversion, watermarking, rotation and a downsampled decode that applies
 * the EXIF rotation. getData is the central path. It maps a URL to a cache file through
 * getFileName. It then uses push, mIsConnectNet and updateTime to decide whether to reuse that
 * file or download it with getDataFormNet, and returns the file's path. readFileData resolves URLs
 * with the same naming, so it only finds data that getData has already stored. Methods that
 * resolve names against the cache directory need mFileCache, which only the two-argument
 * constructor sets.
 */
package com.a4a.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * Service<br>
 * 网络数据获取与本地文件缓存<br>
 * 通过链接得到数据:<br>
 * Service.readFileData(String url)<br>
 * Service.getFilePath(String url)<br>
 */
public class Service {
	/**
	 * Gates the extra info logging inside getData; while false those log calls are skipped.
	 */
	private boolean isTest = false;
	
	/** 联网更新时间单位毫秒1000*60*30 = 半小时，每半个小时刷新一次 */
	private int updateTime = 1000*60*30;
	protected Logger log=Logger.getLogger();
	/**数据字符编码*/
	private String encoding = "UTF-8";
	/**
	 * Raw directory string, used only by floderCacheDelete.
	 */
	private String mFiltCachePath;
	/**
	 * Parent directory for short file names and for URL-derived cache names in saveFile,
	 * readFileData, getFilePath and getData.
	 */
	private File mFileCache;
	/**
	 * When false, getData with push false serves only files that already exist in the cache.
	 */
	private boolean mIsConnectNet;
	/**
	 * Only records the path; the directory is not created here, which newFolder can do.
	 */
	public Service(String filtCachePath,boolean isConnectNet){
		this.mIsConnectNet = isConnectNet;
		this.mFiltCachePath = filtCachePath;
		this.mFileCache = new File(filtCachePath);
	}
	/**
	 * mFileCache and mFiltCachePath stay null with this constructor.
	 */
	public Service(boolean isConnectNet){
		this.mIsConnectNet = isConnectNet;
	}
	/**
	 * 得到缓存过期时间
	 * @return
	 */
	public int getUpdateTime(){
		return this.updateTime;
	}
	
	/**
	 * 设置缓存更新过期时间 
	 * @param time 单位毫秒
	 */
	public void setUpdateTime(int time){
		// A value of 0 or below makes getData skip the freshness check, so an online call with
		// push false downloads every time.
		this.updateTime = time;
	}
	/**
	 * WEB服务，返回post的数据,如果是文件，要在字段值前加 @
	 * eg:http://xxx.xxx.xxx/a?a=aa&b=@aa.aac
	 * @param url 访问地址
	 * @param params VALUE 值加@,为文件路径
	 * @return 服务器返回值
	 */
	public String httpPost(String url, Map<String, String> params){
		// Returns null when params is null or empty, as WebExplore.post does.
		return WebExplore.post(url, params);
	}
	
	/**
	 * WEB服务，返回post的数据,如果是文件，要在字段值前加 @
	 * eg:http://xxx.xxx.xxx/a?a=aa&b=@aa.aac
	 * @param url 访问地址
	 * @param params VALUE 值加@,为文件路径
	 * @param listener 上传进度监听
	 * @return 服务器返回值，出错时为null
	 */
	public String httpPost(String url, Map<String, String> params, WebExplore.ITransferProgressListener listener){
		String retval = null;
		try{
			// Any exception thrown by the post is logged and turned into a null result.
			retval = WebExplore.post(url, params, listener);
		}catch(Exception e){
			e.printStackTrace();
			log.e(e.getMessage());
		}
		return retval;
	}
	
	public String httpGet(String url){
		// The body is decoded with the platform default charset; the result is null if the request
		// failed.
		return WebExplore.get(url);
	}
	
	/**http客户端关闭过期连接*/
	public void closeExpiredConnections(){
		// Acts on the single client shared by every WebExplore request, releasing pooled
		// connections whose keep-alive has expired.
		WebExplore.getHttpClient().getConnectionManager().closeExpiredConnections();
	}
	
	/**
	 * bitmap to byte
	 * 获取图片的二进制数组
	 * @param bitmap
	 * @return
	 */
	public byte[] getBitmapBytes(Bitmap bitmap){
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 means the least lossy JPEG, but JPEG keeps no alpha channel, so transparent
		// pixels are lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		try {
			// Closing a ByteArrayOutputStream does not discard its buffer, so toByteArray still
			// returns the data afterwards.
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output.toByteArray();
	}
	
	/**
	 * byte to Bitmap  
	 * @param temp
	 * @return
	 */
	public Bitmap getBitmapFromByte(byte[] temp){
		if(temp != null){
			// decodeByteArray yields null when the bytes are not a decodable image.
			Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);  
			return bitmap;
		}else{
			return null;
		}
	}
	
	/**
	 * 新建文件夹
	 * 
	 * @param filtCachePath
	 */
	public void newFolder(String filtCachePath) {
		FileOper.newFolder(filtCachePath);
	}
	
	/**
	 * 保存文件
	 * @param filePath
	 * @param bitmap 以此图片数据生成文件
	 * @return 保存的文件路径
	 */
	public String saveFile(String filePath,Bitmap bitmap){
		return saveFile(filePath,getBitmapBytes(bitmap));
	}
	
	/**
	 * 保存文件
	 * @param filePath
	 * @param fileContent 文件字符内容
	 * @return 保存的文件路径
	 */
	public String saveFile(String filePath,String fileContent){
		// getBytes here uses the platform default charset.
		return saveFile(filePath,fileContent.getBytes());
	}
	
	/**
	 * 保存文件
	 * @param filePath
	 * @param bytes 以此的数据生成文件
	 * @return 保存的文件路径,保存失败时为null
	 */
	public String saveFile(String filePath,byte[] bytes){
		File file;
		// A name without "/" is placed in the cache directory, so "a.txt" becomes <cache>/a.txt,
		// while "/sdcard/a.txt" is used as given.
		if(filePath.indexOf("/") == -1){
			file = new File(mFileCache,filePath);
		}else{
			file = new File(filePath);
		}
		// FileOutputStream truncates an existing file, and fails if the parent directory is
		// missing; any failure is logged and null returned.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(bytes);
		} catch (Exception e) {
			log.e(e.getMessage());
			return null;
		}
		return file.getPath();
	}
	
	
	/**
	 * 读取文件，如果文件不存在，则直接返回null
	 * @param urlOrPath  文件路径或网址，不含/的文件名在缓存目录下读取
	 * 							网络访问则再读取文件前请执行访问URL函数,保证URL文件存在
	 * @return null 出错 读不出内容
	 */
	public String readFile(String urlOrPath){
		// Decoding uses the encoding field (UTF-8); an undecodable or missing file gives null.
		byte[] b = readFileData(urlOrPath);
		String data = null;
		try{
			if(b != null){
				data = new String(b,this.encoding);
			}
		}catch(Exception e){
			data = null;
		}
		return data;
	}
	
	/**
	 * 直接将Url转化为文件路径，
	 * @param url 
	 * @return
	 */
	public byte[] readFileData(String url){
		String data = url;
		try{
			File file=null;
			// An http or https URL is mapped with getFileName, the same rule getData uses when
			// storing. Other strings containing "/" are taken as paths, and bare names are looked
			// up in the cache directory.
			if(URLUtil.isHttpUrl(url)||URLUtil.isHttpsUrl(url)){
				url = getFileName(url);
				file = new File(mFileCache,url);
			}else if(url.indexOf("/") != -1)
				file = new File(data);
			else
				file = new File(mFileCache,data);
			// A missing file returns null without any network access.
			if(file.exists()){
				return FileOper.readFileData(file.getPath());
			}else{
				log.i("文件不存在:"+file.getPath());
				return null;
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * 判断文件路径是否存在
	 * @param path 传入文件路径，来判断是否存在
	 * @return true存在/false不存在
	 */
	public boolean isFileExists(String path){
		File file = new File(path);
		return file.exists();
	}

	/**
	 * 删除此文件夹下的文件,缓存
	 * @return true
	 */
	public boolean floderCacheDelete(){
		// Clears the directory given at construction.
		log.i("delete cache"+mFiltCachePath);
		log.i("删除文件");
		FileOper.delFolder(mFiltCachePath, false);
		return true;
	}
	
	/**
	 * 获取缓存文件路经
	 * @param p
	 * @return
	 */
	public String getFilePath(String p){
		// Builds the path only and does not check that the file exists; for a URL the name matches
		// what getData writes.
		return mFileCache.getPath()+"/"+getFileName(p);
	}
	
	/**
	 * 获取缓存文件名，默认MD5加密；网址中带扩展名且无参数时保留扩展名
	 * @param name 文件名
	 * @return
	 */
	public String getFileName(String name){
		return getFileName(name,true);
	}
	
	public String getFileName(String name,boolean isMd5){
		String fileName;
		if(URLUtil.isHttpUrl(name)||URLUtil.isHttpsUrl(name)){
			if(name.substring(name.lastIndexOf("/")).indexOf(".")==-1||name.indexOf("?")!=-1){
				fileName = MD5.getMD5(name);
			}else{
				fileName = MD5.getMD5(name)+name.substring(name.lastIndexOf("."));
			}
		}else{
			// For non-URL names, isMd5 chooses between the hashed name and the name unchanged.
			if(isMd5)
				fileName = MD5.getMD5(name);
			else
				fileName = name;
		}
		
		return fileName;
	}
	
	/**
	 * 得到数据，返回得到的文件路径
	 * @param url
	 * @return
	 */
	public String getDataImage(String url){
		// push true prefers an existing cached file over the network.
		return this.getData(url, true,null);
	}
	
	/**
	 * 得到数据，返回得到的文件路径
	 * @param url
	 * @param push 设置false时,优先从网络上获取数据
	 * @return
	 */
	public String getData(String url,boolean push){
		return this.getData(url, push,null);
	}
	
	/**
	 * 得到数据，返回得到的文件路径 <br>
	 * 根据构造时传入的isConnectNet参数<br>
	 * 如果是false,则从本地缓存获取,<br>
	 * 如果是true,则判断本地是否存在,存在且未超过updateTime则直接返回使用<br>
	 * 超过缓存时间则从网络上获取,同时保存<br>
	 * @param url
	 * @return
	 */
	public String getData(String url){
		// push false applies the online/offline and updateTime rules described above.
		return this.getData(url, false,null);
	}
	
	/**
	 * 得到数据，返回得到的文件路径
	 * @param url
	 * @param push true即本地存在则采用本地,为false,按更新时间从网络获取并覆盖
	 * @param callback
	 * @return
	 */
	public String getData(String url, boolean push,final WebExplore.ITransferProgressListener callback){
		try {
			// Every branch below uses this single cache file, so the returned path is always this
			// file's path or null.
			File file = new File(mFileCache,getFileName(url));
			if(isTest)
				log.i("检测文件是否存在"+file.getPath());
			if(push){
				if(file.exists()){
					if(isTest)
						log.i("本地文件已经存在"+file.getPath());
					// The callback gets 100/100 to signal completion even though nothing was
					// downloaded.
					if(callback != null) callback.transferred(100, 100);
				}else{
					//不存在
					if(isTest)
						log.i("从网络上获取数据"+url);
					// When the download fails, completion is still signalled so a listener does
					// not wait forever.
					if(!getDataFormNet(url,file,callback)){
						if(callback != null) callback.transferred(100, 100);
					}
				}
				// In this branch the file did not exist before, so a failed download returns null.
				return file.exists() ? file.getPath() : null;
			}else{
				log.i("从网络获取数据");
				if(this.mIsConnectNet){
					// Freshness check: with updateTime 1,800,000 ms, a file modified 600,000 ms
					// ago is returned from cache, while one modified 2,400,000 ms ago is
					// downloaded again.
					if(file.exists()&&updateTime>0){//存在并且更新时间大于0才进行更新
						Date date = new Date();
						if((date.getTime()-file.lastModified())<this.updateTime){
							log.i("从缓存获取");
							return file.getPath();
						}
					}
					log.i("从网络获取");
					// getDataFormNet leaves the file untouched when the response is empty or the
					// request fails, so an older cached copy can still be returned below.
					if(!getDataFormNet(url,file,callback)){
						if(callback != null) callback.transferred(100, 100);
					}
					return file.exists() ? file.getPath() : null;
				}else{
					// Offline: a missing cached file falls through to the null return.
					log.i("无网络");
					if(file.exists()){
						if(callback != null) callback.transferred(100, 100);
						log.i("直接使用 缓存"+file.getPath());
						return file.getPath();
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a null mFileCache reaching getFileName's caller paths, is
			// logged and null returned.
			log.e(e.getMessage());
		}
		return null;
	}

	/**
	 * Writes only when the response has at least one byte; null or empty data leaves the file as
	 * it was. Returns true only after the write completes.
	 */
	protected boolean getDataFormNet(String url,File file,WebExplore.ITransferProgressListener callback){
		boolean is = false;
		byte[] data = WebExplore.getData(url,callback);
		if(data != null && data.length>0){
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data);
				is = true;
			} catch (Exception e) {
				log.e(e.getMessage());
			}
		}
		return is;
	}
	
	/**
	 * 图片加水印<br>
	 * 默认,放在右下角
	 * 
	 * @param src 传入图片
	 * @param watermark 传入水印
	 * @return bitmap 返回bitmap
	 */
	public Bitmap makeWatermark(Bitmap src, Bitmap watermark) {  
		// The -1,-1 pair is the sentinel for the bottom-right placement.
		return makeWatermark(src,watermark,-1,-1);
    } 
	
	/**
	 * 图片加水印<br>
	 * x,y均为-1时,放在右下角
	 * 
	 * @param src 传入图片
	 * @param watermark 传入水印
	 * @param x 水印放置位置
	 * @param y 水印放置Y
	 * @return 返回生成的水印bitmap
	 */
	public Bitmap makeWatermark(Bitmap src, Bitmap watermark,int x,int y) {  
		log.i("create a new bitmap");
        // A null src gives null; watermark must be non-null on both branches.
        if (src == null) {  
            return null;  
        } else {  
        	 //获取原始图片与水印图片的宽与高  
            int w = src.getWidth();  
            int h = src.getHeight();  
            // Draws onto a new ARGB_8888 bitmap of src's size, so src itself is not modified.
            Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        	Canvas cv = new Canvas(newb);
        	//在源位图上画入原始图片  
        	cv.drawBitmap(src, 0, 0, null);  
            // Both coordinates must be -1 to auto-place. For an 800x600 src and a 100x50 mark, the
            // left edge is 800-100+5=705 and the top is 600-50+5=555. If only one coordinate is
            // -1, the given values are used as they stand.
            if((x==-1&&y==-1)){
            	//在src的右下角画入水印 
            	int ww = watermark.getWidth();  
            	int wh = watermark.getHeight();
            	//特别注意：drawBitmap方法中的参数top,left是指图片左上角的坐标位置（而不是中心位置） 
            	//水印位置
            	cv.drawBitmap(watermark, w - ww + 5, h - wh + 5, null);  
            }else{
            	// The given x,y are the watermark's top-left corner on the new bitmap.
            	log.i("watermark, x, y, null");
            	//原图,水印位置X,Y
            	cv.drawBitmap(watermark, x, y, null);  
            }
           return newb;
        }  
    } 
	
	public Bitmap rotateBitmap(Bitmap bitmap,int degree){
		if (bitmap == null) {  
            return null;  
        } else {  
        	//获取原始图片的宽与高  
            int w = bitmap.getWidth();  
            int h = bitmap.getHeight();  
            Matrix mtx = new Matrix();
            // postRotate turns around the origin. createBitmap with a matrix sizes the result to
            // the rotated bounds, so 90 degrees on a 400x300 bitmap gives 300x400, and true
            // enables filtering.
            mtx.postRotate(degree);
        	//生成旋转后的图片
            Bitmap newb = Bitmap.createBitmap(bitmap,0,0,w,h,mtx,true);
            return newb;
        }
	}
	
    /**
     * 根据原始图片 截取适当的图片,原理就是抽样,并按拍照角度旋转
     * @param filePath图片地址
     * @param reqWidth图片宽度
     * @param reqHeight图片高度
     * @return
     */
	public Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills options.outWidth and options.outHeight and allocates no
		// pixels; the result is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// 根据采样要求计算出真实采样率
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		// 压缩此图片
		options.inJustDecodeBounds = false;
		// The second decode uses the computed sample size and returns null if the file cannot be
		// decoded.
		Bitmap bm = BitmapFactory.decodeFile(filePath,options);
		if(bm!=null){
			// The EXIF orientation is applied so the returned pixels are upright; 0 means no turn.
			int rotate = readPictureDegree(filePath);
			bm = rotateBitmap(bm,rotate);
			//这里开始压缩
			ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG,30, baos);//质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
		}
		return bm;
	}
	
    /**
     * 缩放图片到指定宽高，图片分辨率会改变
     *
     * @param bm 原图
     * @param newWidth  目标宽度
     * @param newHeight 目标高度
     * @return 新的bitmap
     */
    public Bitmap zoomImg(Bitmap bm, int newWidth , int newHeight){
    	// Changes resolution to exactly newWidth by newHeight through BitmapUtil.
    	return BitmapUtil.zoomImg(bm, newWidth, newHeight);
    }
    
    /**
     * 计算缩放比例
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // 1 means full size. For a 4000x3000 image and a 1000x1000 request, widthRatio is 4 and
        // heightRatio is 3, so 4 is chosen, the larger one, so both sides shrink to about the
        // target or below.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中较大的比率作为inSampleSize的值
            if (heightRatio < widthRatio)
                inSampleSize = widthRatio;
            else
                inSampleSize = heightRatio;
        }  
        return inSampleSize;
    }
    
    /**
     * 获取拍照旋转度
     * @param path
     * @return
     */
    private int readPictureDegree(String path){
    	int degree  = 0;
    	try {
    		ExifInterface exifInterface = new ExifInterface(path);
    		// A missing orientation tag defaults to normal and yields 0. Flip and transpose
    		// orientations also fall through to 0, as does an IOException.
    		int orientation = exifInterface.getAttributeInt(
    				ExifInterface.TAG_ORIENTATION, 
    				ExifInterface.ORIENTATION_NORMAL);
    		switch (orientation) {
    		case ExifInterface.ORIENTATION_ROTATE_90:
    			 degree = 90;
    		break;
    		case ExifInterface.ORIENTATION_ROTATE_180:
    			degree = 180;
    		break;
    		case ExifInterface.ORIENTATION_ROTATE_270:
    			degree = 270;
    		break;
    		}
    		} catch (IOException e) {
    			 e.printStackTrace();
    		}
    	return degree;
    }
    
    
}
