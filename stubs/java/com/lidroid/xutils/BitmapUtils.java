// Stand-in for xUtils 2.x BitmapUtils (com.lidroid.xutils; not served by any registry): shows an
// image in an ImageView by handing it on to Universal Image Loader. "assets/x.png" becomes
// "assets://x.png", a file path "file://" + path; a URL with a scheme is passed as it is. As in
// xUtils, the load is tied to the view's drawable: an image set on the view after display() wins,
// and the load is then dropped.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class BitmapUtils {

	/**
	 * The context is ignored: loading goes through Universal Image Loader's singleton, which
	 * throws unless it was initialized with a configuration beforehand.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(final ImageView container, String uri) {
		String url;
		if (uri.startsWith("assets/")) {
			url = "assets://" + uri.substring("assets/".length());
		} else if (uri.startsWith("/")) {
			url = "file://" + uri;
		} else {
			url = uri;
		}
		final Drawable loading = new ColorDrawable(Color.TRANSPARENT);
		container.setImageDrawable(loading);
		ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (container.getDrawable() == loading) {
					container.setImageBitmap(loadedImage);
				}
			}
		});
	}
}
