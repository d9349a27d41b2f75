/*
 * Serializable address whose province, city, district and street default to empty strings and
 * whose MapPoint is optional. Street can be set but not read back.
 */
package com.a4a.jeeptravelcamera.dao;

import java.io.Serializable;

/**
 * 地址:省,市,区,街道及经纬度
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	private String province = "";
	private String city = "";
	private String district = "";
	private String street = "";
	/**
	 * Stays null until setMapPoint is called; AppConfig.getGpsMapPoint returns it as it is.
	 */
	private MapPoint mapPoint;

	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setStreet(String street) {
		this.street = street;
	}
	public MapPoint getMapPoint() {
		return mapPoint;
	}
	public void setMapPoint(MapPoint mapPoint) {
		this.mapPoint = mapPoint;
	}
}
