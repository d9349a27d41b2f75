/*
 * Holds one watermark or frame choice: its name, a button icon, the overlay drawable and an
 * optional layout resource. It also has id, selected-icon, position and angle fields that are
 * filled later through setters. Resource ids are plain ints, and 0 is stored where no resource is
 * given.
 */
package com.a4a.jeeptravelcamera.dao;

public class WaterMark {
	private int id;

	/**
	 * resDycLayout becomes 0 when no layout is passed. Neither constructor sets id, resBtnSel, x,
	 * y or angle, so they start at 0.
	 */
	public WaterMark(String pname,int presBtnId,int presWaterMark)
	{
		this.name=pname;
		this.resBtnId=presBtnId;
		this.resWaterMark=presWaterMark;
		this.resDycLayout=0;
	}
	public WaterMark(String pname,int presBtnId,int presWaterMark,int presDycLayout)
	{
		this.name=pname;
		this.resBtnId=presBtnId;
		this.resWaterMark=presWaterMark;
		this.resDycLayout=presDycLayout;
	}
	private String name;
	private int resBtnId;
	private int resBtnSel;
	private int resWaterMark;
	private int resDycLayout;
	public int getId() {
		return id;
	}
	public int getResDycLayout() {
		return resDycLayout;
	}
	public void setResDycLayout(int resDycLayout) {
		this.resDycLayout = resDycLayout;
	}
	public int getResBtnId() {
		return resBtnId;
	}
	public void setResBtnId(int resBtnId) {
		this.resBtnId = resBtnId;
	}
	public int getResBtnSel() {
		return resBtnSel;
	}
	public void setResBtnSel(int resBtnSel) {
		this.resBtnSel = resBtnSel;
	}
	public int getResWaterMark() {
		return resWaterMark;
	}
	public void setResWaterMark(int resWaterMark) {
		this.resWaterMark = resWaterMark;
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
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getAngle() {
		return angle;
	}
	public void setAngle(int angle) {
		this.angle = angle;
	}
	/**
	 * Placement fields, written only through the setters; nothing in this class reads them.
	 */
	private int x;
    private int y;
    private int angle;
}
