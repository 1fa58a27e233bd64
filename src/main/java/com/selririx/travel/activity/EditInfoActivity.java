/*
 * Lets the user edit their profile (nickname, career, introduction, avatar and a wall of up to
 * nine photos) and sends it all to the server. The UserInfo passed in fills the fields and the
 * existing wall pictures. New wall photos come from the camera (request CAMERA) or a picker
 * (request 2000) and are tracked in pHashMap and lHashMap under a running itemId. An avatar goes
 * from camera or gallery, through a crop, to uploadImgNew, which keeps the returned id in
 * fileUploadId. On done, submitInfomaintion compresses new photos on a worker thread and posts
 * messages to handler, which uploads each through uploadImg; once every shown photo has an id,
 * submitContent posts the profile with headImgId and the imgList built by parseToJson.
 */
package com.selririx.travel.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.imglist.ImgFileListActivity;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.FileUploadParser;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.PictureCompress;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.FileUpload;
import com.selririx.travel.vo.Pic;
import com.selririx.travel.vo.Profile;
import com.selririx.travel.vo.RequestVo;
import com.selririx.travel.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo count is taken everywhere as llImage's child count minus one, because the add button
 * sits last in llImage; ten children therefore mean nine photos, the limit.
 */
public class EditInfoActivity extends BaseActivity implements GlobalConstant {
	/**
	 * Request codes for startActivityForResult. CAMERA adds a wall photo; the others drive the
	 * avatar flow: 2 is the camera shot, 1 the crop after it, 3 the gallery pick and 5 the crop
	 * after that.
	 */
	private static final int CAMERA = 100;
	private static final int UPLOAD_CAMERA_PICTURE = 1;
	private static final int CAMERA_SMALL_PICTURE = 2;
	private static final int CHOOSE_BIG_PICTURE = 3;
	private static final int UPLOAD_CHOOSE_PICTURE = 5;
	/**
	 * Set in processLogic under the path from getSDCardPath: IMAGE_FILE_LOCATION receives the
	 * cropped avatar, TAKEPHOTOIMAGE_FILE_LOCATION the raw camera shot. Being static, they are
	 * shared by all instances.
	 */
	private static String IMAGE_FILE_LOCATION = null;
	private static String TAKEPHOTOIMAGE_FILE_LOCATION = null;
	private ImageView ivBack;
	private TextView tvTitle, tvRight;
	private CircularImage head;
	private EditText edNickName, edIntroduce, edJobs;
	private Uri imageUri = null;
	private Uri imageUriTakePhoto = null;
	private Dialog dialogUpLoadHead;
	private Boolean flagUpLoad = true;
	/**
	 * Sent as headImgId only when non-empty, so the avatar is left unchanged unless its upload has
	 * returned an id.
	 */
	private String fileUploadId = null; // 图片id
	private Engine engine;
	private UserInfo info;
	private ImageLoader imageLoader;
	private LinearLayout llImage = null;
	private ImageView addPic = null;
	private ImageView jiantou = null;
	private ImageView jiantou1 = null;
	/**
	 * Running key for each thumbnail, used as its view tag and as the key in lHashMap and
	 * pHashMap; it only grows, so keys stay unique after deletions.
	 */
	private int itemId = 0;
	private TextView photoNum;
	int imgcount = 0;
	ArrayList<Profile> proFileList = new ArrayList<Profile>();  //用于添加新上传的图片
	ArrayList<Profile> serverProFileList = new ArrayList<Profile>();   //用于添加服务器中存储的图片
	/**
	 * New photos still to be uploaded, keyed by itemId as a string; LinkedHashMap keeps insertion
	 * order, which submitInfomaintion relies on to pair filePath[i] with each entry.
	 */
	Map<String, Profile> pHashMap = new LinkedHashMap<String, Profile>();
	/**
	 * Thumbnail view for every key, both server pictures and new photos.
	 */
	Map<String, RelativeLayout> lHashMap = new HashMap<String, RelativeLayout>();

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_editinfo);
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		// info must be present; handleInfo dereferences it without a null check.
		info = (UserInfo) getIntent().getSerializableExtra("info");
	}

	/**
	 * Fills the form from info; needs the views looked up in findViewById to be set.
	 */
	private void handleInfo() {
		// 加载个人头像
		imageLoader.displayImage(info.getHeadImg(), head);
		edNickName.setText(info.getNickName());
		edJobs.setText(info.getCareer());
		edIntroduce.setText(info.getIntroduce());
		showPic();

	}

	/**
	 * 显示已上传的照片
	 */
	private void showPic() {
		final List<Pic> wallPics = info.getPicList();
		if(wallPics==null || wallPics.size()==0){
			return ;
		}
		for (int i = 0; i < wallPics.size(); i++) {
			
			// pos is the index in wallPics; the click handler below converts it to an index in the
			// reversed URL list.
			final int pos=i; 
			
			Profile profile = new Profile();

			final RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
			// Inserted at index 0 so the add button stays last; the on-screen order is therefore
			// the reverse of wallPics.
			llImage.addView(ll, 0);

			// Each tile is 72 dp square with a 5 dp left margin, converted to pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 72), CommUtil.dip2px(context, 72));
			params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
			ll.setLayoutParams(params);
			profile.setId(String.valueOf(itemId)); // 设置id

			// Server pictures go into serverProFileList with an imgId but no path, and not into
			// pHashMap, so they are resubmitted by id and never uploaded again.
			lHashMap.put(String.valueOf(itemId), ll);
			imgcount++;

			ll.setTag(itemId);  //标识索引
			final String imgId = wallPics.get(i).getImgId();

			ImageView iv = (ImageView) ll.findViewById(R.id.ivImg);
			ImageLoader.getInstance().displayImage(wallPics.get(i).getOrientUrl(), iv);
			profile.setImgId(imgId);
			serverProFileList.add(profile);
			
			ll.findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							llImage.removeView(ll);
							// Nine or fewer children means at most eight photos, so the add button
							// comes back.
							if (llImage.getChildCount() <= 9) {
								addPic.setVisibility(View.VISIBLE);
							}
							lHashMap.remove(String.valueOf(ll.getTag()));
							// Server pictures have no pHashMap entry, so for them this remove
							// changes nothing.
							pHashMap.remove(String.valueOf(ll.getTag()));
							// Dropping it from serverProFileList keeps the image out of the imgList
							// sent by parseToJson.
							removeProfile(imgId);
							photoNum.setText("(" + (llImage.getChildCount() - 1) + "/9)");
						}
					});
			
			//点击放大
			ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(wallPics !=null){
						ArrayList<String> list=new ArrayList<String>();
						for (int i = 0; i < wallPics.size(); i++) {
							String url=wallPics.get(i).getOrientUrl();
							list.add(url);
						}
						Collections.reverse(list);
						Intent intent=new Intent(context,ImagePagerActivity.class);
						// Thumbnails appear in reverse, so the URL list is reversed too and pos
						// maps to size-1-pos; with 3 pictures, pos 0 (shown last) opens index 2.
						intent.putExtra("position", Math .abs(pos-(list.size()-1)));
						intent.putExtra("picList", list);
						startActivity(intent);
					}
					
				}
			});
			itemId++;
		}

		// Ten children are nine photos plus the add button, so adding is hidden.
		if (llImage.getChildCount() == 10) {
			addPic.setVisibility(View.GONE);
		}
		photoNum.setText("(" + info.getPicList().size()+ "/9)");

	}

	/**
	 * 从服务器中存储的图片列表里移除指定imgId的图片
	 * 
	 * @param imgId
	 */
	protected void removeProfile(String imgId) {
		// Removes the server entry whose imgId matches; a null or empty id is ignored.
		Profile profile = null;
		if (imgId != null && !imgId.equals("")) {
			for (int i = 0; i < serverProFileList.size(); i++) {
				if (imgId.equals(serverProFileList.get(i).getImgId())) {
					profile = serverProFileList.get(i);
					serverProFileList.remove(profile);

				}
			}

		}

	}

	@Override
	protected void findViewById() {
		// Also sets up the title bar, making the back button and the right-hand done button
		// visible.
		ivBack = (ImageView) this.findViewById(R.id.back_img);
		tvTitle = (TextView) this.findViewById(R.id.title_tv);
		tvRight = (TextView) this.findViewById(R.id.tvTitleRight);
		tvRight.setVisibility(View.VISIBLE);
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("编辑资料");
		tvRight.setText("完成");
		head = (CircularImage) this.findViewById(R.id.head);
		edNickName = (EditText) this.findViewById(R.id.edNickName);
		edIntroduce = (EditText) this.findViewById(R.id.edIntroduce);
		edJobs = (EditText) this.findViewById(R.id.edJobs);
		addPic = (ImageView) this.findViewById(R.id.add_card_iv);
		llImage = (LinearLayout) this.findViewById(R.id.llImage);
		photoNum = (TextView) this.findViewById(R.id.id_str);

	}

	@Override
	protected void processLogic() {
		String path = getSDCardPath();
		IMAGE_FILE_LOCATION = path + "/headImage.jpg";// 用来截取的头像路径
		File file = new File(IMAGE_FILE_LOCATION);
		imageUri = Uri.fromFile(file);
		TAKEPHOTOIMAGE_FILE_LOCATION = path + "/takephotoImage.jpg";// 拍照保存的头像路径
		File takePhotoFile = new File(TAKEPHOTOIMAGE_FILE_LOCATION);
		imageUriTakePhoto = Uri.fromFile(takePhotoFile);
		handleInfo();

	}

	@Override
	protected void setListener() {
		// The activity is the listener for all four views; onClick dispatches by view id.
		ivBack.setOnClickListener(this);
		head.setOnClickListener(this);
		addPic.setOnClickListener(this);
		tvRight.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		case R.id.tvTitleRight:
			// 先检查昵称和职业，再上传图片
			if (edNickName.getText().toString().trim().equals("")) {
				CommUtil.showToastMessage(context, "请填写昵称");
				break;
			}
			if (edJobs.getText().toString().trim().equals("")) {
				CommUtil.showToastMessage(context, "请填写职业");
				break;
			}
			// The dialog opened here is closed by handler on a compression failure, by uploadImg's
			// callbacks, or by submitContent's callback.
			showProgressDialog("提交资料中...");
			submitInfomaintion();
			break;
		case R.id.head:
			View ppLayout = LayoutInflater.from(this).inflate(R.layout.layout_ppwindows_modifyheadimg,null);
			// A new dialog is built on every tap on the avatar; dialogUpLoadHead holds only the
			// latest one.
			dialogUpLoadHead = new Dialog(this, R.style.Custom_Progress); // 创建自定义样式dialog
			dialogUpLoadHead.setContentView(ppLayout); // 设置布局
			dialogUpLoadHead.setCanceledOnTouchOutside(true);
			dialogUpLoadHead.getWindow().setGravity(Gravity.BOTTOM); // 设置窗口显示位置
			dialogUpLoadHead.show(); // 显示
			// 拍照
			Button btn_take_photo = (Button) ppLayout.findViewById(R.id.btnTakePhone);
			btn_take_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			// 本地上传
			Button btn_from_photo = (Button) ppLayout.findViewById(R.id.btnSelectPhoto);
			btn_from_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					localUpload();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			// 取消
			Button btnCancle = (Button) ppLayout.findViewById(R.id.btnCancle);
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			break;
		case R.id.add_card_iv:
			// More than nine children means nine photos are already shown.
			if (llImage.getChildCount() > 9) {
				Toast.makeText(context, "最多只能传9张图片", Toast.LENGTH_SHORT).show();
			} else {
				showPopupWindow(context);
			}
			break;
		default:
			break;
		}
	}

	private void submitInfomaintion() {
		// Compression runs off the main thread, and results return only through handler messages:
		// 300 on failure, one 200 per new photo, or 100 when there are no new photos.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (pHashMap.size() > 0) {

					// filePath[j] holds the compressed copy for the j-th entry in pHashMap
					// iteration order.
					filePath = new String[pHashMap.size()];
					int j = 0;
					for (Map.Entry<String, Profile> entry : pHashMap.entrySet()) {
						Profile profile = entry.getValue();
						// An entry without a path, or one whose compression returns null, stops
						// the whole submit with 300 before any upload starts.
						if (profile.getPath() == null) {
							handler.sendEmptyMessage(300);
							return;
						}
						filePath[j] = PictureCompress.StartCompress(profile.getPath(), EditInfoActivity.this);
						if (filePath[j] == null) {
							handler.sendEmptyMessage(300);
							return;
						} else {
							j++;
						}
					}
				}

				int i = 0;
				// proFileList collects this round's successful uploads; clearing it keeps the
				// completion count in uploadImg from including an earlier attempt. An earlier round
				// merged into serverProFileList is taken out again, since its photos go up once more.
				serverProFileList.removeAll(proFileList);
				proFileList.clear();
				// The same iteration order as the loop above lets index i find this entry's
				// compressed file.
				if (pHashMap.size() > 0) {
					for (Map.Entry<String, Profile> entry : pHashMap.entrySet()) {
						Profile profile = entry.getValue();
						profile.setIndex(i);
						if (profile.getPath() != null) {

							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("filePath", filePath[i]);
							bundle.putSerializable("profile", profile);
							msg.setData(bundle);
							msg.what = 200;
							// 200 hands one photo to the main thread, where handler calls
							// uploadImg with it; the bundle carries no content key.
							handler.sendMessage(msg);

						}
						i++;

					}
				} else {

					// With no new photos the profile is sent at once; the bundle holds no content,
					// and submitContent only logs that value.
					Message msg = new Message();
					Bundle bundle = new Bundle();

					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}

			}
		}).start();

	}

	private void showPopupWindow(Context context) {
		// 引用布局文件，创建parent 父布局
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_editinfo, null);
		// 引用另外一个布局文件，创建vPopWindow 浮动布局
		View vPopWindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_ppwindows_modifyheadimg,null, false);
		// 定义浮动布局的宽，高
		final PopupWindow popWindow = new PopupWindow(vPopWindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		// 获取布局文件中的uiItem
		Button btnTakePhone = (Button) vPopWindow.findViewById(R.id.btnTakePhone);
		btnTakePhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}
				takePhotos();
			}
		});

		Button btnSelectPhoto = (Button) vPopWindow.findViewById(R.id.btnSelectPhoto);
		btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(EditInfoActivity.this, ImgFileListActivity.class);
				// picNo is the current photo count (children minus the add button) and maxPicNum
				// the limit of nine; the picker's answer comes back under request 2000.
				intent.putExtra("picNo", llImage.getChildCount() - 1);
				intent.putExtra("maxPicNum", 9);
				startActivityForResult(intent, 2000);
			}
		});

		Button btnCancle = (Button) vPopWindow.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		// 设置动画
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		// 设置PopupWindow 背景色，R，G，B，alpha 透明度
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popWindow.setBackgroundDrawable(dw);
		// 引用到父布局(任意一布局都可)，设置PopupWindow 位置
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// 设置该属性，使PopupWindow 可获得焦点，可响应Keydown事件
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		// 监听返回键
		vPopWindow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returns true only for back, which dismisses the window; other keys are passed
				// on.
				boolean flag = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					popWindow.dismiss();
					break;

				default:
					flag = false;
					break;
				}
				return flag;
			}
		});
	}

	/** 拍照（添加照片） */
	private void takePhotos() {
		// 1.创建存放拍照图片文件夹
		File dir = new File(Environment.getExternalStorageDirectory() + "/trainer/Cache/upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 2.创建拍照的Intent对象
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 3.定义拍照产生图片的uri
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String filename = sdf.format(new Date());
		File filePic = new File(dir, filename);
		// photoUri is kept in a field, and saved in onSaveInstanceState, because onActivityResult
		// reads it for CAMERA in the branch where data is null.
		photoUri = Uri.fromFile(filePic);
		// 4.把延伸intent组件设置为MediaStore.EXTRA_OUTPUT
		// 该属性主要用来指定目标文件路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, CAMERA);
	}

	/** 拍照（上传头像） */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 激活相机
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriTakePhoto); // 指定存储路径，这样就可以保存原图
		// The result, CAMERA_SMALL_PICTURE, starts the crop step in onActivityResult.
		startActivityForResult(intent, CAMERA_SMALL_PICTURE);
	}

	/** 本机相册（上传头像） */
	private void localUpload() {
		// The picked image's content uri comes back as data under CHOOSE_BIG_PICTURE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	public static String getAbsoluteImagePath(Activity context, Uri contentUri) {
		// Resolves a content uri to a file path by reading its MediaStore DATA column;
		// loadInBackground called directly runs the query on the caller's thread.
		System.out.println(contentUri);
		String urlpath;
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		try {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			// On success it returns here, and the finally block still closes the cursor.
			return urlpath = cursor.getString(column_index);
		} catch (Exception e) {
			// If the query throws, for example on a null cursor or an empty result, the uri's own
			// path is used instead, which for a file uri is its file path.
			e.printStackTrace();
			// 查询失败时直接使用uri的路径
			urlpath = contentUri.getPath();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return urlpath;
	}

	/**
	 * Compressed copy of the image picked from the gallery, used as the crop source.
	 */
	private String tempFilePath;

	private void cropImageUri(Uri uri, int request) {
		// Asks a crop activity for a square 700 by 700 JPEG written to uri rather than returned in
		// the intent, since return-data is false; the result comes back under request.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 700);
		intent.putExtra("outputY", 700);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// The crop source depends on the flow: the raw camera shot for UPLOAD_CAMERA_PICTURE,
		// otherwise chooseUri, the compressed gallery copy.
		if (request == UPLOAD_CAMERA_PICTURE) {
			intent.setDataAndType(imageUriTakePhoto, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			intent.setDataAndType(chooseUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, request);
	}

	private Uri chooseUri;
	/**
	 * Target file of the latest wall-photo shot.
	 */
	Uri photoUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开期间本页可能被系统回收，保存拍照路径
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the shot's target when the activity is recreated while the camera is open.
		photoUri = savedInstanceState.getParcelable("photoUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case UPLOAD_CAMERA_PICTURE: // 拍照回来后的剪切（上传头像）
				if (resultCode == RESULT_OK) {
					CommUtil.showToastMessage(this, "开始上传头像");
					// imageUri is the crop output, so the avatar shows and uploads the cropped
					// image.
					uploadImgNew(imageUri, UPLOAD_CAMERA_PICTURE);
				} else {
					CommUtil.showToastMessage(this, "裁剪失败");
				}
				break;
			// Wall-photo shots are handled after the switch, in the branch where data is null.
			case CAMERA:
				break;
			case CAMERA_SMALL_PICTURE: // 拍照（上传头像）
				if (resultCode == RESULT_OK) { // 拍照成功之后，
					flagUpLoad = true;
					// The shot already sits at imageUriTakePhoto; cropImageUri reads it from there
					// and writes the result to imageUri.
					cropImageUri(imageUri, UPLOAD_CAMERA_PICTURE); // 剪切上传
				}
				break;
			case CHOOSE_BIG_PICTURE: // 本机相册（上传头像）
				if (data != null) { // 判断用户是否选择了图片
					chooseUri = data.getData(); // 获取图片的路径
					// The picked image is compressed first; null means no path was found or
					// compression failed.
					tempFilePath = PictureCompress.StartCompress(getAbsoluteImagePath(this, chooseUri), this);
					if (tempFilePath == null) { // 没有路径或压缩失败
						CommUtil.showToastMessage(this, "请检查存储是否正常");
						break;
					}
					int degree = Utils.readPictureDegree(tempFilePath);
					Bitmap cbitmap = BitmapFactory.decodeFile(tempFilePath);
					Utils.rotaingImageView(degree, cbitmap);
					File file = new File(tempFilePath);
					// chooseUri is repointed to the compressed file, which cropImageUri then uses
					// as its source.
					chooseUri = Uri.fromFile(file);
					flagUpLoad = true;
					cropImageUri(imageUri, UPLOAD_CHOOSE_PICTURE);
				}
				break;
			case UPLOAD_CHOOSE_PICTURE:
				if (resultCode == RESULT_OK) {
					uploadImgNew(imageUri, UPLOAD_CHOOSE_PICTURE);

				}
				break;
			default:
				break;
			}
			// A present data intent carries picker results; an absent one comes from the
			// wall-photo camera, whose output went to the EXTRA_OUTPUT file.
			if (data != null) {

				if (requestCode == 2000) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// Each returned path becomes a new tile and a pHashMap entry, so it is
						// uploaded on submit.
						ArrayList<String> listfile = bundle.getStringArrayList("files");
						for (int i = 0; i < listfile.size(); i++) {

							final Profile profile = new Profile();
							profile.setPath(listfile.get(i));

							final RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
							llImage.addView(ll, 0);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 72), CommUtil.dip2px(context, 72));
							params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
							ll.setLayoutParams(params);
							profile.setId(String.valueOf(itemId)); // 设置id

							lHashMap.put(String.valueOf(itemId), ll);
							pHashMap.put(String.valueOf(itemId), profile);
							imgcount++;

							File file = new File(listfile.get(i));
							// Looks the tile up again by the key just stored in lHashMap.
							final ImageView ivImg = (ImageView) lHashMap.get(profile.getId()).findViewById(R.id.ivImg);
							// A 70 by 70 thumbnail is shown rather than the full image.
							Bitmap bitmap = CommUtil.getImageThumbnail(listfile.get(i), 70, 70);
							ivImg.setImageBitmap(bitmap);
							ll.setTag(itemId);

							ll.findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											llImage.removeView(ll);
											if (llImage.getChildCount() <= 9) {
												addPic.setVisibility(View.VISIBLE);
											}
											// This is the itemId tag, the key into both maps, not
											// a server image id.
											String imgId = String.valueOf(ll.getTag());

											lHashMap.remove(imgId);
											pHashMap.remove(imgId);
											photoNum.setText("(" + (llImage.getChildCount() - 1) + "/9)");
										}
									});
							ll.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									Intent intent = new Intent(context,
											SingleBigPicActivity.class);
									String imgId = String.valueOf(view
											.getTag());

									// The tag gives the key; the entry is still in pHashMap
									// because deleting a tile also removes its view.
									intent.putExtra("imagePath", pHashMap.get(imgId).getPath());
									startActivity(intent);
									overridePendingTransition(
											R.anim.shrink_fade_in,
											R.anim.shrink_fade_out);
								}
							});
							itemId++;
						}

						if (llImage.getChildCount() == 10) {
							addPic.setVisibility(View.GONE);
						}
						// Counter shows children minus the add button, out of nine.
						photoNum.setText("(" + (llImage.getChildCount() - 1) + "/9)");
					}
				}
			} else {
				if (requestCode == CAMERA) {
					final Profile profile = new Profile();
					// photoUri may have been restored by onRestoreInstanceState if the activity
					// was recreated while the camera was open.
					String path = photoUri.getPath();
					profile.setPath(path);
					final RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
					llImage.addView(ll, 0);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtil.dip2px(context,72), CommUtil.dip2px(context, 72));
					params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
					ll.setLayoutParams(params);
					profile.setId(String.valueOf(itemId)); // 设置id

					lHashMap.put(String.valueOf(itemId), ll);
					pHashMap.put(String.valueOf(itemId), profile);
					imgcount++;

					final ImageView ivImg = (ImageView) lHashMap.get(profile.getId()).findViewById(R.id.ivImg);
					// Same 70 by 70 thumbnail as the picker path; the full path stays in the
					// profile for upload and the large view.
					Bitmap bitmap = CommUtil.getImageThumbnail(path, 70, 70);
					ivImg.setImageBitmap(bitmap);

					ll.setTag(itemId);

					ll.findViewById(R.id.delete_img).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									llImage.removeView(ll);
									if (llImage.getChildCount() <= 9) {
										addPic.setVisibility(View.VISIBLE);
									}
									String imgId = String.valueOf(ll.getTag());
									lHashMap.remove(imgId);
									pHashMap.remove(imgId);
									photoNum.setText("("+ (llImage.getChildCount() - 1)+ "/9)");

								}
							});
					ll.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context,SingleBigPicActivity.class);
							String imgId = String.valueOf(view.getTag());
							
							intent.putExtra("imagePath", pHashMap.get(imgId).getPath());
							startActivity(intent);

						}
					});
					itemId++;
					if (llImage.getChildCount() == 10) {
						addPic.setVisibility(View.GONE);
					}
					photoNum.setText("(" + (llImage.getChildCount() - 1) + "/9)");
				}
			}
		}
	}
	
	/**
	 * 上传图片
	 */
	private void uploadImg(final String content, final String orientfilePath, final Profile profile) {

		// Uploads one wall photo and records the returned id on its profile; orientfilePath is the
		// copy compressed in submitInfomaintion, and it is compressed once more here.
		FileUploadParser parser = new FileUploadParser();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/uploadWallImgFile";
		vo.context = context;
		String filePath = PictureCompress.StartCompress(orientfilePath, EditInfoActivity.this);
		vo.file = new File(filePath);
		vo.jsonParser = parser;
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));

		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if (serverResult instanceof FileUpload) {
					FileUpload wallImg = (FileUpload) serverResult;
					profile.setImgId(wallImg.getFileUploadId());
					// Only a successful upload is added; proFileList was cleared when the submit
					// began.
					proFileList.add(profile);
				} else {
					CommUtil.showToastMessage(context,serverResult.toString());
					closeProgressDialog();
				}
				// Completion check: every shown photo is either an older server image or an upload
				// from this round. A failed upload adds nothing, so the count stays short and no
				// 100 is sent; the progress dialog closes so that done can be tapped again.
				int size =proFileList.size() + serverProFileList.size();
				// Example: 2 server pictures plus 3 new photos make 6 children and an expected
				// count of 5, so 100 is sent only after the third success.
				int expected=llImage.getChildCount() - 1;
				if (size==expected) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
					// parseToJson reads only serverProFileList, so this round's uploads are merged into
					// it for the profile submit.
					serverProFileList.addAll(proFileList);
				}

				// The compressed input is deleted after each response, whether or not it
				// succeeded.
				PictureCompress.deleteFile(new File(orientfilePath));

			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});

	}

	/**
	 * 上传头像
	 * 
	 * @param uri
	 */
	public void uploadImgNew(final Uri uri, final int request) {
		// Does nothing for a null uri.
		if (uri != null) {
			ContentResolver resolver = getContentResolver();
			try {
				// Shows the cropped image on the avatar before uploading; a missing file is only
				// logged.
				Bitmap bmp = BitmapFactory.decodeStream(resolver.openInputStream(uri));
				this.head.setImageBitmap(bmp);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// The file uri's path is compressed and that copy is uploaded.
			String filePath = PictureCompress.StartCompress(uri.getPath(), EditInfoActivity.this);
			File file = new File(filePath);

			RequestVo vo = new RequestVo();
			vo.requestUrl = "user/uploadImgFile";
			vo.context = context;
			vo.jsonParser = new FileUploadParser();
			vo.file = file;
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("token", engine.getToken(context));
			vo.requestDataMap.put("userId", engine.getUserId(context));

			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object serverResult, boolean hasResult) {
					if (serverResult instanceof FileUpload) {
						FileUpload file = (FileUpload) serverResult;
						// Read later by submitContent; if the upload has not answered before
						// submit, no headImgId is sent.
						fileUploadId = file.getFileUploadId();
					} else {
						CommUtil.showToastMessage(context,serverResult.toString());
					}
				}

				@Override
				public void processView() {
				}
			});
		}
	}
	
	/**
	 * Compressed copies written by the worker thread; each is passed on through a 200 message
	 * bundle.
	 */
	private String[] filePath = null;

	/**
	 * Created on the thread that builds the activity, so messages posted from the worker thread
	 * are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 300: a path was missing or compression failed during submit.
			case 300:
				closeProgressDialog();
				Toast.makeText(EditInfoActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT).show();
				break;
			// 100: every shown photo has an id, or there were no new photos, so the profile is
			// sent.
			case 100:
				Bundle submitBundle = msg.getData();
				String content = submitBundle.getString("content");
				Log.d("Result", "QQ2:" + content);
				showProgressDialog("正在上交开班资料");
				submitContent(content);
				break;
			// 200: uploads one new photo; an exception thrown while starting it, such as new File
			// on a null path, only shows a toast.
			case 200:
				Bundle bundle = msg.getData();
				String uploadContent = bundle.getString("content");
				String filePath = bundle.getString("filePath");
				Profile profile = (Profile) bundle.getSerializable("profile");
				try {
					uploadImg(uploadContent, filePath, profile);
				} catch (Exception e) {
					Toast.makeText(EditInfoActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT).show();
				}

				break;
			default:
				break;
			}
		}
	};

	public String parseToJson() {
		// Builds {"imgList":[{"imgId":"a"},{"imgId":"b"}]} by hand from serverProFileList and
		// returns an empty string for an empty list, in which case submitContent leaves
		// profileList out.
		String imgStr = "";
		String imgList = "";
		if (serverProFileList.size() > 0) {
			for (int i = 0; i < serverProFileList.size(); i++) {
				// Entries with a null imgId are skipped, while the comma is decided by position in
				// the whole list.
				if (serverProFileList.get(i).getImgId() != null) {
					String imgJson = "{\"imgId\":\""+serverProFileList.get(i).getImgId()+ "\"}";
					imgStr += imgJson;

					if (i != (serverProFileList.size() - 1)) {
						imgStr += ",";
					}
				}

			}
			imgList = "{\"imgList\":[" + imgStr + "]}";
		}
		return imgList;

	}

	/**
	 * 提交资料
	 */
	private void submitContent(String content) {
		// The request also carries token and userId from Engine.
		String profileList=parseToJson();
		
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/modifyUserInfo";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		Engine engine = Engine.getInstance();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("userId", engine.getUserId(context));

		if (edNickName.getText().toString().trim() != null
				&& !edNickName.getText().toString().trim().equals("")) {
			vo.requestDataMap.put("nickName", edNickName.getText().toString().trim());
		} else {
			CommUtil.showToastMessage(context, "请填写昵称");
			return;
		}
		 if (edJobs.getText().toString().trim() != null && !edJobs.getText().toString().trim().equals("")) {
			 vo.requestDataMap.put("career", edJobs.getText().toString().trim());
		 } else{
			 CommUtil.showToastMessage(context, "请填写职业");
			 return;
		 }
		// Nickname and career are sent trimmed; introduce is sent as typed.
		vo.requestDataMap.put("introduce", edIntroduce.getText().toString());
		if (fileUploadId != null && !fileUploadId.equals("")) {
			vo.requestDataMap.put("headImgId", fileUploadId);
		}
		
		
		if(!"".equals(profileList)&& profileList!=null){
			vo.requestDataMap.put("profileList", profileList);
		}
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				if (serverResult instanceof Common) {
					Common common = (Common) serverResult;
					// Only ack "200" counts as success: it broadcasts UPDATE_USERINFO, stores the
					// nickname in Engine, sets result code 100 and finishes.
					if ("200".equals(common.getAck())) {
						CommUtil.showToastMessage(context, "修改资料成功");
						sendBroadcast(new Intent(Constant.UPDATE_USERINFO));
						engine.setNickname(context, edNickName.getText().toString().trim());
						setResult(100);
						finish();
					}
				} else {
					CommUtil.showToastMessage(context,serverResult.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 获取sd卡图片路径
	 */
	public static String getSDCardPath() {
		// Runs a shell process that reads /proc/mounts and takes the mount point of the first line
		// mentioning both sdcard and .android_secure, minus that suffix; otherwise it falls back
		// to the standard external storage directory.
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();// 返回与当前 Java 应用程序相关的运行时对象
		BufferedInputStream in = null;
		BufferedReader inBr = null;
		try {
			Process p = run.exec(cmd);// 启动另一个进程来执行命令
			in = new BufferedInputStream(p.getInputStream());
			inBr = new BufferedReader(new InputStreamReader(in));
			String lineStr;
			while ((lineStr = inBr.readLine()) != null) {
				// 获得命令执行后在控制台的输出信息
				if (lineStr.contains("sdcard")
						&& lineStr.contains(".android_secure")) {
					// Mount lines split on spaces as device, mount point, type, options and more;
					// index 1 is the mount point, so /mnt/sdcard/.android_secure yields
					// /mnt/sdcard.
					String[] strArray = lineStr.split(" ");
					if (strArray != null && strArray.length >= 5) {
						return (strArray[1].replace("/.android_secure", ""));
					}
				}

				if (p.waitFor() != 0) {
					p.exitValue();
				}
			}
			inBr.close();
			in.close();
		} catch (Exception e) {
			// Any failure, including exec itself, falls back to the standard external storage
			// directory.
			return Environment.getExternalStorageDirectory().getPath();
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

}
