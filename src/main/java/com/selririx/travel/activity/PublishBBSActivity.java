/*
 * Collects a title, optional text and up to MAX_PIC photo paths, taken with the camera or picked
 * from a list, and publishes them as one post. Publishing first checks the input, then disables
 * the send button and uploads the photos one at a time. Each success callback starts the next
 * upload, and the returned IDs collect in imgIds. After the last photo, publishShow sends the post
 * with those IDs as JSON. Every failure goes through publishFailed, which re-enables the button so
 * the user can retry. Success broadcasts SHOW_ADD and closes the screen.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.imglist.ImgFileListActivity;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.ImageParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.Image;
import com.selririx.travel.vo.RequestVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 发布晒场：标题、内容和最多9张图片。图片逐张上传后发布，成功后广播 travel_show_add
 */
public class PublishBBSActivity extends BaseActivity {

	/**
	 * Request codes that onActivityResult uses to tell camera results from picker results.
	 */
	private static final int CAMERA = 100;
	private static final int PICK_PHOTOS = 2000;
	/**
	 * Caps photoPaths in both result branches and decides whether the grid shows an add cell.
	 */
	private static final int MAX_PIC = 9;
	private static final int MAX_TITLE = 30;
	private static final int MAX_CONTENT = 500;

	private ImageView back_img;
	private TextView title_tv;
	private TextView tvTitleRight;
	private EditText et_title;
	private EditText et_content;
	private TextView tv_tnum;
	private TextView tv_cnum;
	private GridView gv_post;
	private PopupWindow popWindow;

	private Engine engine;
	/** 帖子类型（主页传入"0"） */
	private String type;
	/**
	 * Local file paths in grid order, which is also upload order.
	 */
	private ArrayList<String> photoPaths = new ArrayList<String>();
	/** 已上传图片的ID */
	private ArrayList<String> imgIds = new ArrayList<String>();
	private PhotoAdapter adapter;
	/**
	 * Set before the camera starts and read when its result returns, because the photo is written
	 * to this file.
	 */
	private Uri photoUri;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_publish_bbs);
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("发布晒场");
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		tvTitleRight.setVisibility(View.VISIBLE);
		tvTitleRight.setText("发布");
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_tnum = (TextView) findViewById(R.id.tv_tnum);
		tv_cnum = (TextView) findViewById(R.id.tv_cnum);
		gv_post = (GridView) findViewById(R.id.gv_post);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		et_title.addTextChangedListener(new CountWatcher(tv_tnum, MAX_TITLE));
		et_content.addTextChangedListener(new CountWatcher(tv_cnum, MAX_CONTENT));
		gv_post.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The add cell only exists while there are fewer than MAX_PIC photos. With 9
				// photos the count is 9, so no position equals the size.
				if (position == photoPaths.size()) {
					showPopupWindow();
				}
			}
		});
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		tv_tnum.setText("0/" + MAX_TITLE);
		tv_cnum.setText("0/" + MAX_CONTENT);
		adapter = new PhotoAdapter();
		gv_post.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			String title = et_title.getText().toString().trim();
			String content = et_content.getText().toString().trim();
			if (title.length() == 0) {
				CommUtil.showToastMessage(context, "请输入标题");
				return;
			}
			// A post needs a title plus either text or at least one photo.
			if (content.length() == 0 && photoPaths.isEmpty()) {
				CommUtil.showToastMessage(context, "说点什么吧");
				return;
			}
			if (!validateInternet()) {
				return;
			}
			// Stays disabled for the whole upload chain to block a second publish. Only
			// publishFailed enables it again, since success closes the screen.
			tvTitleRight.setEnabled(false);
			showProgressDialog("正在发布...");
			// A retry starts over, so IDs from a failed attempt are dropped and every photo is
			// uploaded again.
			imgIds.clear();
			uploadImg(0);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择图片来源：拍照或相册
	 */
	private void showPopupWindow() {
		View vPopWindow = LayoutInflater.from(this).inflate(
				R.layout.layout_ppwindows_modifyheadimg, null, false);
		popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		Button btnTakePhone = (Button) vPopWindow.findViewById(R.id.btnTakePhone);
		btnTakePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				takePhotos();
			}
		});
		Button btnSelectPhoto = (Button) vPopWindow.findViewById(R.id.btnSelectPhoto);
		btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				Intent intent = new Intent(PublishBBSActivity.this, ImgFileListActivity.class);
				intent.putExtra("picNo", photoPaths.size());
				intent.putExtra("maxPicNum", MAX_PIC);
				startActivityForResult(intent, PICK_PHOTOS);
			}
		});
		Button btnCancle = (Button) vPopWindow.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		popWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
		popWindow.showAtLocation(gv_post, Gravity.BOTTOM, 0, 0);
	}

	private void takePhotos() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/travel/Cache/upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		File filePic = new File(dir, sdf.format(new Date()) + ".jpg");
		photoUri = Uri.fromFile(filePic);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to photoUri, so the result branch reads that file
		// instead of the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == CAMERA && photoUri != null) {
			// The photo is kept only if the camera really created the file and there is still
			// room.
			if (new File(photoUri.getPath()).exists() && photoPaths.size() < MAX_PIC) {
				photoPaths.add(photoUri.getPath());
			}
		} else if (requestCode == PICK_PHOTOS && data != null && data.getExtras() != null) {
			ArrayList<String> files = data.getExtras().getStringArrayList("files");
			if (files != null) {
				for (String path : files) {
					// Skips duplicates and stops at the cap. With 7 photos and 4 picked, only the
					// first 2 new paths are added.
					if (photoPaths.size() < MAX_PIC && !photoPaths.contains(path)) {
						photoPaths.add(path);
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 逐张上传图片，全部上传后发布
	 * action：show/uploadShowImgFile
	 */
	private void uploadImg(final int index) {
		// Ends the chain. With no photos, uploadImg(0) publishes right away with an empty image
		// list.
		if (index >= photoPaths.size()) {
			publishShow();
			return;
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = "show/uploadShowImgFile";
		vo.context = context;
		vo.jsonParser = new ImageParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.file = new File(photoPaths.get(index));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if (serverResult instanceof Image) {
					// IDs are appended in order, so imgIds matches photoPaths. The next upload
					// starts only after this one succeeds.
					imgIds.add(((Image) serverResult).getFileUploadId());
					uploadImg(index + 1);
				} else {
					// Any result other than an Image ends the chain, and its text is shown as the
					// error.
					publishFailed(serverResult.toString());
				}
			}

			@Override
			public void processView() {
				// Treated as an upload failure, which also ends the chain.
				publishFailed("图片上传失败");
			}
		});
	}

	/**
	 * 发布帖子
	 * action：show/publishShow
	 */
	private void publishShow() {
		String imgList = "";
		for (int i = 0; i < imgIds.size(); i++) {
			imgList += "{\"imgId\":\"" + imgIds.get(i) + "\"}";
			if (i != imgIds.size() - 1) {
				imgList += ",";
			}
		}
		RequestVo vo = new RequestVo();
		vo.requestUrl = "show/publishShow";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		// The type field is sent only when the intent supplied one.
		if (type != null) {
			vo.requestDataMap.put("type", type);
		}
		vo.requestDataMap.put("title", et_title.getText().toString().trim());
		vo.requestDataMap.put("topicContent", et_content.getText().toString().trim());
		vo.requestDataMap.put("phoneType", Build.MODEL);
		vo.requestDataMap.put("imgList", "{\"imgList\":[" + imgList + "]}");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if (serverResult instanceof Common) {
					// Only an ack of "200" counts as success. Anything else, including a null ack,
					// goes to the failure path.
					if ("200".equals(((Common) serverResult).getAck())) {
						closeProgressDialog();
						CommUtil.showToastMessage(context, "发布成功");
						sendBroadcast(new Intent(Constant.SHOW_ADD));
						finish();
					} else {
						publishFailed("发布失败");
					}
				} else {
					publishFailed(serverResult.toString());
				}
			}

			@Override
			public void processView() {
				publishFailed("发布失败");
			}
		});
	}

	/**
	 * The one error exit for uploads and the final publish: it closes the dialog, re-enables the
	 * button and shows msg.
	 */
	private void publishFailed(String msg) {
		closeProgressDialog();
		tvTitleRight.setEnabled(true);
		CommUtil.showToastMessage(context, msg);
	}

	/**
	 * 字数统计
	 */
	private class CountWatcher implements TextWatcher {
		private TextView countView;
		private int max;

		CountWatcher(TextView countView, int max) {
			this.countView = countView;
			this.max = max;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the current length over the limit, for example 12 characters in the title
			// gives "12/30".
			countView.setText(s.length() + "/" + max);
		}
	}

	/**
	 * 图片格子：已选图片（右上角删除）加一个添加格
	 */
	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Adds one extra cell for adding photos while under the cap. At the cap, the count is
			// exactly MAX_PIC.
			return photoPaths.size() < MAX_PIC ? photoPaths.size() + 1 : photoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no path, so it returns null.
			return position < photoPaths.size() ? photoPaths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a new view every time, so each close listener captures the position of the
			// view it belongs to.
			View view = LayoutInflater.from(context).inflate(R.layout.activity_publish_item, null);
			ImageView iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
			ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
			if (position < photoPaths.size()) {
				ImageLoader.getInstance().displayImage("file://" + photoPaths.get(position), iv_photo);
				iv_close.setVisibility(View.VISIBLE);
				iv_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removing a photo shifts the later ones down. notifyDataSetChanged
						// rebuilds every cell, so the captured positions stay correct.
						photoPaths.remove(position);
						notifyDataSetChanged();
					}
				});
			} else {
				iv_photo.setImageResource(R.drawable.release_beautiful_scenery);
				iv_close.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
