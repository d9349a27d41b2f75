/*
 * Describes one entry of an editor strip: a name, icon resource ids for the normal and selected
 * states, and the effect it applies, given either as a raw GPUImageFilter or as a FilterAdjuster
 * wrapper, plus an optional WaterMark. Each constructor fills a different subset of these fields.
 * Whatever a constructor leaves out stays null or 0, so callers have to null-check getFilter,
 * getFilterAdjuster and getWaterMark.
 */
package com.a4a.jeeptravelcamera.dao;

import com.a4a.jeeptravelcamera.service.FilterAdjuster;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ImageFilter {
    private int id;
    private String name;
    private WaterMark waterMark;
    public int getResIdSel() {
		return resIdSel;
	}

	public void setResIdSel(int resIdSel) {
		this.resIdSel = resIdSel;
	}

	public FilterAdjuster getFilterAdjuster() {
		return filterAdjuster;
	}

	public void setFilterAdjuster(FilterAdjuster filterAdjuster) {
		this.filterAdjuster = filterAdjuster;
	}

	FilterAdjuster filterAdjuster;
	private int resId;
	/**
	 * A value of 0 means no selected-state icon was supplied; it is set explicitly by the
	 * constructors that take no presIdSel.
	 */
	private int resIdSel;
	public ImageFilter(int pid,String pname,int pres,GPUImageFilter pfilter)
	{
		this.id=pid;
		this.name=pname;
		this.resId=pres;
		this.filter=pfilter;
		this.resIdSel=0;
	}	
	
	public WaterMark getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(WaterMark waterMark) {
		this.waterMark = waterMark;
	}

	public ImageFilter(int pid,String pname,int pres,FilterAdjuster adjuster)
	{
		this.id=pid;
		this.name=pname;
		this.resId=pres;
		this.filterAdjuster=adjuster;
		this.resIdSel=0;
	}
	
	/**
	 * Icon-only entry: both effect fields are null, as used for the unmodified option at index 0
	 * of the ServicePhoto lists.
	 */
	public ImageFilter(int pid,String pname,int pres,int presIdSel)
	{
		this.id=pid;
		this.name=pname;
		this.resId=pres;
		this.resIdSel=presIdSel;
		this.filterAdjuster=null;
		this.filter=null;
	}
	
	/**
	 * This is the only constructor that attaches a watermark; filter stays null.
	 */
	public ImageFilter(int pid,String pname,int pres,FilterAdjuster adjuster,WaterMark wm)
	{
		this.id=pid;
		this.name=pname;
		this.resId=pres;
		this.resIdSel=0;
		this.filterAdjuster=adjuster;
		this.waterMark=wm;
	}
	
	public ImageFilter(int pid,String pname,int pres,int presIdSel,FilterAdjuster adjuster)
	{
		this.id=pid;
		this.name=pname;
		this.resId=pres;
		this.resIdSel=presIdSel;
		this.filterAdjuster=adjuster;
	}
	
	/**
	 * Here filterAdjuster stays null and only the raw filter is set.
	 */
	public ImageFilter(int pid,String pname,int pres,int presIdSel,GPUImageFilter pfilter)
	{
		this.id=pid;
		this.name=pname;
		this.resId=pres;
		this.filter=pfilter;
		this.resIdSel=presIdSel;
	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	private GPUImageFilter filter;
	
    
}
