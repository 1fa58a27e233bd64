/*
 * Decodes an image at a power-of-two sample size, scales it so the long side is at most MAX_SIZE,
 * and writes it as JPEG to a new temp file in the cache directory; every failure returns null.
 */
package com.selririx.travel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 类名：PictureCompress
 * 功能：上传前压缩图片：长边不超过 MAX_SIZE 像素，JPEG 质量 QUALITY，写到缓存目录下的新文件
 */
public class PictureCompress {

	private static final int MAX_SIZE = 1280;
	private static final int QUALITY = 80;

	/**
	 * 压缩图片，返回压缩后文件的路径，失败返回 null
	 */
	public static String StartCompress(String srcPath, Context context) {
		if (srcPath == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample only while the halved long side stays at least MAX_SIZE, so decoding
		// never drops below it. For example, 4000×3000 gives sample 2 and a 2000×1500 decode, then
		// scale 0.64 gives 1280×960.
		while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return null;
		}
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > MAX_SIZE) {
			float scale = (float) MAX_SIZE / longSide;
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap can return the same bitmap, which must not be recycled here.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		FileOutputStream out = null;
		try {
			File file = File.createTempFile("compress_", ".jpg", context.getCacheDir());
			out = new FileOutputStream(file);
			// On compress failure, the stream is closed and nulled so finally does not close it
			// twice, and the partial file is deleted.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
				out.close();
				out = null;
				file.delete();
				return null;
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The bitmap is released on every path once writing ends.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
