// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): no chooser screen; show() shares the content
// to every platform that is not hidden, through the ShareSDK stand-in, after the customising callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * setNotification and setSilent are empty here, while in OnekeyShare they set the status-bar
 * notice and skip the edit page.
 */
public class OnekeyShare {
	private static final String[] PLATFORMS = { "SinaWeibo", "Wechat", "WechatMoments", "QZone" };
	private String title, text, url, imageUrl;
	private List<String> hidden = new ArrayList<String>();
	private ShareContentCustomizeCallback callback;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.callback = callback;
	}

	public void addHiddenPlatform(String platform) {
		hidden.add(platform);
	}

	public void setSilent(boolean silent) {
	}

	public void show(Context context) {
		for (String name : PLATFORMS) {
			if (hidden.contains(name)) {
				continue;
			}
			Platform platform = ShareSDK.getPlatform(context, name);
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(title);
			sp.setText(text);
			sp.setUrl(url);
			sp.setImageUrl(imageUrl);
			if (callback != null) {
				callback.onShare(platform, sp);
			}
			platform.share(sp);
		}
	}
}
