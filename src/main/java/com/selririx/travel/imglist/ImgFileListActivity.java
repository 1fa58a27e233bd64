/*
 * Picks images in two steps inside one activity. loadImages groups every MediaStore image path by
 * its parent directory, the folder list shows those groups, and tapping one swaps the content view
 * to a photo grid for that folder. Picks live in selectedFiles across both screens and across
 * folders, capped by maxSelect, and confirming returns them as the "files" string list with
 * RESULT_OK. The inPhotoGrid flag decides whether Back goes to the folder list or leaves the
 * activity, and each screen change calls setContentView, so view fields are looked up again after
 * every switch.
 */
package com.selririx.travel.imglist;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.travel.R;
import com.selririx.travel.activity.BaseActivity;
import com.selririx.travel.utils.CommUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 相册选图：先选相册，再在相册中勾选图片。
 * extras：picNo 已有图片数，maxPicNum 最多图片数；返回 files（图片路径列表）
 */
public class ImgFileListActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private ListView listView1;
	/** 相册目录 → 图片路径 */
	private LinkedHashMap<String, ArrayList<String>> folders = new LinkedHashMap<String, ArrayList<String>>();
	/**
	 * Mirrors the keys of folders by position so a list row maps back to its directory.
	 */
	private ArrayList<String> folderNames = new ArrayList<String>();
	/** 已选图片 */
	private ArrayList<String> selectedFiles = new ArrayList<String>();
	/** 本次最多可选张数 */
	private int maxSelect;
	private ImageLoader imageLoader;

	/** 图片列表界面 */
	private boolean inPhotoGrid = false;
	private GridView gridView1;
	private Button button3;
	private LinearLayout selected_image_layout;
	/**
	 * Paths of the folder shown in the grid; this is the same list object held in folders.
	 */
	private ArrayList<String> currentPhotos;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_imgfilelist);
		int picNo = getIntent().getIntExtra("picNo", 0);
		int maxPicNum = getIntent().getIntExtra("maxPicNum", 9);
		// The two extras are not checked against each other, so picNo above maxPicNum leaves
		// maxSelect negative.
		maxSelect = maxPicNum - picNo;
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("选择相册");
		listView1 = (ListView) findViewById(R.id.listView1);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPhotos(folderNames.get(position));
			}
		});
	}

	@Override
	protected void processLogic() {
		imageLoader = ImageLoader.getInstance();
		// The toast only informs; browsing still opens, and toggle refuses every pick because
		// selectedFiles.size() is never below a non-positive limit.
		if (maxSelect <= 0) {
			CommUtil.showToastMessage(context, "最多只能选择" + getIntent().getIntExtra("maxPicNum", 9) + "张图片");
		}
		loadImages();
		showFolders();
	}

	/**
	 * 从媒体库读取所有图片，按所在目录分组
	 */
	private void loadImages() {
		folders.clear();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves folders empty, which showFolders then reports.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Media rows can outlive their files, so null or missing paths are skipped instead
				// of being listed.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String dir = new File(path).getParent();
				ArrayList<String> list = folders.get(dir);
				// A group is created only together with its first path, so every folder list holds
				// at least one entry.
				if (list == null) {
					list = new ArrayList<String>();
					folders.put(dir, list);
				}
				list.add(path);
			}
			cursor.close();
		}
		folderNames.clear();
		folderNames.addAll(folders.keySet());
	}

	private void showFolders() {
		listView1.setAdapter(new FolderAdapter());
		if (folderNames.isEmpty()) {
			CommUtil.showToastMessage(context, "没有找到图片");
		}
	}

	/**
	 * 显示一个相册中的图片
	 */
	private void showPhotos(String dir) {
		inPhotoGrid = true;
		currentPhotos = folders.get(dir);
		// Replaces the whole folder-list layout; listView1 leaves the screen and backToFolders has
		// to rebuild it.
		setContentView(R.layout.activity_photogrally);
		TextView folderName = (TextView) findViewById(R.id.title_tv);
		folderName.setText(new File(dir).getName());
		Button button1 = (Button) findViewById(R.id.button1);
		Button button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		selected_image_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		gridView1.setAdapter(new PhotoAdapter());
		// Runs last because it needs button3 and selected_image_layout from the layout just set;
		// it also shows picks made earlier in other folders.
		showSelected();
	}

	/**
	 * 回到相册列表
	 */
	private void backToFolders() {
		inPhotoGrid = false;
		// The earlier views belonged to the replaced layout, so lookups and listeners run again
		// against the new one; selectedFiles is kept.
		setContentView(R.layout.activity_imgfilelist);
		findViewById();
		setListener();
		showFolders();
	}

	/**
	 * 底部显示已选图片和数量
	 */
	private void showSelected() {
		// Clamping keeps a negative limit off the label; for example, 2 picked with maxSelect -1
		// reads 2/0.
		button3.setText("确定(" + selectedFiles.size() + "/" + Math.max(maxSelect, 0) + ")");
		// The strip is rebuilt from scratch on every change, so it always matches selectedFiles in
		// pick order.
		selected_image_layout.removeAllViews();
		int size = CommUtil.dip2px(context, 50);
		for (String path : selectedFiles) {
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.rightMargin = CommUtil.dip2px(context, 5);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage("file://" + path, iv);
			selected_image_layout.addView(iv);
		}
	}

	/**
	 * The CheckBox flips itself when clicked, so each branch sets its state to match the decision.
	 * With maxSelect 6 and six already picked, a seventh tap is undone and the toast appears.
	 */
	private void toggle(String path, CheckBox checkBox) {
		if (selectedFiles.contains(path)) {
			selectedFiles.remove(path);
			checkBox.setChecked(false);
		} else if (selectedFiles.size() >= maxSelect) {
			checkBox.setChecked(false);
			CommUtil.showToastMessage(context, "最多只能选择" + Math.max(maxSelect, 0) + "张图片");
		} else {
			selectedFiles.add(path);
			checkBox.setChecked(true);
		}
		showSelected();
	}

	/**
	 * 返回所选图片
	 */
	private void returnFiles() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("files", selectedFiles);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.button1:
			backToFolders();
			break;
		case R.id.button2:
			finish();
			break;
		case R.id.button3:
			// Confirming with nothing picked keeps the activity open instead of returning an empty
			// list.
			if (selectedFiles.isEmpty()) {
				CommUtil.showToastMessage(context, "请选择图片");
				return;
			}
			returnFiles();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In the grid, Back acts like button1 and returns to the folder list; on the folder list
		// it falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && inPhotoGrid) {
			backToFolders();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folderNames.size();
		}

		@Override
		public String getItem(int position) {
			return folderNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_imgfileadapter, null);
			}
			ImageView filephoto_imgview = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
			TextView filename_textview = (TextView) convertView.findViewById(R.id.filename_textview);
			TextView filecount_textview = (TextView) convertView.findViewById(R.id.filecount_textview);
			String dir = getItem(position);
			ArrayList<String> photos = folders.get(dir);
			filename_textview.setText(new File(dir).getName());
			filecount_textview.setText(photos.size() + "张");
			// Index 0 always exists because loadImages creates a group only with its first path;
			// that path is the folder's newest image.
			imageLoader.displayImage("file://" + photos.get(0), filephoto_imgview);
			return convertView;
		}
	}

	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return currentPhotos.size();
		}

		@Override
		public String getItem(int position) {
			return currentPhotos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_imgsitem, null);
			}
			ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			final CheckBox checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
			final String path = getItem(position);
			imageLoader.displayImage("file://" + path, imageView1);
			// Row views are recycled, so the checked state is reset from selectedFiles for each
			// path rather than kept from the previous one.
			checkBox1.setChecked(selectedFiles.contains(path));
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(path, checkBox1);
				}
			};
			// The thumbnail and the box share one listener, so both go through toggle and its
			// limit check.
			imageView1.setOnClickListener(listener);
			checkBox1.setOnClickListener(listener);
			return convertView;
		}
	}
}
