// Stand-in for xUtils 2.x BitmapUtils (com.lidroid.xutils; not served by any registry): shows an
// image in an ImageView by handing it on to Universal Image Loader. "assets/x.png" becomes
// "assets://x.png", a file path "file://" + path; a URL with a scheme is passed as it is.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		String url;
		if (uri.startsWith("assets/")) {
			url = "assets://" + uri.substring("assets/".length());
		} else if (uri.startsWith("/")) {
			url = "file://" + uri;
		} else {
			url = uri;
		}
		ImageLoader.getInstance().displayImage(url, container);
	}
}
