// Stand-in for ShareSDK (Mob, cn.sharesdk.*; not served by any registry): one sharing platform
// (Wechat, WechatMoments, QQ, QZone, SinaWeibo). isClientValid() asks the PackageManager whether
// the platform's app is installed; share() hands the content on to nobody and reports
// onComplete to the listener at once, so the app's own success path runs.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	/** The action code passed to the listener for share(). */
	public static final int ACTION_SHARE = 9;

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	/** Whether the platform's client app is installed. */
	public boolean isClientValid() {
		String pkg;
		if ("Wechat".equals(name) || "WechatMoments".equals(name)) {
			pkg = "com.tencent.mm";
		} else if ("QQ".equals(name) || "QZone".equals(name)) {
			pkg = "com.tencent.mobileqq";
		} else if ("SinaWeibo".equals(name)) {
			pkg = "com.sina.weibo";
		} else {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			// onError and onCancel are never called in this stub, so the app's failure and cancel
			// paths never run; ShareSDK reports those outcomes to the listener.
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	/** Forgets the signed-in account; the stand-in keeps none. */
	public void removeAccount() {
	}

	/** Whether to sign in through the client app (SSO); the stand-in signs in to nothing. */
	public void SSOSetting(boolean disable) {
	}

	/** What to share. */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}
	}
}
