/*
 * Serializable record of one listed photo, carried between the list and view pages. It holds ids,
 * image URLs, tags, the poster's weibo nick and avatar, address, name, coordinates and take time,
 * mostly as strings. id, period, url and takeTime have setters but no matching getter; url is read
 * back only through getBigPicUrl.
 */
package com.a4a.jeeptravelcamera.dao;

import java.io.Serializable;

/**
 * 相片,在列表与查看页之间传递
 */
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int countId;
	private int period;
	/**
	 * LstPicDataAdapter loads this URL into each grid cell.
	 */
	private String thumbUrl;
	private String url;
	private String tag;
	private String keyword;
	private String weibo;
	private String weiboNick;
	private String weiboAvatarUrl;
	private String sid;
	private String uid;
	private String address;
	private String name;
	/**
	 * Coordinates are kept as text; MapPoint(String, String) can parse them when numbers are
	 * needed.
	 */
	private String gpsLat;
	private String gpsLong;
	private String takeTime;

	/** 大图地址 */
	public String getBigPicUrl() {
		// Returns the url field that setUrl stores.
		return url;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getCountId() {
		return countId;
	}
	public void setCountId(int countId) {
		this.countId = countId;
	}
	public void setPeriod(int period) {
		this.period = period;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getWeibo() {
		return weibo;
	}
	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}
	public String getWeiboNick() {
		return weiboNick;
	}
	public void setWeiboNick(String weiboNick) {
		this.weiboNick = weiboNick;
	}
	public String getWeiboAvatarUrl() {
		return weiboAvatarUrl;
	}
	public void setWeiboAvatarUrl(String weiboAvatarUrl) {
		this.weiboAvatarUrl = weiboAvatarUrl;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getGpsLat() {
		return gpsLat;
	}
	public void setGpsLat(String gpsLat) {
		this.gpsLat = gpsLat;
	}
	public String getGpsLong() {
		return gpsLong;
	}
	public void setGpsLong(String gpsLong) {
		this.gpsLong = gpsLong;
	}
	public void setTakeTime(String takeTime) {
		this.takeTime = takeTime;
	}
}
