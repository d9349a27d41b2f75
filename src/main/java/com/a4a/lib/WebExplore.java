/*
 * Static HTTP helper built on Apache HttpClient, where one lazily created client with a
 * thread-safe pooled connection manager serves all requests. getData issues a GET, reads the whole
 * body into memory and reports (count, total) progress. post sends a multipart form in which
 * values starting with '@' upload files. For uploads, MultipartEntityProgress wraps the output
 * stream in CountingOutputStream, which reports cumulative bytes through the one-argument
 * transferred. The remaining methods are string helpers for query strings, relative URLs, HTML
 * entities and URL encoding, most of which return null instead of throwing.
 */
package com.a4a.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * http访问工具类<br>
 * 使用<br>
 *  WebExplore.get("http://www.baidu.com");
 *  WebExplore.post("http://www.baidu.com",map);
 * 
 */
public class WebExplore {  
	/**
	 * eg:
	 *  WebExplore.get("http://www.baidu.com");
	 *  Map<String,String> map = new HashMap<String,String>();
	 * 	 WebExplore.post("",map);
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		// Performs one GET with the shared client and prints the body, or "null" if it failed.
		String result = WebExplore.get("http://www.baidu.com");
		System.out.println(result);
	}
	
	/** utf8 */
	private static final String CHARSET = "UTF-8";
	/** time out*/
	public static int PARAM_TIMEOUT = 30*1000;
	/**
	 * These three timeouts in milliseconds are read only when getHttpClient first builds the
	 * client; changing them afterwards has no effect on it.
	 */
	public static int PARAM_CONNECTION_TIMEOUT = 30*1000;
	public static int PARAM_SO_TIMEOUT = 30*1000;
	private static Logger log = Logger.getLogger();

	/**
	 * Created once by getHttpClient and then reused by every request, so its connection pool is
	 * shared.
	 */
	private static HttpClient httpClient;

	/**
	 * Prevents instantiation; every member is static.
	 */
	private WebExplore() {}

	/**
	 * synchronized so that concurrent first calls build only one client.
	 */
	public static synchronized HttpClient getHttpClient() {
	    if (null == httpClient) {
			HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
	        // With Expect: 100-continue, the server can reject a request before a large body is
	        // sent.
	        HttpProtocolParams.setUseExpectContinue(params, true);
	        HttpProtocolParams.setUserAgent(params,"Mozilla/5.0" + "(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83)"
	                + " AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1" );

	        // The timeouts bound, in order, the wait for a pooled connection, the TCP connect and
	        // each socket read.
	        ConnManagerParams.setTimeout(params, PARAM_TIMEOUT);
	        HttpConnectionParams.setConnectionTimeout(params, PARAM_CONNECTION_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(params, PARAM_SO_TIMEOUT);
			//Scheme https支持
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			// ThreadSafeClientConnManager lets the single client run requests from several threads
			// at once.
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
			httpClient = new DefaultHttpClient(conMgr, params);
        }
	    return httpClient;
    }  
	
	/***
	 * 
	 *不处理错误e.printStackTrace()
	 * @param url
	 * @return response text
	 */
	public  static  String get(String url) {
		// Decodes with the platform default charset; null when getData failed.
		byte[] b = getData(url);
		String data = null;
		if(b != null)
			data = new String(b);
		return data;
	}
	
	public  static  byte[] getData(String url) {
		// No progress reporting.
		return getData(url,null);
	}
	
	public  static  byte[] getData(String url,ITransferProgressListener callback) {
		log.i("request data="+url);
		InputStream inputs = null;
		long readCount = 0;
		try {			
			HttpClient client = getHttpClient();
			HttpGet request = new HttpGet(url);
			HttpResponse response =  client.execute(request);			
			inputs = response.getEntity().getContent();
			// getContentLength is -1 when the server sends no length, so total can be -1 in the
			// callback.
			long total = response.getEntity().getContentLength();
			byte[] tempbyte = new byte[1024];
			int len = 0;
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			// Reads in 1024-byte chunks until the stream ends. For reads of 1024, 1024 and 500
			// bytes, the callback sees 1024, 2048 and 2548.
			while((len = inputs.read(tempbyte)) > 0){
				if(callback != null){
					readCount = readCount + len;
					callback.transferred(readCount,total);
				}
				outstream.write(tempbyte,0,len);
				outstream.flush();
			}	
			// The status code is not checked, so the body of any response is returned.
			return outstream.toByteArray();
		} 
		catch (Exception e) { 			
			 e.printStackTrace();
			 // Any failure, including a bad URL, gives null after printing the stack trace.
			 return null;
		}finally{
			if(inputs != null){
				try {
					inputs.close();
				} catch (IOException e) {
					log.e(e.getMessage());
					// 关闭失败时不返回数据
					return null;
				}
			}
		}
	}
	
	/**
	 * 过滤json,截取第一个{之后的内容
	 * @param jsonstr
	 * @return
	 */
    public  static  String JsonFilter(String jsonstr){
    	// Cuts everything before the first '{' and turns CRLF into LF, so "x{\"a\":1}\r\n" becomes
    	// "{\"a\":1}\n". Without '{', max(0,-1) keeps the whole string.
    	return jsonstr.substring(Math.max(0, jsonstr.indexOf("{"))).replace("\r\n", "\n");
    }

	/**
	 * post,用于上传文件
	 * value加@表示文件路径
	 * @param url
	 * @param data
	 * @return
	 */
	public static String post(String url,Map<String, String> data){
		// No upload progress.
		return post(url,data,null);
	}

	public static String post(String url,Map<String, String> data,ITransferProgressListener callback){
		HttpClient httpclient = getHttpClient();
		HttpPost httpPost = new HttpPost(url);
		MultipartEntity mpEntity = null;
		// The progress-reporting entity is used only when a callback is given.
		if(callback == null){
			mpEntity = new MultipartEntity();
		}else{
			mpEntity = new MultipartEntityProgress(callback);
		}
		// Null or empty data returns null without sending any request.
		if(data != null && data.size() != 0){
			Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
			// Collects file fields so they are added after all text fields.
			Map<String, String> m = new HashMap<String, String>();
			while(it.hasNext()){
				Map.Entry<String, String> e= it.next();
				String value = e.getValue();
				// Text unless the value is non-empty and starts with '@'. For example
				// "@/sdcard/a.jpg" becomes a file field with path "/sdcard/a.jpg".
				if(!(value != null && !value.equals("")&& value.charAt(0)=='@')){
					StringBody strBody;
					try {
						strBody = new StringBody(e.getValue(), Charset.forName("UTF-8"));
						FormBodyPart formBodyPart = new FormBodyPart(e.getKey(), strBody);
						mpEntity.addPart(formBodyPart);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
				}else{//判断为文件
					m.put(e.getKey(), value.substring(1));
				}
			}
			if(m.size() > 0){
				it = m.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, String> e= it.next();
					File file = new File(e.getValue());
					// Paths that do not exist are skipped without error, so the field is simply
					// left out.
					if (file.exists()) {
						ContentBody cbFile = new FileBody(file);
						mpEntity.addPart(e.getKey(), cbFile);
					}
				}
			}

			httpPost.setEntity(mpEntity);

			HttpResponse response;
			try {
				response = httpclient.execute(httpPost);
				HttpEntity resEntity = response.getEntity();
				log.i("status" + response.getStatusLine().toString());
				// Stays empty when the response has no entity.
				String retval ="";
				if(resEntity != null){
					retval = EntityUtils.toString(resEntity,"utf-8");
				}
				if (resEntity != null) {
					// Consuming the entity releases the connection back to the shared pool.
					resEntity.consumeContent();
				}
				return retval;
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any request or read failure gives null.
				return null;
			}
		}else{
			return null;
		}
		
	}
	
	/**
	 * 字符转换,转换内容,将xml,html ,特殊字符合消除
	 * @param html
	 * @return
	 */
	public static String transHtmlToText(String html)
	{
	    // replaceAll treats each pattern as a regex, and none of these contains regex
	    // metacharacters. &nbsp; becomes three spaces, and &raquo; and the numeric entity are
	    // removed.
	    return html
	            .replaceAll("&lt;", "<")//<
	            .replaceAll("&nbsp;", "   ")//space
	            .replaceAll("&gt;", ">")//>
	            .replaceAll("<br>", "\n")
	            .replaceAll("<br/>", "\n")//enter
	            .replaceAll("&ldquo;","“")
	            .replaceAll("&rdquo;","”")//“”
	            .replaceAll("&quot;","\"")
	            .replaceAll("&raquo;","")//去除&raquo;
	            .replaceAll("&#9743;","")//符号
	    		.replaceAll("&amp;","&");//&,最后转换,以免再次解码
	}
	
	/**
	 * 分割url参数，返回一个map对象
	 * @param url
	 * @return
	 */
	public static Map<String,String> splitUrlParm(String url){		
		try {
			// Takes the text after the first '?' and splits it on '&'. A URL without '?' throws
			// inside the try and yields null. For example "u?x=1&y=&z" gives {x=1, y="", z=""}.
			String[] parms = url.split("\\?")[1].split("&");
			Map<String,String> map = new HashMap<String, String>();
			for (String p : parms) {
				// 只按第一个=分割,值中的=原样保留
				String[] kv = p.split("=", 2);
				if(kv.length==2){
					// For duplicate keys, the later value wins.
					map.put(kv[0], kv[1]);
				}else{
					map.put(kv[0], "");
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取url参数值<br>
	 * eg:ACTION_URL?a=1&b=2
	 * getUrlParmValue(ACTION_URL,"a");
	 * @param url 传入地址
	 * @param parm 以此为名的参数值
	 * @return 返回生成值
	 */
	public static String getUrlParmValue(String url,String parm){
		String res = null;
		Map<String  ,String> map =  splitUrlParm(url);
		try{
			// A missing parameter or a null map throws a NullPointerException here, which is
			// swallowed, so null is returned.
			res = map.get(parm).toString();
		}catch(Exception e){
		}
		return res;
	}
	
	/**
	 * 修改URL中的参数值
	 * eg:ACTION_URL?a=1&b=2
	 * modifyUrlParmValue(ACTION_URL,"a","t1");
	 * @param url 传入地址
	 * @param parm 参数名
	 * @param value 参数值
	 * @return 返回生成值
	 */
	public static String modifyUrlParmValue(String url,String parm,String value){
		String res = null;
		String oldValue =null;
		try{
			Map<String,String> map = splitUrlParm(url);
			oldValue = map.get(parm).toString();
			// Rewrites the literal "?parm=old" and "&parm=old" occurrences. For example
			// "u?a=1&b=2" with a set to t1 gives "u?a=t1&b=2", and a missing parameter gives null.
			res = url.replace("?"+parm+"="+oldValue, "?"+parm+"="+value).replace("&"+parm+"="+oldValue, "&"+parm+"="+value);
		}catch(Exception e){
		}
		return res;
	}
	
	/**
	 * 传入地址,返回提交的地址前缀 <br> 
	 * 例如:eg:ACTION_URL?a=1&b=2，返回ACTION_URL中最后一个/及之前的部分<br> 
	 * 
	 * @param url 地址
	 * @return 返回前缀地址
	 */
	public static String getSubmitUrlPrefix(String url){
		String res = null;
		try
		{
			String path = url.split("\\?")[0];
			res = path.substring(0,path.lastIndexOf("/")+1);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return res;
	}
	
	/**
	 * 传入网址和路径，得出所有网址<br>
	 * 传入主网址：http://www.xxx....<br> 
	 * 传入网址：/data/a.aac<br> 
	 * 返回：http://www.xxx..../data/a.aac<br>
	 * 
	 * @param oldUrl 老的网址
	 * @param url 图片,文件路径等
	 * @return 返回连接
	 */
	public static String getAllUrl(String oldUrl,String url){
		String res = null;
		try
		{
			if(url.indexOf("http:")!=-1||url.indexOf("https:")!=-1){
				res = url;
			}else{
				if(url.charAt(0)=='/'){
					url = url.substring(1);
				}
				log.i(oldUrl);
				log.i(url);
				res = getSubmitUrlPrefix(oldUrl)+url;
			}
		}
		catch (Exception ex)
		{
			log.e("报错："+ex.getMessage()+" 传入参数值:"+"srcUrl="+oldUrl+";url="+url);
		}
		return res;
	}
	
	/**
	 * 获取域名地址
	 * @param url
	 * @return domain
	 */
	public static String getDomain(String url){
		String data = url.replace("http://", "").trim();
		int pos = data.indexOf("/");
		if(pos != -1) data = data.substring(0,pos);
		return "http://"+data;
	}
	
	/**
	 * 编码转换工具类<br>
	 * UTF8 URLEncoder<br>
	 * 编码
	 * @param url
	 */
	public static String urlEncode(String url){
		String res = null;
		try {
			 // Form-style encoding, which turns spaces into '+' and encodes '/' and ':' too, so it
			 // suits parameter values rather than whole URLs.
			 res = URLEncoder.encode(url,"UTF-8");
		}catch (Exception e) {
			log.e(e.getMessage());
		}
		return res;
	}
	
	/**
	 * 编码转换工具类<br>
	 * UTF8 URLDecoder<br>
	 * 解码	
	 * @param url
	 */
	public static String urlDecode(String url){
		String res = null;
		try {
			 // A malformed % escape throws IllegalArgumentException, which is logged, and null is
			 // returned.
			 res = URLDecoder.decode(url,"UTF-8");
		}catch (Exception e) {
			log.e(e.getMessage());
		}
		return res;
	}
		
	/**
	 * Downloads in getData call the two-argument form with the running count and total; uploads
	 * through CountingOutputStream call the one-argument form.
	 */
	public interface ITransferProgressListener {
		public void transferred(long transferedBytes,long totallBytes);
		public void transferred(long transferedBytes);
	}

	/**
	 * Counts every byte passed to the wrapped stream and reports the running total after each
	 * write.
	 */
	public static class CountingOutputStream extends FilterOutputStream {
		private final ITransferProgressListener listener;
        private long transferred;
        public CountingOutputStream(final OutputStream out, final ITransferProgressListener listener){
        	super(out);
            this.listener = listener;
            this.transferred = 0;
        }
        /**
         * Overriding the array write forwards the whole chunk at once, instead of
         * FilterOutputStream's default of one write(int) call per byte.
         */
        public void write(byte[] b, int off, int len) throws IOException {
        	out.write(b, off, len);
        	this.transferred += len;
        	this.listener.transferred(this.transferred);
        }
        /**
         * A single byte adds one to the running total.
         */
        public void write(int b) throws IOException {
        	out.write(b);
        	this.transferred++;
        	this.listener.transferred(this.transferred);
        }
	}
	
	/**
	 * MultiPart Used to get progress when uploading local file
	 */
	public static class MultipartEntityProgress extends MultipartEntity {
		
		private final ITransferProgressListener listener;
		
		public MultipartEntityProgress(final ITransferProgressListener listener) {
			super();
			this.listener = listener;
		}
		
		public MultipartEntityProgress(final HttpMultipartMode mode, final ITransferProgressListener listener) {
			super(mode);
			this.listener = listener;
		}

		public MultipartEntityProgress(HttpMultipartMode mode,
				final String boundary, final Charset charset,final ITransferProgressListener listener) {
			super(mode, boundary, charset);			
			this.listener = listener;
		}

		@Override
		public void writeTo(final OutputStream outstream) throws IOException{
			// Every byte of the multipart body, including part headers and boundaries, passes
			// through the counter, so the reported total exceeds the file sizes alone.
			super.writeTo(new CountingOutputStream(outstream, this.listener));
		}
	}
}
