/*
 * Edits the photos and description for one section of a destination, picked by the "type" extra
 * ("1" to "5"), and hands them back to the caller through setResult with codes 3 to 7. The grid is
 * backed by photoList by default, or by destListfiles through GridAdapterOther or GridAdapterThree
 * when the destModel or model extra carries that section. Saving runs doPublish, then a worker
 * thread in doCompressThread compresses the local files and posts one message 200 per photo to
 * handler. Each 200 calls uploadImg, whose replies fill proFileList; when the expected count is
 * reached, message 100 builds the result with submitContent and finishes. New photos arrive from
 * the camera or ImgFileListActivity, and SingleBigPicActivity reports main-image choices and
 * deletions.
 */
package com.selririx.travel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.imglist.ImgFileListActivity;
import com.selririx.travel.model.DestModel;
import com.selririx.travel.model.Img;
import com.selririx.travel.model.ReleaseModel;
import com.selririx.travel.parser.HeadImgParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.DialogUtils;
import com.selririx.travel.utils.PictureCompress;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.view.NoScrollGridView;
import com.selririx.travel.vo.BBSPicData;
import com.selririx.travel.vo.HeadImg;
import com.selririx.travel.vo.Profile;
import com.selririx.travel.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Overrides the BaseActivity hooks loadViewLayout, findViewById, setListener and processLogic.
 * processLogic reads the views bound in findViewById and the extras read in loadViewLayout, so it
 * depends on both having run first.
 */
public class AllShareSportActivity extends BaseActivity implements GlobalConstant {
	private ImageView ivBack;
	private TextView tvTitle;
	private TextView tvRight;
	private TextView tv_pnum;
	private GridAdapter adapter;
	private GridAdapterOther adapterOther;
	private GridAdapterThree adapterThree;
	/**
	 * Supplies the token and user id that uploadImg sends with each file.
	 */
	Engine engine;
	/**
	 * The source chooser that is showing, if any. The back-key handler sets it to null, which is
	 * why the two source buttons test it before dismissing.
	 */
	PopupWindow popWindow;
	/**
	 * The file URI handed to the camera. onActivityResult reads its path back for the CAMERA
	 * request, so it must stay set until that result arrives.
	 */
	Uri photoUri;
	/**
	 * Request code for the camera intent. The handler's message code 100 is a separate number
	 * space and is unrelated.
	 */
	private static final int CAMERA = 100;

	/**
	 * Shown in the title bar and also passed as "content" in every upload and finish message.
	 */
	private String title;
	/**
	 * Selects both the section of destModel or model (getSceneInfo for "1" through getShoppingInfo
	 * for "5") and the result code. For example, type "3" selects getActivityInfo and finishes
	 * with result code 5.
	 */
	private String type;
	private EditText edDescribe;
	/**
	 * Set in submitContent from the chosen main image. It is sent back only when non-null.
	 */
	private String defaultImgId;
	/**
	 * Read from the "status" key of the "DEFAULTIMG" preferences, defaulting to true. While true,
	 * the first real photo is marked as main. submitContent writes false as soon as it builds any
	 * entry.
	 */
	private boolean defaultImgStatus;
	/**
	 * Profiles whose upload returned a HeadImg, each carrying the server's image id. Its size is
	 * compared with the expected upload count to decide when to finish.
	 */
	ArrayList<Profile> proFileList = new ArrayList<Profile>();
	private DestModel destModel;
	private ReleaseModel model;
	/**
	 * Section image list taken from destModel or model, possibly ending in an add-tile Img with no
	 * id. The click handlers and delDestImg work on this reference, while the adapters fetch the
	 * list again through the getter. The two show the same entries only as long as the getter
	 * returns this list.
	 */
	private List<Img> destListfiles;
	/**
	 * Running counter that gives each locally added photo a distinct id string. Deletions use that
	 * id to find the matching entry in photoList.
	 */
	private int itemId = 0;
	/**
	 * Compressed file paths. Slot n belongs to the nth photoList entry that has a profile, the
	 * same n that is stored with profile.setIndex.
	 */
	private String[] filePath = null;
	/**
	 * Grid data for the plain adapter. New photos are inserted at index 0, so a trailing
	 * placeholder without image id or profile stays last and acts as the add tile while isAdd is
	 * true. Hitting 10 entries drops index 9, which caps the list at nine.
	 */
	private List<BBSPicData> photoList = new ArrayList<BBSPicData>();
	private NoScrollGridView gv_post;
	/**
	 * Created on the main thread while the activity is constructed, so its messages run there. The
	 * worker thread uses it to hand off UI work and network requests.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reached when every expected upload has answered, or directly when there was nothing
			// to upload. The result code is the type number plus 2.
			case 100:
				String content = msg.getData().getString("content");
				// May be null when nothing was uploaded and there is no section list; it is then
				// put as a null extra.
				List<Img> imgs = submitContent();
				if (type.equals("1")) {
					Intent intent = new Intent();
					intent.putExtra("data", (Serializable) imgs);
					intent.putExtra("edDescribe", edDescribe.getText()
							.toString());
					if (defaultImgId != null) {
						intent.putExtra("defaultImgId", defaultImgId);
					}
					setResult(3, intent);
				} else if (type.equals("2")) {
					Intent intent = new Intent();
					intent.putExtra("data", (Serializable) imgs);
					intent.putExtra("edDescribe", edDescribe.getText()
							.toString());
					if (defaultImgId != null) {
						intent.putExtra("defaultImgId", defaultImgId);
					}
					setResult(4, intent);
				} else if (type.equals("3")) {
					Intent intent = new Intent();
					intent.putExtra("data", (Serializable) imgs);
					intent.putExtra("edDescribe", edDescribe.getText()
							.toString());
					if (defaultImgId != null) {
						intent.putExtra("defaultImgId", defaultImgId);
					}
					setResult(5, intent);
				} else if (type.equals("4")) {
					Intent intent = new Intent();
					intent.putExtra("data", (Serializable) imgs);
					intent.putExtra("edDescribe", edDescribe.getText()
							.toString());
					if (defaultImgId != null) {
						intent.putExtra("defaultImgId", defaultImgId);
					}
					setResult(6, intent);
				} else if (type.equals("5")) {
					Intent intent = new Intent();
					intent.putExtra("data", (Serializable) imgs);
					intent.putExtra("edDescribe", edDescribe.getText()
							.toString());
					if (defaultImgId != null) {
						intent.putExtra("defaultImgId", defaultImgId);
					}
					setResult(7, intent);
				}
				// Runs whether or not type matched a branch, so an unknown type finishes without
				// setting a result.
				closeProgressDialog();
				finish();
				break;
			// One message per local photo. The bundle carries the compressed path and the profile
			// that receives the server id.
			case 200:
				Bundle bundle = msg.getData();
				String uploadContent = bundle.getString("content");
				String filePath = bundle.getString("filePath");
				Profile profile = (Profile) bundle.getSerializable("profile");
				// A throw from uploadImg shows the storage toast with the exception text appended,
				// and the remaining photos keep being processed.
				try {
					uploadImg(uploadContent, filePath, profile);
				} catch (Exception ex) {
					Toast.makeText(AllShareSportActivity.this, "请检查存储是否正常"
							+ ex.toString(), Toast.LENGTH_SHORT).show();
				}
				break;
			// Sent by the worker when a profile has no path or compression returns null. The
			// worker stops at that point.
			case 300:
				Toast.makeText(AllShareSportActivity.this, "请检查存储是否正常",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	/**
	 * True while the list in use ends with the add tile, and false once nine real photos fill it.
	 * Counts subtract one for the tile only while this is true.
	 */
	private Boolean isAdd = true;

	/**
	 * Reads the launch extras. destModel and model decide which grid adapter processLogic
	 * installs.
	 */
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_allsharesport);
		engine = Engine.getInstance();
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		destModel = (DestModel) getIntent().getSerializableExtra("destModel");
		model = (ReleaseModel) getIntent().getSerializableExtra("model");
		defaultImgStatus = PreferenceUtil.getPrefBoolean(
				AllShareSportActivity.this, "DEFAULTIMG", MODE_PRIVATE,
				"status", true);
	}

	/**
	 * Binds the title bar; the right-hand text button becomes the save action handled in onClick.
	 */
	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvRight = (TextView) findViewById(R.id.tvTitleRight);
		tv_pnum = (TextView) findViewById(R.id.tv_pnum);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("保存");
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
		gv_post = (NoScrollGridView) findViewById(R.id.gv_post);
		edDescribe = (EditText) findViewById(R.id.edDescribe);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}

	/**
	 * Back closes the screen without a result; the right title button starts the save.
	 */
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			doPublish();
			break;
		}

	}

	/**
	 * The progress dialog opened here is closed by the handler's case 100, on a compression
	 * failure, or from uploadImg's processView.
	 */
	private void doPublish() {
		showProgressDialog("正在上传美图");
		doCompressThread(title);
	}

	/**
	 * Branches on destModel. That branch trims photoList to local files on the main thread before
	 * starting the worker, and the other branch leaves the add tile in place and counts around it.
	 */
	private void doCompressThread(final String title) {
		if (destModel != null) {
			// The add tile has no profile. It is collected first and removed afterwards, because
			// removing inside a for-each over the same list would throw on the next step.
			List<BBSPicData> delDefaultList = new ArrayList<BBSPicData>();
			for (BBSPicData i : photoList) {
				if (i.getProfile() == null) {
					delDefaultList.add(i);
				}
			}
			photoList.removeAll(delDefaultList);
			// Paths starting with "http" are images already on the server, so they are dropped
			// through the iterator and only local files get uploaded. Example: 3 remote images, 2
			// new photos and the tile make 6 entries; 1 is removed here and 3 below, leaving 2 to
			// upload.
			Iterator<BBSPicData> delList = photoList.iterator();
			while (delList.hasNext()) {
				BBSPicData picItem = delList.next();
				boolean isRemote = picItem.getProfile().getPath()
						.startsWith("http");
				if (isRemote) {
					delList.remove();
				}
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Counts only entries with a profile, so filePath slots stay packed even where
					// the tile is skipped.
					int index = 0;
					// Within this branch destModel is already known to be non-null, so the array
					// is sized to the trimmed list.
					if (photoList.size() > 0) {
						if (destModel != null) {
							filePath = new String[photoList.size()];
						} else {
							if (isAdd == true) {
								filePath = new String[photoList.size() - 1];
							} else {
								filePath = new String[photoList.size()];
							}
						}
						for (BBSPicData i : photoList) {
							if (i.getProfile() != null) {
								Profile profile = i.getProfile();
								if (profile.getPath() == null) {
									handler.sendEmptyMessage(300);
									return;
								}
								filePath[index] = PictureCompress
										.StartCompress(profile.getPath(),
												AllShareSportActivity.this);
								// A null return from the compressor aborts the whole save. The 300
								// message shows the storage toast.
								if (filePath[index] == null) {
									handler.sendEmptyMessage(300);
									closeProgressDialog();
									return;
								}
								index++;
							}
						}
					}
					// The second pass reuses the same numbering, so the nth profile is paired with
					// filePath[n] and gets setIndex(n).
					index = 0;
					if (photoList.size() > 0) {
						for (BBSPicData i : photoList) {
							if (i.getProfile() != null) {
								Profile profile = i.getProfile();
								profile.setIndex(index);
								if (profile.getPath() != null) {
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("content", title);
									bundle.putString("filePath",
											filePath[index]);
									bundle.putSerializable("profile", profile);
									msg.setData(bundle);
									msg.what = 200;
									handler.sendMessage(msg);
								}
								index++;
							}
						}
					} else {
						// No local photos remain, so the screen skips uploading and finishes with
						// only the kept server images.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("content", title);
						msg.setData(bundle);
						msg.what = 100;
						handler.sendMessage(msg);
					}

				}
			}).start();
		} else {

			// Without destModel, photoList still holds the add tile while isAdd is true, so the
			// array leaves it out. Example: 3 photos plus tile gives size 4 and 3 slots; nine
			// photos with no tile gives 9 slots.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int index = 0;
					// With only the tile, size minus one is 0, and the else branch below finishes
					// at once without uploading.
					if (photoList.size() - 1 > 0) {
						if (isAdd == true) {
							filePath = new String[photoList.size() - 1];
						} else {
							filePath = new String[photoList.size()];

						}
						for (BBSPicData i : photoList) {
							if (i.getProfile() != null) {
								Profile profile = i.getProfile();
								if (profile.getPath() == null) {
									handler.sendEmptyMessage(300);
									return;
								}
								filePath[index] = PictureCompress
										.StartCompress(profile.getPath(),
												AllShareSportActivity.this);
								if (filePath[index] == null) {
									handler.sendEmptyMessage(300);
									closeProgressDialog();
									return;
								}
								index++;
							}
						}
					}
					// Same pairing as the first pass: the nth profile is sent with filePath[n].
					index = 0;
					if (photoList.size() - 1 > 0) {
						for (BBSPicData i : photoList) {
							if (i.getProfile() != null) {
								Profile profile = i.getProfile();
								profile.setIndex(index);
								if (profile.getPath() != null) {
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putString("content", title);
									bundle.putString("filePath",
											filePath[index]);
									bundle.putSerializable("profile", profile);
									msg.setData(bundle);
									msg.what = 200;
									handler.sendMessage(msg);
								}
								index++;
							}
						}
					} else {
						// Only the add tile is present, so the screen finishes directly with the
						// description and no new images.
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("content", title);
						msg.setData(bundle);
						msg.what = 100;
						handler.sendMessage(msg);
					}

				}
			}).start();
		}

	}

	/**
	 * Hides the soft keyboard attached to the window of the given field.
	 */
	public void closeInput(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	/**
	 * Seeds the grid with the add tile, then switches to a section-backed grid if destModel or
	 * model carries the section for this type.
	 */
	@Override
	protected void processLogic() {
		BBSPicData photo = new BBSPicData();
		photo.setPhotoBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.release_beautiful_scenery));
		photoList.add(photo);
		adapter = new GridAdapter(AllShareSportActivity.this);
		gv_post.setAdapter(adapter);

		// The branch is chosen by type, and a missing section leaves destListfiles null.
		if (destModel != null) {
			if (destModel.getSceneInfo() != null && type.equals("1")) {
				destListfiles = destModel.getSceneInfo().getImgList();
				edDescribe.setText(destModel.getSceneInfo().getDes());
			} else if (destModel.getFoodInfo() != null && type.equals("2")) {
				destListfiles = destModel.getFoodInfo().getImgList();
				edDescribe.setText(destModel.getFoodInfo().getDes());
			} else if (destModel.getActivityInfo() != null && type.equals("3")) {
				destListfiles = destModel.getActivityInfo().getImgList();
				edDescribe.setText(destModel.getActivityInfo().getDes());
			} else if (destModel.getStayInfo() != null && type.equals("4")) {
				destListfiles = destModel.getStayInfo().getImgList();
				edDescribe.setText(destModel.getStayInfo().getDes());
			} else if (destModel.getShoppingInfo() != null && type.equals("5")) {
				destListfiles = destModel.getShoppingInfo().getImgList();
				edDescribe.setText(destModel.getShoppingInfo().getDes());
			}
			// Without an image list for the type, the screen works as with no destination: the
			// plain grid.
			if (destListfiles == null) {
				destModel = null;
			}
		}
		// Each remote image is mirrored into photoList with its URL as the profile path.
		// doCompressThread later uses that path to skip it, and delDestImg uses it to find the
		// mirror.
		if (destModel != null) {
			for (int i = 0; i < destListfiles.size(); i++) {
				Profile profile = new Profile();
				profile.setPath(destListfiles.get(i).getOrientUrl());
				profile.setId(destListfiles.get(i).getImgId());
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 9;
				Bitmap bitmap = CommUtil.getImageThumbnail(
						destListfiles.get(i).getOrientUrl(), 70, 70);
				BBSPicData destPhoto = new BBSPicData();
				destPhoto.setPhotoBitmap(bitmap);
				destPhoto.setImageId(destListfiles.get(i).getImgId());
				destPhoto.setProfile(profile);
				// Inserting at 0 reverses the order ahead of the tile. Images A, B, C become C, B,
				// A, tile.
				photoList.add(0, destPhoto);
				// The tile stays last, so at 10 entries index 9 is the tile. After nine images the
				// tile is gone and isAdd turns false.
				if (photoList.size() == 10) {
					photoList.remove(9);
					isAdd = false;
				}
			}

			// Appends an add tile to the section list while it holds fewer than nine images.
			// GridAdapterOther treats a last entry without an id as that tile.
			if (destListfiles.size() < 9) {
				Img img = new Img();
				img.setPhotoBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.release_beautiful_scenery));
				img.setImgStatus(false);
				destListfiles.add(img);
			}

			adapterOther = new GridAdapterOther(AllShareSportActivity.this);

			gv_post.setAdapter(adapterOther);
		}
		// Runs after the destModel block, so when both extras carry the section, destListfiles and
		// the grid adapter end up coming from model.
		if (model != null) {
			if (model.getSceneInfo() != null && type.equals("1")) {
				destListfiles = model.getSceneInfo().getImgList();
				edDescribe.setText(model.getSceneInfo().getDes());
			} else if (model.getFoodInfo() != null && type.equals("2")) {
				destListfiles = model.getFoodInfo().getImgList();
				edDescribe.setText(model.getFoodInfo().getDes());
			} else if (model.getActivityInfo() != null && type.equals("3")) {
				destListfiles = model.getActivityInfo().getImgList();
				edDescribe.setText(model.getActivityInfo().getDes());
			} else if (model.getStayInfo() != null && type.equals("4")) {
				destListfiles = model.getStayInfo().getImgList();
				edDescribe.setText(model.getStayInfo().getDes());
			} else if (model.getShoppingInfo() != null && type.equals("5")) {
				destListfiles = model.getShoppingInfo().getImgList();
				edDescribe.setText(model.getShoppingInfo().getDes());
			}
			if (destListfiles != null) {
				// Saved entries keep their path and id on their own profile, unlike the destModel
				// case, which reads them from the Img itself.
				for (int i = 0; i < destListfiles.size(); i++) {
					Profile profile = new Profile();
					profile.setPath(destListfiles.get(i).getProfile().getPath());
					profile.setId(destListfiles.get(i).getProfile().getImgId());
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 9;
					Bitmap bitmap = CommUtil.getImageThumbnail(destListfiles
							.get(i).getOrientUrl(), 70, 70);
					BBSPicData destPhoto = new BBSPicData();
					destPhoto.setPhotoBitmap(bitmap);
					destPhoto.setImageId(destListfiles.get(i).getProfile()
							.getImgId());
					destPhoto.setProfile(profile);
					// Same front insertion and nine-entry cap as for destModel, with the tile
					// sitting at index 9 when it is dropped.
					photoList.add(0, destPhoto);
					if (photoList.size() == 10) {
						photoList.remove(9);
						isAdd = false;
					}
				}
				// Adds the add tile that GridAdapterThree recognises as a last entry without a
				// profile.
				if (destListfiles.size() < 9) {
					Img img = new Img();
					img.setPhotoBitmap(BitmapFactory.decodeResource(getResources(),
							R.drawable.release_beautiful_scenery));
					img.setImgStatus(false);
					destListfiles.add(img);
				}

				adapterThree = new GridAdapterThree(AllShareSportActivity.this);

				gv_post.setAdapter(adapterThree);
			} else {
				// Only a description was saved for the type: the plain grid, as with no model.
				model = null;
			}
		}

	}

	/**
	 * Adapter over photoList for the case without a usable section list. Positions map directly to
	 * photoList indexes, the tile included.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holders are reused, so every visibility below is set in both directions to clear state
		 * left by a recycled cell.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			BBSPicData data = photoList.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_publish_item,
						parent, false);
				holder = new ViewHolder();
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_close);
				holder.iv_main = (TextView) convertView
						.findViewById(R.id.iv_main);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the add tile has no image id, so it never shows a delete icon.
			if (data.getImageId() == null) {
				holder.iv_del.setVisibility(View.GONE);
			} else {
				holder.iv_del.setVisibility(View.VISIBLE);
			}

			// Before any choice, the first real photo is badged as main while defaultImgStatus is
			// true. A mainImg returned from SingleBigPicActivity replaces that rule below.
			if (position == 0 && data.getImageId() != null && defaultImgStatus) {
				holder.iv_main.setVisibility(View.VISIBLE);
			} else {
				holder.iv_main.setVisibility(View.GONE);

			}
			if (mainImg != -1) {
				if (position == mainImg) {
					holder.iv_main.setVisibility(View.VISIBLE);
				} else {
					holder.iv_main.setVisibility(View.GONE);
				}
			}

			holder.iv_photo.setImageBitmap(data.getPhotoBitmap());

			// The position is kept in the view's tag because the listener is created per bind and
			// the cell may be recycled for another position.
			holder.iv_photo.setTag(position);
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int position = (Integer) view.getTag();
					// The last cell is the add tile while isAdd is true, so a tap there opens the
					// source chooser instead of the large view.
					if (isAdd && position == photoList.size() - 1) {
						showPopupWindow(AllShareSportActivity.this);
					} else {
						Intent intent = new Intent(context,
								SingleBigPicActivity.class);
						String path = photoList.get(position).getProfile()
								.getPath();
						intent.putExtra("imagePath", path);
						intent.putExtra("position", position);
						// The "mainImg" extra is sent only while no choice has been made yet, and
						// it is always 0.
						if(mainImg==-1)
						{
							intent.putExtra("mainImg", 0);
						}
						startActivityForResult(intent, 1);
					}
				}
			});

			// The counter excludes the tile while it is present. Example: 4 photos plus tile shows
			// "4/9", and nine photos with no tile shows "9/9".
			if (isAdd) {
				tv_pnum.setText(String.valueOf(photoList.size() - 1) + "/9");
			} else {
				tv_pnum.setText(String.valueOf(photoList.size()) + "/9");
			}

			// Status 0 tells showDelDialog to delete from photoList by image id.
			holder.iv_del.setTag(position);
			holder.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showDelDialog(view, 0);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_photo;
			public ImageView iv_del;
			public TextView iv_main;
		}

	}

	/**
	 * After confirmation, status 0 deletes from photoList and any other status deletes from the
	 * section list through delDestImg.
	 */
	private void showDelDialog(final View view, final Integer status) {
		new DialogUtils().showDialog(AllShareSportActivity.this, "确定删除该图片",
				"", new DialogUtils.DialogCallback() {

					@Override
					public void doSure() {
						if (status == 0) {
							int position = (Integer) view.getTag();
							String imgId = photoList.get(position)
									.getImageId();
							// Finds the first entry with the tapped image id. The break right
							// after remove prevents the for-each from stepping on the changed
							// list.
							for (BBSPicData i : photoList) {
								if (i.getImageId() != null) {
									if (i.getImageId().equals(imgId)) {

										photoList.remove(i);

										// Dropping from nine photos to eight restores the add tile
										// at the end, so the user can add again.
										if (photoList.size() == 8
												&& isAdd == false) {
											BBSPicData photo = new BBSPicData();
											photo.setPhotoBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.release_beautiful_scenery));
											photoList.add(photo);
											isAdd = true;
										}
										adapter.notifyDataSetChanged();
										break;
									}
								}
							}
						} else {
							delDestImg((Integer) view.getTag());
						}
					}

					@Override
					public void doDismiss() {

					}
				});
	}

	/**
	 * 删除编辑/已存图片表格（destListfiles）中的一张，连同 photoList 中同一路径的本地图片（否则仍会上传），
	 * 并刷新当前显示的表格
	 */
	private void delDestImg(int position) {
		// Matches by identity, and only entries with an id count, so the add tile can never be
		// removed here.
		Img img = destListfiles.get(position);
		for (Img i : destListfiles) {
			if (i.getImgId() != null) {
				if (i == img) {

					destListfiles.remove(i);
					// Local additions keep their path on the profile, while server images carry it
					// as the orient URL. The photoList mirror has the same path as its profile
					// path in both cases.
					String path = i.getProfile() != null ? i.getProfile().getPath() : i.getOrientUrl();
					for (BBSPicData p : photoList) {
						if (p.getProfile() != null && path.equals(p.getProfile().getPath())) {
							// Removing the mirror keeps doCompressThread from uploading a deleted
							// photo. The break prevents iterating on after the change.
							photoList.remove(p);
							break;
						}
					}

					// Going from nine images to eight restores the trailing add tile. The notify
					// below refreshes whichever adapter the grid currently holds.
					if (destListfiles.size() == 8
							&& isAdd == false) {
						Img photo = new Img();
						photo.setPhotoBitmap(BitmapFactory
								.decodeResource(
										getResources(),
										R.drawable.release_beautiful_scenery));
						destListfiles.add(photo);
						isAdd = true;
					}
					((BaseAdapter) gv_post.getAdapter()).notifyDataSetChanged();
					break;
				}
			}
		}
	}

	/**
	 * Shows the take-photo / pick-photo / cancel sheet at the bottom of the screen.
	 */
	private void showPopupWindow(Context mContext) {
		// This freshly inflated view serves only as the anchor for showAtLocation.
		View parent = LayoutInflater.from(this).inflate(
				R.layout.activity_publish_bbs, null);

		LayoutInflater mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vPopWindow = mLayoutInflater.inflate(
				R.layout.layout_ppwindows_modifyheadimg, null, false);
		// The final true makes the popup focusable, so it takes key events and the back handler
		// below can close it.
		popWindow = new PopupWindow(vPopWindow, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		Button btnTakePhone = (Button) vPopWindow
				.findViewById(R.id.btnTakePhone);
		btnTakePhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}
				takePhotos();
			}

		});

		// The picker is told how many photos exist and the maximum of nine, and it answers under
		// request code 2000.
		Button btnSelectPhoto = (Button) vPopWindow
				.findViewById(R.id.btnSelectPhoto);
		btnSelectPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}

				Intent intent = new Intent();
				intent.setClass(AllShareSportActivity.this,
						ImgFileListActivity.class);

				// Counts the grid's child views rather than list entries, so it equals the photo
				// count only while every cell, tile included, is laid out.
				intent.putExtra("picNo", gv_post.getChildCount() - 1);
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

		popWindow.setAnimationStyle(R.style.PopupAnimation);
		// Gives the popup a background drawable behind the sheet.
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popWindow.setBackgroundDrawable(dw);

		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		// Focus is needed so the popup receives the back key
		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		// Back closes the sheet and clears popWindow instead of reaching the activity.
		vPopWindow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popWindow.dismiss();
					popWindow = null;
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Prepares an output file and starts the camera. The photo is read back from photoUri in
	 * onActivityResult.
	 */
	private void takePhotos() {
		// The directory is created on first use, and the mkdirs result is not checked.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/campusgang/Cache/upload");
		if (!dir.exists()) {
			dir.mkdirs();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The file name is the capture time to the second, with no extension, so two captures
		// within one second reuse the same file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String filename = sdf.format(new Date());
		File filePic = new File(dir, filename);

		photoUri = Uri.fromFile(filePic);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);// set the image file
															// name
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, CAMERA);

	}

	/**
	 * -1 means no main image was chosen. Otherwise it holds the grid position returned by
	 * SingleBigPicActivity ("MainImg", or 100 when missing, which matches no cell). Adapters badge
	 * that position, and submitContent uses it as an index into the built list.
	 */
	private int mainImg = -1;
	/**
	 * Non-null once SingleBigPicActivity has returned a main choice; submitContent then uses
	 * mainImg instead of the first-item default.
	 */
	private String types;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// Result 1 from the large view carries the main-image choice, and a refresh moves the
		// badge.
		if (requestCode == 1 && resultCode == 1) {
			// Any Intent-returning result code 2 is handled as a deletion below, whatever the
			// request code.
			mainImg = data.getIntExtra("MainImg", 100);
			types = data.getStringExtra("type");
			if (destModel != null) {
				adapterOther.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		// With a section list, the returned position indexes destListfiles, so the deletion goes
		// through delDestImg.
		if (resultCode == 2 && destListfiles != null) {
			// 编辑/已存图片表格中，position 是 destListfiles 的位置
			delDestImg(data.getIntExtra("position", 1000));
		} else
		if (resultCode == 2) {
			// Without a section list the position indexes photoList. A missing extra gives 1000,
			// which is out of range.
			int position = data.getIntExtra("position", 1000);
			String imgId = photoList.get(position).getImageId();
			// Matches are collected first and removed afterwards, so the list is not changed while
			// it is being iterated.
			List<BBSPicData> delList = new ArrayList<BBSPicData>();
			for (BBSPicData i : photoList) {
				if (i.getImageId() != null) {
					if (i.getImageId().equals(imgId)) {
						delList.add(i);
					}
				}
			}
			photoList.removeAll(delList);

			// As in showDelDialog, going from nine photos to eight brings the add tile back.
			if (photoList.size() == 8 && isAdd == false) {
				BBSPicData photo = new BBSPicData();
				photo.setPhotoBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.release_beautiful_scenery));
				photoList.add(photo);
				isAdd = true;
			}
			adapter.notifyDataSetChanged();

		}

		// Cancelled picks and camera captures change nothing. super is only called on this path.
		if (resultCode != RESULT_CANCELED) {
			if (requestCode == CAMERA) {
				// The last section entry is taken to be the add tile. It is removed so the new
				// photo goes before it, and it is re-added below while there is room. Example: 3
				// images plus tile becomes 3, then 4, then 5 with the tile again.
				if (destListfiles != null) {
					destListfiles.remove(destListfiles.size() - 1);
				}
				Profile profile = new Profile();
				String path = photoUri.getPath();
				profile.setPath(path);
				profile.setId(String.valueOf(itemId));
				Bitmap bitmap = CommUtil.getImageThumbnail(path, 70, 70);
				BBSPicData photo = new BBSPicData();
				photo.setPhotoBitmap(bitmap);
				photo.setProfile(profile);
				photo.setImageId(String.valueOf(itemId));
				// Front insertion keeps the photoList tile last, so the size-10 check below drops
				// exactly the tile.
				photoList.add(0, photo);

				if (destListfiles != null) {
					Img img = new Img();
					img.setImgId(String.valueOf(itemId));
					img.setPhotoBitmap(bitmap);
					img.setProfile(profile);
					destListfiles.add(img);

					// With eight images before the capture, the list reaches nine here and gets no
					// new tile.
					if (destListfiles.size() < 9) {
						Img placeholderImg = new Img();
						placeholderImg.setPhotoBitmap(BitmapFactory.decodeResource(
								getResources(),
								R.drawable.release_beautiful_scenery));
						placeholderImg.setImgStatus(false);
						destListfiles.add(placeholderImg);
					}
				}
				// The tenth entry is the tile. Dropping it at nine photos turns isAdd false so the
				// counters stop subtracting it.
				if (photoList.size() == 10) {
					photoList.remove(9);
					isAdd = false;
				}
				if (destModel != null) {
					adapterOther.notifyDataSetChanged();
				} else if (model != null) {
					adapterThree.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
				// Incremented only after use, so the next photo gets a different id.
				itemId++;
			} else if (requestCode == 2000) {

				// Without extras the method returns before super.onActivityResult is reached.
				Bundle bundle = data.getExtras();
				if (null == bundle)
					return;

				ArrayList<String> listfiles = bundle
						.getStringArrayList("files");

				// Each picked file goes through the same steps as a camera capture: tile swap in
				// destListfiles, front insertion, cap at nine and a new itemId.
				for (int i = 0; i < listfiles.size(); i++) {
					if (destListfiles != null) {
						destListfiles.remove(destListfiles.size() - 1);
					}
					Profile profile = new Profile();
					profile.setPath(listfiles.get(i));
					profile.setId(String.valueOf(itemId));

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 9;
					Bitmap bitmap = CommUtil.getImageThumbnail(
							listfiles.get(i), 70, 70);
					BBSPicData photo = new BBSPicData();
					photo.setPhotoBitmap(bitmap);
					photo.setImageId(String.valueOf(itemId));
					photo.setProfile(profile);
					photoList.add(0, photo);

					if (destListfiles != null) {
						Img img = new Img();
						img.setImgId(String.valueOf(itemId));
						img.setPhotoBitmap(bitmap);
						img.setProfile(profile);
						destListfiles.add(img);

						if (destListfiles.size() < 9) {
							Img placeholderImg = new Img();
							placeholderImg.setPhotoBitmap(BitmapFactory.decodeResource(
									getResources(),
									R.drawable.release_beautiful_scenery));
							placeholderImg.setImgStatus(false);
							destListfiles.add(placeholderImg);
						}
					}
					if (photoList.size() == 10) {
						photoList.remove(9);
						isAdd = false;
					}
					itemId++;
				}
				if (destModel != null) {
					adapterOther.notifyDataSetChanged();
				} else if (model != null) {
					adapterThree.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Builds the image list returned to the caller. Without a usable section it contains only
	 * uploaded files; with destModel it also carries the server images that were kept.
	 */
	private List<Img> submitContent() {
		List<Img> imgs = new ArrayList<Img>();
		// Returns null, not an empty list, when nothing was uploaded and there is no section list.
		if (proFileList.size() == 0 && destListfiles == null) {
			imgs = null;
		} else if (proFileList.size() > 0 || destListfiles.size() > 0) {
			if (destModel != null) {
				List<Img> list = null;
				if (destModel.getSceneInfo() != null && type.equals("1")) {
					list = destModel.getSceneInfo().getImgList();
				} else if (destModel.getFoodInfo() != null && type.equals("2")) {
					list = destModel.getFoodInfo().getImgList();
				} else if (destModel.getActivityInfo() != null
						&& type.equals("3")) {
					list = destModel.getActivityInfo().getImgList();
				} else if (destModel.getStayInfo() != null && type.equals("4")) {
					list = destModel.getStayInfo().getImgList();
				} else if (destModel.getShoppingInfo() != null
						&& type.equals("5")) {
					list = destModel.getShoppingInfo().getImgList();
				}

				// Only entries with both an id and a thumb URL are kept. Locally added Imgs and
				// the tile get no thumb URL in this code, so they are skipped here and appear
				// through proFileList instead.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getImgId() != null
							&& list.get(i).getThumbUrl() != null) {
						Img img = new Img();
						img.setImgId(list.get(i).getImgId());
						img.setThumbUrl(list.get(i).getThumbUrl());
						imgs.add(img);
					}
				}
				// Uploaded files follow the kept server images, each with the server id and its
				// profile attached.
				for (int i = 0; i < proFileList.size(); i++) {
					if (proFileList.get(i).getImgId() != null) {
						Img img = new Img();
						img.setImgId(proFileList.get(i).getImgId());
						img.setThumbUrl(proFileList.get(i).getThumbUrl());
						img.setProfile(proFileList.get(i));
						imgs.add(img);
					}
				}
				// With a main choice, the entry at index mainImg becomes the default. Otherwise
				// the first entry does while defaultImgStatus is true. Either way the preference
				// is set to false, so later visits no longer badge the first photo automatically.
				for (int i = 0; i < imgs.size(); i++) {
					if (types != null) {
						if (i == mainImg) {
							defaultImgId = imgs.get(i).getImgId();
						}
						PreferenceUtil.setPrefBoolean(
								AllShareSportActivity.this, "DEFAULTIMG", MODE_PRIVATE,
								"status", false);
					} else {
						if (i == 0 && defaultImgStatus == true) {
							defaultImgId = imgs.get(i).getImgId();
						}
						PreferenceUtil.setPrefBoolean(
								AllShareSportActivity.this, "DEFAULTIMG", MODE_PRIVATE,
								"status", false);
					}
				}
			} else {
				// Without destModel the list is built only from uploaded profiles, and the default
				// is chosen in the same pass by the same rule.
				for (int i = 0; i < proFileList.size(); i++) {
					if (proFileList.get(i).getImgId() != null) {
						Img img = new Img();
						img.setImgId(proFileList.get(i).getImgId());
						img.setThumbUrl(proFileList.get(i).getThumbUrl());
						img.setProfile(proFileList.get(i));
						imgs.add(img);
					}
					if (types != null) {
						if (i == mainImg) {
							defaultImgId = proFileList.get(i).getImgId();
						}
						PreferenceUtil.setPrefBoolean(
								AllShareSportActivity.this, "DEFAULTIMG", MODE_PRIVATE,
								"status", false);
					} else {
						if (i == 0 && defaultImgStatus == true) {
							defaultImgId = proFileList.get(i).getImgId();
						}
						PreferenceUtil.setPrefBoolean(
								AllShareSportActivity.this, "DEFAULTIMG", MODE_PRIVATE,
								"status", false);
					}
				}
			}
		}
		return imgs;
	}

	/**
	 * Adapter over the section image list of destModel. Each call fetches the list through the
	 * getter picked by type, and no matching section yields a count of 0.
	 */
	public class GridAdapterOther extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public GridAdapterOther(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			int count = 0;
			if (destModel.getSceneInfo() != null && type.equals("1")) {
				count = destModel.getSceneInfo().getImgList().size();
			} else if (destModel.getFoodInfo() != null && type.equals("2")) {
				count = destModel.getFoodInfo().getImgList().size();
			} else if (destModel.getActivityInfo() != null && type.equals("3")) {
				count = destModel.getActivityInfo().getImgList().size();
			} else if (destModel.getStayInfo() != null && type.equals("4")) {
				count = destModel.getStayInfo().getImgList().size();
			} else if (destModel.getShoppingInfo() != null && type.equals("5")) {
				count = destModel.getShoppingInfo().getImgList().size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Img img = null;
			if (destModel.getSceneInfo() != null && type.equals("1")) {
				img = destModel.getSceneInfo().getImgList().get(position);
			} else if (destModel.getFoodInfo() != null && type.equals("2")) {
				img = destModel.getFoodInfo().getImgList().get(position);
			} else if (destModel.getActivityInfo() != null && type.equals("3")) {
				img = destModel.getActivityInfo().getImgList().get(position);
			} else if (destModel.getStayInfo() != null && type.equals("4")) {
				img = destModel.getStayInfo().getImgList().get(position);
			} else if (destModel.getShoppingInfo() != null && type.equals("5")) {
				img = destModel.getShoppingInfo().getImgList().get(position);
			}
			return img;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Looks up the Img for this position the same way getCount does, so both read the same
		 * list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Img img = null;
			if (destModel.getSceneInfo() != null && type.equals("1")) {
				img = destModel.getSceneInfo().getImgList().get(position);
			} else if (destModel.getFoodInfo() != null && type.equals("2")) {
				img = destModel.getFoodInfo().getImgList().get(position);
			} else if (destModel.getActivityInfo() != null && type.equals("3")) {
				img = destModel.getActivityInfo().getImgList().get(position);
			} else if (destModel.getStayInfo() != null && type.equals("4")) {
				img = destModel.getStayInfo().getImgList().get(position);
			} else if (destModel.getShoppingInfo() != null && type.equals("5")) {
				img = destModel.getShoppingInfo().getImgList().get(position);
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_publish_item,
						parent, false);
				holder = new ViewHolder();
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_close);
				holder.iv_main = (TextView) convertView
						.findViewById(R.id.iv_main);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Entries without an id, meaning the add tile, get no delete icon.
			if (img.getImgId() == null) {
				holder.iv_del.setVisibility(View.GONE);
			} else {
				holder.iv_del.setVisibility(View.VISIBLE);
			}

			// The main badge follows the default id stored in destModel. A later choice from
			// SingleBigPicActivity replaces it below.
			if (destModel.getDefaultImgId() != null
					&& destModel.getDefaultImgId().equals(img.getImgId())) {
				holder.iv_main.setVisibility(View.VISIBLE);
			} else if (destModel == null) {
				if (position == 0 && img.getImgId() != null
						&& defaultImgStatus == true) {
					holder.iv_main.setVisibility(View.VISIBLE);
				} else {
					holder.iv_main.setVisibility(View.GONE);
				}
			} else {
				holder.iv_main.setVisibility(View.GONE);
			}
			if (mainImg != -1) {
				if (position == mainImg) {
					holder.iv_main.setVisibility(View.VISIBLE);
				} else {
					holder.iv_main.setVisibility(View.GONE);
				}
			}

			// Server images load their orient URL through ImageLoader. Local additions and the
			// tile are drawn from the bitmap they carry.
			String imgUrl = img.getOrientUrl();

			if (imgUrl != null) {
				imageLoader.displayImage(imgUrl, holder.iv_photo);
			} else {
				if (img.getPhotoBitmap() != null) {
					holder.iv_photo.setImageBitmap(img.getPhotoBitmap());
					img.setImgStatus(true);
				}
				// Falls back to the placeholder drawable when the Img has no bitmap and was never
				// drawn from one.
				if (img.isImgStatus() == false) {
					holder.iv_photo.setImageDrawable(getResources().getDrawable(
							R.drawable.release_beautiful_scenery));
				}
			}

			holder.iv_photo.setTag(position);
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int position = (Integer) view.getTag();
					// The last entry counts as the add tile only when it has no id, so a real
					// image in the ninth slot still opens the large view.
					if (position == destListfiles.size() - 1
							&& destListfiles.get(position).getImgId() == null) {
						showPopupWindow(AllShareSportActivity.this);
					} else {
						Intent intent = new Intent(context,
								SingleBigPicActivity.class);
						String path;
						// Server images pass their URL and an "http" marker; local additions pass
						// the file path from their profile.
						if (destListfiles.get(position).getOrientUrl() != null) {
							path = destListfiles.get(position).getOrientUrl();
							boolean http = path.startsWith("http");
							if (http) {
								intent.putExtra("http", "http");
							}
						} else {
							path = destListfiles.get(position).getProfile()
									.getPath();
						}
						intent.putExtra("imagePath", path);
						intent.putExtra("position", position);
						intent.putExtra("defaultImgUrl",
								destModel.getDefaultImgUrl());
						startActivityForResult(intent, 1);
					}
				}
			});

			// Counts section entries and excludes the tile while isAdd is true.
			if (isAdd) {
				tv_pnum.setText(String.valueOf(destListfiles.size() - 1) + "/9");
			} else {
				tv_pnum.setText(String.valueOf(destListfiles.size()) + "/9");
			}

			holder.iv_del.setTag(position);
			// Status 1 routes the confirmed deletion to delDestImg with this position.
			holder.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showDelDialog(view, 1);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_photo;
			public ImageView iv_del;
			public TextView iv_main;
		}

	}

	/**
	 * Adapter over the section image list of model. It mirrors GridAdapterOther but reads paths
	 * and ids from each Img's profile.
	 */
	public class GridAdapterThree extends BaseAdapter {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public GridAdapterThree(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			int count = 0;
			if (model.getSceneInfo() != null && type.equals("1")) {
				count = model.getSceneInfo().getImgList().size();
			} else if (model.getFoodInfo() != null && type.equals("2")) {
				count = model.getFoodInfo().getImgList().size();
			} else if (model.getActivityInfo() != null && type.equals("3")) {
				count = model.getActivityInfo().getImgList().size();
			} else if (model.getStayInfo() != null && type.equals("4")) {
				count = model.getStayInfo().getImgList().size();
			} else if (model.getShoppingInfo() != null && type.equals("5")) {
				count = model.getShoppingInfo().getImgList().size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Img img = null;
			if (model.getSceneInfo() != null && type.equals("1")) {
				img = model.getSceneInfo().getImgList().get(position);
			} else if (model.getFoodInfo() != null && type.equals("2")) {
				img = model.getFoodInfo().getImgList().get(position);
			} else if (model.getActivityInfo() != null && type.equals("3")) {
				img = model.getActivityInfo().getImgList().get(position);
			} else if (model.getStayInfo() != null && type.equals("4")) {
				img = model.getStayInfo().getImgList().get(position);
			} else if (model.getShoppingInfo() != null && type.equals("5")) {
				img = model.getShoppingInfo().getImgList().get(position);
			}
			return img;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Img img = null;
			if (model.getSceneInfo() != null && type.equals("1")) {
				img = model.getSceneInfo().getImgList().get(position);
			} else if (model.getFoodInfo() != null && type.equals("2")) {
				img = model.getFoodInfo().getImgList().get(position);
			} else if (model.getActivityInfo() != null && type.equals("3")) {
				img = model.getActivityInfo().getImgList().get(position);
			} else if (model.getStayInfo() != null && type.equals("4")) {
				img = model.getStayInfo().getImgList().get(position);
			} else if (model.getShoppingInfo() != null && type.equals("5")) {
				img = model.getShoppingInfo().getImgList().get(position);
			}
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_publish_item,
						parent, false);
				holder = new ViewHolder();
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.iv_del = (ImageView) convertView
						.findViewById(R.id.iv_close);
				holder.iv_main = (TextView) convertView
						.findViewById(R.id.iv_main);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Delete visibility follows the profile's image id. An Img without a profile (the
			// tile) gets it hidden further below.
			if (img.getProfile() != null) {
				if (img.getProfile().getImgId() == null) {
					holder.iv_del.setVisibility(View.GONE);
				} else {
					holder.iv_del.setVisibility(View.VISIBLE);
				}
			}

			// The stored default id is compared as a string against each Img's id to place the
			// main badge.
			if (model.getDefaultImgId() != null) {
				if (String.valueOf(model.getDefaultImgId()).equals(
						img.getImgId())) {
					holder.iv_main.setVisibility(View.VISIBLE);
				} else if (model == null) {
					if (position == 0 && img.getProfile().getImgId() != null
							&& defaultImgStatus == true) {
						holder.iv_main.setVisibility(View.VISIBLE);
					} else {
						holder.iv_main.setVisibility(View.GONE);
					}
				} else {
					holder.iv_main.setVisibility(View.GONE);
				}
			}
			if (mainImg != -1) {
				if (position == mainImg) {
					holder.iv_main.setVisibility(View.VISIBLE);
				} else {
					holder.iv_main.setVisibility(View.GONE);
				}
			}
			// A thumbnail is decoded from the profile path on every bind. The photoBitmap check
			// below replaces it when the Img already carries a bitmap.
			if (img.getProfile() != null) {
				String imgUrl = img.getProfile().getPath();
				if (imgUrl != null) {
					Bitmap bitmap = CommUtil.getImageThumbnail(img.getProfile()
							.getPath(), 70, 70);
					holder.iv_photo.setImageBitmap(bitmap);
				} else {
					if (img.getPhotoBitmap() != null) {
						holder.iv_photo.setImageBitmap(img.getPhotoBitmap());
						img.setImgStatus(true);
					}
					if (img.isImgStatus() == false) {
						holder.iv_photo.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.release_beautiful_scenery));
					}
				}
			} else {
				holder.iv_del.setVisibility(View.GONE);
			}
			if (img.getPhotoBitmap() != null) {
				holder.iv_photo.setImageBitmap(img.getPhotoBitmap());
				img.setImgStatus(true);
			}
			if (img.isImgStatus() == false) {
				holder.iv_photo.setImageDrawable(getResources().getDrawable(
						R.drawable.release_beautiful_scenery));
			}

			holder.iv_photo.setTag(position);
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int position = (Integer) view.getTag();
					// Here the add tile is the last entry without a profile.
					if (position == destListfiles.size() - 1
							&& destListfiles.get(position).getProfile() == null) {
						showPopupWindow(AllShareSportActivity.this);
					} else {
						Intent intent = new Intent(context,
								SingleBigPicActivity.class);
						String path;
						if (destListfiles.get(position).getOrientUrl() != null) {
							path = destListfiles.get(position).getOrientUrl();
							boolean http = path.startsWith("http");
							if (http) {
								intent.putExtra("http", "http");
							}
						} else {
							path = destListfiles.get(position).getProfile()
									.getPath();
						}
						intent.putExtra("imagePath", path);
						intent.putExtra("position", position);
						// The profile path of the tapped entry is sent as the default image URL.
						intent.putExtra("defaultImgUrl", destListfiles
								.get(position).getProfile().getPath());
						startActivityForResult(intent, 1);
					}
				}
			});

			// Same counter rule as the other adapters, taken from the section list size.
			if (isAdd) {
				tv_pnum.setText(String.valueOf(destListfiles.size() - 1) + "/9");
			} else {
				tv_pnum.setText(String.valueOf(destListfiles.size()) + "/9");
			}

			holder.iv_del.setTag(position);
			holder.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					showDelDialog(view, 1);
				}
			});

			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_photo;
			public ImageView iv_del;
			public TextView iv_main;
		}

	}

	/**
	 * 封装请求服务器参数并上传图片
	 */

	private void uploadImg(final String content, final String filePath,
			final Profile profile) {
		// Sends one compressed file to "user/uploadDestImgFile" with the user's token and id. The
		// reply is parsed by HeadImgParser.
		HeadImgParser headImgVoParser = new HeadImgParser(1);
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/uploadDestImgFile";
		requestVo.context = context;
		// The path received here is compressed once more before upload, and the request carries
		// that result.
		String filePaths = PictureCompress.StartCompress(filePath,
				AllShareSportActivity.this);
		requestVo.file = new File(filePaths);
		requestVo.jsonParser = headImgVoParser;
		// The request map carries the token and userId; the file travels separately in
		// requestVo.file.
		requestVo.requestDataMap = new HashMap<>();
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("userId", engine.getUserId(context));

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object serverResult, boolean hasResult) {
				// A HeadImg reply gives the profile its server id and counts it as uploaded. Any
				// other reply is only shown as a toast, so proFileList stays short and the screen
				// does not finish by itself.
				if (serverResult instanceof HeadImg) {
					HeadImg headImg = (HeadImg) serverResult;
					profile.setImgId(headImg.getFileUploadId());
					proFileList.add(profile);
				} else {
					CommUtil.showToastMessage(AllShareSportActivity.this.context,
							serverResult.toString());
				}
				// This counts the uploads expected before finishing. Without a destination, the
				// list holds the trailing tile while isAdd is true, and only photos once nine fill
				// it. With a destination, placeholders and remote images were already removed.
				int listSize = 0;
				if (destModel == null) {
					if (!isAdd) {
						listSize = photoList.size();
					} else {
						listSize = photoList.size() - 1;
					}
				} else {
					listSize = photoList.size();
				}
				// Fires once, when the last expected reply arrives. Example: 3 photos plus tile
				// without destModel gives a listSize of 3, so the third successful reply sends
				// 100.
				if (listSize == proFileList.size()) {
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
				// Removes the compressed file passed in by the worker once its reply has been
				// handled.
				PictureCompress.deleteFile(new File(filePath));
			}

			// Closes the progress dialog when the request's view step runs; the handler's case 100
			// closes it as well.
			@Override
			public void processView() {
				closeProgressDialog();
			}

		});

	}
}
