/*
 * Holds app-wide settings and login state as a Serializable bean. It keeps four camera sizes (back
 * and front, for preview and capture), the signed-in user's identity fields, and share, banner and
 * version values. Every member is a plain getter or setter except logout. The camera size fields
 * are transient, so a copy restored by Java serialization has them as null, and they must be set
 * again before use; every other field is written out with the object.
 */
package com.a4a.jeeptravelcamera.dao;

import android.hardware.Camera;

import java.io.Serializable;

public class Config implements Serializable{
	/**
	 * Fixed stream identifier; changing it makes objects serialized under the old value fail to
	 * read back with InvalidClassException.
	 */
	private static final long serialVersionUID = -5018367514275415766L;
    // Camera.Size不能序列化,不保存
    transient Camera.Size cameraPreviewSize;
    /**
     * Front-camera preview size; the back camera's preview size is held separately in
     * cameraPreviewSize.
     */
    transient Camera.Size cameraPreviewSizeFront;
    
    public Camera.Size getCameraPreviewSizeFront() {
		return cameraPreviewSizeFront;
	}

	public void setCameraPreviewSizeFront(Camera.Size cameraPreviewSizeFront) {
		this.cameraPreviewSizeFront = cameraPreviewSizeFront;
	}

	public Camera.Size getCameraTakeSizeFront() {
		return cameraTakeSizeFront;
	}

	public void setCameraTakeSizeFront(Camera.Size cameraTakeSizeFront) {
		this.cameraTakeSizeFront = cameraTakeSizeFront;
	}

	/**
	 * Front-camera capture size; it is transient like the other sizes, so it is null after
	 * deserialization.
	 */
	transient Camera.Size cameraTakeSizeFront;

	public void setCameraPreviewSize(Camera.Size cameraPreviewSize) {
		this.cameraPreviewSize = cameraPreviewSize;
	}

	public Camera.Size getCameraPreviewSize() {
		return cameraPreviewSize;
	}
	
	/**
	 * Does the same assignment as setCameraPreviewSize.
	 */
	public void previewSize(Camera.Size cameraPreviewSize)
	{
		this.cameraPreviewSize = cameraPreviewSize;
	}
	/**
	 * Back-camera capture size.
	 */
	transient Camera.Size cameraTakeSize;
	public Camera.Size getCameraTakeSize() {
		return cameraTakeSize;
	}

	public void setCameraTakeSize(Camera.Size cameraTakeSize) {
		this.cameraTakeSize = cameraTakeSize;
	}

	public String getTag() {
		return tag;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	/**
	 * On deserialization these field initializers do not run, so a restored object takes the
	 * stored values rather than the defaults written here.
	 */
	String verCode;
    String name;
    String phone;
    String sid="-1";
    /**
     * logout writes this same default back.
     */
    String nickName="游客";
	/**
	 * Reverts only nickName, isLogin and avatarUrl; token, loginId, loginMethod, sid, name and
	 * phone keep their current values.
	 */
	public void logout()
	{
		nickName="游客";
		isLogin=false;
		avatarUrl=null;
	}
    public boolean isHaveNewVersion() {
		return isHaveNewVersion;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public void setHaveNewVersion(boolean isHaveNewVersion) {
		this.isHaveNewVersion = isHaveNewVersion;
	}

	boolean isHaveNewVersion;
    String tag;
    String urlBanner;

	public String getUrlBanner() {
		return urlBanner;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public void setUrlBanner(String urlBanner) {
		this.urlBanner = urlBanner;
	}

	/**
	 * Default share text, replaceable through setWeibo.
	 */
	String weibo="#十年•2013Jeep极致摄影大赛# 我上传了我的作品 @示例品牌 @示例伙伴";

	public String getUrlIndexPic() {
		return urlIndexPic;
	}

	public void setUrlIndexPic(String urlIndexPic) {
		this.urlIndexPic = urlIndexPic;
	}

	String urlIndexPic;
    /**
     * Default link returned by getShareLink until setShareLink is called.
     */
    String shareLink="http://www.campaign.example/ultimatejourney2013wrangler/";
    public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getLoginMethod() {
		return loginMethod;
	}

	public void setLoginMethod(String loginMethod) {
		this.loginMethod = loginMethod;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	String token;
    String avatarUrl;
    String loginMethod;
    String loginId;
    /**
     * Stays false until setLogin(true); logout sets it back to false.
     */
    boolean isLogin=false;
    
}
