/*
 * Checks another user's profile as a signed-in user sees it. A second account is registered and
 * logged in directly through the API, its nickname, career and introduction are set, and its
 * userId and token are kept so the test can act as that user. The profile is opened from a
 * targetUserId extra, its fields are checked, and it is used to reach that user's shows. A friend
 * request is then sent and accepted on the other side, after which a freshly opened profile must
 * offer a chat instead of adding a friend.
 */
package com.selririx.travel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.StandIn;
import com.selririx.travel.utils.MD5Util;
import com.selririx.travel.vo.Friend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

	private static String text(UserInfoActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the screen straight from an intent carrying targetUserId; that extra alone chooses
	 * whose profile loads.
	 */
	private static UserInfoActivity profile(MainActivity main, String userId) {
		return Robolectric.buildActivity(UserInfoActivity.class,
				new Intent(main, UserInfoActivity.class).putExtra("targetUserId", userId)).setup().get();
	}

	@Test
	public void anotherUsersProfileShowsTheirDataOpensTheirShowsAndOnceFriendsAChat() {
		// The password is sent as MD5Util's digest of StandIn.PASSWORD.
		String login = StandIn.post("common/userLogin", "phoneNum", StandIn.register("蒋师傅"), "password",
				MD5Util.getMD5(StandIn.PASSWORD));
		String other = StandIn.field(login, "userId"), token = StandIn.field(login, "token");
		// The introduction includes & and % so that the screen can be seen to show them unchanged.
		StandIn.postAs(other, token, "user/modifyUserInfo", "nickName", "蒋师傅", "career", "摄影师", "introduce",
				"爱拍照 & 爱自驾 100%");
		MainActivity main = StandIn.newUser("沈师傅");

		// as the app's screens open it (search results, friend lists, shows, comments)
		UserInfoActivity profile = profile(main, other);
		StandIn.await(() -> "蒋师傅".equals(text(profile, R.id.tvName)));
		assertEquals("摄影师", text(profile, R.id.tvJobs));
		assertEquals("爱拍照 & 爱自驾 100%", text(profile, R.id.tv_intro));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.imgSex).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_add_friend).getVisibility());
		// Before the two are friends, add-friend is shown and send-message is hidden.
		assertEquals(View.GONE, profile.findViewById(R.id.ll_send_msg).getVisibility());

		profile.findViewById(R.id.rl_photo).performClick();
		Intent shows = shadowOf(profile).getNextStartedActivity();
		assertEquals(MyShowActivity.class.getName(), shows.getComponent().getClassName());
		assertEquals(other, shows.getStringExtra("targetUserId"));

		// add friend; once they accept, the profile offers send message instead
		profile.findViewById(R.id.ll_add_friend).performClick();
		// Sending the request closes the profile.
		StandIn.await(profile::isFinishing);
		// Acting as the other user, the test reads the first pending request's id and answers it
		// with status 1 to accept it.
		String req = StandIn.field(StandIn.postAs(other, token, "user/getNewFriendList", "pageSize", "25", "pageIndex", "1"), "id");
		StandIn.postAs(other, token, "user/answerReq", "id", req, "status", "1");
		UserInfoActivity friend = profile(main, other);
		StandIn.await(() -> friend.findViewById(R.id.ll_send_msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, friend.findViewById(R.id.ll_add_friend).getVisibility());
		friend.findViewById(R.id.ll_send_msg).performClick();
		Intent chat = shadowOf(friend).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives the friend as a Serializable Friend that carries this user's id
		// and nickname.
		assertEquals(other, ((Friend) chat.getSerializableExtra("friend")).getUserId());
		assertEquals("蒋师傅", ((Friend) chat.getSerializableExtra("friend")).getNickName());
	}
}
