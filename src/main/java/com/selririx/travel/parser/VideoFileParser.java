/*
 * Builds a VideoFile from the top-level "videoUrl" and "preImgUrl" values of a reply, or returns
 * the "msg" text when that key is present.
 */
package com.selririx.travel.parser;

import com.selririx.travel.vo.VideoFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户录制视频信息
 * 
 */
public class VideoFileParser extends BaseParser<Object> {

	@Override
	public Object parseJSON(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		Object object;

		if (!json.has("msg")) {
			// Both keys are read before the object is created, so if either is missing
			// JSONException is thrown and no VideoFile is built.
			String videoUrl = json.getString("videoUrl");
			String preImgUrl = json.getString("preImgUrl");

			VideoFile videoFile = new VideoFile();
			object = videoFile;
			videoFile.setPreImgUrl(preImgUrl);
			videoFile.setVideoUrl(videoUrl);
		} else {
			object = json.getString("msg");

		}
		return object;
	}

}
