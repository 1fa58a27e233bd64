/*
 * Shows the contacts screen: a header with the new-friends entry, a collapsible group list and a
 * no-friends note, followed by friends sorted by sortLetters. onActivityCreated wires the views,
 * registers the receiver and sends the two server requests. Each request's callback rebuilds its
 * own part of the screen. Broadcasts re-run those requests and set or clear the static new-friends
 * flag, and the receiver is unregistered in onDestroyView.
 */
package com.selririx.travel.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.MulChatActivity;
import com.selririx.travel.activity.NewFriendsActivity;
import com.selririx.travel.adapter.FriendsLsitAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.model.MyGroupsObj;
import com.selririx.travel.parser.FriendsListParser;
import com.selririx.travel.parser.MyGroupsListParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.SideBar;
import com.selririx.travel.vo.Friend;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 通讯录：新的朋友、我的群组、好友列表（按拼音首字母排序）
 */
public class ContactsFragment extends BaseFragment {

	private static final String TAG = ContactsFragment.class.getSimpleName();
	/** 有新的好友申请 */
	public static boolean hasNewFreinds = false;

	private Activity mActivity;
	private Engine engine;
	private ListView lv_friendslist;
	private SideBar sideBar;
	private View headerView;
	private RelativeLayout rlNewFriends;
	private TextView tvNewFriendsCount;
	private RelativeLayout rl_team;
	private LinearLayout groupLayout;
	private LinearLayout ll_haveno_friend;
	/**
	 * Shared with the adapter and refilled in place, so the adapter never needs a new list.
	 */
	private ArrayList<Friend> friendsList = new ArrayList<Friend>();
	private FriendsLsitAdapter adapter;
	private ContactsBroadcastReceiver receiver;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_contacts, container, false);
		lv_friendslist = (ListView) view.findViewById(R.id.lv_friendslist);
		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		// Inflated apart from the list and added as its header in onActivityCreated; its child
		// views are looked up here.
		headerView = inflater.inflate(R.layout.layout_contacts_header, null);
		rlNewFriends = (RelativeLayout) headerView.findViewById(R.id.rlNewFriends);
		tvNewFriendsCount = (TextView) headerView.findViewById(R.id.tvNewFriendsCount);
		rl_team = (RelativeLayout) headerView.findViewById(R.id.rl_team);
		groupLayout = (LinearLayout) headerView.findViewById(R.id.ll_content);
		ll_haveno_friend = (LinearLayout) headerView.findViewById(R.id.ll_haveno_friend);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		engine = Engine.getInstance();
		// Added before setAdapter, which older ListView versions require for header views.
		lv_friendslist.addHeaderView(headerView);
		adapter = new FriendsLsitAdapter(this, friendsList);
		lv_friendslist.setAdapter(adapter);
		lv_friendslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts a list position to a friends index by removing the header rows, e.g.
				// with one header, position 1 is index 0, and the header itself gives -1 and is
				// ignored.
				int index = position - lv_friendslist.getHeaderViewsCount();
				if (index < 0 || index >= friendsList.size()) {
					return;
				}
				Friend friend = friendsList.get(index);
				Intent intent = new Intent(mActivity, ChatActivity.class);
				intent.putExtra("friend", friend);
				startActivity(intent);
			}
		});
		rlNewFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, NewFriendsActivity.class));
			}
		});
		rl_team.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap on the group row switches the group list between shown and gone.
				groupLayout.setVisibility(groupLayout.getVisibility() == View.VISIBLE ? View.GONE
						: View.VISIBLE);
			}
		});
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter gives -1 when no friend starts with the touched letter. Otherwise
				// the header count is added, e.g. index 5 with one header selects row 6.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					lv_friendslist.setSelection(position + lv_friendslist.getHeaderViewsCount());
				}
			}
		});
		receiver = new ContactsBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.REFRESH_CONTACTS);
		filter.addAction(Constant.NEW_FRIENDS);
		filter.addAction(Constant.CLEAR_UNREAD_FLAG);
		mActivity.registerReceiver(receiver, filter);
		// The flag is applied before the first load so that a pending new-friends mark shows
		// immediately.
		showNewFriendsFlag();
		getFriendList();
		getMyGroupList();
	}

	private void showNewFriendsFlag() {
		tvNewFriendsCount.setVisibility(hasNewFreinds ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获取好友列表
	 * action：user/getFriendList
	 */
	private void getFriendList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getFriendList";
		vo.context = context;
		vo.jsonParser = new FriendsListParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				// Any result other than a list is shown as a toast using its toString.
				if (serverResult instanceof ArrayList<?>) {
					ArrayList<Friend> list = (ArrayList<Friend>) serverResult;
					for (Friend friend : list) {
						// 无法取得拼音时归入"#"
						if (friend.getSortLetters() == null || friend.getSortLetters().length() == 0) {
							friend.setSortLetters("#");
						}
					}
					// Sorting compares the letter strings by character code, so "#" comes before
					// any letter; the loop above guarantees that no value is null.
					Collections.sort(list, new Comparator<Friend>() {
						@Override
						public int compare(Friend lhs, Friend rhs) {
							return lhs.getSortLetters().compareTo(rhs.getSortLetters());
						}
					});
					// Cleared and then refilled in place, so repeated loads never duplicate
					// friends.
					friendsList.clear();
					friendsList.addAll(list);
					adapter.notifyDataSetChanged();
					// The no-friends note lives in the header, so it shows above an empty list.
					ll_haveno_friend.setVisibility(friendsList.isEmpty() ? View.VISIBLE : View.GONE);
				} else {
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	/**
	 * 获取我的群组
	 * action：user/getMyGroupList
	 */
	private void getMyGroupList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getMyGroupList";
		vo.context = context;
		vo.jsonParser = new MyGroupsListParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		getDataFromServer(vo, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				// Unlike the friend list, a non-list result is dropped silently and the old groups
				// stay.
				if (serverResult instanceof ArrayList<?>) {
					showGroups((ArrayList<MyGroupsObj>) serverResult);
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	/**
	 * 群组行：点击进入群聊
	 */
	private void showGroups(ArrayList<MyGroupsObj> groups) {
		// Old rows are removed so that each load replaces the groups instead of adding to them.
		groupLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		for (final MyGroupsObj group : groups) {
			// Inflating with the parent but without attaching gives the row the parent's layout
			// params; the row is added at the end of the loop body.
			View row = inflater.inflate(R.layout.layout_group_header, groupLayout, false);
			ImageView groupimageIv = (ImageView) row.findViewById(R.id.groupimageIv);
			TextView groupnameTv = (TextView) row.findViewById(R.id.groupnameTv);
			ImageLoader.getInstance().displayImage(group.getHeadImg(), groupimageIv);
			groupnameTv.setText(group.getGroupTitle());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 群节点加上群聊服务域名即为房间JID
					String roomJid = group.getGroupNode();
					// A node without "@" gets the group chat domain appended; a node that already
					// has "@", or a null node, is used unchanged.
					if (roomJid != null && !roomJid.contains("@")) {
						roomJid = roomJid + "@muc.im.chatservice.example";
					}
					// The room is passed to MulChatActivity the same way a friend is, with the
					// room address as the user id.
					Friend friend = new Friend();
					friend.setUserId(roomJid);
					friend.setNickName(group.getGroupTitle());
					friend.setHeadImg(group.getHeadImg());
					Intent intent = new Intent(mActivity, MulChatActivity.class);
					intent.putExtra("friend", friend);
					startActivity(intent);
				}
			});
			groupLayout.addView(row);
		}
	}

	@Override
	public void onDestroyView() {
		if (receiver != null) {
			mActivity.unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	class ContactsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			String action = intent.getAction();
			if (Constant.REFRESH_CONTACTS.equals(action)) {
				getFriendList();
				getMyGroupList();
			} else if (Constant.NEW_FRIENDS.equals(action)) {
				// 等待我回应的好友申请数
				hasNewFreinds = true;
				// The count comes from the "converReqCount" string extra, and then the mark is
				// shown.
				tvNewFriendsCount.setText(intent.getStringExtra("converReqCount"));
				showNewFriendsFlag();
				getFriendList();
			} else if (Constant.CLEAR_UNREAD_FLAG.equals(action)) {
				// Clearing hides the mark but still reloads the friend list.
				hasNewFreinds = false;
				showNewFriendsFlag();
				getFriendList();
			}
		}
	}
}
