/*
 * Serializable latitude and longitude pair, settable either as doubles or by parsing two strings.
 */
package com.a4a.jeeptravelcamera.dao;

import java.io.Serializable;

/**
 * 经纬度
 */
public class MapPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private double latitude;
	private double longitude;

	public MapPoint() {
	}

	/**
	 * Double.parseDouble throws NumberFormatException on text that is not a number and
	 * NullPointerException on null.
	 */
	public MapPoint(String lat, String lng) {
		this.latitude = Double.parseDouble(lat);
		this.longitude = Double.parseDouble(lng);
	}

	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
