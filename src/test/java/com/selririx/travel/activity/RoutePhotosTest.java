/*
 * Drives the photo screen for a route category. Photos come from the camera or from the gallery's
 * albums, sit in a grid with an add tile, and can be viewed big, deleted or made the main image
 * before they are returned to the editor on save. Tests seed device photos first, then open a new
 * route with newScenery or an edited one. grid and count idle the main looper so that they reflect
 * the last action. save finishes the screen and unpacks its Img list, and edit then reopens the
 * category.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.answer;
import static com.selririx.travel.Device.open;
import static com.selririx.travel.Device.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.fragment.HomeFragment;
import com.selririx.travel.imglist.ImgFileListActivity;
import com.selririx.travel.model.DestModel;
import com.selririx.travel.model.Img;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J16: photos for a route category: gallery, camera, the big view, and the image pager. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RoutePhotosTest {
	/**
	 * signIn sets main and home. edit holds the editor once a route is opened and is reused to
	 * reopen a category after it is saved.
	 */
	private MainActivity main;
	private HomeFragment home;
	private EditTravelWayActivity edit;

	private void signIn(String nick) {
		home = Device.home(nick);
		main = (MainActivity) home.getActivity();
	}

	/** A new 专车 route's 美景 photo screen. */
	private AllShareSportActivity newScenery(String nick) {
		signIn(nick);
		home.getView().findViewById(R.id.ll_release).performClick();
		TravelTypeActivity types = open(main, TravelTypeActivity.class);
		types.findViewById(R.id.ll_zhuanche).performClick();
		edit = open(types, EditTravelWayActivity.class);
		edit.findViewById(R.id.rl_beautiful_scenery).performClick();
		return open(edit, AllShareSportActivity.class);
	}

	private static GridView grid(Activity a) {
		// Idling the main looper runs pending posts first, so the grid reflects the last tap or
		// returned result.
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) a.findViewById(R.id.gv_post);
	}

	/** Opens the gallery (its album list) from the grid's add tile. */
	private static ImgFileListActivity gallery(AllShareSportActivity s) {
		// The add tile is always the grid's last item; its popup's gallery button leads to the
		// album list.
		tapItem(grid(s), grid(s).getCount() - 1, R.id.iv_photo);
		Device.popup(s, R.id.btnSelectPhoto).performClick();
		return open(s, ImgFileListActivity.class);
	}

	/** Opens the album, picks the photos of the files, then confirms. */
	private static void pick(ImgFileListActivity g, File... files) {
		// Tapping the first album fills gridView1 with its photos. Each file is matched to a grid
		// item by path, so a file that is not in the album is skipped.
		tapItem((ListView) g.findViewById(R.id.listView1), 0, 0);
		GridView photos = (GridView) g.findViewById(R.id.gridView1);
		for (File f : files) {
			for (int i = 0; i < photos.getCount(); i++) {
				if (f.getPath().equals(photos.getItemAtPosition(i))) {
					tapItem(photos, i, R.id.imageView1);
				}
			}
		}
		// Confirming finishes the gallery, and answer(g) follows, as after every screen here that
		// finishes with a result.
		g.findViewById(R.id.button3).performClick();
		answer(g);
	}

	/** Saves the photo screen (uploading its photos); returns the paths or ids of the images it returns. */
	private static List<String> save(AllShareSportActivity s, boolean paths) {
		s.findViewById(R.id.tvTitleRight).performClick();
		// Saving uploads the photos before the screen finishes, so the finish is awaited rather
		// than checked at once.
		StandIn.await(s::isFinishing);
		List<String> got = new ArrayList<String>();
		@SuppressWarnings("unchecked")
		List<Img> imgs = (List<Img>) shadowOf(s).getResultIntent().getSerializableExtra("data");
		for (Img img : imgs) {
			got.add(paths ? img.getProfile().getPath() : img.getImgId());
		}
		answer(s);
		return got;
	}

	private static String count(Activity s) {
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) s.findViewById(R.id.tv_pnum)).getText().toString();
	}

	@Test
	public void theCameraAndTheGalleryAddPhotosUpToNine() {
		// Nine device photos: after the camera adds one, the gallery may add only eight of them.
		for (int i = 1; i <= 9; i++) {
			Device.devicePhoto("p" + i + ".jpg");
		}
		AllShareSportActivity s = newScenery("杨导");
		tapItem(grid(s), 0, R.id.iv_photo);
		Device.popup(s, R.id.btnTakePhone).performClick();
		// peek leaves the capture intent queued, so Device.shoot can still act on it.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(s).peekNextStartedActivity().getAction());
		Device.shoot(s);
		assertEquals("1/9", count(s));

		ImgFileListActivity g = gallery(s);
		assertEquals("9张", ((TextView) g.findViewById(R.id.filecount_textview)).getText().toString());
		tapItem((ListView) g.findViewById(R.id.listView1), 0, 0);
		GridView photos = (GridView) g.findViewById(R.id.gridView1);
		for (int i = 0; i < 9; i++) {
			tapItem(photos, i, R.id.imageView1);
		}
		// One photo is already taken, so the gallery allows 9 - 1 = 8. The ninth tap is refused
		// with a toast, and the button stays at 8/8.
		assertEquals("最多只能选择8张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("确定(8/8)", ((TextView) g.findViewById(R.id.button3)).getText().toString());
		g.findViewById(R.id.button3).performClick();
		answer(g);
		assertEquals("9/9", count(s));
		// At nine photos the add tile is dropped, so index 8 is a photo, not the tile.
		assertEquals(9, grid(s).getCount()); // full: no add tile
		tapItem(grid(s), 8, R.id.iv_photo); // its last photo: the big view
		open(s, SingleBigPicActivity.class);

		tapItem(grid(s), 0, R.id.iv_close); // one deleted: eight photos and the add tile, all uploaded
		// Deleting asks for confirmation, and btn_sure on the latest dialog gives it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("8/9", count(s));
		assertEquals(8, save(s, true).size());
	}

	@Test
	public void aSavedCategoryReopenedDropsTheDeletedPhotosAndShowsTheNewOne() {
		File a = Device.devicePhoto("a.jpg"), b = Device.devicePhoto("b.jpg"), c = Device.devicePhoto("c.jpg");
		AllShareSportActivity s = newScenery("秦导");
		// Saving the category empty first means the pick below starts from a reopened, saved
		// state.
		s.findViewById(R.id.tvTitleRight).performClick(); // saved without photos, reopened
		StandIn.await(s::isFinishing);
		answer(s);
		edit.findViewById(R.id.rl_beautiful_scenery).performClick();
		s = open(edit, AllShareSportActivity.class);
		pick(gallery(s), a, b);
		List<String> saved = save(s, true);
		assertEquals(2, saved.size());

		edit.findViewById(R.id.rl_beautiful_scenery).performClick();
		s = open(edit, AllShareSportActivity.class);
		assertEquals("2/9", count(s));
		// Two saved photos plus the add tile make 3 items; after this delete, 2 remain.
		tapItem(grid(s), 0, R.id.iv_close); // delete the first, after confirming
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(2, grid(s).getCount());
		pick(gallery(s), c);
		// One kept photo, c and the add tile make 3.
		assertEquals(3, grid(s).getCount());
		// Index 0 is the kept photo of a and b. Deleting it in the big view leaves only c, which
		// is all that save returns.
		tapItem(grid(s), 0, R.id.iv_photo); // the big view of the photo kept, deleted there
		SingleBigPicActivity big = open(s, SingleBigPicActivity.class);
		big.findViewById(R.id.tvRightDelete).performClick();
		answer(big);
		assertEquals(2, grid(s).getCount());
		assertEquals(Arrays.asList(c.getPath()), save(s, true));
	}

	@Test
	public void theBigViewShowsAPhotoTakenTurnedUpright() throws Exception {
		File side = Device.devicePhoto("side.jpg"); // 64 x 48, taken with the phone turned
		// Writing ORIENTATION_ROTATE_90 into the file's EXIF means the upright display must be
		// taller than wide.
		ExifInterface exif = new ExifInterface(side.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		AllShareSportActivity s = newScenery("邹导");
		pick(gallery(s), side);
		tapItem(grid(s), 0, R.id.iv_photo);
		ImageView shown = (ImageView) open(s, SingleBigPicActivity.class).findViewById(R.id.imageView);
		// The wait ends once the image loader has cached this file's URI. The short sleep and the
		// looper idle then let the display finish before the drawable is read. The assertion
		// message reports the actual size.
		StandIn.await(() -> !MemoryCacheUtils.findCacheKeysForImageUri("file://" + side.getPath(),
				ImageLoader.getInstance().getMemoryCache()).isEmpty()); // the image loader has read it too
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight(), bitmap.getHeight() > bitmap.getWidth());
	}

	@Test
	public void inTheEditorsGridTheBigViewDeletesThePhotoTapped() {
		signIn("许导");
		String lake = Device.upload(), hill = Device.upload();
		Device.publish("PrivateCar", "\"dest\":\"千岛湖\",\"destDistance\":\"150000\",\"title\":\"千岛湖看山\","
				+ "\"sceneInfo\":{\"des\":\"湖光山色\",\"imgList\":[{\"imgId\":\"" + lake + "\"},{\"imgId\":\"" + hill
				+ "\"}]},\"defaultImgId\":" + lake + ",\"maxNewMem\":4,\"departCity\":\"杭州\"");
		Device.refresh(home, "千岛湖看山").findViewById(R.id.ll_edit).performClick();
		edit = open(main, EditTravelWayActivity.class);
		edit.findViewById(R.id.rl_beautiful_scenery).performClick();
		AllShareSportActivity s = open(edit, AllShareSportActivity.class);
		// Two published photos plus the add tile make 3 grid items.
		assertEquals(3, grid(s).getCount());
		tapItem(grid(s), 0, R.id.iv_photo);
		SingleBigPicActivity big = open(s, SingleBigPicActivity.class);
		// The first photo is the route's defaultImgId, so its big view labels it as the main
		// image; the second photo's view below does not.
		assertEquals("主图", ((TextView) big.findViewById(R.id.tvSetMainImg)).getText().toString());
		big.findViewById(R.id.ivBack).performClick();
		answer(big);
		tapItem(grid(s), 1, R.id.iv_photo);
		big = open(s, SingleBigPicActivity.class);
		assertTrue(!"主图".equals(((TextView) big.findViewById(R.id.tvSetMainImg)).getText().toString()));
		big.findViewById(R.id.tvRightDelete).performClick();
		answer(big);
		assertEquals(2, grid(s).getCount());
		// Deleting hill leaves only lake, and save(s, false) returns image ids rather than paths.
		assertEquals(Arrays.asList(lake), save(s, false));
	}

	@Test
	public void anEditedRoutesCategoryWithoutPhotosOrWithoutThatCategoryOpensAnEmptyGrid() {
		File a = Device.devicePhoto("a.jpg");
		signIn("曹导");
		Device.publish("PrivateCar", "\"dest\":\"西湖\",\"destDistance\":\"10000\",\"title\":\"西湖漫步\","
				+ "\"sceneInfo\":{\"des\":\"断桥\",\"imgList\":[]},\"maxNewMem\":3,\"departCity\":\"杭州\"");
		Device.refresh(home, "西湖漫步").findViewById(R.id.ll_edit).performClick();
		edit = open(main, EditTravelWayActivity.class);
		edit.findViewById(R.id.rl_beautiful_scenery).performClick();
		AllShareSportActivity s = open(edit, AllShareSportActivity.class);
		assertEquals("0/9", count(s)); // no photo, so no main image
		pick(gallery(s), a);
		assertEquals("1/9", count(s));

		// The edit extra is the route the editor was opened with. It has no food category, so the
		// screen started with title 美食 and type 2 opens empty.
		DestModel route = (DestModel) edit.getIntent().getSerializableExtra("edit"); // it has no 美食
		s = Robolectric.buildActivity(AllShareSportActivity.class,
				new Intent().putExtra("title", "美食").putExtra("type", "2").putExtra("destModel", route)).setup().get();
		assertEquals("0/9", count(s));
	}

	@Test
	public void theImagePagerSwipesThroughThePicturesFromThePositionGiven() {
		ArrayList<String> pics = new ArrayList<String>(Arrays.asList("http://mobile.travelapp.example:8081/files/a.jpg",
				"http://mobile.travelapp.example:8081/files/b.jpg", "http://mobile.travelapp.example:8081/files/c.jpg"));
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class,
				new Intent().putExtra("position", 1).putExtra("picList", pics)).setup().get();
		TextView indicator = (TextView) pager.findViewById(R.id.indicator);
		// position 1 opens the second picture, so the indicator reads 2/3, and moving to item 2
		// reads 3/3.
		assertEquals("2/3", indicator.getText().toString());
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		pages.setCurrentItem(2);
		assertEquals("3/3", indicator.getText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		// Each built page's image is tapped; the pager only needs to be finishing after any of
		// these taps.
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).findViewById(R.id.image).performClick();
		}
		assertTrue(pager.isFinishing());
	}
}
