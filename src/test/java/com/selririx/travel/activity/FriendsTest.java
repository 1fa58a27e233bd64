/*
 * Exercises the contacts screen opened from the messages tab: its friends list and groups,
 * searching for users and asking them to be friends, answering friend requests, and renaming a
 * group chat. Each Peer plays another user through its own server calls, while the signed-in user
 * acts through the UI or through Device posts. Tests that need server pushes (new requests,
 * acceptances) call startChat before opening contacts, and fresh runs ChatTest.stopChat around
 * every test so that no chat session carries from one test into the next. The friends list loads
 * slowly on its first use, so its checks go through friendsShown rather than a single
 * StandIn.await.
 */
package com.selririx.travel.activity;

import static com.selririx.travel.Device.items;
import static com.selririx.travel.Device.row;
import static com.selririx.travel.Device.tap;
import static com.selririx.travel.activity.ChatTest.conversations;
import static com.selririx.travel.activity.ChatTest.startChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.travel.Device;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.activity.ChatTest.Peer;
import com.selririx.travel.smack.SmackImpl;
import com.selririx.travel.vo.Friend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** Contacts, adding friends, friend requests, renaming a group (J34-J37). */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@Before
	@After
	public void fresh() {
		ChatTest.stopChat();
	}

	/** The 消息 tab's title button: the contacts. */
	private static ContactsActivity contacts(MainActivity main) {
		// The contacts button belongs to the messages tab, so conversations(main) must come before
		// the click.
		conversations(main);
		main.findViewById(R.id.tvcontract).performClick();
		return StandIn.next(main, ContactsActivity.class);
	}

	/**
	 * StandIn.await for the friends list: its first load also builds the pinyin transliterator, which takes
	 * seconds (more on a busy machine).
	 */
	private static void friendsShown(BooleanSupplier done) {
		// Tries StandIn.await up to four times. The first three timeouts are swallowed and only
		// the fourth is rethrown, so a slow first load gets four wait periods before the test
		// fails.
		for (int i = 0; i < 4; i++) {
			try {
				StandIn.await(done);
				return;
			} catch (AssertionError e) {
				if (i == 3) {
					throw e;
				}
			}
		}
	}

	/** The user accepts the newest request made to them (the tourist side of the stand-in's API). */
	private static void accept(Peer user) {
		// Takes the first id from page 1 of the new-friend list; answering it with status "1" is
		// what the tests count as acceptance.
		String id = StandIn.field(user.post("user/getNewFriendList", "pageSize", "25", "pageIndex", "1"), "id");
		user.post("user/answerReq", "id", id, "status", "1");
	}

	/**
	 * Pops the next started intent and checks its target class. If nothing was started, the null
	 * intent fails with a NullPointerException.
	 */
	private static Intent started(android.app.Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void theContactsListTheFriendsByPinyinAndTheGroups() {
		MainActivity main = StandIn.newUser("赵一");
		String me = Engine.getInstance().getUserId(main);
		Peer w = new Peer("王五"), l = new Peer("李四");
		// Each peer says hello and the signed-in user accepts through Device posts, so both are
		// friends before contacts opens and no chat connection is needed.
		for (Peer p : new Peer[] { w, l }) {
			p.post("user/sayHello", "friendUserId", me, "content", "你好");
			String id = StandIn.field(Device.post("user/getNewFriendList", "pageSize", "25", "pageIndex", "1"), "id");
			Device.post("user/answerReq", "id", id, "status", "1");
		}
		// The returned jid is kept so that the group row can later be checked to open that exact
		// room.
		String jid = w.createRoom("自驾游", me);

		conversations(main);
		main.findViewById(R.id.tvcontract).performClick();
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().recreate().get(); // the screen turned
		// After the recreation the center layout holds exactly one child, so turning the screen
		// does not stack a second copy.
		assertEquals(1, ((ViewGroup) contacts.findViewById(R.id.center_layout)).getChildCount());
		ListView friends = (ListView) contacts.findViewById(R.id.lv_friendslist);
		LinearLayout groups = (LinearLayout) contacts.findViewById(R.id.ll_content);
		// Friends are sorted by pinyin: li comes before wang, so 李四 is row 0 and 王五 is row 1.
		friendsShown(() -> items(friends) == 2 && groups.getChildCount() == 1);
		assertEquals("李四", row(friends, 0, R.id.tvNickName));
		assertEquals("王五", row(friends, 1, R.id.tvNickName));
		assertEquals("自驾游", ((TextView) groups.getChildAt(0).findViewById(R.id.groupnameTv)).getText().toString());

		tap(friends, 1);
		// Row 1 opens a one-to-one chat whose Friend carries w's userId.
		assertEquals(w.userId, ((Friend) started(contacts, ChatActivity.class).getSerializableExtra("friend")).getUserId());
		groups.getChildAt(0).performClick();
		// A group row opens MulChatActivity with the room's jid as the Friend's userId.
		assertEquals(jid, ((Friend) started(contacts, MulChatActivity.class).getSerializableExtra("friend")).getUserId());
		contacts.findViewById(R.id.iv_add_friend).performClick();
		started(contacts, AddFriendsActivity.class);
	}

	@Test
	public void aFoundUserIsAskedToBeAFriendAndOnceTheyAcceptIsInTheContacts() {
		// register and then login, instead of newUser, so that the user's own phone number is
		// known and can be searched for.
		String phone = StandIn.register("钱二");
		MainActivity main = StandIn.login(phone);
		String me = Engine.getInstance().getUserId(main);
		startChat();
		Peer s = new Peer("孙三");
		ContactsActivity contacts = contacts(main);
		contacts.findViewById(R.id.iv_add_friend).performClick();
		AddFriendsActivity add = StandIn.next(contacts, AddFriendsActivity.class);
		ListView found = (ListView) add.findViewById(R.id.lv_search);
		EditText keyword = (EditText) add.findViewById(R.id.et_search2);

		keyword.setText("查无此人");
		add.findViewById(R.id.tv_search).performClick();
		// A search with no match shows the empty view and its message instead of rows.
		StandIn.await(() -> add.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		assertEquals("你搜索的用户不存在", ((TextView) add.findViewById(R.id.tv_empty)).getText().toString());

		keyword.setText(phone);
		add.findViewById(R.id.tv_search).performClick();
		StandIn.await(() -> found.getAdapter().getCount() == 1);
		tap(found, 0);
		// Finding yourself opens MeActivity, not another user's profile.
		started(add, MeActivity.class);

		keyword.setText(s.phone);
		add.findViewById(R.id.tv_search).performClick();
		StandIn.await(() -> found.getAdapter().getCount() == 1 && "孙三".equals(row(found, 0, R.id.tvNickName)));
		tap(found, 0);
		UserInfoActivity profile = StandIn.next(add, UserInfoActivity.class);
		// The add-friend button only appears once the profile has loaded, so the click waits for
		// it.
		StandIn.await(() -> profile.findViewById(R.id.ll_add_friend).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.ll_add_friend).performClick();
		StandIn.awaitToast("已发送申请");

		accept(s);
		ListView friends = (ListView) contacts.findViewById(R.id.lv_friendslist);
		friendsShown(() -> items(friends) == 1); // the server pushes the acceptance, the contacts reload
		assertEquals("孙三", row(friends, 0, R.id.tvNickName));
		// The friendship is also checked on the server, from the other side.
		assertTrue(s.post("user/getFriendList").contains("\"" + me + "\""));
	}

	@Test
	public void aFriendRequestIsCountedListedAcceptedAndDeleted() {
		MainActivity main = StandIn.newUser("周七");
		String me = Engine.getInstance().getUserId(main);
		startChat();
		ContactsActivity contacts = contacts(main);
		Peer z = new Peer("郑八");
		// The request arrives while contacts is open, so the counter must update through a push.
		z.post("user/sayHello", "friendUserId", me, "content", "交个朋友吧。");
		TextView count = (TextView) contacts.findViewById(R.id.tvNewFriendsCount);
		StandIn.await(() -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));

		contacts.findViewById(R.id.rlNewFriends).performClick();
		NewFriendsActivity requests = StandIn.next(contacts, NewFriendsActivity.class);
		ListView list = requests.lv_newfriendslist;
		StandIn.await(() -> items(list) == 1);
		assertEquals("郑八", row(list, 0, R.id.tvNickName));
		assertEquals("交个朋友吧。", row(list, 0, R.id.tvIntroduce));
		assertEquals("添加", row(list, 0, R.id.tvStatue));
		// The row view is kept because its buttons are clicked again after the status changes.
		View request = row(list, 0);
		request.findViewById(R.id.tvStatue).performClick();
		// Accepting changes the status text of the same row from "添加" to "已添加".
		StandIn.await(() -> "已添加".equals(row(list, 0, R.id.tvStatue)));
		assertTrue(z.post("user/getFriendList").contains("\"" + me + "\""));

		request.findViewById(R.id.rl_Item).performClick();
		assertEquals(z.userId, started(requests, UserInfoActivity.class).getStringExtra("targetUserId"));
		// A long press asks for confirmation and then deletes the request, both on screen (the
		// empty view) and on the server.
		request.findViewById(R.id.rl_Item).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_makesure).performClick();
		StandIn.await(() -> requests.ll_have_no.getVisibility() == View.VISIBLE);
		assertTrue(!Device.post("user/getNewFriendList", "pageSize", "25", "pageIndex", "1").contains("郑八"));

		requests.findViewById(R.id.back_img).performClick();
		ListView friends = (ListView) contacts.findViewById(R.id.lv_friendslist);
		// Back on contacts, the accepted friend is listed and the counter is hidden once no
		// request is left.
		friendsShown(() -> items(friends) == 1 && count.getVisibility() == View.GONE);
		assertEquals("郑八", row(friends, 0, R.id.tvNickName));
	}

	@Test
	public void onlyTheOwnerOfAGroupRenamesIt() throws Exception {
		MainActivity main = StandIn.newUser("吴九");
		String me = Engine.getInstance().getUserId(main);
		startChat();
		Peer b = new Peer("冯十");
		// b creates one group with me in it; the next lines have this user's chat connection
		// create a second group with b, so this user owns only "露营群".
		b.createRoom("摄影群", me);
		SmackImpl smack = SmackImpl.getInstance();
		String room = smack.getUniqueRoomId();
		smack.createRoom(room, "露营群", "", "", "0", "0", b.userId + "@im.chatservice.example");
		ContactsActivity contacts = contacts(main);
		LinearLayout groups = (LinearLayout) contacts.findViewById(R.id.ll_content);
		StandIn.await(() -> groups.getChildCount() == 2);

		MulChatActivity theirs = open(contacts, groups, "摄影群");
		// The creator is listed first in both groups, so the member order shows who owns each one.
		StandIn.await(() -> "成员（2）：冯十、吴九".equals(text(theirs, R.id.tv_allmember)));
		SaveGroupNameActivity rename = rename(theirs, "我的摄影群");
		// A member who doesn't own the group is refused with a toast, and the rename screen stays
		// open.
		assertEquals("没有权限", ShadowToast.getTextOfLatestToast());
		assertTrue(!rename.isFinishing());

		MulChatActivity own = open(contacts, groups, "露营群");
		StandIn.await(() -> "成员（2）：吴九、冯十".equals(text(own, R.id.tv_allmember)));
		rename = rename(own, "周末露营群");
		StandIn.await(rename::isFinishing);
		// Robolectric doesn't deliver results between activities, so the result code 11 and its
		// intent are handed to own by hand.
		assertEquals(11, shadowOf(rename).getResultCode());
		shadowOf(own).receiveResult(rename.getIntent(), 11, shadowOf(rename).getResultIntent());
		assertEquals("周末露营群", text(own, R.id.title_tv));
		assertEquals("周末露营群", text(own, R.id.tv_groupname));
		// The new name reached the server, where the other member sees it.
		assertTrue(b.post("user/getMyGroupList").contains("周末露营群"));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the contacts' group row with that name. */
	private static MulChatActivity open(ContactsActivity contacts, LinearLayout groups, String name) {
		// Clicks every row with that name, so the group names in a test must differ from one
		// another.
		for (int i = 0; i < groups.getChildCount(); i++) {
			if (name.equals(((TextView) groups.getChildAt(i).findViewById(R.id.groupnameTv)).getText().toString())) {
				groups.getChildAt(i).performClick();
			}
		}
		MulChatActivity chat = StandIn.next(contacts, MulChatActivity.class);
		// Waits until the group screen shows that name, which means its info has loaded.
		StandIn.await(() -> name.equals(text(chat, R.id.tv_groupname)));
		return chat;
	}

	/** The group screen's name row (it opens once the group's info is in), a new name, save. */
	private static SaveGroupNameActivity rename(MulChatActivity chat, String name) {
		// The click sits inside the await and is repeated until an activity is pending, because
		// the name row only opens something once the group's info is in.
		StandIn.await(() -> chat.findViewById(R.id.re_change_groupname).performClick()
				&& shadowOf(chat).peekNextStartedActivity() != null);
		SaveGroupNameActivity rename = StandIn.next(chat, SaveGroupNameActivity.class);
		((EditText) rename.findViewById(R.id.edit_name)).setText(name);
		rename.findViewById(R.id.submitBtn).performClick();
		return rename;
	}
}
