/*
 * Plain holder for one gallery image: id, file path, coordinates kept as strings, degree and sid.
 * Unlike the other holders, it does not implement Serializable.
 */
package com.a4a.jeeptravelcamera.dao;

/**
 * 本机图库中的图片
 */
public class DImage {
	private int id;
	private String path;
	private String gpsLat;
	private String gpsLong;
	private int degree;
	private String sid;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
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
	public int getDegree() {
		return degree;
	}
	public void setDegree(int degree) {
		this.degree = degree;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
}
