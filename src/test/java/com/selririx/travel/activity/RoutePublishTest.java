/*
 * Publishes and edits routes through the app's screens. Home's release button leads to a type
 * picker and then to the editor, whose rows each open a sub-screen that is filled in and saved
 * back. Each private helper drives one such row and ends with save, or with a finish wait followed
 * by answer, so the editor holds the value before the next step. Results are checked on Home's row
 * and in the route read back with Device.post and StandIn.field.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.answer;
import static com.selririx.travel.Device.open;
import static com.selririx.travel.Device.row;
import static com.selririx.travel.Device.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.fragment.HomeFragment;
import com.selririx.travel.imglist.ImgFileListActivity;
import com.selririx.travel.model.ProvinceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J13 publishing a route from Home, its checks and limits; J14 editing one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RoutePublishTest {
	/**
	 * signIn sets both fields, and every test calls it before release or any use of Home.
	 */
	private MainActivity main;
	private HomeFragment home;

	private void signIn(String nick) {
		home = Device.home(nick);
		main = (MainActivity) home.getActivity();
	}

	/** Home's release button → the route type picker. */
	private TravelTypeActivity release() {
		// The type picker's ll_zhuanche or ll_shunfengche choice then opens the editor.
		home.getView().findViewById(R.id.ll_release).performClick();
		return open(main, TravelTypeActivity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void save(Activity a) {
		a.findViewById(R.id.tvTitleRight).performClick();
		// These screens finish as soon as they are saved. A refused value, such as a distance over
		// 20000, leaves them open, and the assertion fails.
		assertTrue(a.isFinishing());
		answer(a);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private void destination(EditTravelWayActivity edit, String name, String km) {
		edit.findViewById(R.id.rl_destination).performClick();
		DestinationActivity d = open(edit, DestinationActivity.class);
		type(d, R.id.edDestination, name);
		// edDistant takes kilometres while the route stores metres; typing 150 is read back below
		// as 150000.
		type(d, R.id.edDistant, km);
		save(d);
	}

	/** The editor's row opens its screen, the text is typed into the screen's field, saved. */
	private void write(EditTravelWayActivity edit, int row, Class<? extends Activity> screen, int field, String text) {
		edit.findViewById(row).performClick();
		Activity a = open(edit, screen);
		type(a, field, text);
		save(a);
	}

	/** A photo category: its description, and the gallery's newest photo made the main image. */
	private void category(EditTravelWayActivity edit, int row, String des, boolean photo) {
		edit.findViewById(row).performClick();
		AllShareSportActivity s = open(edit, AllShareSportActivity.class);
		if (photo) {
			GridView grid = (GridView) s.findViewById(R.id.gv_post);
			// The add tile is the last item. Its popup's gallery button opens the albums, and the
			// first photo of the first album is picked.
			tapItem(grid, grid.getAdapter().getCount() - 1, R.id.iv_photo);
			Device.popup(s, R.id.btnSelectPhoto).performClick();
			ImgFileListActivity gallery = open(s, ImgFileListActivity.class);
			tapItem((ListView) gallery.findViewById(R.id.listView1), 0, 0);
			tapItem((GridView) gallery.findViewById(R.id.gridView1), 0, R.id.imageView1);
			gallery.findViewById(R.id.button3).performClick();
			answer(gallery);
			// The picked photo is now item 0, and its big view's tvSetMainImg makes it the main
			// image before the description is typed.
			tapItem(grid, 0, R.id.iv_photo);
			SingleBigPicActivity big = open(s, SingleBigPicActivity.class);
			big.findViewById(R.id.tvSetMainImg).performClick();
			answer(big);
		}
		type(s, R.id.edDescribe, des);
		s.findViewById(R.id.tvTitleRight).performClick();
		// Unlike the screens handled by save, the category screen's finish is awaited rather than
		// asserted at once.
		StandIn.await(s::isFinishing);
		answer(s);
	}

	private void numberLimit(EditTravelWayActivity edit, int people) {
		edit.findViewById(R.id.rl_number_limit).performClick();
		NumberLimitActivity n = open(edit, NumberLimitActivity.class);
		n.findViewById(R.id.rl_select_number).performClick();
		SelectNumberActivity number = open(n, SelectNumberActivity.class);
		// The list starts at one person, so people - 1 is the row; 4 picks row 3.
		tapItem((ListView) number.findViewById(R.id.selectNumberList), people - 1, 0);
		answer(number);
		n.findViewById(R.id.rl_select_city).performClick();
		ChoiceCityActivity city = open(n, ChoiceCityActivity.class);
		ExpandableListView cities = (ExpandableListView) city.findViewById(R.id.expandableListView);
		// With the first two groups expanded, flat position 1 is the first city under group 0, so
		// the result's provinceName must be group 0's name.
		cities.expandGroup(0);
		cities.expandGroup(1);
		tapItem(cities, 1, R.id.tv_city_child);
		assertEquals(((ProvinceItem) cities.getExpandableListAdapter().getGroup(0)).getName(),
				shadowOf(city).getResultIntent().getStringExtra("provinceName")); // the tapped city's own
		answer(city);
		save(n);
	}

	private void serviceContent(EditTravelWayActivity edit, String cost, String noCost) {
		edit.findViewById(R.id.rl_service_content).performClick();
		ServiceContentActivity c = open(edit, ServiceContentActivity.class);
		type(c, R.id.edCost, cost);
		type(c, R.id.edNoCost, noCost);
		c.findViewById(R.id.ziliNoImg).performClick();
		save(c);
	}

	private void rules(EditTravelWayActivity edit, int tap) {
		edit.findViewById(R.id.rl_change_rules).performClick();
		ChangeRulesActivity r = open(edit, ChangeRulesActivity.class);
		// When tap is 0 the rules are saved untouched, which later reads back as refundType 1;
		// tapping imgStrict gives 3.
		if (tap != 0) {
			r.findViewById(tap).performClick();
		}
		save(r);
	}

	/** Whether a dialog with the view shows. */
	private static boolean shown(int id) {
		// getShownDialogs also keeps dismissed dialogs, so isShowing narrows the search to those
		// still on screen.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return true;
			}
		}
		return false;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A route the signed-in guide published earlier (through the stand-in). */
	private static void published(String kind, String title) {
		// The title is spliced into the JSON text unescaped, so it must hold no quote or
		// backslash.
		Device.publish(kind, "\"dest\":\"西湖\",\"destDistance\":\"10000\",\"title\":\"" + title
				+ "\",\"sceneInfo\":{\"des\":\"断桥\",\"imgList\":[]},\"maxNewMem\":3,\"departCity\":\"杭州\"");
	}

	@Test
	public void aPrivateCarRouteWrittenInTheEditorIsPublishedAndShownOnHome() {
		// There is a single device photo, so the first photo of the first album is this one.
		Device.devicePhoto("lake.jpg");
		signIn("王导");
		TravelTypeActivity types = release();
		types.findViewById(R.id.ll_zhuanche).performClick();
		EditTravelWayActivity edit = open(types, EditTravelWayActivity.class);
		// The editor's title names the chosen type.
		assertEquals("编辑-专车", ((TextView) edit.findViewById(R.id.title_tv)).getText().toString());

		destination(edit, "千岛湖", "150");
		write(edit, R.id.rl_title, TitleActivity.class, R.id.edTitle, "千岛湖两日游");
		category(edit, R.id.rl_beautiful_scenery, "湖光山色", true);
		category(edit, R.id.rl_delicious_food, "千岛湖鱼头", false);
		numberLimit(edit, 4);
		serviceContent(edit, "车费、住宿", "门票");
		rules(edit, R.id.imgStrict);
		write(edit, R.id.rl_reminder, ReminderActivity.class, R.id.edTipsInfo, "请带好身份证");
		edit.findViewById(R.id.btnRelease).performClick();
		StandIn.await(edit::isFinishing);
		assertEquals("发布成功", toast());
		// Publishing finishes the editor and starts MainActivity, whose Home then lists the route.
		assertEquals(MainActivity.class.getName(),
				shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

		StandIn.await(() -> row(home, "千岛湖两日游") != null);
		// Home also shows a dialog containing tvSure after the publish.
		assertTrue(shown(R.id.tvSure)); // 发布成功的提示框
		View row = row(home, "千岛湖两日游");
		assertEquals("可乘坐：4人", text(row, R.id.tvNum));
		assertEquals("face【向导分享】湖光山色", text(row, R.id.tvGuideShare));
		assertEquals("已开启", text(row, R.id.tvOnlines));
		String route = Device.post("user/getPostedDestList");
		assertEquals("150000", StandIn.field(route, "destDistance"));
		// No city was typed; departCity comes from the city picked in numberLimit.
		assertEquals("北京", StandIn.field(route, "departCity"));
		assertEquals("车费、住宿", StandIn.field(route, "feeIncluding"));
		assertEquals("向导食宿、景区门票由游客承担", StandIn.field(route, "guideFeeDes"));
		assertEquals("3", StandIn.field(route, "refundType"));
		// A category saved without photos is still sent, with an empty imgList.
		assertTrue(route, route.contains("\"foodInfo\":{\"des\":\"千岛湖鱼头\",\"imgList\":[]}"));
	}

	@Test
	public void releaseNamesEachMissingItemInOrderThenPublishes() {
		signIn("赵导");
		TravelTypeActivity types = release();
		types.findViewById(R.id.ll_zhuanche).performClick();
		EditTravelWayActivity edit = open(types, EditTravelWayActivity.class);
		View releaseButton = edit.findViewById(R.id.btnRelease);
		// Each press names only the first missing item, in a fixed order: destination, title, a
		// photo category, number limit, fee, rules and reminder. Once nothing is missing it
		// publishes.
		releaseButton.performClick();
		assertEquals("目的地名不能为空", toast());
		destination(edit, "灵隐寺", "20");
		releaseButton.performClick();
		assertEquals("目的地标题不能为空", toast());
		write(edit, R.id.rl_title, TitleActivity.class, R.id.edTitle, "灵隐寺一日游");
		releaseButton.performClick();
		assertEquals("美景，美食，活动，住宿，特产请任选其一", toast());
		// A description alone satisfies the category check.
		category(edit, R.id.rl_beautiful_scenery, "飞来峰", false); // a description without photos
		releaseButton.performClick();
		assertEquals("人数限制不能为空", toast());
		numberLimit(edit, 2);
		releaseButton.performClick();
		assertEquals("费用包含不能为空", toast());
		serviceContent(edit, "车费", "餐费");
		releaseButton.performClick();
		assertEquals("请选择退改规则", toast());
		rules(edit, 0);
		releaseButton.performClick();
		assertEquals("温馨提示不能为空", toast());
		write(edit, R.id.rl_reminder, ReminderActivity.class, R.id.edTipsInfo, "寺内禁止吸烟");
		releaseButton.performClick();
		StandIn.await(edit::isFinishing);
		assertEquals("发布成功", toast());
		String route = Device.post("user/getPostedDestList");
		assertEquals("1", StandIn.field(route, "refundType"));
		assertTrue(route, route.contains("\"sceneInfo\":{\"des\":\"飞来峰\",\"imgList\":[]}"));
	}

	@Test
	public void aThirdRouteOfATypeAndDistancesOverTwentyThousandKmAreRefused() {
		signIn("钱导");
		// Two routes of this type are already published, so choosing the type again is refused
		// with a toast and the picker closes.
		published("PrivateCar", "西湖一日游");
		published("PrivateCar", "西湖夜游");
		Device.refresh(home, "西湖夜游");
		TravelTypeActivity types = release();
		types.findViewById(R.id.ll_zhuanche).performClick();
		assertEquals("发布的专车目的地不能超过两个！", toast());
		assertTrue(types.isFinishing());

		types = release();
		types.findViewById(R.id.ll_shunfengche).performClick();
		EditTravelWayActivity edit = open(types, EditTravelWayActivity.class);
		edit.findViewById(R.id.rl_destination).performClick();
		DestinationActivity d = open(edit, DestinationActivity.class);
		type(d, R.id.edDestination, "月球");
		// The limit is 20000 km. 20001 is refused and the screen stays open; 19999 is accepted.
		type(d, R.id.edDistant, "20001");
		d.findViewById(R.id.tvTitleRight).performClick();
		assertEquals("目的地的距离不能大于2万公里", toast());
		assertTrue(!d.isFinishing());
		type(d, R.id.edDistant, "19999");
		save(d);
		edit.findViewById(R.id.rl_destination).performClick();
		d = open(edit, DestinationActivity.class);
		// Reopening shows the distance in the kilometres it was typed in.
		assertEquals("19999", ((EditText) d.findViewById(R.id.edDistant)).getText().toString());
	}

	@Test
	public void editingARouteFromHomeChangesWhatWasReopenedAndKeepsTheRest() {
		signIn("孙导");
		String lake = Device.upload(), fish = Device.upload();
		// foodInfo's image is the defaultImgId, so Home's guide share text uses the food
		// description.
		Device.publish("Hitchhike", "\"dest\":\"千岛湖\",\"destDistance\":\"150000\",\"title\":\"周末千岛湖\","
				+ "\"sceneInfo\":{\"des\":\"湖光山色\",\"imgList\":[{\"imgId\":\"" + lake + "\"}]},"
				+ "\"foodInfo\":{\"des\":\"鱼头\",\"imgList\":[{\"imgId\":\"" + fish + "\"}]},\"defaultImgId\":" + fish
				+ ",\"maxNewMem\":4,\"departCity\":\"杭州\",\"departPlace\":\"武林广场\",\"feeIncluding\":\"车费\","
				+ "\"feeNotIncluding\":\"门票\",\"guideFeeDes\":\"向导食宿、景区门票由游客承担\",\"refundType\":3,"
				+ "\"tipsInfo\":\"带好身份证\",\"departTime\":\"1900000000\",\"backTime\":\"1900090000\",\"priceOnePerson\":\"120\"");
		assertEquals("face【向导分享】鱼头", text(Device.refresh(home, "周末千岛湖"), R.id.tvGuideShare));
		row(home, "周末千岛湖").findViewById(R.id.ll_edit).performClick();
		EditTravelWayActivity edit = open(main, EditTravelWayActivity.class);
		assertEquals("编辑-顺风车", ((TextView) edit.findViewById(R.id.title_tv)).getText().toString());

		write(edit, R.id.rl_title, TitleActivity.class, R.id.edTitle, "千岛湖三日游");
		// Reopening the title row shows the text just saved, so the editor kept it.
		edit.findViewById(R.id.rl_title).performClick(); // reopened: the title just written
		TitleActivity title = open(edit, TitleActivity.class);
		assertEquals("千岛湖三日游", ((EditText) title.findViewById(R.id.edTitle)).getText().toString());
		save(title);
		edit.findViewById(R.id.rl_collection_place).performClick();
		ColletionPlaceActivity place = open(edit, ColletionPlaceActivity.class);
		// The collection place screen shows the route's maxNewMem, 4, and its departPlace.
		assertEquals("4", text(place.getWindow().getDecorView(), R.id.tvNum));
		assertEquals("武林广场", ((EditText) place.findViewById(R.id.edAddress)).getText().toString());
		type(place, R.id.edAddress, "黄龙体育中心");
		save(place);
		rules(edit, 0); // shows 严格 selected; saved untouched
		edit.findViewById(R.id.rl_time_fee).performClick();
		TimeFeeActivity fee = open(edit, TimeFeeActivity.class);
		assertEquals("120", ((EditText) fee.findViewById(R.id.edPersonPrice)).getText().toString());
		fee.findViewById(R.id.rl_start_time).performClick();
		// Confirming the start time picker changes departTime, which is checked at the end;
		// backTime is left as published.
		Device.popup(fee, R.id.btn_confirm).performClick();
		type(fee, R.id.edPersonPrice, "150");
		save(fee); // the guide fee choice shown (由游客承担) untouched
		edit.findViewById(R.id.btnRelease).performClick();
		StandIn.await(edit::isFinishing);
		assertEquals("编辑成功", toast());

		StandIn.await(() -> row(home, "千岛湖三日游") != null);
		View row = row(home, "千岛湖三日游");
		// Home's row shows the new price and keeps the food share text.
		assertEquals("￥150", text(row, R.id.tvMoney));
		assertEquals("face【向导分享】鱼头", text(row, R.id.tvGuideShare));
		String route = Device.post("user/getPostedDestList");
		// The edited fields change, while refundType, guideFeeDes, tipsInfo and backTime keep
		// their published values.
		assertEquals("黄龙体育中心", StandIn.field(route, "departPlace"));
		assertEquals("3", StandIn.field(route, "refundType"));
		assertEquals("向导食宿、景区门票由游客承担", StandIn.field(route, "guideFeeDes"));
		assertEquals("带好身份证", StandIn.field(route, "tipsInfo"));
		assertEquals("1900090000", StandIn.field(route, "backTime"));
		// departTime only has to differ from the published value, since the picker's confirmed
		// time is not fixed by the test.
		assertTrue(!"1900000000".equals(StandIn.field(route, "departTime")));
	}
}
