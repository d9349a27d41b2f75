/*
 * Shows a paged three-column grid of photos fetched from a remote listing, filtered by an area or
 * a tag, with a web banner above it. initData starts a background thread that builds the request
 * URL from conArea or tag and fetches page curPage through service. It posts the raw text to
 * handler, which parses it on the main thread, updates stored config and the side menu, appends
 * Photo objects to lstPhoto and advances curPage. showData, onResume and the footer pull change or
 * reset the filter and then call initData, and a loadId stamp lets only the newest reply be
 * applied. onCreateView must run first, since it creates the list, adapter, service and views the
 * other methods use.
 */
package com.a4a.jeeptravelcamera.slidingmenu;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.a4a.jeeptravelcamera.ActDest;
import com.a4a.jeeptravelcamera.ActPhotoView;
import com.a4a.jeeptravelcamera.ActWebBrowser;
import com.a4a.jeeptravelcamera.LstPicDataAdapter;
import com.a4a.jeeptravelcamera.PushUtils;
import com.a4a.jeeptravelcamera.R;
import com.a4a.jeeptravelcamera.UltimateMain1;
import com.a4a.jeeptravelcamera.dao.Photo;
import com.a4a.jeeptravelcamera.service.ServiceUltimate;
import com.a4a.jeeptravelcamera.view.PullToRefreshView;
import com.a4a.lib.BitmapCache;
import com.a4a.lib.WebExplore;
import com.baidu.mobstat.StatService;
import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPageFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,AdapterView.OnItemClickListener {
	ServiceUltimate service;
	LstPicDataAdapter adapter;

	String data;
	String dataFav;
	View mView;
	UltimateMain1 act;

	TextView lblTitle;
	private JSONArray jsonLeftData;
	GridView mGridView;
	ProgressBar progressBarLoading;
 

	int pageSize = 18;
	String conArea;
	String tag;
	private boolean isPush=false;

	Typeface ch,en;
	private boolean haveShowTip=false;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			try {
				switch (what) {
				case 1:
					// For example, two quick initData calls stamp their requests 1 and 2, so by
					// the time reply 1 arrives loadId is 2 and that reply is skipped.
					if (msg.arg1 != loadId)// 已有更新的请求,丢弃旧结果
						break;
					data = (String) msg.obj;
					JSONObject obj = new JSONObject(data);
					// The first tag entry is saved into the app config only when it differs from
					// the stored value, which avoids a save on every page.
					if(!obj.isNull("tag")){
						JSONArray json = obj.getJSONArray("tag");
						if(act.app.getConfig().getTag()==null||!act.app.getConfig().getTag().equals(json.getString(0))){
							act.app.getConfig().setTag(json.getString(0));
							act.app.saveConfig();
						}
					}
				
					if(!obj.isNull("share"))
					{
						if(act.app.getConfig().getWeibo()==null||!act.app.getConfig().getWeibo().equals(obj.getString("share"))){
							act.app.getConfig().setWeibo(obj.getString("share"));
							act.app.saveConfig();
							
						}
					}
					
		
					// An area entry may be an object, whose title is listed and which showData
					// later opens as a link, or a plain value used directly as the area name; an
					// empty array leaves the menu as it was.
					if (!obj.isNull("area")){
						jsonLeftData = obj.getJSONArray("area");
						if (jsonLeftData.length() > 0)
						{
							List<String> areas = new ArrayList<String>();
							for (int i = 0; i < jsonLeftData.length(); i++) {
								if (jsonLeftData.optJSONObject(i)!=null)
									areas.add(jsonLeftData.getJSONObject(i).getString("title"));
								else
									areas.add(jsonLeftData.get(i).toString());
							}
							act.updateMenuItem(areas);
						}
					}
					// A missing data array throws here and lands in the catch below, which stops
					// the footer spinner without advancing curPage.
					final JSONArray json = obj.getJSONArray("data");
					for (int i = 0; i < json.length(); i++) {
						final JSONObject o = json.getJSONObject(i);
						Photo p = new Photo();
						p.setThumbUrl(o.getString("small"));
						p.setUrl(o.getString("pic"));
						p.setTag(o.getString("tag"));
						p.setKeyword(o.getString("keyword"));
						p.setWeibo(o.getString("title"));
						p.setWeiboAvatarUrl(o.getString("avatar"));
						p.setSid(o.getString("id"));
						p.setUid(o.getString("uid"));
						p.setWeiboNick(o.getString("author"));
						p.setAddress(o.getString("address"));
						p.setName(o.getString("name"));
						// countId is the photo's index across all pages: with pageSize 18, item i
						// = 3 of page 2 gets (2-1)*18 + 3 = 21.
						p.setCountId((curPage-1)*pageSize+i);
						// gps is read as lat,long; a value that does not split into exactly two
						// parts leaves both coordinates unset.
						String gps = o.getString("gps");
						if (gps.indexOf(",") != -1) {
							String[] g = gps.split(",");
							if (g.length == 2) {
								p.setGpsLat(g[0]);
								p.setGpsLong(g[1]);
							}
						}
						lstPhoto.add(p);
					}
					// curPage advances only after a page was parsed, so the next initData asks for
					// the following page.
					curPage++;
					adapter.notifyDataSetChanged();
					if (curPage > 1)
						mPullToRefreshView
								.postDelayed(new Runnable() {
									@Override
									public void run() {
										mPullToRefreshView
												.onFooterRefreshComplete();
									}
								}, 1000);

					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				mPullToRefreshView
				.onFooterRefreshComplete();
				// haveShowTip is set only by a footer pull and cleared in onResume, so the toast
				// appears only when a user-requested page fails, not on the automatic load.
				if(haveShowTip)
					Toast.makeText(act, "没有相片", Toast.LENGTH_SHORT).show();
			}
		}
	};

	

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Override
	public void onClick(View v) {

	}

	private List<Photo> lstPhoto;

	PullToRefreshView mPullToRefreshView;
	WebView webViewBanner;
	private int curPage=1;
	private int loadId = 0;

	private ImageView showLeft;

	

	public void showData(String area, int position) {
		if(jsonLeftData.optJSONObject(position)==null)
		{
			lstPhoto.clear();
			adapter.clearData();
			adapter.notifyDataSetChanged(); 
	
			curPage=1;	
			conArea=area;	
			// tag is cleared because in initData a non-null tag replaces the area in the request
			// URL.
			tag=null;
			BitmapCache.getInstance().clearCache();
			initData();
			lblTitle.setText(conArea);
			System.out.println("areaareaarea"+conArea);
		}
		else
		{
			System.out.println("pppppppppppppppppppppppppppppppppppppp");
			try {
				String url=jsonLeftData.getJSONObject(position).getString("url");
				if(url.indexOf("app:winDest")==0)			
					act.gotoPage(ActDest.class);
				else
				{
					if(url.indexOf("http://")==0){
						HashMap map=new HashMap<String, String>();
						map.put("url", url);		
						act.gotoPage(ActWebBrowser.class,map);
					}
				}
			} catch (Exception e) {
			}
		}
		StatService.onEvent(getActivity(), "首页", "查看"+area, 1);
		MobileAppTracker.trackEvent("左侧导航","click",area, 0, act);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A tag extra on the launching intent selects a different layout.
		if (getActivity().getIntent().getStringExtra("tag") == null)
			mView = inflater.inflate(R.layout.inc_menu_lstpic, null);
		else
			mView = inflater.inflate(R.layout.inc_menu_lstpic_tag, null);
		progressBarLoading=(ProgressBar)mView.findViewById(R.id.progressBarLoading);
		showLeft = (ImageView)mView.findViewById(R.id.imgBtnMenu);
		lblTitle=(TextView)mView.findViewById(R.id.lblTitle);
		AssetManager mgr=getActivity().getAssets();//得到AssetManager
		Typeface tf=Typeface.createFromAsset(mgr, "fonts/hanyi.otf");//根据路径得到Typeface
		ch=Typeface.createFromAsset(mgr, "fonts/hanyi.otf");//根据路径得到Typeface
		lblTitle.setTypeface(tf);

		mPullToRefreshView = (PullToRefreshView) mView.findViewById(R.id.main_pull_refresh_view);		
		mGridView=(GridView)mView.findViewById(R.id.gridview);
		mGridView.setNumColumns(3);
		mGridView.setOnItemClickListener(this);
	
		act=(UltimateMain1)getActivity();	
		lstPhoto = new ArrayList<Photo>();
		adapter = new LstPicDataAdapter(act,lstPhoto);
		mGridView.setAdapter(adapter);
		mGridView.setSelector(new ColorDrawable(0));
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	
		service = new ServiceUltimate(act.app.getFileCachePath(), true);
	
		webViewBanner = (WebView) mView.findViewById(R.id.webViewBanner);
		WebSettings webseting=webViewBanner.getSettings();
		webseting.setDomStorageEnabled(true); 
		// 1024*1024*100 bytes is a 100 MB cache limit.
		webseting.setAppCacheMaxSize(1024*1024*100);
		String appCachePath = act.app.getFileCachePath();
		webseting.setAppCachePath(appCachePath);
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		webseting.setJavaScriptEnabled(true);
		webViewBanner.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.v("message", "error");
					webViewBanner.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Banner links of the form scheme:gotoPage:target are caught here. Splitting on
				// ':' must give exactly three parts, so the target has to arrive URL-encoded with
				// no raw colon. Returning true keeps the banner from navigating to the link
				// itself, while other URLs load normally.
				if (url.indexOf("app:gotoPage") != -1) {
					String[] parms = url.split(":");
					if (parms.length == 3) {
						String getUrl=WebExplore.urlDecode(parms[2]);
						StatService.onEvent(act, "banner", "点击banner "+getUrl, 1);
						MobileAppTracker.trackEvent("图片","photo","banner"+getUrl, 0, act);
						HashMap map = new HashMap<String, String>();
						map.put("url",getUrl);
			
						act.gotoPage(ActWebBrowser.class, map);
					}
					return true;
				}
				return false;
			}
		});
		webViewBanner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Keeps parent views such as the pull-to-refresh container from taking over the
				// touch stream, so the banner can be swiped; returning false still lets the
				// WebView handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		webViewBanner.loadUrl("http://banner.example/app/app/3banner.html");
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// initData tags this button "back" when a tag filter is shown outside a push, so
				// it then closes the activity instead of opening the menu.
				if(showLeft.getTag()!=null&&showLeft.getTag().equals("back"))
				{
					getActivity().finish();
					
				}
				else
				{
					((UltimateMain1) getActivity()).showLeftMenu();
					MobileAppTracker.trackEvent("左侧导航","click","目录", 0, act);
					StatService.onEvent(act, "目录", "点击目录", 1);
				}
			}
		});
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The spinner is shown while the photo viewer starts and is hidden again in onResume.
		progressBarLoading.setVisibility(View.VISIBLE);
		String sid = lstPhoto.get(position).getSid();
		MobileAppTracker.trackEvent("图片","photo",sid, 0, act);
		System.out.println("onItemClick==="+position+" & longid="+sid);
		Intent intent = new Intent();
		intent.setClass(act, ActPhotoView.class);		
		// The whole loaded list is passed together with the tapped index, so the viewer can page
		// through every loaded photo.
		intent.putExtra("data",
				(ArrayList<Photo>) this.lstPhoto);
		intent.putExtra("id", position);
		act.startActivity(intent);
	}


	public void initData() {
		// The pre-increment gives each request a fresh stamp before its thread starts, so a later
		// call always supersedes an earlier one still in flight.
		final int load = ++loadId;
		new Thread() {

			@Override
			public void run() {
				String url = act.app.URL_GET_PICS_TUIJIAN;
				if (conArea != null) {
					url = act.app.URL_GET_PICS_TUIJIAN + "&address="
							+ WebExplore.urlEncode(conArea);
					act.runOnUiThread(new Runnable() {
						public void run() {
							lblTitle.setText(conArea);
						}
					});
				}
				// When both filters are set, the tag URL replaces the area URL built above. A tag
				// that did not come from a push also turns the menu button into a back button.
				if (tag != null) {
					url = act.app.URL_GET_PICS_TUIJIAN + "&tag="
							+ WebExplore.urlEncode(tag);
					act.runOnUiThread(new Runnable() {
						public void run() {
							lblTitle.setText(tag);
							if(!isPush){
								showLeft.setImageResource(R.drawable.btn_nav_back);
								((TextView) mView.findViewById(R.id.lblBtnMenu)).setText("返回");
								showLeft.setTag("back");
							}
						}
					});
				}

							Message message = new Message();
							// The blocking fetch runs on this worker thread; handler receives the
							// result so parsing and view updates happen on the main thread.
							message.obj = service.getPageData(url, pageSize, curPage, 12);
							message.arg1 = load;
							message.what = 1;
							handler.sendMessage(message);

			}
		}.start();

	}


	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Marks this load as user-triggered so that a failure shows a toast.
		haveShowTip=true;
		initData();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Pulling down loads nothing; the header is simply closed after one second.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();		
		progressBarLoading.setVisibility(View.GONE);
		haveShowTip=false;
		try{
			// A pending push text of the form key=value switches the filter: tag=x sets the tag,
			// address=x sets the area, and the other filter is cleared. Paging, the cache and the
			// list are then reset so the new filter starts at page 1.
			if(PushUtils.getLogText(act.getApplicationContext())!=null&&!PushUtils.getLogText(act.getApplicationContext()).equals("")){
				
				isPush=true;
				String[] parms = PushUtils.getLogText(act.getApplicationContext()).split("=");
				if (parms[0].equals("tag"))
				{
					tag=parms[1];
					conArea=null;
				}
				if (parms[0].equals("address"))
				{
					conArea=parms[1];
					tag=null;
				}
				// The push text is cleared right away so it is applied only once.
				PushUtils.setLogText(act.getApplicationContext(), "");
	
				BitmapCache.getInstance().clearCache();
				lstPhoto.clear();
				adapter.clearData();
				adapter.notifyDataSetChanged(); 
				curPage=1;	
				
			}
		}catch(Exception e)
		{
			// Any failure, such as a text without '=' that has no second part, drops the push text
			// and both filters.
			PushUtils.setLogText(act.getApplicationContext(), "");
			tag=null;
			conArea=null;
			isPush=false;
		}

		// Without a push, curPage and the list are kept, so this appends the next page to what is
		// already shown.
		initData();
	}

}
