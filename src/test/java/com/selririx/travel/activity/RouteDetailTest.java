/*
 * Checks how a route is shown in detail in three places: the preview of what the editor holds, the
 * detail screen loaded by destId, and the older local detail screen fed serialized model extras. A
 * route is published through Device.publish and opened in the editor from Home, and the same data
 * is asserted on each screen. previewIntent repeats the editor's preview tap to capture the extras
 * it sends.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.fragment.HomeFragment;
import com.selririx.travel.model.ReleaseModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J15: a route's preview from the editor, its detail by id, and the screens that show a route passed in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RouteDetailTest {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void thePreviewShowsTheRouteBeingWrittenAndTheDetailShowsItById() {
		HomeFragment home = Device.home("韩导");
		MainActivity main = (MainActivity) home.getActivity();
		Device.publish("SelfDrive", "\"dest\":\"莫干山\",\"destDistance\":\"60000\",\"title\":\"莫干山自驾\","
				+ "\"sceneInfo\":{\"des\":\"竹海\",\"imgList\":[{\"imgId\":\"" + Device.upload() + "\"}]},"
				+ "\"activityInfo\":{\"des\":\"骑行\",\"imgList\":[]},\"maxNewMem\":4,\"departCity\":\"杭州\","
				+ "\"feeIncluding\":\"油费\",\"feeNotIncluding\":\"餐费\",\"guideFeeDes\":\"向导食宿、景区门票由游客承担\","
				+ "\"refundType\":2,\"tipsInfo\":\"山路多弯\",\"priceOnePerson\":\"200\"");
		// Device.refresh yields Home's row for this title, and its ll_edit opens the editor on the
		// published route.
		Device.refresh(home, "莫干山自驾").findViewById(R.id.ll_edit).performClick();
		EditTravelWayActivity edit = open(main, EditTravelWayActivity.class);

		edit.findViewById(R.id.btnPreview).performClick();
		DeatailZhuancheNetActtivity preview = open(edit, DeatailZhuancheNetActtivity.class);
		View p = preview.getWindow().getDecorView();
		assertEquals("莫干山自驾", text(p, R.id.tvTitle));
		assertEquals("韩导", text(p, R.id.tvName));
		assertEquals("face【向导分享】竹海", text(p, R.id.guideShare));
		// The distance is stored in metres, so the published 60000 shows as 60 km.
		assertEquals("目的地距离出发地60KM", text(p, R.id.tvFrDistance));
		assertEquals("还可约：4人", text(p, R.id.tvJoinedleft));
		assertEquals("￥200", text(p, R.id.tvPrice));
		assertEquals("向导食宿、景区门票由游客承担", text(p, R.id.tvOther));
		assertTrue(!text(p, R.id.tvDepartPlace).contains("null")); // no meeting place given
		// refundType 2 from the published route selects this rule text.
		assertEquals("行程开始前3天以上退订,退还已付费用的100%", text(p, R.id.tvRule1));
		// The route has no foodInfo, so the food section is hidden.
		assertEquals(View.GONE, p.findViewById(R.id.llFood).getVisibility());

		// destId is read back from the guide's posted routes, so the screen below loads the same
		// route by id.
		String destId = StandIn.field(Device.post("user/getPostedDestList"), "destId");
		final DeatailZhuancheNetActtivity detail = Robolectric.buildActivity(DeatailZhuancheNetActtivity.class,
				new Intent().putExtra("destId", destId)).setup().get();
		// The title is awaited because this screen fills in after it starts; the remaining fields
		// are read only after that.
		StandIn.await(() -> "莫干山自驾".equals(text(detail.getWindow().getDecorView(), R.id.tvTitle)));
		assertEquals("韩导", text(detail.getWindow().getDecorView(), R.id.tvName));
		assertEquals("山路多弯", text(detail.getWindow().getDecorView(), R.id.tvWarmprompt));
		assertEquals("￥200", text(detail.getWindow().getDecorView(), R.id.tvPrice));

		// The older local preview, given the route and guide the editor hands its preview.
		Intent written = previewIntent(edit);
		DeatailZhuancheActtivity local = Robolectric.buildActivity(DeatailZhuancheActtivity.class, new Intent()
				.putExtra("model", written.getSerializableExtra("destModel"))
				.putExtra("userInfo", written.getSerializableExtra("userInfo"))).setup().get();
		assertEquals("莫干山自驾", text(local.getWindow().getDecorView(), R.id.tvTitle));
		// The sex icon comes from the userInfo extra and is checked by the drawable resource it
		// was created from.
		assertEquals(R.drawable.man, shadowOf(((ImageView) local.findViewById(R.id.ivSex)).getDrawable())
				.getCreatedFromResId());
		local.findViewById(R.id.tvActivity).performClick();
		// Tapping the activity tab colours it as selected and greys the scenery tab.
		assertEquals(Color.parseColor("#72CF88"), ((TextView) local.findViewById(R.id.tvActivity)).getCurrentTextColor());
		assertEquals(Color.parseColor("#8E8E8E"), ((TextView) local.findViewById(R.id.tvScenery)).getCurrentTextColor());
		// A model holding only activityInfo tests the screen with no scenery; after the tap,
		// guideShare shows the activity description.
		ReleaseModel noScenery = new ReleaseModel(); // only 活动
		noScenery.setActivityInfo(((ReleaseModel) written.getSerializableExtra("destModel")).getActivityInfo());
		local = Robolectric.buildActivity(DeatailZhuancheActtivity.class, new Intent().putExtra("model", noScenery)).setup().get();
		local.findViewById(R.id.tvActivity).performClick();
		assertEquals("face骑行", text(local.getWindow().getDecorView(), R.id.guideShare));

		// Started with no extras, the screen still sets its title, and its back image finishes it.
		ReleaseDetailActivity release = Robolectric.buildActivity(ReleaseDetailActivity.class).setup().get();
		assertEquals("详情", text(release.getWindow().getDecorView(), R.id.title_tv));
		release.findViewById(R.id.back_img).performClick();
		assertTrue(release.isFinishing());
	}

	/** The editor's preview intent, as it sends it again. */
	private static Intent previewIntent(EditTravelWayActivity edit) {
		// A second preview click makes the editor start the preview again, so the next started
		// intent carries the extras it sends.
		edit.findViewById(R.id.btnPreview).performClick();
		return shadowOf(edit).getNextStartedActivity();
	}
}
