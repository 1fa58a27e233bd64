/*
 * Shows one conversation. The intent's "friend" extra names the peer, the local store supplies the
 * history, and a broadcast receiver appends matching incoming messages while the screen is open.
 * Sending builds a Smack Message that asks for a delivery receipt and sends it if the shared
 * SmackImpl connection is authenticated. The message is then stored locally with a success or
 * failure status and appended to messageList, which ChatAdapter renders as incoming or outgoing
 * rows. The group screen overrides the protected hooks (layout, broadcast action, history query,
 * addressing, saving, sender binding) and keeps this send-and-display flow.
 */
package com.selririx.travel.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.MessageManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.model.MessageModel;
import com.selririx.travel.parser.ExpressionSchoolFellowParser;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.smack.SmackImpl;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.vo.Friend;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 单聊界面（群聊界面 MulChatActivity 继承本类，改写下面的 protected 方法）
 */
public class ChatActivity extends BaseActivity {

	/**
	 * Set in processLogic and cleared in onDestroy, so other code can find the open single-chat
	 * screen.
	 */
	private static ChatActivity instance = null;

	private ImageView back_img;
	protected TextView title_tv;
	private ListView listView;
	private EditText messageInput;
	private Button messageSendBtn;
	/** 查看更早的消息 */
	private View msgHeader;

	protected Engine engine;
	protected ImageLoader imageLoader;
	private ExpressionSchoolFellowParser parser;
	/** 聊天对象（群聊时为群JID、群名称、群头像） */
	protected String to;
	protected String toNickName;
	protected String toHeadImg;
	/** 转发的消息 */
	private MessageModel messageInfo;

	private List<IMMessage> messageList = new ArrayList<IMMessage>();
	private ChatAdapter adapter;
	private NewMessageBroadcastReceiver receiver;
	/**
	 * pageNum counts the pages loaded. History is reread as the newest pageNum * pageSize rows, so
	 * page 3 reads 60 messages.
	 */
	private int pageNum = 1;
	private int pageSize = 20;

	public static ChatActivity getInstance() {
		return instance;
	}

	/**
	 * 记下或清除当前界面（getInstance），群聊界面另记
	 */
	protected void keepInstance(boolean keep) {
		if (keep) {
			instance = this;
		} else if (instance == this) {
			instance = null;
		}
	}

	protected int getLayoutId() {
		return R.layout.activity_chat;
	}

	/** 新消息广播 */
	protected String getNewMessageAction() {
		return Constant.NEW_MESSAGE_ACTION;
	}

	/** 转发时的会话类型：0 单聊，1 群聊 */
	protected String getConverType() {
		return "0";
	}

	@Override
	protected void loadViewLayout() {
		setContentView(getLayoutId());
		// The "friend" extra is required: its user ID, nickname and head image become to,
		// toNickName and toHeadImg for the rest of the screen.
		Friend friend = (Friend) getIntent().getSerializableExtra("friend");
		to = friend.getUserId();
		toNickName = friend.getNickName();
		toHeadImg = friend.getHeadImg();
		// Optional extra. When present, processLogic sends it once as soon as the screen opens.
		messageInfo = (MessageModel) getIntent().getSerializableExtra("messageInfo");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(toNickName);
		listView = (ListView) findViewById(R.id.listView);
		messageInput = (EditText) findViewById(R.id.messageInput);
		messageSendBtn = (Button) findViewById(R.id.messageSendBtn);
		msgHeader = getLayoutInflater().inflate(R.layout.message_header, null);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		messageSendBtn.setOnClickListener(this);
		msgHeader.setOnClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the history header, so the header count is subtracted.
				// The header itself gives index -1, which is ignored and returns false.
				int index = position - listView.getHeaderViewsCount();
				if (index < 0 || index >= messageList.size()) {
					return false;
				}
				showTransmitDialog(messageList.get(index));
				return true;
			}
		});
	}

	@Override
	protected void processLogic() {
		keepInstance(true);
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		parser = new ExpressionSchoolFellowParser(context);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(msgHeader);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		loadHistory();
		// Selects the newest message: the header takes position 0, so the message count is also
		// the last position.
		listView.setSelection(adapter.getCount());
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(getNewMessageAction());
		registerReceiver(receiver, filter);
		// Marks the conversation read only after history is shown and the receiver is registered.
		clearUnread();
		if (messageInfo != null) {
			// 转发过来的消息直接发送
			if ("text".equals(messageInfo.getType())) {
				// Text goes through Utils.encodeText like typed input. Other types are serialized
				// whole as JSON, so bindContent can decode them back into a model.
				sendMessage(Utils.encodeText(messageInfo.getMsg()));
			} else {
				sendMessage(JSON.toJSONString(messageInfo));
			}
			// Cleared so the forwarded message cannot be sent a second time.
			messageInfo = null;
		}
	}

	/**
	 * 读取聊天记录，每次多读一页
	 */
	private void loadHistory() {
		// Rereads from the start instead of appending one page. With pageSize 20 and pageNum 2 the
		// query asks for 40 rows, and they replace messageList.
		List<IMMessage> list = queryHistory(pageNum * pageSize);
		messageList.clear();
		if (list != null) {
			messageList.addAll(list);
			// Sorted by IMMessage's natural ordering, so the display does not depend on the order
			// the query returns.
			Collections.sort(messageList);
		}
		// Fewer rows than requested means the history is used up, so the "earlier messages"
		// content is hidden. For a request of 20, 15 rows hide it; exactly 20 rows keep it visible
		// even if nothing older exists.
		msgHeader.findViewById(R.id.msg_header_content).setVisibility(
				messageList.size() < pageNum * pageSize ? View.GONE : View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	protected List<IMMessage> queryHistory(int count) {
		return MessageManager.getInstance(context).getMessageListByFrom(to, 1, count);
	}

	/**
	 * 已读：清除未读数和通知
	 */
	protected void clearUnread() {
		// Sets status 0 on this peer's notices, then broadcasts so the chat list refreshes its
		// unread counts.
		NoticeManager.getInstance(context).updateStatusByFrom(to, 0);
		sendBroadcast(new Intent(Constant.REFRESH_CHATLSIT));
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification whose ID is the peer's user ID parsed as an int. This requires
		// to to be all digits; the group screen overrides this method and does not cancel.
		mNotificationManager.cancel(Integer.parseInt(to));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.messageSendBtn:
			String text = messageInput.getText().toString();
			// Input that is only whitespace is rejected, but non-blank text is sent without
			// trimming.
			if (text.trim().length() == 0) {
				CommUtil.showToastMessage(context, "说点什么吧");
				return;
			}
			sendMessage(Utils.encodeText(text));
			messageInput.setText("");
			break;
		default:
			// The history header has no ID case, so it is matched by reference here.
			if (v == msgHeader) {
				int count = messageList.size();
				pageNum++;
				loadHistory();
				// Selecting the number of newly added rows keeps the user in place. Going from 20
				// to 40 messages selects position 20, which is just above the message that was
				// oldest before.
				listView.setSelection(messageList.size() - count);
			}
			break;
		}
	}

	/**
	 * 发送消息：经聊天服务发出，存入聊天记录和会话
	 */
	private void sendMessage(String body) {
		// The same timestamp string goes into the local record and the saved conversation.
		String time = DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
		IMMessage newMessage = createMessage(body, time);

		Message message = new Message();
		message.addExtension(new DeliveryReceiptRequest());
		message.setBody(body);
		message.setFrom(engine.getUserId(context) + "@" + "im.chatservice.example");
		message.setNickName(engine.getNickname(context));
		message.setHeadUrl(engine.getHeadImg(context));
		addressMessage(message);
		SmackImpl smack = SmackImpl.getInstance();
		// Without an authenticated connection nothing is sent. The message is still saved and
		// shown with SEND_FAIL, so its row shows the error icon.
		if (smack != null && smack.isAuthenticated()) {
			smack.sendMessage(message);
			newMessage.setStatus(Constant.SEND_SUCC);
		} else {
			newMessage.setStatus(Constant.SEND_FAIL);
			CommUtil.showToastMessage(context, "发送失败，请检查网络连接");
		}
		// Saving sets the database row ID on the message before it joins the visible list.
		saveMessage(newMessage, body, time);
		messageList.add(newMessage);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
		// Tells the chat list to refresh, so it shows this latest message.
		sendBroadcast(new Intent(Constant.REFRESH_CHATLSIT));
	}

	/** 本地保存的发出消息 */
	protected IMMessage createMessage(String body, String time) {
		IMMessage newMessage = new IMMessage();
		newMessage.setMsgType(Constant.OUTGOING);
		// For single chat, the from field of a local outgoing record holds the peer's ID;
		// queryHistory and isOwnMessage match on that same field.
		newMessage.setFrom(to);
		newMessage.setContent(body);
		newMessage.setTime(time);
		newMessage.setHeadImg(toHeadImg);
		newMessage.setNickName(toNickName);
		newMessage.setIsRead(Constant.READED);
		return newMessage;
	}

	/** 消息类型和接收方 */
	protected void addressMessage(Message message) {
		message.setType(Message.Type.chat);
		message.setTo(to + "@" + "im.chatservice.example");
	}

	/** 存入会话和聊天记录 */
	protected void saveMessage(IMMessage newMessage, String body, String time) {
		ConversationManager.getInstance(context).saveConversion(newMessage);
		int id = (int) MessageManager.getInstance(context).saveIMMessage(newMessage);
		newMessage.setId(id);
	}

	/**
	 * 长按消息：转发
	 */
	private void showTransmitDialog(final IMMessage message) {
		new AlertDialog.Builder(context).setItems(new String[] { "转发" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, TransmitActivity.class);
						// Decodes the content into a model for the forward screen. The
						// conversation type tells that screen whether the source was a single chat
						// ("0") or a group ("1").
						intent.putExtra("messageInfo", Utils.decode(message.getContent()));
						intent.putExtra("ConverType", getConverType());
						startActivity(intent);
					}
				}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		keepInstance(false);
	}

	/**
	 * 收到新消息
	 */
	class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			IMMessage message = (IMMessage) intent.getSerializableExtra("new_message");
			// Broadcasts for other conversations are ignored. A matching message is shown at once
			// and marked read, since the user is looking at it.
			if (message != null && isOwnMessage(message)) {
				messageList.add(message);
				adapter.notifyDataSetChanged();
				listView.setSelection(adapter.getCount());
				clearUnread();
			}
		}
	}

	/** 是否本聊天的消息 */
	protected boolean isOwnMessage(IMMessage message) {
		return to.equals(message.getFrom());
	}

	/**
	 * Resolves the image sources in the parsed message HTML as drawable resource IDs and sizes
	 * each one to 20dp square. A non-numeric or unknown source returns null, so no image appears
	 * for it.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try {
				drawable = getResources().getDrawable(Integer.parseInt(source));
			} catch (NumberFormatException e) {
				return null;
			} catch (Resources.NotFoundException e) {
				return null;
			}
			drawable.setBounds(0, 0, Utils.dip2px(context, 20), Utils.dip2px(context, 20));
			return drawable;
		}
	};

	/**
	 * 聊天记录：收到的用 layout_chat_in，发出的用 layout_chat_out
	 */
	class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public IMMessage getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types stop convertView reuse from handing an incoming layout to an outgoing
			// row.
			return getItem(position).getMsgType() == Constant.OUTGOING ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMMessage message = getItem(position);
			boolean out = message.getMsgType() == Constant.OUTGOING;
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						out ? R.layout.layout_chat_out : R.layout.layout_chat_in, null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.formclient_row_date);
				holder.head = (ImageView) convertView.findViewById(R.id.from_head);
				holder.msg = (TextView) convertView.findViewById(R.id.formclient_row_msg);
				holder.pic = (ImageView) convertView.findViewById(R.id.fromclient_row_pic);
				holder.name = (TextView) convertView.findViewById(R.id.tv_userid);
				holder.erricon = (ImageView) convertView.findViewById(R.id.erricon);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.sendingProgressbar);
				holder.body = convertView.findViewById(R.id.rl_chat_in_row_msg);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// When bindTime returns false, the row shows only its time line; sender and content
			// binding are skipped.
			if (!bindTime(holder, message)) {
				return convertView;
			}
			if (out) {
				// Outgoing rows always show the current user's own head image and nickname from
				// Engine.
				imageLoader.displayImage(engine.getHeadImg(context), holder.head);
				holder.name.setText(engine.getNickname(context));
				holder.erricon.setVisibility(message.getStatus() == Constant.SEND_FAIL ? View.VISIBLE : View.GONE);
				holder.progress.setVisibility(message.getStatus() == Constant.SENDING ? View.VISIBLE : View.GONE);
			} else {
				bindSender(holder, message);
			}
			bindContent(holder, message.getContent());
			return convertView;
		}
	}

	/**
	 * 时间行；返回 false 时该行只显示这一行（群通知）
	 */
	protected boolean bindTime(ViewHolder holder, IMMessage message) {
		// The base version always shows the message time and lets the row bind fully.
		holder.date.setText(message.getTime());
		return true;
	}

	/** 收到的消息：对方头像和昵称 */
	protected void bindSender(ViewHolder holder, IMMessage message) {
		imageLoader.displayImage(toHeadImg, holder.head);
		holder.name.setText(toNickName);
	}

	/**
	 * 消息内容：图片显示缩略图（点击看大图），其余显示文字
	 */
	private void bindContent(ViewHolder holder, String content) {
		final MessageModel model = Utils.decode(content);
		// Content that decodes to an image model shows its thumbnail. A click opens the image
		// pager on the full-size image at position 0.
		if (model != null && "image".equals(model.getType())) {
			holder.msg.setVisibility(View.GONE);
			holder.pic.setVisibility(View.VISIBLE);
			imageLoader.displayImage(model.getThumbUrl(), holder.pic);
			// The listener is set again on every bind, so a recycled view never opens another
			// row's image.
			holder.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> picList = new ArrayList<String>();
					picList.add(model.getOrientUrl());
					Intent intent = new Intent(context, ImagePagerActivity.class);
					intent.putExtra("position", 0);
					intent.putExtra("picList", picList);
					startActivity(intent);
				}
			});
		} else {
			holder.pic.setVisibility(View.GONE);
			holder.msg.setVisibility(View.VISIBLE);
			String text = Utils.decodeText(content);
			// Content that does not decode to text is shown as an empty message.
			if (text == null) {
				text = "";
			}
			// HTML-escaping first keeps message text from being read as markup. Newlines become
			// <br/> because Html.fromHtml would otherwise collapse them. The parser then adds
			// expression markup, which imageGetter_resource resolves to images.
			text = TextUtils.htmlEncode(text).replace("\n", "<br/>");
			holder.msg.setText(Html.fromHtml(parser.msgConvert(text), imageGetter_resource, null));
		}
	}

	/**
	 * Caches a row's views so findViewById runs once per inflated row. body is used only by the
	 * group screen's bindTime.
	 */
	static class ViewHolder {
		TextView date;
		ImageView head;
		TextView name;
		TextView msg;
		ImageView pic;
		ImageView erricon;
		ProgressBar progress;
		View body;
	}
}
