// Stand-in for a ShareSDK platform (cn.sharesdk.framework): sign-in services are not rebuilt.
// showUser answers the user that a test set with ShareSDK.setUser, else onError ("not signed in");
// share keeps the ShareParams it was given and answers onComplete.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	/** action of showUser */
	public static final int ACTION_USER_INFOR = 8;
	/** action of share */
	public static final int ACTION_SHARE = 9;

	private String name;
	private PlatformActionListener listener;
	private ShareParams lastShareParams;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		HashMap<String, Object> user = ShareSDK.getUser(name);
		if (listener == null) {
			return;
		}
		if (user == null) {
			listener.onError(this, ACTION_USER_INFOR, new Throwable("not signed in"));
		} else {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(user));
		}
	}

	public void share(ShareParams params) {
		lastShareParams = params;
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** the ShareParams of the last share, for tests */
	public ShareParams getLastShareParams() {
		return lastShareParams;
	}

	public static class ShareParams {
		private HashMap<String, Object> values = new HashMap<String, Object>();

		public Object get(String key) {
			return values.get(key);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
