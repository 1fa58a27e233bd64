/*
 * Tests the guide's profile: MeActivity shows the guide's data, and EditInfoActivity edits the
 * nickname, job, introduction, avatar and photo tiles. The first test follows a successful edit
 * through to a new MeActivity, the Me tab, Engine and the server. The second opens the editor
 * through a controller so that it can be recreated, then drives failures in turn: a gallery photo
 * with no local file, recreation while the camera is open, no network, a token replaced by a login
 * elsewhere, and no network again once the photo is up. After each failure the progress dialog
 * must close so that the next tap on done can try again, and the last tap saves.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.utils.MD5Util;
import com.selririx.travel.vo.Profile;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void myProfileShowsTheGuideDataAndItsEditReachesTheStandInAndTheMeTab() {
		// Called before any camera or gallery step in the test.
		Device.mediaStore();
		MainActivity main = StandIn.newUser("褚师傅");
		MeActivity me = Device.openFromMeTab(main, R.id.rl_user_info, MeActivity.class);
		StandIn.await(() -> "褚师傅".equals(text(me, R.id.tvName)));
		assertEquals("身份未认证", text(me, R.id.tvIdcard));
		assertEquals("车辆未认证", text(me, R.id.tvCarCard));
		assertEquals("手机已认证", text(me, R.id.tvPhoneCard));
		assertEquals("大众", text(me, R.id.tvCarType));
		assertEquals(1, ((ViewPager) me.findViewById(R.id.adViewPager)).getAdapter().getCount());

		me.findViewById(R.id.right_img).performClick();
		EditInfoActivity editor = Device.open(me, EditInfoActivity.class);
		assertEquals("褚师傅", text(editor, R.id.edNickName));
		// "(1/9)" counts the one photo already stored against 9.
		assertEquals("(1/9)", text(editor, R.id.id_str));
		// A nickname that is only a space is refused with a toast, and no progress dialog stays
		// open.
		type(editor, R.id.edNickName, " ");
		editor.findViewById(R.id.tvTitleRight).performClick();
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress == null || !progress.isShowing());

		type(editor, R.id.edNickName, "褚大哥");
		type(editor, R.id.edJobs, "向导");
		type(editor, R.id.edIntroduce, "十年驾龄，熟悉川西线路");
		editor.findViewById(R.id.head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhone).performClick();
		Device.shoot(editor); // camera
		Device.shoot(editor); // crop
		// The avatar upload is done once fileUploadId is set.
		StandIn.await(() -> ReflectionHelpers.getField(editor, "fileUploadId") != null); // the avatar's upload
		View stored = ((ViewGroup) editor.findViewById(R.id.llImage)).getChildAt(0);
		String storedId = ReflectionHelpers.<List<Profile>>getField(editor, "serverProFileList").get(0).getImgId();
		// The next added tile gets the same key as the stored photo, so deleting the stored tile
		// must remove only that one: the count goes from 2 to 1, and the server later keeps the
		// new photo's imgId.
		ReflectionHelpers.setField(editor, "itemId", Integer.parseInt(storedId)); // the new tile's key meets it
		editor.findViewById(R.id.add_card_iv).performClick();
		Device.popup(editor, R.id.btnTakePhone).performClick();
		Device.shoot(editor);
		assertEquals("(2/9)", text(editor, R.id.id_str));
		stored.findViewById(R.id.delete_img).performClick();
		assertEquals("(1/9)", text(editor, R.id.id_str));
		editor.findViewById(R.id.tvTitleRight).performClick();
		StandIn.await(editor::isFinishing);
		assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
		// After the editor's answer, MeActivity finishes and a new copy of it shows the saved
		// data.
		Device.answer(editor);
		assertTrue(me.isFinishing());

		MeActivity shown = StandIn.next(me, MeActivity.class);
		StandIn.await(() -> "褚大哥".equals(text(shown, R.id.tvName)));
		assertEquals("向导", text(shown, R.id.tvJobs));
		assertEquals("十年驾龄，熟悉川西线路", text(shown, R.id.tvIntroduce));
		assertEquals(1, ((ViewPager) shown.findViewById(R.id.adViewPager)).getAdapter().getCount());
		// The Me tab and Engine's nickname pick up the change as well.
		StandIn.await(() -> "褚大哥".equals(text(main, R.id.coach_name_tv)));
		assertEquals("褚大哥", Engine.getInstance().getNickname(main));
		String guide = Device.post("user/getMyGuideInfo");
		assertNotEquals(storedId, StandIn.field(guide, "imgId")); // the new photo is kept
		String avatar = StandIn.field(guide, "headImg");
		assertNotEquals(Engine.getInstance().getHeadImg(main), avatar); // a new one
		// The avatar image view ends up loaded with the new avatar from the server.
		StandIn.await(() -> Device.showsImage((ImageView) shown.findViewById(R.id.head_img), avatar));
	}

	@Test
	public void anEditThatCannotGoUpClosesItsProgressAndTheNextDoneSavesIt() throws Exception {
		Device.mediaStore();
		String phone = StandIn.register("卫师傅");
		MeActivity me = Device.openFromMeTab(StandIn.login(phone), R.id.rl_user_info, MeActivity.class);
		StandIn.await(() -> "卫师傅".equals(text(me, R.id.tvName)));
		me.findViewById(R.id.right_img).performClick();
		// The editor is built from the requested intent after a round trip through a Parcel, so
		// its extras must survive parceling; the controller is kept for recreate.
		ActivityController<EditInfoActivity> screen = Robolectric.buildActivity(EditInfoActivity.class,
				Device.viaParcel(shadowOf(me).getNextStartedActivityForResult().intent)).setup();
		EditInfoActivity editor = screen.get();

		// a gallery photo kept only online, with no file on the phone, for the avatar
		editor.findViewById(R.id.head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectPhoto).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Device.onlinePhoto()));
		// A photo with no local file shows a storage toast and adds no tile.
		assertEquals("请检查存储是否正常", ShadowToast.getTextOfLatestToast());

		// Android ends the screen while the camera is open, and makes it again for the photo
		editor.findViewById(R.id.add_card_iv).performClick();
		Device.popup(editor, R.id.btnTakePhone).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
		// The photo is written to the camera's EXTRA_OUTPUT before recreation, as a camera app
		// would do.
		Device.writePhoto((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		EditInfoActivity again = screen.recreate().get();
		// The recreated editor must still know the output uri to take the photo, and the count
		// goes from 1 to 2.
		shadowOf(again).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals("(2/9)", text(again, R.id.id_str));

		type(again, R.id.edJobs, "向导");
		Device.network(false); // the photo can't go up
		again.findViewById(R.id.tvTitleRight).performClick();
		// Each failed save must close the progress dialog, or done could not be tapped again.
		StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		Device.network(true);
		// A login made against the server replaces the token, so the next photo upload is refused.
		String elsewhere = StandIn.post("common/userLogin", "phoneNum", phone, "password", MD5Util.getMD5(StandIn.PASSWORD));
		again.findViewById(R.id.tvTitleRight).performClick(); // signed in elsewhere: the photo is refused
		StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The new token and expiry are stored in Engine, which makes this session valid again.
		Engine.getInstance().setLoginToken(again, StandIn.field(elsewhere, "token"),
				StandIn.field(elsewhere, "tokenExpires")); // signed in here again
		again.findViewById(R.id.tvTitleRight).performClick();
		List<Profile> kept = ReflectionHelpers.getField(again, "serverProFileList");
		// The list grows to 2 once the photo upload succeeds; the network is cut at that point so
		// the profile save fails.
		StandIn.step(() -> kept.size() == 2); // the photo is up: the profile goes next, and can't
		Device.network(false);
		StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		Device.network(true);
		again.findViewById(R.id.tvTitleRight).performClick();
		StandIn.await(again::isFinishing);
		// Counts "orientUrl" in the reply: n occurrences split it into n + 1 pieces, so 3 pieces
		// mean the two photos were saved.
		assertEquals(2, Device.post("user/getMyGuideInfo").split("\"orientUrl\"").length - 1);
	}
}
