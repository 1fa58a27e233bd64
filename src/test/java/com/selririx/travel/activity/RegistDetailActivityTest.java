/*
 * Walks a new driver through sign-up, from the login form's link through the terms, the SMS code
 * and password, to RegistDetailActivity. There, submit is tapped after each field is filled, and
 * each toast must name the next missing field in the form's check order. Photos come from Device's
 * camera and gallery helpers. The form is recreated while the camera is open, so rd is reassigned
 * and every helper reads the current instance. Submission is then driven through network failures
 * during upload and during sign-up, and ends with a logged-in MainActivity whose profile lists the
 * three car photos.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.vo.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegistDetailActivityTest {
	/**
	 * Reassigned after recreate(); the helpers read this field, so they act on the live form
	 * rather than the destroyed one.
	 */
	private RegistDetailActivity rd;

	@Test
	public void aDriverRegistersFromTheLoginFormAndIsLoggedIn() throws Exception {
		Device.mediaStore();
		LoginActivity login = StandIn.launch();
		login.findViewById(R.id.tv_to_regist).performClick();
		ConventionActivity convention = StandIn.next(login, ConventionActivity.class);
		convention.findViewById(R.id.accpet_btn).performClick();
		GetVerificationCodeActivity code = StandIn.next(convention, GetVerificationCodeActivity.class);
		String phone = StandIn.newPhone();
		// One digit short, so the number fails the format check before any code is sent.
		type(code, R.id.ed_moble_no, phone.substring(1));
		code.findViewById(R.id.btn_verification_no).performClick();
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(code, R.id.ed_moble_no, phone);
		code.findViewById(R.id.btn_verification_no).performClick();
		StandIn.await(() -> !code.findViewById(R.id.btn_verification_no).isEnabled());
		// One second after sending, the button is disabled and shows the 60-second resend wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("60秒后可重发", ((TextView) code.findViewById(R.id.btn_verification_no)).getText().toString());
		type(code, R.id.ed_verification_code, StandIn.smsCode(phone, "reg"));
		type(code, R.id.ed_pwd, StandIn.PASSWORD);
		code.findViewById(R.id.btn_submit).performClick();
		Intent[] next = new Intent[1];
		// Registering starts the detail form asynchronously, so the test polls until an intent is
		// queued.
		StandIn.await(() -> (next[0] = shadowOf(code).getNextStartedActivity()) != null);
		ActivityController<RegistDetailActivity> form = Robolectric.buildActivity(RegistDetailActivity.class, next[0]).setup();
		rd = form.get();

		// Android ends the form while the camera is open for a car photo, and makes it again for the photo
		rd.findViewById(R.id.iv_add_pic).performClick();
		Device.popup(rd, R.id.btnTakePhone).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(rd).getNextStartedActivityForResult();
		Device.writePhoto((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		rd = form.recreate().get();
		// The camera's result is delivered to the recreated form, so the photo has to survive the
		// recreate through the form's saved state.
		shadowOf(rd).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(2, ((ViewGroup) rd.findViewById(R.id.llImage)).getChildCount());
		Device.nextSecond();

		// every field in the order the form checks them, each missing one named by its toast
		submitShows("请选择头像");
		rd.findViewById(R.id.head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnTakePhone).performClick();
		Device.shoot(rd); // camera
		Device.shoot(rd); // crop
		submitShows("请输入真实名字");
		// from the gallery: a photo kept only online (no file here), then a photo, cropped: the cropped one goes up
		pickHead(Device.onlinePhoto());
		assertEquals("请检查存储是否正常", ShadowToast.getTextOfLatestToast());
		Device.devicePhoto("head.jpg");
		pickHead(MediaStore.Images.Media.EXTERNAL_CONTENT_URI); // its newest
		String cropped = Device.shoot(rd), shot = ReflectionHelpers.getField(rd, "headUrl");
		// headUrl changes once the cropped head has been uploaded; its bytes must match the
		// cropped file, not the photo it was cut from.
		StandIn.await(() -> !shot.equals(ReflectionHelpers.getField(rd, "headUrl")));
		assertArrayEquals(Files.readAllBytes(Paths.get(cropped)),
				new URL(ReflectionHelpers.getField(rd, "headUrl")).openStream().readAllBytes());
		type(rd, R.id.edRealName, "王小明");
		submitShows("请输入身份证号码");
		type(rd, R.id.edCardNum, "110101196501011234");
		submitShows("请选择出生日期");
		rd.findViewById(R.id.birthday_tv).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1965, 0, 1); // before 1970: negative epoch seconds
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		submitShows("请选择性别");
		rd.findViewById(R.id.sex_tv).performClick();
		Device.popup(rd, R.id.man).performClick();
		submitShows("请拍身份证正面照");
		rd.findViewById(R.id.idCardImg).performClick();
		Device.popup(rd, R.id.btnTakePhone).performClick();
		String idCard = Device.shoot(rd);
		Device.nextSecond(); // the camera names its photos by the second
		submitShows("请选择车型");
		rd.findViewById(R.id.tvCardType).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_suv).performClick();
		submitShows("请输入品牌");
		type(rd, R.id.edCarBrand, "大众");
		submitShows("请输入车牌号");
		type(rd, R.id.edCarNum, "京A12345");
		submitShows("请选择车身颜色");
		rd.findViewById(R.id.rl_select_color).performClick();
		Activity color = answer(SelectCarColorActivity.class, R.id.selectColorList, "白色");
		color.findViewById(R.id.tvTitleRight).performClick();
		returnResult(color);
		// One car photo came before the recreate, so two more make the three required.
		submitShows("请选择3张车辆图片");
		for (int i = 0; i < 2; i++) {
			rd.findViewById(R.id.iv_add_pic).performClick();
			Device.popup(rd, R.id.btnTakePhone).performClick();
			Device.shoot(rd);
		}
		submitShows("请输入收款人");
		type(rd, R.id.edPayee, "王小明");
		submitShows("请输入银行卡号");
		type(rd, R.id.bank_card_ed, "6222020200112233445");
		submitShows("请选择银行");
		rd.findViewById(R.id.rl_select_bank).performClick();
		returnResult(answer(ChoiceBankActivity.class, R.id.listView, "中国工商银行"));
		assertEquals("中国工商银行", ((TextView) rd.findViewById(R.id.bank_name)).getText().toString());

		// the ID card keeps its own photo after the car photos came
		rd.findViewById(R.id.idCardImg).performClick();
		// Tapping the ID card opens a viewer whose imagePath is still the ID card shot, so adding
		// car photos did not overwrite it.
		assertEquals(idCard, shadowOf(rd).getNextStartedActivity().getStringExtra("imagePath"));

		Device.network(false); // the photos can't go up
		// Offline, the photo upload fails, and the test waits for the progress dialog to close.
		rd.findViewById(R.id.btn_submit).performClick();
		StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		Device.network(true);
		rd.findViewById(R.id.btn_submit).performClick();
		List<Profile> up = ReflectionHelpers.getField(rd, "proFileList");
		// Once all three photos are in proFileList the network is cut, so it is the sign-up
		// request that fails, after the uploads.
		StandIn.step(() -> up.size() == 3); // the photos are up: the sign-up goes next, and can't
		Device.network(false);
		StandIn.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		Device.network(true);
		// The third submit runs with the network on and ends in the success popup.
		rd.findViewById(R.id.btn_submit).performClick();
		StandIn.await(() -> Device.popup(rd, R.id.sure) != null);
		Device.popup(rd, R.id.sure).performClick();
		assertTrue(login.isFinishing()); // closed by the sign-up broadcast
		LoginActivity again = StandIn.next(rd, LoginActivity.class);
		assertTrue(again.isFinishing());
		MainActivity main = StandIn.next(again, MainActivity.class);
		main.mTabWidget.getChildAt(3).performClick();
		StandIn.await(() -> "王小明".equals(((TextView) main.findViewById(R.id.coach_name_tv)).getText().toString()));
		// the profile photos are the three car photos, not the ID card
		assertEquals(3, Device.post("user/getMyGuideInfo").split("\"orientUrl\"").length - 1);
	}

	/** The head's 本地上传: the gallery answers with the photo's uri. */
	private void pickHead(Uri photo) {
		// Opens the head's photo dialog, chooses the gallery, and answers the pending request with
		// the given uri.
		rd.findViewById(R.id.head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectPhoto).performClick();
		shadowOf(rd).receiveResult(shadowOf(rd).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(photo));
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps submit until the toast is the one expected (uploads may still be running). */
	private void submitShows(String toast) {
		// Uploads may still be running and change which check fails first, so submit is tapped
		// again until the expected toast appears.
		StandIn.await(() -> {
			rd.findViewById(R.id.btn_submit).performClick();
			return toast.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	/** Opens the screen the form asked for a result and taps the row with the text. */
	private Activity answer(Class<? extends Activity> screen, int list, String row) {
		// The screen is opened from the form's pending request and its row is found by text before
		// being tapped.
		Activity activity = Device.open(rd, screen);
		ListView rows = (ListView) activity.findViewById(list);
		Device.tap(rows, Device.find(rows, row));
		return activity;
	}

	private void returnResult(Activity from) {
		// A chosen row must close the screen; Device.answer then hands its result back to the
		// form.
		assertTrue(from.isFinishing());
		Device.answer(from);
	}
}
