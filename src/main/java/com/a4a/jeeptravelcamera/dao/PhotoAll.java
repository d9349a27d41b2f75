/*
 * Holds one page of photos together with the page count and total count; it has setters only.
 */
package com.a4a.jeeptravelcamera.dao;

import java.util.List;

/**
 * 一页相片及分页信息
 */
public class PhotoAll {
	private int pageCount;
	private int totalCount;
	private List<Photo> lstPhoto;

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
	public void setLstPhoto(List<Photo> lstPhoto) {
		this.lstPhoto = lstPhoto;
	}
}
