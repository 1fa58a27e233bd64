/*
 * Collects a driver's registration details and submits them in one request. The details are a head
 * photo, identity data, birthday, sex, an ID-card photo, vehicle type, brand, plate and color,
 * three vehicle photos, and payee bank data. The head and ID-card images are uploaded as soon as
 * they are chosen through uploadImgNew, and the returned id or URL is kept in fields. Vehicle
 * photos stay local in pHashMap until submit, when doCompressThread compresses them off the main
 * thread and posts messages to handler. Handler then uploads each photo through uploadImg and,
 * once every upload has an id, calls userReg. onActivityResult routes every camera, picker, crop
 * and chooser result by request code.
 */
package com.selririx.travel.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.imglist.ImgFileListActivity;
import com.selririx.travel.parser.FileUploadParser;
import com.selririx.travel.parser.UserParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.PictureCompress;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.utils.ScreenTools;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.view.MyDatePickerDialog;
import com.selririx.travel.vo.FileUpload;
import com.selririx.travel.vo.Profile;
import com.selririx.travel.vo.RequestVo;
import com.selririx.travel.vo.User;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 专车司机注册详细资料页面
 * 
 */
public class RegistDetailActivity extends BaseActivity implements GlobalConstant {
	private ImageView back_img;
	private CircularImage head;
	private TextView birthday_tv;
	private TextView sex_tv;
	private EditText edRealName;
	private EditText edCardNum;
	private EditText edPayee;
	private EditText edBranch;
	private EditText bank_card_ed;
	private TextView tvCardType;
	private TextView tvCarColor;
	private EditText edCarBrand;
	private EditText edCarNum;
	private Button btn_submit;
	private TextView title_tv;
	private ImageView iv_add_pic;
	private LinearLayout llImage;
	/**
	 * Phone number, password and SMS code come from the previous step's intent and are sent
	 * unchanged in the userReg request.
	 */
	private String phoneNum;
	private String pwd;
	private String smsCode;
	private String headUrl;
	private Engine engine;
	private PopupWindow popWindow;
	/**
	 * Request code for a camera shot of a vehicle photo; the result is read from photoUri, not
	 * from the returned intent.
	 */
	private final static int CAMERA = 100;

	/**
	 * Request code for a camera shot of the ID card; its handler both shows and uploads the photo.
	 */
	private final static int CAMERA_CARD = 110;
	private Dialog dialogUpLoadHead;
	/**
	 * Server id of the uploaded head image. It is set by handleUploadImg and cleared by the
	 * delete-head button, and both CheckData and userReg refuse to submit while it is null.
	 */
	private String headUrlId;
	/**
	 * Request codes under which the system crop returns the head image; both lead to uploadImgNew
	 * with imageUri as the file.
	 */
	private static final int UPLOAD_CAMERA_PICTURE = 1;
	private static final int UPLOAD_CHOOSE_PICTURE = 5;

	private ImageView delete_head;
	/**
	 * Crop output target for the head image; cropImageUri writes here and the crop result branches
	 * upload from here.
	 */
	private Uri imageUri = Uri
			.parse("file:///sdcard/guide/Cache/headImage");
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/guide/Cache/headImage";// 用于头像裁剪

	/**
	 * Camera output path for the head photo, built in processLogic from getSDCardPath plus a fixed
	 * file name.
	 */
	private static String TAKEPHOTOIMAGE_FILE_LOCATIONS;// 用于拍照头像裁剪
	/**
	 * Camera output for the head photo and the crop input for UPLOAD_CAMERA_PICTURE; set once in
	 * processLogic.
	 */
	private Uri imageUriPhoto = null;// 拍照后的头像

	/**
	 * Birthday in seconds since the epoch; 0 means none has been picked, which CheckData and
	 * userReg both reject.
	 */
	private long birthday = 0;
	private String sex_s;
	private String realName;
	private String cardNum;
	private String idCardUrl;
	private String carType;
	private String carBranch;
	private String carNum;
	private String carColor;
	private String account;
	private String bankNum;
	private String openBank;
	/**
	 * Starts as an empty string, not null, so the equals checks work before any bank is chosen;
	 * only the bank chooser result sets it.
	 */
	private String bankName = "";

	private RelativeLayout rl_select_bank;
	private RelativeLayout rl_select_color;

	/**
	 * Source image for the head crop in the gallery flow, and the file uploaded in the two ID-card
	 * flows.
	 */
	private Uri chooseUri;
	private Boolean flagUpLoad = true;
	/**
	 * Counter that keys every vehicle and ID-card entry in the maps and view tags. It only grows,
	 * so a deleted entry's key is never reused and keys never collide between maps.
	 */
	private int itemId = 0;// 图片ID
	/**
	 * Camera output file for vehicle and ID-card shots. It is kept across activity recreation
	 * through the instance-state methods because the camera result carries no path.
	 */
	private Uri photoUri;

	int imgcount = 0;

	private ImageView delete_card;

	private ImageView idCardImg;// 身份证图片
	private Dialog dialog;

	/**
	 * HEAD and CARD select the chooser mode; COACH_CERTIFICATE is both a mode and the request code
	 * for picking the ID-card image from the gallery.
	 */
	public static final int HEAD = 1;// 头像上传
	public static final int CARD = 2;// 汽车图片
	public static final int SELECT_CAR_COLOR = 111;// 选择车身颜色
	public static final int COACH_CERTIFICATE = 8;// 身份证图片

	private String sex;

	/**
	 * Compressed copies of the vehicle photos, indexed in pHashMap iteration order so the dispatch
	 * pass can pair entry i with filePath[i].
	 */
	private String[] filePath = null;// 压缩裁剪过的文件路径数组

	/**
	 * Path of the picked ID-card image, or of the compressed gallery head image; uploadImgNew
	 * reads it for COACH_CERTIFICATE.
	 */
	private String tempFilePath;

	// 存储上传成功的图片(imgId和filePath不一样)
	ArrayList<Profile> proFileList = new ArrayList<Profile>();

	/**
	 * Vehicle photos keyed by itemId as a string. A LinkedHashMap keeps the same order across both
	 * passes of doCompressThread. Its size is the target count uploadImg waits for before
	 * registering.
	 */
	Map<String, Profile> pHashMap = new LinkedHashMap<String, Profile>();
	// 身份证照片（只作 idImgUrl 上传，不进 profileList）
	Map<String, Profile> cardHashMap = new HashMap<String, Profile>();
	/**
	 * Thumbnail layout for each vehicle photo, under the same key as in pHashMap, so delete and
	 * click handlers can find it.
	 */
	Map<String, RelativeLayout> lHashMap = new HashMap<String, RelativeLayout>();

	/**
	 * The extras read here must be present before submit, since userReg puts them straight into
	 * the request map.
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_registdetail);
		engine = Engine.getInstance();
		phoneNum = getIntent().getStringExtra("phoneNum");
		pwd = getIntent().getStringExtra("pwd");
		smsCode = getIntent().getStringExtra("smsCode");
	}

	/**
	 * Copies the form into fields and maps display labels to codes: sex "男" becomes "1" and "女"
	 * becomes "0", and the three car-type labels become "1", "2" and "3". When a label matches
	 * nothing, the earlier value stays, which is null until a choice is made, so CheckData can
	 * tell that nothing was chosen.
	 */
	private void getDate() {
		sex = sex_tv.getText().toString();
		if (sex.equals("男")) {
			sex_s = "1";
		} else if (sex.equals("女")) {
			sex_s = "0";
		}
		if (tvCardType.getText().toString().equals("轿车")) {
			carType = "1";
		} else if (tvCardType.getText().toString().equals("SUV")) {
			carType = "2";
		} else if (tvCardType.getText().toString().equals("商务车")) {
			carType = "3";
		}
		carBranch = edCarBrand.getText().toString();
		carNum = edCarNum.getText().toString();
		account = edPayee.getText().toString();
		bankNum = bank_card_ed.getText().toString();
		openBank = edBranch.getText().toString();
		realName = edRealName.getText().toString();
		cardNum = edCardNum.getText().toString();
		carColor = tvCarColor.getText().toString();
	}

	/**
	 * Binds every form view once and shows the back button and title; the listeners set in
	 * setListener depend on these fields being non-null.
	 */
	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.identity);

		head = (CircularImage) findViewById(R.id.head);
		birthday_tv = (TextView) findViewById(R.id.birthday_tv);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		tvCardType = (TextView) findViewById(R.id.tvCardType);
		tvCarColor = (TextView) findViewById(R.id.tvCarColor);
		idCardImg = (ImageView) findViewById(R.id.idCardImg);
		delete_head = (ImageView) findViewById(R.id.delete_head);
		delete_card = (ImageView) findViewById(R.id.delete_card);
		edCarBrand = (EditText) findViewById(R.id.edCarBrand);
		edCarNum = (EditText) findViewById(R.id.edCarNum);
		edPayee = (EditText) findViewById(R.id.edPayee);
		bank_card_ed = (EditText) findViewById(R.id.bank_card_ed);
		edBranch = (EditText) findViewById(R.id.edBranch);
		edRealName = (EditText) findViewById(R.id.edRealName);
		edCardNum = (EditText) findViewById(R.id.edCardNum);
		rl_select_bank = (RelativeLayout) findViewById(R.id.rl_select_bank);
		rl_select_color = (RelativeLayout) findViewById(R.id.rl_select_color);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		iv_add_pic = (ImageView) findViewById(R.id.iv_add_pic);
		llImage = (LinearLayout) findViewById(R.id.llImage);
	}

	/**
	 * Fixes where the head camera shot is written. takePhotos and cropImageUri both read
	 * imageUriPhoto, so this has to run before either is used.
	 */
	@Override
	protected void processLogic() {
		String path = getSDCardPath();
		TAKEPHOTOIMAGE_FILE_LOCATIONS = path + "/" + "takephotoImage.jpg";
		File outImage = new File(TAKEPHOTOIMAGE_FILE_LOCATIONS);
		imageUriPhoto = Uri.fromFile(outImage);

	}

	/**
	 * Every clickable view is routed to onClick, which dispatches on the view id.
	 */
	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		head.setOnClickListener(this);
		sex_tv.setOnClickListener(this);
		birthday_tv.setOnClickListener(this);
		rl_select_bank.setOnClickListener(this);
		iv_add_pic.setOnClickListener(this);
		idCardImg.setOnClickListener(this);
		tvCardType.setOnClickListener(this);
		delete_head.setOnClickListener(this);
		delete_card.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		rl_select_color.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.head:
			getHeadImg();
			break;
		case R.id.delete_head:
			head.setImageDrawable(getResources().getDrawable(
					R.drawable.defult_head));
			delete_head.setVisibility(View.GONE);
			headUrlId = null;
			break;
		case R.id.btn_submit:
			// proFileList is cleared before the compression thread starts, so a resubmit after a
			// failed upload counts successful uploads from zero again.
			if (CheckData()) {
				showProgressDialog("正在提交注册资料");
				proFileList.clear();
				doCompressThread(null);
			}
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.iv_add_pic:
			// The code treats llImage as holding the photo thumbnails plus one more child, so more
			// than 3 children means three photos are already present.
			if (llImage.getChildCount() > 3) {
				Toast.makeText(context, "最多只能传3张图片", Toast.LENGTH_SHORT).show();
				break;
			} else {
				showPopupWindow(this, CARD);
			}
			break;
		case R.id.birthday_tv:
			// The current birthday, in seconds, travels to the picker as the view's tag;
			// shoWDatePickerDialog reads it back to preselect that date.
			birthday_tv.setTag(birthday);
			shoWDatePickerDialog(birthday_tv);
			break;
		case R.id.sex_tv:
			selectSex(sex_tv, R.layout.select_sex_layout);
			break;
		case R.id.idCardImg:
			// This branch only opens the chooser while no ID-card URL exists. After a pick,
			// onActivityResult installs its own click listener on idCardImg, which replaces this
			// route.
			if (idCardUrl == null) {
				showPopupWindow(this, COACH_CERTIFICATE);
			}
			break;
		case R.id.tvCardType:
			showCarTypeDialog();
			break;
		case R.id.rl_select_color:
			intent = new Intent(this, SelectCarColorActivity.class);
			startActivityForResult(intent, SELECT_CAR_COLOR);
			break;
		case R.id.rl_select_bank:
			intent = new Intent(this, ChoiceBankActivity.class);
			// 222 is the bank chooser's request code; onActivityResult reads "selected_bank" back
			// under it.
			startActivityForResult(intent, 222);
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and toasts only the first one that is missing; it returns
	 * true only when all pass. The ID card counts as present only after its upload has returned a
	 * URL. The photo count is childCount minus one, so 4 children give 3 photos and pass, while 3
	 * children give 2 and fail.
	 */
	private boolean CheckData() {
		getDate();
		if (headUrlId == null) {
			CommUtil.showToastMessage(this, "请选择头像");
		} else if (realName.equals("")) {
			CommUtil.showToastMessage(this, "请输入真实名字");
		} else if (cardNum.equals("")) {
			CommUtil.showToastMessage(this, "请输入身份证号码");
		} else if (birthday == 0) {
			CommUtil.showToastMessage(this, "请选择出生日期");
		} else if (sex == null || sex.equals("")) {
			CommUtil.showToastMessage(this, "请选择性别");
		} else if (idCardUrl == null) {
			CommUtil.showToastMessage(this, "请拍身份证正面照");
		} else if (carType == null) {
			CommUtil.showToastMessage(this, "请选择车型");
		} else if (carBranch.equals("")) {
			CommUtil.showToastMessage(this, "请输入品牌");
		} else if (carNum.equals("")) {
			CommUtil.showToastMessage(this, "请输入车牌号");
		} else if (carColor.equals("")) {
			CommUtil.showToastMessage(this, "请选择车身颜色");
		} else if (llImage.getChildCount() - 1 == 0
				|| llImage.getChildCount() - 1 < 3) {
			CommUtil.showToastMessage(this, "请选择3张车辆图片");
		} else if (account.equals("")) {
			CommUtil.showToastMessage(this, "请输入收款人");
		} else if (bankNum.equals("")) {
			CommUtil.showToastMessage(this, "请输入银行卡号");
		} else if (bankName.equals("")) {
			CommUtil.showToastMessage(this, "请选择银行");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Builds a new dialog only when none is showing, so repeated taps do not stack dialogs. Each
	 * option writes the exact label that getDate later maps to a car-type code.
	 */
	private void showCarTypeDialog() {
		if (dialog == null || !dialog.isShowing()) {
			View ppLayout = LayoutInflater.from(this).inflate(
					R.layout.layout_cartype_dialog, null);
			dialog = new Dialog(this, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			LinearLayout ll_car = (LinearLayout) ppLayout
					.findViewById(R.id.ll_car);
			LinearLayout ll_suv = (LinearLayout) ppLayout
					.findViewById(R.id.ll_suv);
			LinearLayout ll_commercial = (LinearLayout) ppLayout
					.findViewById(R.id.ll_commercial);
			ll_car.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tvCardType.setText("轿车");
					closeCarTypeDialog();
				}
			});
			ll_suv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tvCardType.setText("SUV");
					closeCarTypeDialog();
				}
			});
			ll_commercial.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tvCardType.setText("商务车");
					closeCarTypeDialog();
				}
			});
		}
	}

	protected void closeCarTypeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Shows a bottom sheet with camera, gallery and cancel buttons. status decides whether the
	 * chosen image is for the ID card or for the vehicle photos, which changes the request codes
	 * and the picker limits. A freshly inflated copy of the page layout serves only as the anchor
	 * view passed to showAtLocation.
	 */
	private void showPopupWindow(Context context, final int status) {
		View parent = LayoutInflater.from(this).inflate(
				R.layout.activity_registdetail, null);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View vPopWindow = layoutInflater.inflate(
				R.layout.layout_ppwindows_modifyheadimg, null, false);
		// 创建PopupWindow实例
		popWindow = new PopupWindow(vPopWindow, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);

		Button btnTakePhone = (Button) vPopWindow
				.findViewById(R.id.btnTakePhone);
		btnTakePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}
				takePhoto(status);// 拍照
			}
		});

		Button btnSelectPhoto = (Button) vPopWindow
				.findViewById(R.id.btnSelectPhoto);
		btnSelectPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}

				Intent intent = new Intent();
				intent.setClass(RegistDetailActivity.this,
						ImgFileListActivity.class);

				// picNo tells the picker how many images are already taken. The ID card always
				// starts at 0; for vehicles it is the photo count, so with one photo shown (2
				// children) it is 1.
				intent.putExtra("picNo", status == COACH_CERTIFICATE ? 0 : llImage.getChildCount() - 1);// 以前已经传过的图片
				if (status == COACH_CERTIFICATE) {// 身份证
					intent.putExtra("maxPicNum", 1);
					startActivityForResult(intent, COACH_CERTIFICATE);
				} else {
					intent.putExtra("maxPicNum", 3);
					// 2000 is the multi-select vehicle picker's request code; its result arrives
					// as a "files" string list.
					startActivityForResult(intent, 2000);
				}
			}
		});

		Button btnCancle = (Button) vPopWindow.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// 设置动画效果
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		// 设置背景
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popWindow.setBackgroundDrawable(dw);
		// 设置菜单显示的位置
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);

		// Back dismisses the sheet and clears popWindow; the button handlers check for null before
		// dismissing.
		vPopWindow.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popWindow.dismiss();
					popWindow = null;
					return true;
				} else {
					return false;
				}
			}
		});
	}

	// 获取头像上传对话框
	private void getHeadImg() {
		View ppLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_ppwindows_modifyheadimg, null);
		dialogUpLoadHead = new Dialog(this, R.style.Custom_Progress);
		dialogUpLoadHead.setContentView(ppLayout);
		dialogUpLoadHead.setCanceledOnTouchOutside(true);
		dialogUpLoadHead.getWindow().setGravity(Gravity.BOTTOM);
		dialogUpLoadHead.show();
		Button btn_take_photo = (Button) ppLayout
				.findViewById(R.id.btnTakePhone);
		btn_take_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhotos();// 拍照
				if (dialogUpLoadHead != null) {
					dialogUpLoadHead.dismiss();
				}
			}
		});
		Button btn_from_photo = (Button) ppLayout
				.findViewById(R.id.btnSelectPhoto);
		btn_from_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				localUpload();// 上传本地照片
				if (dialogUpLoadHead != null) {
					dialogUpLoadHead.dismiss();
				}
			}
		});

		Button btnCancle = (Button) ppLayout.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUpLoadHead.dismiss();
			}
		});
	}

	/**
	 * The shot goes to imageUriPhoto, which cropImageUri uses as its source for
	 * UPLOAD_CAMERA_PICTURE.
	 */
	private void takePhotos() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定照相后获取的照片路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriPhoto);
		startActivityForResult(intent, 22);// 照相
	}

	/**
	 * Writes each vehicle or ID shot to a new file under the upload cache directory, named from
	 * the current time in yyyyMMdd_HHmmss form with no extension. photoUri remembers that file
	 * because a capture with EXTRA_OUTPUT gives no path back in the result.
	 */
	private void takePhoto(int status) {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/guide/Cache/" + "upload");
		if (!dir.exists())
			dir.mkdirs();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String filename = sdf.format(new Date());

		File filePic = new File(dir, filename);
		photoUri = Uri.fromFile(filePic);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("orientation", 0);
		if (status == COACH_CERTIFICATE) {
			startActivityForResult(intent, CAMERA_CARD);// 照相
		} else {
			startActivityForResult(intent, CAMERA);// 照相
		}
	}

	/**
	 * Picks one gallery image; onActivityResult reads its content URI from data.getData() under
	 * request 23.
	 */
	private void localUpload() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 23);// 本地相册
	}

	/**
	 * Launches the system crop at a 10:8 aspect with a 200 by 160 output, which is the ratio
	 * scaled by 20. The source is imageUriPhoto for the camera flow and chooseUri otherwise, and
	 * uri is the output file. request comes back as the result code, so it must be
	 * UPLOAD_CAMERA_PICTURE or UPLOAD_CHOOSE_PICTURE.
	 */
	private void cropImageUri(Uri uri, int request) {
		// 调用系统裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 10);
		intent.putExtra("aspectY", 8);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		if (request == UPLOAD_CAMERA_PICTURE) {
			intent.setDataAndType(imageUriPhoto, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} else {
			intent.setDataAndType(chooseUri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, request);
	}

	/**
	 * Looks up the file path in the DATA column of a media content URI; it returns null when the
	 * query gives no rows.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null,
				null, null);
		if (cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}

	/**
	 * Resolves a content URI to a file path through the DATA column, loading the cursor
	 * synchronously on the calling thread. If the cursor is null or the lookup throws, it falls
	 * back to the URI's own path.
	 */
	public static String getAbsoluteImagePath(Activity activity, Uri contentUri) {
		System.out.println(contentUri);
		String urlpath;
		String[] projection = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(activity, contentUri,
				projection, null, null, null);
		Cursor cursor = loader.loadInBackground();
		try {
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			urlpath = cursor.getString(column_index);
			return urlpath;
		} catch (Exception e) {
			e.printStackTrace();
			urlpath = contentUri.getPath();
			return urlpath;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Shows a 70 by 70 dp popup under the sex field. xpos is half the screen width minus half the
	 * popup width; on a 1080 px screen with a 210 px popup that gives 540 - 105 = 435. Each button
	 * writes the label getDate maps to a code.
	 */
	public void selectSex(final TextView textView, int layoutRes) {
		@SuppressWarnings("unused")
		View parent = LayoutInflater.from(this).inflate(layoutRes, null);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View vPopWindow = layoutInflater.inflate(R.layout.select_sex_layout,
				null, false);
		ScreenTools screenTools = ScreenTools.instance(this);
		final PopupWindow popWindow = new PopupWindow(vPopWindow,
				screenTools.dip2px(70), screenTools.dip2px(70), true);
		popWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popuwindow_bg));
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int xpos = (windowManager.getDefaultDisplay().getWidth() / 2 - popWindow
				.getWidth() / 2);
		popWindow.showAsDropDown(textView, xpos, 0);
		popWindow.setTouchable(true);
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		Button sex_man = (Button) vPopWindow.findViewById(R.id.man);
		sex_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText("男");
				popWindow.dismiss();
			}
		});
		// Returning false lets every touch go on to the popup's normal handling.
		popWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		Button sex_women = (Button) vPopWindow.findViewById(R.id.women);
		sex_women.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText("女");
				popWindow.dismiss();
			}
		});
	}

	/**
	 * With a stored birthday, the tag's seconds are multiplied by 1000 for Date, and the year,
	 * month and day are read back as text. The month is shifted down by one because
	 * DatePickerDialog counts months from 0. With no birthday, a MyDatePickerDialog opens on
	 * today's date.
	 */
	private void shoWDatePickerDialog(TextView textView) {
		Dialog dialog = null;
		Calendar calendar = Calendar.getInstance();
		// The unboxing cast requires the tag to have been set first, which the birthday_tv click
		// branch does just before calling this.
		long arriveTime = (Long) textView.getTag();
		if (arriveTime != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
			String year = sdf.format(new Date(arriveTime * 1000l));

			SimpleDateFormat sdf2 = new SimpleDateFormat("MM");
			String month = sdf2.format(new Date(arriveTime * 1000l));

			SimpleDateFormat sdf3 = new SimpleDateFormat("dd");
			String day = sdf3.format(new Date(arriveTime * 1000l));

			int yearint = Integer.parseInt(year);
			int monthint = Integer.parseInt(month);
			int dayint = Integer.parseInt(day);
			dialog = new DatePickerDialog(this,
					new MyDatasetListener(textView), yearint, monthint - 1,
					dayint);
		} else {
			dialog = new MyDatePickerDialog(this, new MyDatasetListener(
					textView), calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		}
		dialog.show();
	}

	/**
	 * Runs on the thread that created the activity and joins the background compression to the
	 * uploads. Message 100 means all photos are uploaded and registration can go, 200 carries one
	 * compressed vehicle photo to upload, and 300 reports a compression failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle;
			switch (msg.what) {
			case 100:
				bundle = msg.getData();
				String content = bundle.getString("content");
				Log.d("Result", "QQ2:" + content);
				// Reads the form again so any edits made while the uploads ran are included in the
				// request.
				getDate();
				userReg(headUrlId, birthday, sex_s, realName, cardNum,
						idCardUrl, carType, carBranch, carNum, carColor,
						account, bankNum, bankName, openBank);
				break;
			case 200:// 上传图片
				bundle = msg.getData();
				String json = bundle.getString("content");
				String orientfilePath = bundle.getString("filePath");
				Profile profile = (Profile) bundle.getSerializable("profile");
				try {
					// A failure while preparing the upload, such as a missing compressed file, is
					// reported as a storage problem instead of ending the activity.
					uploadImg(json, orientfilePath, profile);
				} catch (Exception e) {
					Toast.makeText(RegistDetailActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 300:
				closeProgressDialog();
				Toast.makeText(RegistDetailActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 相机打开期间本页可能被系统回收，保存拍照路径
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * Restores the camera output path before onActivityResult runs, so CAMERA and CAMERA_CARD
	 * results can still locate their file.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		photoUri = savedInstanceState.getParcelable("photoUri");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every branch below runs for any result other than a cancel; only the head crop and
		// camera cases also require RESULT_OK.
		if (resultCode != RESULT_CANCELED) {
			
			if (requestCode == SELECT_CAR_COLOR && data != null) {
				String color = data.getStringExtra("color");
				tvCarColor.setText(color);
			}

			if (requestCode == 222 && data != null) {

				String bank = data.getStringExtra("selected_bank");
				TextView tvBank = (TextView) findViewById(R.id.bank_name);
				tvBank.setText(bank);
				bankName = bank;
				LinearLayout layout = (LinearLayout) findViewById(R.id.ll_branch);
				// For two specific bank names the branch field is hidden; for any other bank it is
				// shown.
				if (bankName.equals("招商银行") || bankName.equals("平安银行")) {
					layout.setVisibility(View.GONE);
				} else {
					layout.setVisibility(View.VISIBLE);
				}
			}
			
			// 车身图片
			if (requestCode == CAMERA) {
				Profile profile = new Profile();
				String path = photoUri.getPath();
				profile.setPath(path);

				final RelativeLayout ll = (RelativeLayout) LayoutInflater.from(
						context).inflate(R.layout.layout_img_item, null);
				llImage.addView(ll, 0);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(CommUtil.dip2px(context, 5.0F), 0, 0, 0);
				ll.setLayoutParams(params);

				profile.setId(String.valueOf(itemId));

				lHashMap.put(String.valueOf(itemId), ll);
				pHashMap.put(String.valueOf(itemId), profile); // 集合添加元素
				imgcount++;

				ImageView ivImg = (ImageView) lHashMap
						.get(profile.getId()).findViewById(R.id.ivImg);
				final ImageView delete_img = (ImageView) lHashMap
						.get(profile.getId()).findViewById(R.id.delete_img);
				Bitmap bitmap = CommUtil.getImageThumbnail(path, 70, 70);

				ivImg.setImageBitmap(bitmap);

				ll.setTag(itemId);

				ll.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				// Delete removes the thumbnail and both map entries under the tag's key. Once
				// three or fewer children remain, the add button shows again.
				delete_img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						llImage.removeView(ll);
						if (llImage.getChildCount() <= 3) {
							iv_add_pic.setVisibility(View.VISIBLE);
						}
						String imgId = String.valueOf((Integer) ll.getTag());
						lHashMap.remove(imgId);
						pHashMap.remove(imgId);
					}
				});
				// Opens the full image, looking up the path through the tapped view's tag.
				ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SingleBigPicActivity.class);
						String imgId = String.valueOf((Integer) v.getTag());
						intent.putExtra("imagePath",
								pHashMap.get(imgId).getPath());
						intent.putExtra("reg", 1);
						startActivity(intent);
					}
				});

				itemId++;

				// Four children means three photos plus the extra child, so adding is disabled.
				if (llImage.getChildCount() == 4) {
					iv_add_pic.setVisibility(View.GONE);
				}
			} else if (requestCode == 2000) {// 车身图片

				if (data == null)
					return;
				Bundle bundle = data.getExtras();
				if (bundle == null)
					return;
				// -----如果是多选文件资源方法---------------

				ArrayList<String> listfile = bundle
						.getStringArrayList("files");
				for (int i = 0; i < listfile.size(); i++) {
					Profile profile = new Profile();
					profile.setPath(listfile.get(i));

					final RelativeLayout ll = (RelativeLayout) LayoutInflater.from(
							context).inflate(R.layout.layout_img_item, null);
					llImage.addView(ll, 0);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(CommUtil.dip2px(context, 5.0F), 0, 0, 0);
					ll.setLayoutParams(params);

					profile.setId(String.valueOf(itemId));

					lHashMap.put(String.valueOf(itemId), ll);
					pHashMap.put(String.valueOf(itemId), profile); // 集合添加元素
					imgcount++;

					// 获取角度-------------------
					File file = new File(listfile.get(i));

					int degree = Utils.readPictureDegree(file.getAbsolutePath());
					Log.e("degree", degree + "");
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// inSampleSize 8 decodes at one-eighth width and height; a 4000 by 3000 image
					// decodes as 500 by 375. The result is then rotated by the image's stored
					// rotation angle.
					opts.inSampleSize = 8;
					Bitmap cbitmap = BitmapFactory.decodeFile(
							file.getAbsolutePath(), opts);
					Bitmap newbitmap = Utils.rotaingImageView(degree, cbitmap);

					// -----------------------------
					ImageView ivImg = (ImageView) lHashMap
							.get(profile.getId()).findViewById(R.id.ivImg);
					final ImageView delete_img = (ImageView) lHashMap
							.get(profile.getId()).findViewById(R.id.delete_img);
					Bitmap bitmap = CommUtil.getImageThumbnail(listfile.get(i),
							70, 70);

					ivImg.setImageBitmap(bitmap);
					// The rotated bitmap replaces the plain thumbnail set just before, so the
					// rotated one is what shows.
					ivImg.setImageBitmap(newbitmap);

					ll.setTag(itemId);

					ll.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});
					delete_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							llImage.removeView(ll);
							if (llImage.getChildCount() <= 3) {
								iv_add_pic.setVisibility(View.VISIBLE);
							}
							String imgId = String
									.valueOf((Integer) ll.getTag());
							lHashMap.remove(imgId);
							pHashMap.remove(imgId);
						}
					});
					ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									SingleBigPicActivity.class);
							String imgId = String
									.valueOf((Integer) v.getTag());
							intent.putExtra("imagePath", pHashMap.get(imgId)
									.getPath());
							intent.putExtra("reg", 1);
							startActivity(intent);
							overridePendingTransition(R.anim.shrink_fade_in,
									R.anim.shrink_fade_out);
						}
					});

					itemId++;
				}

				if (llImage.getChildCount() == 4) {
					iv_add_pic.setVisibility(View.GONE);
				}

			} else if (requestCode == COACH_CERTIFICATE) {// 身份证照片
				if (data == null)
					return;
				Bundle bundle = data.getExtras();
				if (bundle == null)
					return;
				// -----如果是多选文件资源方法---------------
				ArrayList<String> listfile = bundle
						.getStringArrayList("files");
				for (int i = 0; i < listfile.size(); i++) {
					Profile profile = new Profile();
					profile.setPath(listfile.get(i));
					profile.setId(String.valueOf(itemId));
					cardHashMap.put(String.valueOf(itemId), profile); // 集合添加元素
					// 获取角度-------------------
					File file = new File(listfile.get(i));
					int degree = Utils.readPictureDegree(file.getAbsolutePath());
					Log.e("degree", degree + "");
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 8;
					Bitmap cbitmap = BitmapFactory.decodeFile(
							file.getAbsolutePath(), opts);
					Bitmap newbitmap = Utils.rotaingImageView(degree, cbitmap);
					// -----------------------------
					Bitmap bitmap = CommUtil.getImageThumbnail(listfile.get(i),
							70, 70);
					idCardImg.setImageBitmap(bitmap);
					delete_card.setVisibility(View.VISIBLE);
					// Deleting resets the ID image to its placeholder and clears idCardUrl, which
					// makes CheckData ask for the card again.
					delete_card.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							llImage.removeView(idCardImg);
							String imgId = String.valueOf((Integer) idCardImg
									.getTag());
							lHashMap.remove(imgId);
							cardHashMap.remove(imgId);
							idCardImg.setImageDrawable(getResources()
									.getDrawable(R.drawable.id_card_icon));
							delete_card.setVisibility(View.GONE);
							idCardUrl = null;
						}
					});
					idCardImg.setImageBitmap(newbitmap);
					// The tag is the itemId key into cardHashMap; the click handler uses it to
					// choose between a full-size view and a new chooser.
					idCardImg.setTag(itemId);
					itemId++;
					idCardImg.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							return false;
						}
					});
					idCardImg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									SingleBigPicActivity.class);
							String imgId = String.valueOf((Integer) v.getTag());

							if (cardHashMap.get(imgId) == null) {
								showPopupWindow(RegistDetailActivity.this,
										COACH_CERTIFICATE);
							} else {
								intent.putExtra("imagePath", cardHashMap
										.get(imgId).getPath());
								intent.putExtra("reg", 1);
								startActivity(intent);
								overridePendingTransition(R.anim.shrink_fade_in,
										R.anim.shrink_fade_out);
							}
						}
					});

					// tempFilePath must be set before uploadImgNew, since for COACH_CERTIFICATE it
					// uploads that path instead of the URI's path.
					tempFilePath = listfile.get(i);
					chooseUri = Uri.fromFile(new File(listfile.get(i)));
					uploadImgNew(chooseUri, COACH_CERTIFICATE);

				}
			} else if (requestCode == CAMERA_CARD) {// 拍一张身份证
				Profile profile = new Profile();
				String path = photoUri.getPath();
				profile.setPath(path);
				profile.setId(String.valueOf(itemId));
				cardHashMap.put(String.valueOf(itemId), profile); // 集合添加元素

				Bitmap bitmap = CommUtil.getImageThumbnail(path, 70, 70);
				idCardImg.setImageBitmap(bitmap);
				delete_card.setVisibility(View.VISIBLE);
				idCardImg.setTag(itemId);
				itemId++;
				idCardImg.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return false;
					}
				});
				delete_card.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						llImage.removeView(idCardImg);
						String imgId = String.valueOf((Integer) idCardImg
								.getTag());
						lHashMap.remove(imgId);
						cardHashMap.remove(imgId);
						idCardImg.setImageDrawable(getResources().getDrawable(
								R.drawable.id_card_icon));
						delete_card.setVisibility(View.GONE);
						idCardUrl = null;
					}
				});
				idCardImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SingleBigPicActivity.class);
						String imgId = String.valueOf((Integer) v.getTag());
						if (cardHashMap.get(imgId) == null) {
							showPopupWindow(RegistDetailActivity.this,
									COACH_CERTIFICATE);
						} else {
							intent.putExtra("imagePath", cardHashMap.get(imgId)
									.getPath());
							intent.putExtra("reg", 1);
							startActivity(intent);
						}
					}
				});

				chooseUri = Uri.fromFile(new File(path));
				uploadImgNew(chooseUri, CAMERA_CARD);

			}

			// Head image chain: request 22, the camera shot, starts a crop that returns as 1.
			// Request 23, the gallery pick, is compressed, chooseUri is pointed at the compressed
			// file, and a crop is started that returns as 5. Codes 1 and 5 then upload the cropped
			// imageUri.
			switch (requestCode) {
			case UPLOAD_CAMERA_PICTURE:// 头像拍照裁剪
				if (resultCode == RESULT_OK) {
					CommUtil.showToastMessage(this, "开始上传头像");
					uploadImgNew(imageUri, UPLOAD_CAMERA_PICTURE);
				} else {
					// Cancels are filtered out above, so this runs only for other non-OK crop
					// results.
					CommUtil.showToastMessage(this, "裁剪失败");
				}
				break;
			case UPLOAD_CHOOSE_PICTURE:// 头像本地图片裁剪
				if (resultCode == RESULT_OK) {
					uploadImgNew(imageUri, UPLOAD_CHOOSE_PICTURE);
				}
				break;
			case 22:// 头像拍照
				if (resultCode == RESULT_OK) {
					flagUpLoad = true;
					cropImageUri(imageUri, UPLOAD_CAMERA_PICTURE);
				}
				break;
			case 23:// 头像本地图片
				if (data != null) {
					chooseUri = data.getData();
					tempFilePath = PictureCompress.StartCompress(
							getAbsoluteImagePath(this, chooseUri), this);
					// StartCompress returns null when no path was found or compression failed, so
					// the crop is skipped.
					if (tempFilePath == null) {// 没有路径或压缩失败
						CommUtil.showToastMessage(this, "请检查存储是否正常");
						break;
					}
					int degree = Utils.readPictureDegree(tempFilePath);
					Bitmap cbitmap = BitmapFactory.decodeFile(tempFilePath);
					Utils.rotaingImageView(degree, cbitmap);
					chooseUri = Uri.fromFile(new File(tempFilePath));
					flagUpLoad = true;
					cropImageUri(imageUri, UPLOAD_CHOOSE_PICTURE);
				}
				break;
			}
		}
	}

	private void showView(int res) {
		ImageView ims = (ImageView) findViewById(res);
		ims.setVisibility(View.VISIBLE);
	}

	/**
	 * Uploads one image to "user/uploadImgFile" and passes the parsed result to handleUploadImg
	 * under the same request code. For head requests it first shows the cropped image and the
	 * delete icon. The head camera crop and the ID camera shot are compressed from the URI path,
	 * an ID gallery pick uploads tempFilePath, and a head gallery crop uploads the URI path as it
	 * is. A null uri does nothing.
	 */
	public void uploadImgNew(Uri uri, final int request) {
		if (uri != null) {
			if (UPLOAD_CHOOSE_PICTURE == request
					|| UPLOAD_CAMERA_PICTURE == request) {
				ContentResolver contentResolver = getContentResolver();
				Bitmap bmp;
				try {
					bmp = BitmapFactory.decodeStream(contentResolver
							.openInputStream(uri));
					if (bmp != null) {
						showView(R.id.delete_head);
					}
					head.setImageBitmap(bmp);
				} catch (FileNotFoundException e) {
					CommUtil.showToastMessage(context, "请插入SD卡!");
					e.printStackTrace();
				}
			}
			File upload_file = null;
			if (UPLOAD_CAMERA_PICTURE == request || COACH_CERTIFICATE == request
					|| CAMERA_CARD == request) {
				// 拍照的图片先压缩
				String StartCompress = (UPLOAD_CAMERA_PICTURE == request || CAMERA_CARD == request) ? PictureCompress
						.StartCompress(uri.getPath(), this) : tempFilePath;
				upload_file = new File(StartCompress);
			} else {
				upload_file = new File(uri.getPath());
			}
			RequestVo requestVo = new RequestVo();
			requestVo.requestUrl = "user/uploadImgFile";
			requestVo.context = context;
			requestVo.jsonParser = new FileUploadParser();
			requestVo.file = upload_file;
			requestVo.requestDataMap = new HashMap<String, String>();
			super.getDataFromServer(requestVo, new DataCallback<Object>() {
				@Override
				public void processData(Object serverResult,
						boolean hasResult) {
					// Any result that is not a FileUpload is shown as its text, and the id or URL
					// fields stay unchanged.
					if (serverResult instanceof FileUpload) {
						FileUpload upload = (FileUpload) serverResult;
						handleUploadImg(upload, request);
					} else {
						CommUtil.showToastMessage(context,
								serverResult.toString());
					}
				}

				@Override
				public void processView() {

				}
			});
		}
	}

	/**
	 * Head uploads set both headUrl and headUrlId, the id being what CheckData and userReg
	 * require. ID-card uploads keep only the returned URL, later sent as idImgUrl.
	 */
	protected synchronized void handleUploadImg(FileUpload upload, int flag) {
		if (flag == UPLOAD_CAMERA_PICTURE || flag == UPLOAD_CHOOSE_PICTURE) {
			headUrl = upload.getOrientHeadImg();
			headUrlId = upload.getFileUploadId();
		}
		if (flag == COACH_CERTIFICATE || flag == CAMERA_CARD) {
			idCardUrl = upload.getOrientHeadImg();
		}
	}

	/**
	 * 压缩图片
	 * 
	 * @param content
	 */
	private void doCompressThread(final String content) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				if (pHashMap.size() > 0) {
					filePath = new String[pHashMap.size()];
					Iterator<Entry<String, Profile>> it = pHashMap.entrySet()
							.iterator();
					while (it.hasNext()) {
						Entry<String, Profile> entry = it.next();
						Profile profile = entry.getValue();
						if (profile.getPath() == null) {
							handler.sendEmptyMessage(300);
							return;
						}
						filePath[i] = PictureCompress.StartCompress(
								profile.getPath(), RegistDetailActivity.this);
						if (filePath[i] == null) {
							handler.sendEmptyMessage(300);
							closeProgressDialog();
							return;
						}
						i++;
					}
				}

				// The counter restarts at 0 so the second pass pairs each entry with the path
				// compressed for it, which depends on the LinkedHashMap keeping the same order.
				i = 0;
				if (pHashMap.size() > 0) {
					Iterator<Entry<String, Profile>> it = pHashMap.entrySet()
							.iterator();
					while (it.hasNext()) {
						Entry<String, Profile> entry = it.next();
						Profile profile = entry.getValue();
						profile.setIndex(i);
						if (profile.getPath() != null) { // 没有路径的则直接跳过
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("filePath", filePath[i]);
							bundle.putSerializable("profile", profile);
							msg.setData(bundle);
							msg.what = 200;
							handler.sendMessage(msg);
						}
						i++;
					}
				} else {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * 上传图片
	 * 
	 * @param content
	 * @param profile
	 */
	private void uploadImg(final String content,
			final String orientfilePath, final Profile profile) {
		FileUploadParser parser = new FileUploadParser();
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/uploadImgFile";
		vo.context = context;
		String filePath = PictureCompress.StartCompress(
				orientfilePath, RegistDetailActivity.this);
		vo.file = new File(filePath);
		vo.jsonParser = parser;
		vo.requestDataMap = new HashMap<String, String>();
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				if (serverResult instanceof FileUpload) {
					FileUpload upload = (FileUpload) serverResult;
					profile.setImgId(upload.getFileUploadId());
					proFileList.add(profile);
				} else {
					CommUtil.showToastMessage(context, serverResult.toString());
					closeProgressDialog();// 上传失败，可再次提交
				}

				// Registration fires only when every photo has uploaded: with 3 photos, the third
				// successful response makes 3 == 3. A failed upload keeps the counts unequal, so
				// the user resubmits, and that clears proFileList first.
				int i = pHashMap.size();
				int j = proFileList.size();
				if (i == j) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
				// The file deleted after each response is the compressed copy that
				// doCompressThread made.
				PictureCompress.deleteFile(new File(orientfilePath));
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * 用户注册
	 */
	private void userReg(String headImgId, long birthday, String sex, String realName,
			String idNum, String idImgUrl, String carType, String carModel, 
			String carNum, String carColor, String account, String bankCard, String bankName,String banksubbrance) {
		String jsInfo = "";
		String profileList = "";// json
		// 组装照片
		if (proFileList.size() > 0) {
			for (int i = 0; i < proFileList.size(); i++) {
				if (proFileList.get(i).getImgId() != null) {
					jsInfo += "{\"imgId\":\"" + proFileList.get(i).getImgId()
							+ "\"}";
					if (i != proFileList.size() - 1) {
						jsInfo += ",";
					}
				}
			}
			profileList = "{\"imgList\":" + "[" + jsInfo + "]" + "}";
		}

		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/userReg";
		vo.context = context;
		vo.jsonParser = new UserParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("phoneNum", phoneNum);
		// The SMS code is sent under the key "iphoneCode".
		vo.requestDataMap.put("iphoneCode", smsCode);
		vo.requestDataMap.put("password", pwd);
		if (headImgId == null) {
			closeProgressDialog();
			CommUtil.showToastMessage(RegistDetailActivity.this, "请选择头像");
		} else {
			vo.requestDataMap.put("headImgId", headImgId);
			if (realName.equals("")) {
				closeProgressDialog();
				CommUtil.showToastMessage(RegistDetailActivity.this, "请输入真实名字");
			} else {
				vo.requestDataMap.put("realName", realName);
				if (idNum.equals("")) {
					closeProgressDialog();
					CommUtil.showToastMessage(RegistDetailActivity.this,
							"请输入身份证号码");
				} else {
					vo.requestDataMap.put("idNum", idNum);
					if (birthday == 0) {
						closeProgressDialog();
						CommUtil.showToastMessage(this, "请选择生日");
					} else {
						vo.requestDataMap.put("birthday", birthday + "");
						if (sex == null) {
							closeProgressDialog();
							CommUtil.showToastMessage(this, "请选择性别");
						} else {
							vo.requestDataMap.put("sex", sex);
							if (idImgUrl == null) {
								closeProgressDialog();
								CommUtil.showToastMessage(this, "请拍身份证正面照");
							} else {
								vo.requestDataMap.put("idImgUrl", idImgUrl);
								if (carType == null) {
									closeProgressDialog();
									CommUtil.showToastMessage(this, "请选择车型");
								} else {
									vo.requestDataMap.put("carType", carType);
									if (carModel.equals("")) {
										closeProgressDialog();
										CommUtil.showToastMessage(this, "请输入品牌");
									} else {
										vo.requestDataMap
												.put("carModel", carModel);
										if (carNum.equals("")) {
											closeProgressDialog();
											CommUtil.showToastMessage(this,
													"请输入车牌号");
										} else {
											vo.requestDataMap.put(
													"plateNumber", carNum);
											vo.requestDataMap.put(
													"carColor", carColor);
											if (proFileList.size() < 3) {
												closeProgressDialog();
												CommUtil.showToastMessage(this,
														"请选择3张车辆图片");
											} else {
												vo.requestDataMap.put(
														"profileList",
														profileList);

												if (account.equals("")) {
													closeProgressDialog();
													CommUtil.showToastMessage(
															this, "请输入收款人");
												} else {
													vo.requestDataMap.put(
															"account", account);
													if (bankCard.equals("")) {
														closeProgressDialog();
														CommUtil.showToastMessage(
																this, "请输入银行卡号");
													} else {
														vo.requestDataMap.put(
																"bankCard",
																bankCard);
														if (bankName
																.equals("")) {
															closeProgressDialog();
															CommUtil.showToastMessage(
																	this,
																	"请选择银行");
														} else {
															vo.requestDataMap
																	.put("bankName", bankName);
															// The sub-branch is optional and is sent only when
															// it is non-empty.
															if(banksubbrance!=null&&!banksubbrance.equals("")){
																vo.requestDataMap.put("banksubbrance", banksubbrance);//开户行支行
															}
															super.getDataFromServer(
																	vo,
																	new DataCallback<Object>() {
																		@Override
																		public void processData(
																				Object serverResult,
																				boolean hasResult) {
																			// On success the session is saved: user id,
																			// password, the inited flag stored under the phone
																			// number as key, nickname, account, head image,
																			// token with expiry, user type and auto-login. The
																			// main screen is then finished, the confirmation
																			// popup shown, the login-closing broadcast sent and
																			// "is_login" set to an empty string.
																			closeProgressDialog();
																			if (serverResult instanceof User) {
																				User userinfo = (User) serverResult;

																				// 保存当前用户ID
																				engine.setUserId(
																						context,
																						userinfo.getUserId());
																				PreferenceUtil
																						.setPrefString(
																								context,
																								"user_info",
																								Context.MODE_PRIVATE,
																								"user_pwd",
																								pwd); // 记住户密码

																				PreferenceUtil
																						.setPrefInt(
																								context,
																								"user_info",
																								Context.MODE_PRIVATE,
																								phoneNum,
																								userinfo.getInited());
																				// 保存用户基本信息
																				PreferenceUtil
																						.setPrefString(
																								context,
																								"user_info",
																								Context.MODE_PRIVATE,
																								"user_name",
																								userinfo.getNickName());

																				PreferenceUtil
																						.setPrefString(
																								context,
																								"user_info",
																								Context.MODE_PRIVATE,
																								"user_account",
																								phoneNum);

																				PreferenceUtil
																						.setPrefString(
																								context,
																								"user_info",
																								Context.MODE_PRIVATE,
																								"user_headimg",
																								userinfo.getHeadImg());

																				PreferenceUtil
																						.setPrefString(
																								context,
																								"user_info",
																								Context.MODE_PRIVATE,
																								"user_id",
																								userinfo.getUserId());
																				// 保存用户一些基本信息
																				engine.setLoginToken(
																						context,
																						userinfo.getToken(),
																						userinfo.getTokenExpires());
																				engine.setUserType(
																						context,
																						userinfo.getUserType());

																				engine.setAutoLogin(
																						context,
																						true);
																				if (MainActivity
																						.getInstance() != null) {
																					MainActivity
																							.getInstance()
																							.finish();
																				}
																				showPoppupSureDialog(R.layout.activity_registdetail);
																				Intent mIntent = new Intent(
																						"show_destroy_login_activity");
																				sendBroadcast(mIntent);
																				PreferenceUtil
																						.setPrefString(
																								context,
																								"user_info",
																								Context.MODE_PRIVATE,
																								"is_login",
																								"");
																			} else {
																				closeProgressDialog();
																				CommUtil.showToastMessage(
																						context,
																						serverResult
																								.toString());
																			}
																		}

																		@Override
																		public void processView() {
																			closeProgressDialog();
																		}

																	});
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Full-screen confirmation after a successful registration. Back only dismisses it, while the
	 * sure button clears "is_login", finishes this page, sends the login-closing broadcast and
	 * opens LoginActivity.
	 */
	public void showPoppupSureDialog(int parentRes) {
		View parent = LayoutInflater.from(this).inflate(parentRes, null);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View vPopWindow = layoutInflater.inflate(R.layout.comm_diaolog_layout,
				null, false);
		// 创建PopupWindow实例

		final PopupWindow popWindow = new PopupWindow(vPopWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 设置动画效果
		popWindow.setAnimationStyle(R.style.PopupAnimation);
		// 设置背景
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popWindow.setBackgroundDrawable(dw);
		// 设置菜单显示的位置
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);

		vPopWindow.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popWindow.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		TextView tv_sure = (TextView) vPopWindow.findViewById(R.id.sure);
		tv_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferenceUtil.setPrefString(context,
						"user_info",
						Context.MODE_PRIVATE,
						"is_login",
						"");
				finish();
				popWindow.dismiss();
				Intent mIntent = new Intent(
						"show_destroy_login_activity");
				sendBroadcast(mIntent);
				PreferenceUtil.setPrefString(context,
						"user_info",
						Context.MODE_PRIVATE,
						"is_login",
						"");
				startActivity(new Intent(context, LoginActivity.class));
			}
		});
	}

	/** 获取sdcard路径 */
	public static String getSDCardPath() {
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
				if (lineStr.contains("sdcard") && lineStr.contains(".android_secure")) {
					String[] strArray = lineStr.split(" ");
					if (strArray != null && strArray.length >= 5) {
						return strArray[1].replace("/.android_secure", "");
					}
				}
				// 检查命令是否执行失败。
				if (p.waitFor() != 0) {
					p.exitValue();
				}
			}
			inBr.close();
			in.close();
		} catch (Exception e) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * Date-set callback for the birthday picker. It builds "yyyy-M-d" from the parts, adding one
	 * to the 0-based month, and parses it as local midnight; 1990, month 4, day 20 gives
	 * "1990-5-20". A date later than now is rejected with a toast. Otherwise, for birthday_tv
	 * only, the date is stored as seconds and shown as text.
	 */
	class MyDatasetListener implements OnDateSetListener {
		TextView textView;
		long dataLong;

		public MyDatasetListener(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			String date = year + "-" + (month + 1) + "-" + dayOfMonth;
			try {
				long setday = new SimpleDateFormat("yyyy-MM-dd").parse(date)
						.getTime();
				long nowday = new Date().getTime();
				if (setday > nowday) {
					Toast.makeText(context, "请设置正确的日期", Toast.LENGTH_SHORT)
							.show();
				} else {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					if (textView.getId() == R.id.birthday_tv) {
						// Stored in seconds, not milliseconds, because shoWDatePickerDialog
						// multiplies by 1000 and userReg sends this value unchanged.
						birthday = sdf.parse(date).getTime() / 1000;
						textView.setText(year + "-" + (month + 1) + "-"
								+ dayOfMonth);
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
}
