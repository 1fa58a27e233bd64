/*
 * Shows the notice messages stored for one sender, whose id, avatar and nickname come from the
 * Friend extra, as a pull-to-refresh list paged through MessageManager. processLogic builds
 * orderList and an adapter that shares it. getIMMessage then loads page pageNum into that list and
 * sets hasMore and the footer from how full the page came back. Tapping a row opens
 * ShowDetailActivity for the decoded show id. A long press offers deletion, which removes the
 * stored message, updates or removes the conversation, and reloads the first page with a new list
 * and adapter.
 */
package com.selririx.travel.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.adapter.OrderAdapter;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.MessageManager;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.model.MessageModel;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.Friend;

import java.util.ArrayList;
import java.util.List;

public class OrderNoticeInfoActivity extends BaseActivity implements
		XListView.IXListViewListener {

	NotificationManager nm;
	private XListView lv_order;
	/**
	 * True when the last loaded page came back full (pageSize rows), so another page may exist;
	 * onLoadMore only queries storage while it is set.
	 */
	boolean hasMore = false;
	/**
	 * User id of the sender whose messages are listed; it is also parsed as an integer to cancel
	 * that sender's notification. It stays null if the intent's Friend is missing or has no
	 * nickname.
	 */
	String to;
	String toHeadUrl;
	String toNickName;
	int pageSize = 100;
	/**
	 * 1-based page index passed to getMessageListByFrom; onRefresh resets it to 1 and onLoadMore
	 * advances it.
	 */
	int pageNum = 1;
	private OrderAdapter adapter;
	private List<IMMessage> orderList;
	private TextView tvTitle;
	private ImageView back_img;
	String recentTime;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_ordernotice);
	}

	@Override
	protected void findViewById() {
		lv_order = (XListView) findViewById(R.id.lv_order);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("通知");// 设置标题的名称
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			OrderNoticeInfoActivity.this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		Friend friend = (Friend) getIntent().getSerializableExtra("friend");
		if (friend != null && friend.getNickName() != null) {
			to = friend.getUserId();
			toHeadUrl = friend.getHeadImg();
			toNickName = friend.getNickName();
		}
		// The adapter keeps this same list object, so getIMMessage fills it in place rather than
		// replacing it.
		orderList = new ArrayList<IMMessage>();
		adapter = new OrderAdapter(context, orderList);
		lv_order.setAdapter(adapter);
		getIMMessage();
	}

	@Override
	protected void setListener() {
		lv_order.setXListViewListener(this, 2000);
		back_img.setOnClickListener(this);
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of orderList indices and position 0 has no entry,
				// so it is ignored; position 3 reads orderList index 2.
				if (position > 0) {
					IMMessage message = orderList.get(position - 1);
					MessageModel msgModel = Utils.decodeorder(message
							.getContent());
					String ShowId = msgModel.getShowId();
					// Only messages whose decoded content carries a non-blank show id open the
					// detail screen; tapping any other row does nothing.
					if (ShowId != null && ShowId.trim().length() > 0) {
						Intent intent = new Intent(context,
								ShowDetailActivity.class);
						intent.putExtra("showId", ShowId + "");
						context.startActivity(intent);
					}
				}
			}
		});
		lv_order.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true for a real row consumes the long press so no item click follows;
				// position 0 returns false.
				boolean rel = false;
				if (position > 0) {
					final IMMessage message = orderList.get(position - 1);
					showMyDialogOnLongClick(message);
					rel = true;
				}
				return rel;
			}
		});
	}

	private void showMyDialogOnLongClick(final IMMessage message) {
		// show() comes first because an AlertDialog installs its own content when shown, which
		// would replace a layout set earlier; only tv_content3, the delete entry, is left visible.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		MessageModel msgModel = Utils.decode(message.getContent());
		window.setContentView(R.layout.alertdialogonclick);
		window.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
		TextView tv_title = (TextView) window.findViewById(R.id.tv_title);
		tv_title.setText(R.string.prompt);
		tv_title.setVisibility(View.GONE);
		TextView tv_content1 = (TextView) window.findViewById(R.id.tv_content1);
		tv_content1.setVisibility(View.GONE);
		TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
		tv_content2.setVisibility(View.GONE);
		TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
		tv_content3.setVisibility(View.VISIBLE);
		tv_content3.setText(R.string.del);
		tv_content3.setTag(msgModel);
		tv_content3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String from = message.getFrom();
				String time = message.getTime();
				// 从Messgae表删除
				MessageManager.getInstance(context).delMsg(message.getFrom(),
						message.getTime());
				// 从orderList中删除
				int index = 0;
				// Finds the row matching the deleted message's sender and time; with no match,
				// index ends equal to the size, e.g. 3 for three rows, and the size check below
				// skips the removal.
				for (IMMessage immsg : orderList) {
					if (immsg.getFrom().equals(from)
							&& immsg.getTime().equals(time)) {
						break;
					}
					index = index + 1;
				}
				if (orderList.size() > index) {
					orderList.remove(index);
				}
				// 用最新一条消息更新会话，没有消息时删除会话
				List<IMMessage> mesageList = MessageManager.getInstance(context)
						.getMessageListByFrom(to, 1, 1);
				// If the sender still has messages, the conversation is saved again with the
				// newest one plus this screen's avatar and nickname; otherwise the conversation is
				// removed.
				if (mesageList.size() > 0) {
					IMMessage newestMessage = mesageList.get(0);
					if (newestMessage != null) {
						newestMessage.setHeadImg(toHeadUrl);
						newestMessage.setNickName(toNickName);
						ConversationManager.getInstance(context)
								.saveConversion(newestMessage);
					}
				} else {
					ConversationManager.getInstance(context)
							.deleteConversationByFrom(from);
				}

				// Reloads the first page from storage, so the list reflects the deletion even when
				// the in-memory removal matched nothing.
				getHistoryNoticeMsg();
				dlg.cancel();
			}
		});
	}

	/**
	 * Used only to post the delayed refresh and load-more work onto the thread that created it;
	 * handleMessage acts on no message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	private void getHistoryNoticeMsg() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(Integer.parseInt(to));
		pageNum = 2;
		if (orderList != null) {
			// Empties the old list, which the current adapter still holds, before orderList is
			// pointed at a fresh result list.
			orderList.removeAll(orderList);
		}
		orderList = MessageManager.getInstance(context).getMessageListByFrom(
				to, 1, pageSize);
		int currentSize = 0;
		if (orderList != null) {
			currentSize = orderList.size();
		}

		// A new adapter is needed because orderList is now a different object from the one the old
		// adapter holds; later in-place updates in getIMMessage then reach this adapter.
		adapter = new OrderAdapter(this, orderList);
		lv_order.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		// The reload runs one second later on the handler, and afterwards the header shows its
		// updated text and closes.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 下拉刷新
				getIMMessage();
				lv_order.setRefreshTime("刚刚更新");
				lv_order.stopRefresh();
			}
		}, 1000);
	}

	protected void getIMMessage() {
		List<IMMessage> newMsgList = MessageManager.getInstance(context)
				.getMessageListByFrom(to, pageNum, pageSize);
		int newMsgSize = 0;
		if (newMsgList != null) {
			// Page 1 clears and refills in place because the adapter holds this same list object;
			// a later page is added after the earlier ones.
			if (pageNum == 1) {
				orderList.clear();
			}
			orderList.addAll(newMsgList);
			adapter.notifyDataSetChanged();
			newMsgSize = newMsgList.size();
			// A short page ends paging: with pageSize 100, a page of 100 rows enables pull-to-load
			// and a page of 37 rows disables it.
			if (newMsgSize < pageSize) {
				hasMore = false;
				lv_order.setPullLoadEnable(false);
			} else {
				lv_order.setPullLoadEnable(true);
				hasMore = true;
			}
			// The footer text follows the hasMore value just set above.
			onRefleshFinish();
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is the numeric user id in to, which stays null when the intent had
		// no friend with a nickname; then there is no notification to cancel.
		if (to != null) {
			mNotificationManager.cancel(Integer.parseInt(to));
		}
	}

	@Override
	public void onLoadMore() {
		// The page index moves forward before the delayed check, so getIMMessage reads the next
		// page; without more data only a toast appears, and the load-more footer stops in either
		// case.
		pageNum = pageNum + 1;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (hasMore) {
					getIMMessage();
				} else {
					CommUtil.showToastIdMessage(context,
							R.string.no_more_data);
				}
				lv_order.stopLoadMore();
			}
		}, 1000);
	}

	/**
	 * Shows the footer and picks its hint: the normal hint while more pages may exist, the no-more
	 * hint otherwise.
	 */
	protected void onRefleshFinish() {
		lv_order.toShowFooView();
		if (hasMore) {
			lv_order.setFootHint(getResources().getString(
					R.string.xlistview_footer_hint_normal));
		} else {
			lv_order.setFootHint(getResources().getString(
					R.string.xlistview_footer_hint_no_more));
		}
	}
}
