/*
 * Shows the user's conversations and opens the matching screen when one is tapped. Every reload
 * goes through the main-thread Handler as a REFRESH_CHATLSIT message. The message is posted on
 * activity creation, on resume, when the fragment is shown, on any of four broadcasts, and one
 * second after a pull to refresh. The handler refills chatList in place from ConversationManager
 * and switches between the list and an empty note. The receiver is registered in onActivityCreated
 * and unregistered in onDestroyView.
 */
package com.selririx.travel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.MulChatActivity;
import com.selririx.travel.activity.OrderNoticeInfoActivity;
import com.selririx.travel.adapter.ChatListAdapter;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.ConversionModleChat;
import com.selririx.travel.swipemenu.SwipeMenu;
import com.selririx.travel.swipemenu.SwipeMenuCreator;
import com.selririx.travel.swipemenu.SwipeMenuListView;
import com.selririx.travel.vo.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息（会话列表）Fragment
 */
@SuppressLint("HandlerLeak")
public class ChatListFragment extends BaseFragment implements SwipeMenuListView.SwipeMenuListViewListener {

	private static final String TAG = ChatListFragment.class.getSimpleName();

	private Activity mActivity;
	/**
	 * Shared with the adapter. It is cleared and refilled, never reassigned, so the adapter always
	 * sees the current data.
	 */
	private ArrayList<ConversionModleChat> chatList;
	private SwipeMenuListView lv_chatlist;
	private LinearLayout ll_empty;
	private TextView tvTips;
	private ChatListAdapter mAdapter;
	private RefreshChatListBroadcastReciver mBroadcastReciver;

	public final static int REFRESH_CHATLSIT = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_chat_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		lv_chatlist = (SwipeMenuListView) view.findViewById(R.id.lv_chatlist);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		tvTips = (TextView) view.findViewById(R.id.tvTips);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		chatList = new ArrayList<ConversionModleChat>();
		mAdapter = new ChatListAdapter(this, chatList);
		lv_chatlist.setAdapter(mAdapter);
		lv_chatlist.setOnSwipeMenuListViewListener(this, 2);
		lv_chatlist.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
			}
		});
		lv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0行为下拉刷新头
				if (position < 1 || position > chatList.size()) {
					return;
				}
				// Subtracting the header row maps list rows to data, e.g. position 3 opens
				// chatList index 2; positions past the data are ignored above.
				openConversation(chatList.get(position - 1));
			}
		});
		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_show_chatlsit");
		intentFilter.addAction("refresh_show_all_list");
		intentFilter.addAction("flash_show_main");
		intentFilter.addAction("new_show_chatinfo");
		mActivity.registerReceiver(mBroadcastReciver, intentFilter);
		mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
	}

	/**
	 * 打开会话：群聊进入群聊界面，系统账号进入通知列表，其余进入单聊
	 */
	private void openConversation(ConversionModleChat chatModel) {
		Friend friend = new Friend();
		Intent intent;
		String converType = chatModel.getConverType();
		// Conversation types "1", "2" and "3" go to group chat, keyed by conversation id and room
		// name; every other type is keyed by the sender id.
		if ("1".equals(converType) || "2".equals(converType) || "3".equals(converType)) {
			intent = new Intent(mActivity, MulChatActivity.class);
			friend.setUserId(chatModel.getConversation_id());
			friend.setNickName(chatModel.getRoom_name());
		} else {
			// A sender equal to either system account string resource opens the notice list
			// instead of a chat.
			if (getString(R.string.youfenqi_system_account).equals(chatModel.getFromId())
					|| getString(R.string.xiaoyou_system_account).equals(chatModel.getFromId())) {
				intent = new Intent(mActivity, OrderNoticeInfoActivity.class);
				// 系统通知在列表中直接视为已读
				NoticeManager.getInstance(mActivity).updateStatusByFrom(chatModel.getFromId(), 0);
			} else {
				intent = new Intent(mActivity, ChatActivity.class);
			}
			friend.setUserId(chatModel.getFromId());
			friend.setNickName(chatModel.getNickName());
		}
		// This applies to all three targets; the Friend is passed under the "friend" extra.
		friend.setHeadImg(chatModel.getHeadImg());
		intent.putExtra("friend", friend);
		startActivity(intent);
	}

	/**
	 * Created with no looper argument, so it handles messages on the thread that built the
	 * fragment, and reloads run there one at a time in order.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CHATLSIT:
				// A message can arrive before onViewCreated has found the views; in that case
				// nothing is reloaded.
				if (lv_chatlist == null) {
					return;
				}
				// Cleared first so that a skipped or empty load ends with an empty list instead of
				// stale rows.
				chatList.clear();
				List<ConversionModleChat> data = null;
				// Conversations are read only when Engine reports auto-login; otherwise data stays
				// null and the empty note is shown.
				if (Engine.getInstance().isAutoLogin(mActivity)) {
					data = ConversationManager.getInstance(mActivity).getConversionList();
				}
				if (data == null || data.isEmpty()) {
					ll_empty.setVisibility(View.VISIBLE);
					lv_chatlist.setVisibility(View.GONE);
					tvTips.setText(Html.fromHtml("<font color=\"#4d4f59\">您暂时还没有聊天记录</font>"));
				} else {
					ll_empty.setVisibility(View.GONE);
					lv_chatlist.setVisibility(View.VISIBLE);
					chatList.addAll(data);
				}
				// Called in both branches because chatList changed either way.
				mAdapter.notifyDataSetChanged();
				// The unread mark is recomputed on every reload, so any refresh trigger also
				// updates the tab.
				refreshunReadNoticeCount();
				break;
			}
		}
	};

	/**
	 * 更新底部"消息"标签的未读标记
	 */
	public void refreshunReadNoticeCount() {
		if (MainActivity.getInstance() == null || MainActivity.getInstance().mTabWidget == null) {
			return;
		}
		int unReadNoticeCount = NoticeManager.getInstance(mActivity).getUnReadNoticeCount();
		// The indicator shows only when the unread notice count is above zero.
		MainActivity.getInstance().mTabWidget.setIndicateDisplay(mActivity, 2, unReadNoticeCount > 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
		}
	}

	@Override
	public void onDestroyView() {
		// Matches the registration in onActivityCreated; the null check covers a view destroyed
		// before the receiver was created.
		if (mBroadcastReciver != null) {
			mActivity.unregisterReceiver(mBroadcastReciver);
		}
		super.onDestroyView();
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onRefresh() {
		// After a one-second delay, the reload is queued and the pull header is reset.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
				lv_chatlist.setRefreshTime("刚刚更新");
				lv_chatlist.stopRefresh();
			}
		}, 1000);
	}

	private class RefreshChatListBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
		}
	}
}
