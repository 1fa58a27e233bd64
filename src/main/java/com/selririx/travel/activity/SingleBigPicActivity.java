/*
 * Shows one picture full size and returns the user's choice to delete it or make it the main
 * picture. processLogic reads the path, position and flags from the intent. A reg value of 1 hides
 * both action buttons. An "http" flag loads the path as a remote image through ImageLoader;
 * otherwise the path is a local file that is decoded at half size and rotated upright. The
 * caller's list index in position goes back with result code 2 for delete, or as "MainImg" with
 * result code 1 for setting the main picture.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.utils.Utils;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 单张大图浏览
 */
public class SingleBigPicActivity extends BaseActivity {

	private ImageView imageView;
	private ImageLoader imageLoader;
	private ImageView ivBack;
	private TextView tvRightDelete;
	private TextView tvSetMainImg;
	private int position;
	private int mainImg;
	private Engine engine;
	private int reg;
	private String http;

	@Override
	protected void loadViewLayout() {

		setContentView(R.layout.activity_single_big_pic);
		imageLoader = ImageLoader.getInstance();
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {

		imageView = (ImageView) findViewById(R.id.imageView);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvRightDelete = (TextView) findViewById(R.id.tvRightDelete);
		tvSetMainImg = (TextView) findViewById(R.id.tvSetMainImg);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvRightDelete:
			Intent deleteIntent = new Intent();
			deleteIntent.putExtra("position", position);
			// The caller tells the two actions apart by result code: 2 for delete here and 1 for
			// set-main below, with the position in the extras.
			setResult(2, deleteIntent);
			finish();
			break;
		case R.id.tvSetMainImg:
			Intent intent = new Intent();
			intent.putExtra("MainImg", position);
			intent.putExtra("type", "type");
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void processLogic() {
		Intent intent = getIntent();
		String imagePath = intent.getStringExtra("imagePath");
		// 100 is used when the caller sends no position, and either button returns it unchanged.
		position = intent.getIntExtra("position", 100);
		mainImg = intent.getIntExtra("mainImg", 0);
		reg = intent.getIntExtra("reg", 0);
		http = intent.getStringExtra("http");
		String defaultImgUrl = intent.getStringExtra("defaultImgUrl");

		if (reg == 1) {
			tvSetMainImg.setVisibility(View.GONE);
			tvRightDelete.setVisibility(View.GONE);
		}

		// For remote images, the main picture is found by comparing the path with defaultImgUrl.
		// For local ones it is found by comparing position with mainImg. In both cases a match
		// changes the button to read "主图" and removes its background.
		if (http != null && http.equals("http")) {

			if (defaultImgUrl.equals(imagePath)) {
				tvSetMainImg.setText("主图");
				tvSetMainImg.setBackground(null);
			}
			imageLoader.displayImage(imagePath, imageView);
		} else {

			if (position == mainImg) {
				tvSetMainImg.setText("主图");
				tvSetMainImg.setBackground(null);
			}

			// 自定义加载类
			BitmapUtils utils = new BitmapUtils(this);
			utils.display(imageView, imagePath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 9;
			File file = new File(imagePath);
			// 按照片的旋转角度摆正后显示
			int degree = Utils.readPictureDegree(file.getAbsolutePath());
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// An inSampleSize of 2 decodes every second pixel in each direction. For example, a
			// 4000×3000 photo is held as 2000×1500, a quarter of the pixels.
			opts.inSampleSize = 2;
			Bitmap cbitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
					opts);

			// The bitmap is rotated by the angle read from the file, and the result is set on the
			// view.
			Bitmap newbitmap = Utils.rotaingImageView(degree, cbitmap);
			imageView.setImageBitmap(newbitmap);
		}

	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvRightDelete.setOnClickListener(this);
		tvSetMainImg.setOnClickListener(this);
	}

}
