/*
 * Encodes and decodes the chat message body, a JSON object with type, createTime in seconds and
 * msg, and holds small display helpers for distance, truncation, URL decoding and image rotation.
 * encodeText builds bodies, and decode parses them into a MessageModel, falling back to a text
 * model, so it never returns null; decodeText and decodeorder both go through decode.
 * readPictureDegree returns the angle in the form rotaingImageView takes, so the two can be
 * chained to upright a photo.
 */
package com.selririx.travel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selririx.travel.model.MessageModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 类名：Utils
 * 功能：聊天消息体编解码、图片角度、尺寸换算等工具
 * 消息体为 JSON：{"type":"text","createTime":秒,"msg":"内容",...}
 */
public class Utils {

	/**
	 * 文本编码为消息体
	 */
	public static String encodeText(String text) {
		// The true flag asks fastjson for an ordered object, so keys are written in the order they
		// are put: type, createTime, msg.
		JSONObject json = new JSONObject(true);
		json.put("type", "text");
		// Seconds since the epoch, not milliseconds.
		json.put("createTime", System.currentTimeMillis() / 1000L);
		json.put("msg", text);
		return json.toJSONString();
	}

	/**
	 * 文本编码为"被移出群"的消息体，接收方据此删除该群(roomnode)的记录
	 */
	public static String encodeText(String text, String roomnode) {
		// Builds the plain text body first and re-parses it so type, time and msg match the
		// one-argument form; both extra keys carry the same room node.
		JSONObject json = JSON.parseObject(encodeText(text));
		json.put("deletedroomnode", roomnode);
		json.put("roomnode", roomnode);
		return json.toJSONString();
	}

	/**
	 * 消息体转为显示文本：文本消息取内容，图片、语音显示为[图片]、[语音]；不是 JSON 的原样返回
	 */
	public static String decodeText(String content) {
		// Null and anything that doesn't start with a brace after trimming is shown as is, without
		// parsing.
		if (content == null || !content.trim().startsWith("{")) {
			return content;
		}
		MessageModel model = decode(content);
		// Image type wins; otherwise a body with a soundUrl counts as voice even if its type says
		// something else.
		if ("image".equals(model.getType())) {
			return "[图片]";
		} else if (model.getSoundUrl() != null || "sound".equals(model.getType())) {
			return "[语音]";
		}
		// Falls back to the raw body when the parsed message has no msg.
		return model.getMsg() != null ? model.getMsg() : content;
	}

	/**
	 * 订单通知等消息体解析为 MessageModel（不返回 null）
	 */
	public static MessageModel decodeorder(String content) {
		return decode(content);
	}

	/**
	 * 消息体解析为 MessageModel；不是 JSON 时作为文本消息（不返回 null）
	 */
	public static MessageModel decode(String content) {
		MessageModel model = null;
		// Parse failures are swallowed and handled like non-JSON input.
		if (content != null && content.trim().startsWith("{")) {
			try {
				model = JSON.parseObject(content, MessageModel.class);
			} catch (Exception e) {
				model = null;
			}
		}
		if (model == null) {
			// Fallback model: a text message whose msg is the raw content, which may itself be
			// null.
			model = new MessageModel();
			model.setType("text");
			model.setMsg(content);
		}
		return model;
	}

	/**
	 * 超过 n 个字符时截取前 n 个加"..."
	 */
	public static String retuNStringCheck(String str, int n) {
		if (str == null) {
			return "";
		}
		if (str.length() > n) {
			// n counts UTF-16 chars: "abcdef" with n 4 gives "abcd...", and a string of exactly n
			// chars is returned unchanged.
			return str.substring(0, n) + "...";
		}
		return str;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 距离(米)显示：不足 1000 米显示 m，否则显示 km
	 */
	public static String showDistance(String distance) {
		double meters;
		try {
			// Non-numeric text is returned unchanged instead of formatted.
			meters = Double.parseDouble(distance);
		} catch (NumberFormatException e) {
			return distance;
		}
		// Below 1000 the meters are truncated, so 999.9 shows "999m"; from 1000 up it shows km
		// with one decimal, so 1500 shows "1.5km".
		if (meters < 1000) {
			return (int) meters + "m";
		}
		return String.format("%.1fkm", meters / 1000);
	}

	public static String toURLDecoded(String str) {
		if (str == null) {
			return null;
		}
		try {
			// '+' becomes a space; a malformed percent escape raises IllegalArgumentException, and
			// both failures return the input undecoded.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		} catch (IllegalArgumentException e) {
			return str;
		}
	}

	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		return CommUtil.getImageThumbnail(imagePath, width, height);
	}

	/**
	 * 读取图片 EXIF 中的旋转角度：0、90、180、270
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 when the file can't be read, and for normal, flipped or any orientation other
		// than the three rotations.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Zero angle or null bitmap returns the same instance, so the result isn't always a new
		// bitmap.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// createBitmap sizes the result to the rotated bounds with filtering, so 90 or 270 swaps
		// width and height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
