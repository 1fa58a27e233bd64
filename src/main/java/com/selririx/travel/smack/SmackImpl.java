/*
 * Keeps one XMPP connection open for the app's background service and turns what arrives on it
 * into stored chats, notices and broadcasts. login connects and authenticates, sends available
 * presence, then registers a message listener and a keep-alive listener. Chat and groupchat
 * messages are deduplicated by packet ID through the static packetIdMap, reported to the HTTP
 * backend on a worker thread, saved through the conversation, message, group and notice managers,
 * and announced with broadcast intents. A repeating AlarmManager alarm calls sendServerPing; the
 * result carrying the ping ID cancels a timeout alarm, and if that alarm fires first the service
 * is told the connection failed and logout runs. The remaining methods create rooms, invite,
 * remove and notify group members over the same connection.
 */
package com.selririx.travel.smack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.selririx.travel.Engine;
import com.selririx.travel.MyApplication;
import com.selririx.travel.R;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.QuotePriceActivity;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.exception.CustomException;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.MessageManager;
import com.selririx.travel.manager.MulChatManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.model.MessageModel;
import com.selririx.travel.model.MyGroupsObj;
import com.selririx.travel.model.Notice;
import com.selririx.travel.model.TigMessageEntity;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.service.MainService;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.utils.NetUtil;
import com.selririx.travel.utils.PreferenceUtil;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.vo.RequestVo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.forward.Forwarded;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.ModifyProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONObject;

public class SmackImpl implements Smack, GlobalConstant {

    /**
     * Milliseconds. login sets it as Smack's global reply timeout, and sendServerPing uses it as
     * the base of the pong deadline: 30000 + 3000 gives an alarm 33 s after the ping is sent.
     */
    private static final int PACKET_TIMEOUT = 30000;
    /**
     * Broadcast action for the periodic ping alarm; registerPongListener registers
     * PingAlarmReceiver with an IntentFilter on this same string, so the two must stay equal.
     */
    private static final String PING_ALARM = "com.ddjiadao.PING_ALARM";
    /**
     * Broadcast action for the pong deadline; it is matched by the IntentFilter that
     * PongTimeoutAlarmReceiver is registered with.
     */
    private static final String PONG_TIMEOUT_ALARM = "com.ddjiadao.PONG_TIMEOUT_ALARM";
    /**
     * Set by the constructor, so getInstance returns the most recently built SmackImpl and returns
     * null before any has been built.
     */
    private static SmackImpl instance = null;
    /**
     * Static, so every instance shares it. Maps a packet ID to the last entity seen with that ID;
     * the message listener uses it to drop repeats and keeps it at about 1000 entries.
     */
    public static Map<String, TigMessageEntity> packetIdMap;
    private ConnectionConfiguration mXMPPConfig;
    private XMPPConnection mXMPPConnection;
    private MainService mService;
    private PacketListener mPacketListener;
    private PacketListener mPongListener;
    /**
     * ID of the ping still awaiting its result, or null when none is outstanding. While it is
     * non-null, sendServerPing and sendSvrPing send nothing. The pong listener clears it on a
     * matching result, and registerPongListener clears it for a new connection.
     */
    private String mPingID;
    /**
     * Send time of the outstanding ping, used only to log the round-trip latency when the result
     * arrives.
     */
    private long mPingTimestamp;
    /**
     * Both PendingIntents are built in registerPongListener with request code 0, but their intents
     * carry different actions, so they stay distinct and can be cancelled separately.
     */
    private PendingIntent mPingAlarmPendIntent;
    private PendingIntent mPongTimeoutAlarmPendIntent;
    private Intent mPingAlarmIntent = new Intent(PING_ALARM);
    private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
    /**
     * Receiver instances are created once per SmackImpl and reused, so every register and
     * unregister call works on the same objects.
     */
    private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
    private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();
    public static Map<String, MyGroupsObj> roomsInfo;

    static {
        // Runs once when the class loads, so the parsers are in place before any connection reads
        // a packet.
        registerSmackProviders();
        packetIdMap = new HashMap<String, TigMessageEntity>();
        roomsInfo = new ConcurrentHashMap<String, MyGroupsObj>();
    }

    /**
     * Registers parsers, keyed by element name and namespace, so that incoming XML is turned into
     * typed Smack objects rather than left unparsed. Two entries share the name "received" but use
     * different namespaces, carbons and receipts, so they do not overwrite each other.
     */
    static void registerSmackProviders() {
        ProviderManager pm = ProviderManager.getInstance();
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());
        // Delay info is registered under both the current and the legacy namespace, so delayed
        // messages parse whichever form the server uses.
        pm.addExtensionProvider("delay", "urn:xmpp:delay",
                new DelayInfoProvider());
        pm.addExtensionProvider("x", "jabber:x:delay",
                new DelayInfoProvider());

        pm.addExtensionProvider("forwarded", "urn:xmpp:forward:0",
                new Forwarded.Provider());

        pm.addExtensionProvider("sent", "urn:xmpp:carbons:2",
                new Carbon.Provider());
        pm.addExtensionProvider("received", "urn:xmpp:carbons:2",
                new Carbon.Provider());

        pm.addExtensionProvider("received", "urn:xmpp:receipts",
                new DeliveryReceipt.Provider());
        pm.addExtensionProvider("request", "urn:xmpp:receipts",
                new DeliveryReceiptRequest.Provider());

        // Lets ping IQs from the server parse as Ping objects.
        pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());

        // Parser for query elements in the jabber:iq:modify namespace; the pong listener handles
        // the ModifyPacket results that carry the server's counters.
        pm.addIQProvider("query","jabber:iq:modify",new ModifyProvider());
    }

    /**
     * The configuration disables SASL, allows automatic reconnection, turns off compression, and
     * requires TLS checked against the system BKS truststore. Automatic presence is off because
     * login sends available presence itself. The connection object is built once here and reused
     * by every later login.
     */
    public SmackImpl(MainService service) {
        mXMPPConfig = new ConnectionConfiguration("im.chatservice.example",
                5222, "im.chatservice.example");
        mXMPPConfig.setSASLAuthenticationEnabled(false);
        mXMPPConfig.setReconnectionAllowed(true);
        mXMPPConfig.setSendPresence(false);
        mXMPPConfig.setCompressionEnabled(false);
        mXMPPConfig.setTruststorePath("/system/etc/security/cacerts.bks");
        mXMPPConfig.setTruststorePassword("changeit");
        mXMPPConfig.setTruststoreType("bks");
        // With the required mode, Smack fails the connection when TLS cannot be negotiated instead
        // of falling back to plain text.
        mXMPPConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        mXMPPConnection = new XMPPConnection(mXMPPConfig);
        mService = service;
        instance = this;
    }

    public static SmackImpl getInstance() {
        return instance;
    }

    @Override
    public boolean login(String account, String password) throws CustomException {

        try {
            // A connection still open from an earlier login is closed first, so connect() starts a
            // fresh stream. A failure to disconnect is only logged and does not stop the login.
            if (mXMPPConnection.isConnected()) {
                try {
                    mXMPPConnection.disconnect();
                } catch (Exception e) {
                    Log.d("SmackImpl", "conn.disconnect() failed: " + e);
                }
            }

            // These are static Smack settings and so affect every connection in the process. The
            // ping interval is set to 0 here; this class's keep-alive is the alarm-driven ping set
            // up in registerPongListener.
            SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
            SmackConfiguration.setDefaultPingInterval(0);

            mXMPPConnection.connect();
            // Treats a connect() call that returns without throwing yet leaves the connection
            // closed as a failure, so the rest of the login never runs on a dead socket.
            if (!mXMPPConnection.isConnected()) {
                throw new CustomException("SMACK connect failed without exception!");
            }

            mXMPPConnection.addConnectionListener(new ConnectionListener() {

                @Override
                public void connectionClosed() {
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    // Every error close is reported to the service. Only an exception whose
                    // message exactly equals the stream conflict text also triggers
                    // conflictOnBackgroud.
                    mService.postConnectionFailed(e.getMessage());
                    boolean conflict = "stream:error (conflict)".equals(e.getMessage());
                    if (conflict) {
                        mService.conflictOnBackgroud();
                    }
                }

                @Override
                public void reconnectingIn(int seconds) {
                }

                @Override
                public void reconnectionFailed(Exception e) {
                }

                @Override
                public void reconnectionSuccessful() {
                }

            });

            if (!mXMPPConnection.isAuthenticated()) {
                // Authenticates only when needed. The third argument, MyApplication.imei, is used
                // as the resource part of the session's JID.
                mXMPPConnection.login(account, password, MyApplication.imei);
            }
        } catch (XMPPException e) {
            // Both catch blocks wrap the failure into CustomException. For XMPPException the
            // wrapped throwable is kept as the cause; for any other exception it is that
            // exception's own cause.
            throw new CustomException(e.getLocalizedMessage(), e.getWrappedThrowable());
        } catch (Exception e) {
            throw new CustomException(e.getLocalizedMessage(), e.getCause());
        }

        // 发在线状态
        Presence presence = new Presence(Presence.Type.available);
        // Presence is sent only after a successful connect and login, because any failure above
        // has already thrown. The return value reads the authentication state once more after the
        // listeners are registered.
        mXMPPConnection.sendPacket(presence);
        registerAllListener();
        return mXMPPConnection.isAuthenticated();
    }

    /**
     * Does nothing unless the connection is both open and authenticated. Both register methods
     * remove their previous listener before adding a new one, so calling this again does not
     * double the packet listeners.
     */
    public void registerAllListener() {
        if (isAuthenticated()) {
            registerMessageListener();
            registerPongListener();
            if (mService == null) {
                mXMPPConnection.disconnect();
            }
        }
    }

    /**
     * Undoes registerAllListener: the message listener is removed, then the keep-alive listener,
     * its alarms and its receivers.
     */
    public void unregisterAllListener() {
        unregisterMessageListener();
        unregisterPongListener();
    }

    /**
     * Removes the pong listener but leaves the field set, cancels both alarms and unregisters both
     * receivers. An IllegalArgumentException whose message says the receiver was not registered is
     * swallowed, so calling this before registration or twice does no harm. Any other
     * IllegalArgumentException is rethrown.
     */
    private void unregisterPongListener() {
        if (mXMPPConnection != null) {
            if (mPongListener != null) {
                mXMPPConnection.removePacketListener(mPongListener);
                Log.d("SmackImpl", "unregisterPongListener, mPongListener:" + mPongListener);
            }
        }
        if (mService != null) {
            if (mPingAlarmPendIntent != null) {
                if (mService != null
                        && mService.getSystemService(Context.ALARM_SERVICE) != null) {
                    ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
                            .cancel(mPingAlarmPendIntent);
                }
            }

            if (mPongTimeoutAlarmPendIntent != null) {
                if (mService != null
                        && mService.getSystemService(Context.ALARM_SERVICE) != null) {
                    ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
                            .cancel(mPongTimeoutAlarmPendIntent);
                }
            }
            try {
                if (mPingAlarmReceiver != null) {
                    Log.d("SmackImpl", "unregisterReceiver, mPingAlarmReceiver:" + mPingAlarmReceiver);
                    mService.unregisterReceiver(mPingAlarmReceiver);
                }
                if (mPongTimeoutAlarmReceiver != null) {
                    Log.d("SmackImpl", "unregisterReceiver, mPongTimeoutAlarmReceiver:" + mPongTimeoutAlarmReceiver);
                    mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
                }
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {

                } else {
                    throw e;// 其他情况下的异常，按照原计划向上抛出
                }
            }
        }
    }

    /**
     * Clearing the field makes a second call a no-op. registerMessageListener relies on a null
     * field to mean no listener is attached.
     */
    private void unregisterMessageListener() {
        if (mPacketListener != null) {
            mXMPPConnection.removePacketListener(mPacketListener);
            mPacketListener = null;
        }
    }

    /**
     * Tells the backend that a message arrived by posting to "im/messageReceived" with the user's
     * id and token and the entity's packet ID, sender, receiver and content. It does nothing once
     * mService is null, for example after logout. The listener calls it on a new thread so the
     * network request stays off Smack's listener thread.
     */
    public void messageReceived(TigMessageEntity messageEntity) {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "im/messageReceived";
        if (mService != null) {
            requestVo.context = mService.getApplicationContext();
            requestVo.jsonParser = new CommonParser();
            requestVo.requestDataMap = new HashMap<String, String>();
            requestVo.requestDataMap.put("userId", Engine.getInstance().getUserId(mService.getApplicationContext()));
            requestVo.requestDataMap.put("token", Engine.getInstance().getToken(mService.getApplicationContext()));
            requestVo.requestDataMap.put("packetId", messageEntity.getPacketId());
            requestVo.requestDataMap.put("sender", messageEntity.getSender());
            requestVo.requestDataMap.put("receiver", messageEntity.getReceiver());
            requestVo.requestDataMap.put("content", messageEntity.getContent());
            NetUtil.post(requestVo, mService.getApplicationContext());
        }
    }

    // 接受服务器发送来的消息
    private void registerMessageListener() {

        // Removes any earlier listener first, so at most one message listener is attached however
        // often this method runs.
        if (mPacketListener != null) {
            mXMPPConnection.removePacketListener(mPacketListener);
        }

        // Only Message packets reach this listener; IQs and presence go to other listeners.
        PacketTypeFilter filter = new PacketTypeFilter(Message.class);
        mPacketListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                try {
                    if (packet instanceof Message) {
                        Message msg = (Message) packet;
                        // A chat is a one-to-one message. It is deduplicated, reported, decoded,
                        // and then either treated as a room-removal notice or stored and shown as
                        // a new private message.
                        if (msg.getType() == Message.Type.chat) {
                            // 私聊消息
                            final TigMessageEntity messageEntity = TigMessageEntity.parseFrom(msg);
                            // A packet is dropped only when its ID was seen before and both sender
                            // and content equal the stored entity and are non-null. A repeated ID
                            // with different content, or with a null sender or content, is
                            // processed again and replaces the stored entity.
                            if (packetIdMap.containsKey(msg.getPacketID())) {
                                TigMessageEntity oldEntity = packetIdMap.get(msg.getPacketID());
                                if (oldEntity != null) {
                                    if (messageEntity.getSender() != null
                                            && oldEntity.getSender() != null
                                            && messageEntity.getSender().equals(oldEntity.getSender())) {
                                        if (messageEntity.getContent() != null
                                                && oldEntity.getContent() != null
                                                && messageEntity.getContent().equals(oldEntity.getContent())) {
                                            return;
                                        }
                                    }
                                }

                            }
                            // At 1000 or more entries exactly one key is removed, the first that
                            // the HashMap iterator yields. HashMap order is unspecified, so this
                            // is not necessarily the oldest entry. With 1000 entries, one removal
                            // and the put below leave 1000 again.
                            if (packetIdMap.size() >= 1000) {
                                for (Iterator<String> iterator = packetIdMap.keySet().iterator(); iterator.hasNext(); ) {
                                    String key = iterator.next();
                                    packetIdMap.remove(key);
                                    break;
                                }
                            }
                            packetIdMap.put(msg.getPacketID(), messageEntity);
                            // The backend report runs on its own thread so the HTTP call cannot
                            // delay or block packet processing.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    messageReceived(messageEntity);
                                }
                            }).start();

                            String chatMessage = msg.getBody();
                            // The body is decoded into a MessageModel. A non-blank deletedroomnode
                            // marks a notice that this user left or was removed from a room. In
                            // that case the room named by getRoomnode has its private and group
                            // history deleted, its conversation removed and its notices set to
                            // status 0; no new message is stored.
                            MessageModel msgModel = Utils.decodeorder(chatMessage);
                            if (msgModel.getDeletedroomnode() != null && msgModel.getDeletedroomnode().trim().length() > 0) {
                                //删除聊天记录
                                MessageManager.getInstance(mService
                                        .getApplicationContext()).delChatHisWithSb(msgModel.getRoomnode());
                                //dele conversion
                                ConversationManager.getInstance(mService
                                        .getApplicationContext()).deleteConversationByFrom(msgModel.getRoomnode());
                                MessageManager.getInstance(mService
                                        .getApplicationContext()).delMulChatHisWithSb(msgModel.getRoomnode());
                                NoticeManager.getInstance(mService.getApplicationContext()).updateStatusByFrom(msgModel.getRoomnode(),0);
                                Intent refreshChatListIntent;
                                refreshChatListIntent = new Intent("refresh_show_chatlsit");
                                mService.sendBroadcast(refreshChatListIntent);
                            } else {
                                // A quote-price flag of 1 opens QuotePriceActivity for the order.
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from a service context rather than from an activity.
                                if(msgModel.getIsQuotePrice()==1){
                                    Intent intentQ=new Intent(mService,QuotePriceActivity.class);
                                    intentQ.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentQ.putExtra("orderId",msgModel.getOrderId());
                                    mService.startActivity(intentQ);
                                }
                                // Keeps only the local part of the sender JID, so "123@host/res"
                                // becomes "123".
                                String from = msg.getFrom().split("@")[0];
                                String nickName;
                                if (msg.getNickName() != null && msg.getNickName().length() > 0) {
                                    nickName = msg.getNickName();
                                } else {
                                    // With no nickname in the packet, the id is used as the name,
                                    // so sender "123" is shown as "id123".
                                    nickName = "id" + from;
                                }
                                String headUrl;
                                if (msg.getHeadUrl() != null && msg.getHeadUrl().length() > 0) {
                                    headUrl = msg.getHeadUrl();
                                } else {
                                    headUrl = "http://files.chatservice.example/imgs//defaultUserIcon.png";
                                }
                                // The stored time is the local time of receipt, not a time taken
                                // from the packet.
                                String time = DateUtil.date2Str(Calendar
                                        .getInstance(), "yyyy-MM-dd HH:mm:ss");

                                IMMessage newMessage = new IMMessage();
                                newMessage.setMsgType(0);
                                newMessage.setFrom(from);
                                newMessage.setContent(chatMessage);
                                newMessage.setTime(time);
                                newMessage.setHeadImg(headUrl);
                                newMessage.setNickName(nickName);

                                // The conversation row is saved first, then the message. The new
                                // row id is copied onto the message so the broadcast below carries
                                // its database id.
                                ConversationManager.getInstance(mService.getApplicationContext()).saveConversion(newMessage);
                                int id = (int) MessageManager.getInstance(mService.getApplicationContext()).saveIMMessage(newMessage);
                                newMessage.setId(id);
                                // save notice
                                Notice notice = new Notice();
                                notice.setTitle("会话信息");
                                notice.setContent(chatMessage);
                                notice.setFrom(from);
                                notice.setStatus(1);
                                notice.setNoticeTime(time);
                                NoticeManager.getInstance(mService
                                        .getApplicationContext()).saveNotice(notice);
                                Intent newMsgIntent;
                                newMsgIntent = new Intent(
                                        "new_show_message_action");
                                newMsgIntent.putExtra("new_message", newMessage);
                                mService.sendBroadcast(newMsgIntent);
                                Intent refreshChatListIntent;
                                refreshChatListIntent = new Intent(
                                        "refresh_show_chatlsit");
                                mService.sendBroadcast(refreshChatListIntent);
                                // A non-blank roomnode means this chat invited the user into a
                                // room. SendtoOtherGroupMember stores a local group notice for
                                // that room and sends a groupchat notice into it, with the chat's
                                // sender as inviterId.
                                if (msgModel.getRoomnode() != null && msgModel.getRoomnode().trim().length() > 0) {
                                    SendtoOtherGroupMember(msgModel.getRoomnode(), msgModel.getGroupName(), msgModel.getGroupHeadUrl(), "邀请您加入" + msgModel.getGroupName(), from);
                                }
                                // The status-bar notification is on by default (pref
                                // "checked_notice", default true) and is only skipped when the
                                // user turns it off. The last argument of newMessage marks the
                                // source: 1 for private chat here, 2 for group chat, 3 for unread
                                // chat info pushed by the server.
                                boolean checked = PreferenceUtil.getPrefBoolean(
                                        mService.getApplicationContext(), "switch", Context.MODE_PRIVATE,
                                        "checked_notice", true);
                                if (checked) {
                                    mService.newMessage(from,
                                            nickName,
                                            headUrl,
                                            chatMessage,
                                            1);
                                }
                            }

                        } else if (msg.getType() == Message.Type.groupchat) {
                            // A groupchat message arrives from the room. It uses the same
                            // packet-ID deduplication and backend report as the chat branch, then
                            // stores the message in the group table and updates the room's
                            // conversation.
                            final TigMessageEntity messageEntity = TigMessageEntity.parseFrom(msg);
                            if (packetIdMap.containsKey(msg.getPacketID())) {
                                TigMessageEntity oldEntity = packetIdMap.get(msg.getPacketID());
                                if (oldEntity != null) {
                                    if (messageEntity.getSender() != null
                                            && oldEntity.getSender() != null
                                            && messageEntity.getSender().equals(oldEntity.getSender())) {
                                        if (messageEntity.getContent() != null
                                                && oldEntity.getContent() != null
                                                && messageEntity.getContent().equals(oldEntity.getContent())) {
                                            return;
                                        }
                                    }
                                }

                            }
                            if (packetIdMap.size() >= 1000) {
                                for (Iterator<String> iterator = packetIdMap.keySet().iterator(); iterator.hasNext(); ) {
                                    String key = iterator.next();
                                    packetIdMap.remove(key);
                                    break;
                                }
                            }
                            packetIdMap.put(msg.getPacketID(), messageEntity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    messageReceived(messageEntity);
                                }
                            }).start();
                            String chatMessage = msg.getBody();
                            String from = msg.getFrom().split("@")[0];
                            String roomJid = msg.getFrom().split("/")[0];//对话表CONVERSATION的from字段
                            String groupid = from.split("/")[0];
                            String muid = msg.getTo().split("/")[0];
                            String roomName = msg.getRoomName();
                            String headimg = msg.getHeadUrl();
                            String nickName;
                            if (msg.getNickName() != null && msg.getNickName().length() > 0) {
                                nickName = msg.getNickName();
                            } else {
                                // Fallbacks used when the packet has no nickname or no room image;
                                // the image fallback is the same default icon that the chat branch
                                // uses.
                                nickName = "未知";
                            }
                            String roomUrl;
                            if (msg.getRoomUrl() != null && msg.getRoomUrl().length() > 0) {
                                roomUrl = msg.getRoomUrl();
                            } else {
                                roomUrl = "http://files.chatservice.example/imgs//defaultUserIcon.png";
                            }
                            //group chat
                            String time = DateUtil.date2Str(Calendar
                                    .getInstance(), "yyyy-MM-dd HH:mm:ss");
                            IMMessage mulMessage = new IMMessage();
                            mulMessage.setMsgId(msg.getPacketID());// 消息id
                            // Messages tagged "groupnoticeinfo" are stored as type 2, the same
                            // type and tag that SendtoOtherGroupMember uses for the notices it
                            // creates; all other group messages are stored as type 0.
                            if ("groupnoticeinfo".equals(msg.getMsginfoType())) {
                                mulMessage.setMsgType(2);
                            } else {
                                mulMessage.setMsgType(0);
                            }
                            mulMessage.setMsgTime(time);
                            mulMessage.setTime(time);
                            mulMessage.setContent(msg.getBody());
                            if (Message.Type.error == msg.getType()) {
                                mulMessage
                                        .setMsgStatus(2);
                            } else {
                                mulMessage
                                        .setMsgStatus(0);
                            }
                            mulMessage.setFromAllJid(msg.getFromJid().split("@")[0]);
                            mulMessage.setFromNickname(nickName);
                            mulMessage.setHeadImg(headimg);
                            mulMessage.setToJid(roomJid);
                            mulMessage.setIsAnonymous(0);
                            mulMessage.setIsHarmast(1);
                            mulMessage.setRoomName(roomName);
                            mulMessage.setRoomUrl(roomUrl);

                            MulChatManager.getInstance(mService
                                    .getApplicationContext()).saveIMMessage(
                                    mulMessage);
                            // Per-room mute flag read from preference key Constant.GROUGMSGSWITCH
                            // plus groupid, defaulting to false. A muted room still has its
                            // messages saved and broadcast; only the notice and the status-bar
                            // notification are skipped.
                            boolean isMuted = PreferenceUtil.getPrefBoolean(
                                    mService.getApplicationContext(),
                                    "switch", Context.MODE_PRIVATE,
                                    Constant.GROUGMSGSWITCH + groupid, false);
                            if (!isMuted) {
                                Notice notice = new Notice();
                                notice.setTitle("会话信息");
                                notice.setContent(chatMessage);
                                notice.setFrom(roomJid);
                                notice.setStatus(1);
                                notice.setNoticeTime(time);
                                notice.setNoticeType(4);
                                NoticeManager.getInstance(mService.getApplicationContext()).saveNotice(notice);
                                //notice bar,other conversations
                                mService.newMessage(groupid,
                                        nickName, roomUrl, chatMessage,
                                        2);
                            }
                            Intent newMsgIntent = new Intent(
                                    "new_show_mulmessage_action");
                            newMsgIntent.putExtra("new_message", mulMessage);
                            mService.sendBroadcast(newMsgIntent);
                            // Set after the broadcast, so receivers of the broadcast see the
                            // sender id. Conversation rows for rooms use the room JID and the flag
                            // "1".
                            mulMessage.setFromAllJid(roomJid);
                            ConversationManager.getInstance(mService
                                    .getApplicationContext()).saveConversion(
                                    mulMessage, roomJid, "1");
                            Intent refreshChatListIntent;
                            refreshChatListIntent = new Intent(
                                    "refresh_show_chatlsit");
                            mService.sendBroadcast(refreshChatListIntent);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while handling one packet is caught and logged, so it cannot
                    // propagate into Smack's listener thread or affect later packets.
                    Log.e("SmackImpl", "failed to process packet: " + e);
                    e.printStackTrace();
                }
            }
        };
        mXMPPConnection.addPacketListener(mPacketListener, filter);
    }

    /**
     * Sets up the keep-alive. It clears any pending ping, replaces the IQ-result listener, builds
     * the two PendingIntents, registers both receivers on the service, and starts a repeating ping
     * alarm. registerAllListener calls it after each successful login.
     */
    private void registerPongListener() {
        // reset ping expectation on new connection
        mPingID = null;

        if (mPongListener != null) {
            mXMPPConnection.removePacketListener(mPongListener);
        }

        mPongListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                if (packet != null) {
                    // A result whose ID equals mPingID is the ping's reply. It logs the latency (a
                    // 250 ms round trip logs "0.250s"), clears mPingID so the next ping may be
                    // sent, and cancels the pong deadline alarm.
                    if (packet.getPacketID().equals(mPingID)) {
                        Log.d("SmackImpl", String.format(
                                "Ping: server latency %1.3fs",
                                (System.currentTimeMillis() - mPingTimestamp) / 1000.0));
                        mPingID = null;
                        ((AlarmManager) mService
                                .getSystemService(Context.ALARM_SERVICE))
                                .cancel(mPongTimeoutAlarmPendIntent);
                    }
                    // The same IQ-result listener also handles ModifyPacket results. Their map
                    // holds the server's notification counters, and each counter below is turned
                    // into a broadcast or a status-bar notification.
                    if (packet instanceof ModifyPacket) {
                        ModifyPacket modify = (ModifyPacket) packet;
                        Log.e("-->ModifyPacket", modify.toString());
                        Map<String, Object> modifyMap = modify.getModify();

                        // 接收提醒信息
                        int converReqCount = 0;
                        if (modifyMap.containsKey("converReqCount"))
                            converReqCount = (Integer) modifyMap.get("converReqCount");
                        // Notifies only when the count is non-zero and above the value stored from
                        // the last packet, and always stores the new value. For example, stored 3
                        // and received 5 notifies; then 2 stays silent and stores 2; then 4
                        // notifies again.
                        if (modifyMap.containsKey("unreadReplies")) {
                            int unreadReplies = (Integer) modifyMap.get("unreadReplies");
                            String pushUnreadDes = (String) modifyMap.get("pushUnreadDes");
                            int unreadRepliesOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(),
                                    "user_info", Context.MODE_PRIVATE, "unreadRepliesOld", 0);
                            if (unreadReplies != 0 && unreadReplies > unreadRepliesOld) {
                                mService.setNotiType(R.drawable.ic_launcher, "新动态提示",
                                        "你有新的消息动态啦！点我查看…", MainActivity.class, 2);
                                Intent intent = new Intent();
                                intent.setAction("new_show_comment");
                                intent.putExtra("unreadReplies", String.valueOf(unreadReplies));
                                intent.putExtra("pushUnreadDes", String.valueOf(pushUnreadDes));
                                mService.sendBroadcast(intent);
                            }
                            unreadRepliesOld = unreadReplies;
                            PreferenceUtil.setPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE,
                                    "unreadRepliesOld", unreadRepliesOld);
                        }

                        // The stored baseline is read before it is overwritten, so the comparison
                        // below uses the previous packet's value. A packet without the key stores
                        // 0, so the next non-zero count notifies again.
                        int unreadTask = 0;
                        if (modifyMap.get("unreadTask") != null) {
                            unreadTask = (Integer) modifyMap.get("unreadTask");
                        }
                        int unreadTaskOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(),
                                "user_info", Context.MODE_PRIVATE, "unreadTaskOld", 0);

                        PreferenceUtil.setPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE,
                                "unreadTaskOld", unreadTask);
                        if (unreadTask != 0 && unreadTask > unreadTaskOld) {
                            Intent intent = new Intent("new_show_task");
                            Log.d("msg", "SmackImp-----unreadTask--*********->");
                            intent.putExtra("unreadTask", String.valueOf(unreadTask));
                            mService.sendBroadcast(intent);
                        }

                        // Same baseline rule as unreadTask, kept in its own preference key.
                        int unreadStudentOrder = 0;
                        if (modifyMap.get("unreadStudentOrder") != null) {
                            unreadStudentOrder = (Integer) modifyMap.get("unreadStudentOrder");
                        }
                        int unreadStudentOrderOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(),
                                "user_info", Context.MODE_PRIVATE, "unreadStudentOrderOld", 0);
                        PreferenceUtil.setPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE,
                                "unreadStudentOrderOld", unreadStudentOrder);
                        if (unreadStudentOrder != 0 && unreadStudentOrder > unreadStudentOrderOld) {
                            Intent intent = new Intent("new_show_studentorder");
                            Log.d("msg", "SmackImp-----unreadStudentOrder--*********->");
                            intent.putExtra("unreadStudentOrder", String.valueOf(unreadStudentOrder));
                            mService.sendBroadcast(intent);
                        }

                        // These counters keep no baseline: any non-zero value is broadcast each
                        // time a packet carries it, even when it is the same value as before.
                        if (modifyMap.containsKey("newTodayDonateInfo")) {
                            int newTodayDonateInfo = (Integer) modifyMap
                                    .get("newTodayDonateInfo");
                            if (newTodayDonateInfo != 0) {
                                Intent intent = new Intent();
                                intent.setAction("new_show_today");
                                intent.putExtra("newTodayDonateInfo",
                                        String.valueOf(newTodayDonateInfo));
                                mService.sendBroadcast(intent);
                            }
                        }

                        if (modifyMap.containsKey("newCircleTopic")) {
                            int newCircleTopic = (Integer) modifyMap.get("newCircleTopic");
                            if (newCircleTopic != 0) {
                                Intent intent = new Intent();
                                intent.setAction("new_show_circles");
                                intent.putExtra("newCircleTopic", String.valueOf(newCircleTopic));
                                Log.e("新校园圈动态广播", "newCircleTopic");
                                mService.sendBroadcast(intent);
                            }
                        }

                        if (modifyMap.containsKey("newWalletInfo")) {
                            int newWalletInfo = (Integer) modifyMap.get("newWalletInfo");
                            if (newWalletInfo != 0) {
                                Intent intent = new Intent();
                                intent.setAction("new_show_wallet");
                                intent.putExtra("newWalletInfo", String.valueOf(newWalletInfo));
                                mService.sendBroadcast(intent);
                            }
                        }

                        if (modifyMap.containsKey("newSchoolsCircle")) {
                            int newSchoolsCircle = (Integer) modifyMap
                                    .get("newSchoolsCircle");
                            if (newSchoolsCircle != 0) {
                                Intent intent = new Intent();
                                intent.setAction("show_newSchoolsCircle");
                                intent.putExtra("newSchoolsCircle",
                                        String.valueOf(newSchoolsCircle));
                                Log.e("新校际动态广播", "newSchoolsCircle");
                                mService.sendBroadcast(intent);
                            }
                        }

                        if (modifyMap.containsKey("conversactionCount")) {
                            int conversactionCount = (Integer) modifyMap
                                    .get("conversactionCount");
                            // A non-zero conversation count only asks the contacts screen to
                            // refresh; the count itself is not passed on.
                            if (conversactionCount != 0) { // 更新联系人页面
                                Intent intent = new Intent();
                                intent.setAction("refresh_show_contacts");
                                mService.sendBroadcast(intent);
                            }
                        }

                        if (modifyMap.containsKey("friendAdded")) {
                            int friendAdded = (Integer) modifyMap.get("friendAdded");
                            // The broadcast for a newly added friend carries converReqCount read
                            // at the top, or "0" when that key was absent.
                            if (friendAdded != 0) { // 更新通讯录页面
                                Intent intent = new Intent();
                                intent.setAction("new_show_friends");
                                intent.putExtra("converReqCount",
                                        String.valueOf(converReqCount));
                                mService.sendBroadcast(intent);
                            }
                        }

                        // The value is turned into a JSONObject via String.valueOf. chatMessage is
                        // rebuilt as a compact JSON string in which type and msg are quoted and
                        // createTime is inserted as written. For example, type "text", createTime
                        // "123" and msg "hi" become {"type":"text","createTime":123,"msg":"hi"}.
                        if ((modifyMap.containsKey("unreadChatInfo"))
                                && modifyMap.get("unreadChatInfo") != null) {
                            boolean isJSONObject = false;
                            JSONObject json = null;
                            try {
                                if (!isJSONObject) {
                                    json = new JSONObject(String.valueOf(modifyMap
                                            .get("unreadChatInfo")));
                                }
                                // 解析服务端返回的消息JSON对象
                                String chatMessage = "{\"type\":" + JSONObject.quote(json.getString("type"))
                                        + ",\"createTime\":" + json.getString("createTime") + ",\"msg\":" + JSONObject.quote(json.getString("msg")) + "}";

                                // Only the local part of fromId is used as the sender, the same
                                // form as in the chat branch.
                                String from = json.getString(
                                        "fromId").split("@")[0];
                                // 对话表CONVERSATION的from字段
                                String nickName = json.getString(
                                        "userName");
                                String headUrl = json.getString(
                                        "headImg");

                                String time = DateUtil.date2Str(Calendar
                                        .getInstance(), "yyyy-MM-dd HH:mm:ss");

                                IMMessage newMessage = new IMMessage();
                                newMessage.setMsgType(0);
                                newMessage.setFrom(from);
                                newMessage.setContent(chatMessage);
                                newMessage.setTime(time);
                                newMessage.setHeadImg(headUrl);
                                newMessage.setNickName(nickName);

                                // The conversation row is saved on every push. The notice,
                                // broadcast, notification and acknowledgement happen only when no
                                // notice with the same sender and content exists yet, so a
                                // repeated push of the same info is shown only once.
                                ConversationManager.getInstance(mService.getApplicationContext()).saveConversion(newMessage);
                                // save notice
                                Notice notice = new Notice();
                                notice.setTitle("会话信息");
                                notice.setContent(chatMessage);
                                notice.setFrom(from);
                                notice.setStatus(1);
                                notice.setNoticeTime(time);
                                if (!NoticeManager.getInstance(mService
                                        .getApplicationContext()).isexistinim_notice(
                                        notice.getFrom(), chatMessage)) {
                                    NoticeManager.getInstance(mService
                                            .getApplicationContext()).saveNotice(notice);
                                    Intent intent = new Intent();
                                    intent.setAction("new_show_chatinfo");
                                    intent.putExtra(
                                            "unreadChatInfo",
                                            String.valueOf(modifyMap.get("unreadChatInfo")));
                                    mService.sendBroadcast(intent);
                                    mService.newMessage(from,
                                            nickName,
                                            headUrl,
                                            chatMessage,
                                            3);
                                    // 通知服务器我收到了
                                    recUnreadChatInfo();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Compares the server's version code with the installed one and prompts at
                        // most once per 86400 seconds. currentTime is epoch seconds cast to int.
                        // For example, a last prompt at 1000 and a current time of 50000 differ by
                        // 49000, so no prompt is shown.
                        if (modifyMap.containsKey("androidVersionCode")) {
                            int androidVersionCode = (Integer) modifyMap
                                    .get("androidVersionCode");
                            Log.d("msg", "新版本---->" + androidVersionCode);
                            int versionCode = CommUtil.getVersionCode(mService
                                    .getApplicationContext(), "com.selririx.travel");
                            if (androidVersionCode > versionCode) {
                                int currentTime = (int) (System
                                        .currentTimeMillis() / 1000L);
                                int lastUpdateTime = Engine.getInstance()
                                        .getUpdateNoticeTime(
                                                mService.getApplicationContext());
                                if (currentTime - lastUpdateTime > 1 * 24 * 60 * 60) {
                                    // When a prompt is due, the version is stored under
                                    // Constant.LAST_VERSION, an intent with that same string as
                                    // its action is broadcast, and the notice time is saved so the
                                    // one-day gap applies from now.
                                    PreferenceUtil.setPrefInt(
                                            mService.getApplicationContext(),
                                            "user_info", Context.MODE_PRIVATE,
                                            Constant.LAST_VERSION, androidVersionCode);

                                    Intent versionIntent = new Intent(
                                            Constant.LAST_VERSION);
                                    mService.getApplicationContext().sendBroadcast(
                                            versionIntent);
                                    String notifyContent = "有新的版本可更新，点击查看";

                                    Engine.getInstance().setUpdateNoticeTag(
                                            mService.getApplicationContext(),
                                            currentTime);
                                    mService.setNotiType(R.drawable.ic_launcher,
                                            "新版本提示", notifyContent,
                                            MainActivity.class, 4);
                                    // 保存本次更新提示的时间
                                    Engine.getInstance().setUpdateNoticeTime(
                                            mService.getApplicationContext(),
                                            currentTime);
                                }
                            }
                        }
                    }
                }
            }
        };

        // The filter passes every IQ of type result, not only pongs; this is how the ModifyPacket
        // results reach the same listener.
        mXMPPConnection.addPacketListener(mPongListener, new IQTypeFilter(
                IQ.Type.RESULT));

        // schedule next ping
        mPingAlarmPendIntent = PendingIntent.getBroadcast(
                mService.getApplicationContext(), 0, mPingAlarmIntent,
                android.app.PendingIntent.FLAG_UPDATE_CURRENT);
        mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(
                mService.getApplicationContext(), 0, mPongTimeoutAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // register receiver
        mService.registerReceiver(mPingAlarmReceiver, new IntentFilter(
                PING_ALARM));
        mService.registerReceiver(mPongTimeoutAlarmReceiver, new IntentFilter(
                PONG_TIMEOUT_ALARM));

        // setup next alarm
        ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
                .setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 30000L,
                        30000L, mPingAlarmPendIntent);
    }

    /**
     * Posts the user's id and token to "recUnreadChatInfo" to acknowledge pushed unread chat info.
     * It does nothing once mService is null.
     */
    public void recUnreadChatInfo() {
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "recUnreadChatInfo";
        if (mService != null) {
            requestVo.context = mService.getApplicationContext();
            requestVo.jsonParser = new CommonParser();
            requestVo.requestDataMap = new HashMap<String, String>();
            requestVo.requestDataMap.put("userId", Engine.getInstance().getUserId(mService.getApplicationContext()));
            requestVo.requestDataMap.put("token", Engine.getInstance().getToken(mService.getApplicationContext()));
            NetUtil.post(requestVo, requestVo.context);
        }
    }

    // 判断smack服务是否认证
    @Override
    public boolean isAuthenticated() {
        return mXMPPConnection != null &&
                mXMPPConnection.isConnected() &&
                mXMPPConnection.isAuthenticated();
    }

    @Override
    public void sendMessage(Message message) {
        if (isAuthenticated()) {
            mXMPPConnection.sendPacket(message);
        }
    }

    @Override
    public void sendServerPing() {
        if (mPingID != null) {
            Log.d("SmackImpl", "Ping: requested, but still waiting for " + mPingID);
        } else {
            Ping ping = new Ping();
            ping.setType(IQ.Type.GET);
            ping.setTo("im.chatservice.example");

            mPingID = ping.getPacketID();
            mPingTimestamp = System.currentTimeMillis();

            Log.d("SmackImpl", "Ping: sending ping " + mPingID);
            mXMPPConnection.sendPacket(ping);

            // set timeout to detect connection error
            ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
                    .set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + PACKET_TIMEOUT + 3000, mPongTimeoutAlarmPendIntent);
        }
    }

    /**
     * Sends a ping like sendServerPing but sets no deadline alarm. If no matching result comes
     * back, mPingID stays set, and both ping methods keep skipping until a matching result arrives
     * or registerPongListener clears it.
     */
    public void sendSvrPing() {
        if (mPingID != null) {
            Log.d("SmackImpl", "Ping: requested, but still waiting for " + mPingID);
        } else {
            Ping ping = new Ping();
            ping.setType(IQ.Type.GET);
            ping.setTo("im.chatservice.example");
            mPingID = ping.getPacketID();
            mPingTimestamp = System.currentTimeMillis();
            Log.d("SmackImpl", "Ping: sending ping " + mPingID);
            mXMPPConnection.sendPacket(ping);
        }
    }


    // 注销
    @Override
    public boolean logout() {
        boolean unregistered = true;
        try {
            mXMPPConnection.removePacketListener(mPacketListener);
            mXMPPConnection.removePacketListener(mPongListener);

            ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
                    .cancel(mPingAlarmPendIntent);
            ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE))
                    .cancel(mPongTimeoutAlarmPendIntent);

            mService.unregisterReceiver(mPingAlarmReceiver);
            mService.unregisterReceiver(mPongTimeoutAlarmReceiver);

        } catch (Exception e) {
            // Catch exceptions if anything fails (e.g. receivers never registered after a failed
            // login); the connection is still closed below
            unregistered = false;
        }

        // disconnect on a background thread
        if (mXMPPConnection.isConnected()) {
            // The disconnect runs on a separate thread so the network shutdown does not block the
            // caller.
            new Thread() {
                @Override
                public void run() {
                    Log.d("SmackImpl", "shutDown thread started");
                    mXMPPConnection.disconnect();
                    Log.d("SmackImpl", "shutDown thread finished");
                }

            }.start();
        }
        mService = null;
        return unregistered;
    }

    /**
     * Asks the server's MUC service, through ServiceDiscoveryManager.getUniqueId, for an unused
     * room name and appends "@" and the MUC domain to it to form the room JID. Returns null when
     * the request fails with an XMPPException.
     */
    public String getUniqueRoomId() {
        String tempId = "";
        PacketParserUtils.UnparsedResultIQ result = null;
        try {
            result = ServiceDiscoveryManager
                    .getInstanceFor(mXMPPConnection).getUniqueId(
                            "muc.im.chatservice.example");
            tempId = result.getChildElementXML();
        } catch (XMPPException e) {
            e.printStackTrace();
            return null;
        }
        tempId = tempId + "@" + "muc.im.chatservice.example";
        return tempId;
    }

    /**
     * Fills the default room form with name, description, image, type, classification, initial
     * member JIDs and location, and submits it; the returned JID is passed back to the caller. Any
     * exception is printed, and the method then returns null. If the server set a non-blank
     * noticecontent on the chat, that notice is posted to the room with an empty inviter id.
     */
    public String createRoom(String uniqueRoomId, String gangName,
                             String gangIntro, String gangImgurl, String gangClass,
                             String business, String toJids) {
        MultiUserChat muc = new MultiUserChat(mXMPPConnection, uniqueRoomId);
        Form roomForm = RoomInfo.getDefaultForm();
        roomForm.setAnswer("muc#roomconfig_roomname", gangName);
        roomForm.setAnswer("muc#roomconfig_roomdesc", gangIntro);
        roomForm.setAnswer("muc#roomconfig_roomimg", gangImgurl);
        roomForm.setAnswer("muc#roomconfig_roomtype", gangClass);
        roomForm.setAnswer("muc#roomconfig_roomclassifyid", business);
        roomForm.setAnswer("muc#roomconfig_jids", toJids);//add member form
        roomForm.setAnswer("muc#roomconfig_businessType", "0");
        roomForm.setAnswer("muc#roomconfig_coachJid", "");
        String lat = MyApplication.latitude;
        String lon = MyApplication.lontitude;
        // Coordinates are sent as "lat,lon" only when neither string equals "0.000000"; otherwise
        // the answer is a bare ",". For example, lat "31.2" with lon "0.000000" sends ",".
        if (!"0.000000".equals(lat) && !"0.000000".equals(lon)) {
            roomForm.setAnswer("muc#roomconfig_lbs", lat + "," + lon);
        } else {
            roomForm.setAnswer("muc#roomconfig_lbs", ",");
        }
        String jid = null;
        try {
            jid = muc.sendConfigurationForm(roomForm);
            if (muc.noticecontent.toString().trim().length() >= 1) {
                // if have notice ,send to every member
                SendtoOtherGroupMember(uniqueRoomId, gangName, gangImgurl, muc.noticecontent, "");
            }
        } catch (Exception e) {
            System.out.println("excppppp:" + e.getMessage());
        }
        return jid;
    }

    /**
     * Records a group notice locally and then sends it to the room. The locally stored text is
     * noticecontent prefixed with a fixed word, except when inviterId is "10001" or "10000", in
     * which case noticecontent is stored as it is. The row is saved in the group table as type 2
     * with its room conversation, and a broadcast is sent before the network send is attempted.
     */
    public void SendtoOtherGroupMember(String uniqueRoomId, String gangName,
                                       String gangImgurl, String noticecontent, String inviterId) {
        String msg = Utils.encodeText("你" + noticecontent);
        if ("10001".equals(inviterId) || "10000".equals(inviterId)) {
            msg = Utils.encodeText(noticecontent);
        }
        IMMessage mulMessage = new IMMessage();
        String time = DateUtil.date2Str(Calendar.getInstance());
        mulMessage.setMsgType(2);// 消息类型
        mulMessage.setFrom(uniqueRoomId);
        mulMessage.setTime(time);
        mulMessage.setMsgTime(time);

        mulMessage.setStatus(1);
        mulMessage.setContent(msg);
        mulMessage.setToJid(uniqueRoomId);
        mulMessage.setFromAllJid(Engine.getInstance().getUserId(mService.getApplicationContext()));
        mulMessage.setFromNickname(Engine.getInstance().getNickname(mService.getApplicationContext()));
        if (gangImgurl != null && gangImgurl.length() > 0) {
            mulMessage.setHeadImg(gangImgurl);
        } else {
            mulMessage.setHeadImg(Engine.getInstance().getHeadImg(mService.getApplicationContext()));
        }
        mulMessage.setNickName(gangName);
        mulMessage.setRoomUrl(gangImgurl);
        mulMessage.setRoomName(gangName);
        mulMessage.setStatus(0);
        // A negative row id means the insert failed; the message then carries id -1 rather than
        // the failed value.
        long newRowId = MulChatManager.getInstance(mService.getApplicationContext()).saveIMMessage(mulMessage);// 存储消息
        if (newRowId >= 0) {
            mulMessage.setId((int) newRowId);
        } else {
            mulMessage.setId(-1);
        }
        mulMessage.setStatus(0);
        mulMessage.setFromAllJid(uniqueRoomId);
        ConversationManager.getInstance(mService.getApplicationContext()).
                saveConversion(mulMessage, uniqueRoomId, "1");
        // The outgoing text differs from the stored one: for the two fixed inviter ids it is a
        // fixed invitation sentence built around the user's nickname, otherwise it is the user's
        // nickname followed by noticecontent.
        if ("10001".equals(inviterId) || "10000".equals(inviterId)) {
            msg = Utils.encodeText("系统邀请" + Engine.getInstance().getNickname(mService.getApplicationContext()) + "加入群");
        } else {
            msg = Utils.encodeText(Engine.getInstance().getNickname(mService.getApplicationContext()) + noticecontent);
        }
        Message message = new Message();
        message.addExtension(new DeliveryReceiptRequest());
        message.setBody(msg);
        message.setFrom(Engine.getInstance().getUserId(mService.getApplicationContext()) + "@" + "im.chatservice.example");
        message.setTo(uniqueRoomId);
        message.setNickName(Engine.getInstance().getNickname(mService.getApplicationContext()));
        message.setHeadUrl(Engine.getInstance().getHeadImg(mService.getApplicationContext()));
        message.setType(Message.Type.groupchat);
        message.setRoomName(gangName);
        message.setRoomUrl(gangImgurl);
        message.setFromJid(Engine.getInstance().getUserId(mService.getApplicationContext()));
        // The "groupnoticeinfo" tag makes receivers store this message as type 2 (see the
        // groupchat branch of the message listener).
        message.setMsginfoType("groupnoticeinfo");
        Intent newMsgIntent = new Intent("new_show_mulmessage_action");
        newMsgIntent.putExtra("new_message", mulMessage);
        mService.sendBroadcast(newMsgIntent);
        // Sent through the service only when it reports an authenticated session. Otherwise
        // onNetChange is called and the message is not kept for a later send; the local copy and
        // broadcast above already exist either way.
        if (mService != null
                && mService.isAuthenticated()) {
            mService.sendMessage(message);
        } else if (mService != null) {
            mService.onNetChange();
        }
    }

    /**
     * Leaves a room by sending unavailable presence to "groupJid/leaverId", carrying the leaver's
     * nickname, head image and the room name. It does not wait for any reply. It throws only when
     * there is no connection object.
     */
    public void getOutRoom(String groupJid, String leaverId, String leaverName, String leaverHeadUrl, String gangName) throws XMPPException {

        if (this.mXMPPConnection == null) {
            throw new XMPPException("Connection instance already gc'ed");
        } else {
            String from = groupJid + "/" + leaverId;
            Presence presence = new Presence(Presence.Type.unavailable);
            presence.setNickname(leaverName);
            presence.setTo(from);
            presence.setHeadimg(leaverHeadUrl);
            presence.setRoomname(gangName);// 对某个群（groupJid）发离开
            mXMPPConnection.sendPacket(presence);
        }
    }

    /**
     * Sends a one-to-one chat to the removed user's bare JID. The body is encoded by
     * Utils.encodeText with the room node, and it carries a delivery receipt request. It goes out
     * only when the service reports an authenticated session; otherwise onNetChange is called
     * instead.
     */
    public void SendtoOtherYourDeleted(String yourJId, String roomnode, String gangName) {
        String msg = Utils.encodeText("你已被移除出" + gangName + "群组", roomnode);
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.addExtension(new DeliveryReceiptRequest());
        message.setBody(msg);
        message.setFrom(Engine.getInstance().getUserId(mService.getApplicationContext()) + "@" + "im.chatservice.example");
        message.setTo(yourJId + "@" + "im.chatservice.example");
        message.setNickName(Engine.getInstance().getNickname(mService.getApplicationContext()));
        message.setHeadUrl(Engine.getInstance().getHeadImg(mService.getApplicationContext()));
        TigMessageEntity.parseFrom(message);
        if (mService != null
                && mService.isAuthenticated()) {
            mService.sendMessage(message);
        } else if (mService != null) {
            mService.onNetChange();
        }
    }

    /**
     * Sends one MUCAdmin set IQ to the room with an item per comma-separated id in kickedJids, all
     * sharing the given affiliation, nickname, room name, head image and reason. For example,
     * "a,b" yields two items; an empty string yields one item with an empty JID. Returns "Success"
     * only when a non-error reply arrives within the reply timeout.
     */
    public String deleteMembers(String groupJid, String userHeadUrl,
                                String kickedJids, String affiliation, String groupName, String kickedNick)
            throws XMPPException {
        if (this.mXMPPConnection == null) {
            throw new XMPPException("Connection instance already gc'ed");
        }
        MUCAdmin iq = new MUCAdmin();

        iq.setType(IQ.Type.SET);

        iq.setTo(groupJid);
        String[] jids = kickedJids.split(",");// 踢人
        if (jids != null && jids.length > 0) {
            for (int i = 0; i < jids.length; i++) {
                MUCAdmin.Item item = new MUCAdmin.Item(affiliation, null);
                item.setJid(jids[i]);
                item.setNick(kickedNick);
                item.setRoomName(groupName);
                item.setHeadImg(userHeadUrl);
                item.setReason("get out");
                iq.addItem(item);
            }
        }

        // The collector is created before the IQ is sent, so a fast reply cannot arrive before
        // anything is listening for its packet ID.
        org.jivesoftware.smack.PacketCollector response = mXMPPConnection
                .createPacketCollector(new PacketIDFilter(iq.getPacketID()));

        mXMPPConnection.sendPacket(iq);

        // Waits up to Smack's global reply timeout, which login sets to PACKET_TIMEOUT (30 s).
        IQ result = (IQ) response.nextResult(SmackConfiguration
                .getPacketReplyTimeout());

        // Stop queuing results
        response.cancel();

        // No reply and an error reply both become XMPPException, so callers only ever see
        // "Success" or an exception.
        if (result == null) {
            throw new XMPPException("No response from the server.");
        } else if (result.getType() == IQ.Type.ERROR) {
            throw new XMPPException(result.getError());
        }
        return "Success";
    }

    /**
     * Sends a MUC invitation for tojids to the room and waits 3 s for any Message from the room
     * JID. No answer, or an answer without an error, counts as "success" and posts an invitation
     * notice to the room. An error with code 403 returns "over" and any other error returns
     * "false".
     */
    public String applyJoin(String roomjid, String gangName,
                            String inviteeName, String roomImgUrl, String tojids, String inviteReason)
            throws XMPPException {

        Message nestedMsg = new Message();
        nestedMsg.setTo(roomjid);
        MUCUser mucUser = new MUCUser();
        MUCUser.Invite mucInvite = new MUCUser.Invite();
        mucInvite.setTo(tojids);
        mucInvite.setReason(inviteReason);
        mucUser.setInvite(mucInvite);
        nestedMsg.addExtension(mucUser);
        // Wait for an answer
        PacketFilter responseFilter = new AndFilter(
                new FromMatchesFilter(roomjid),
                new PacketTypeFilter(Message.class));
        // The filter matches any Message from the room, not only a reply to this invitation, so
        // any room message that arrives within the 3 s is taken as the answer.
        PacketCollector response = mXMPPConnection
                .createPacketCollector(responseFilter);
        // Send the message that contains the invitation
        mXMPPConnection.sendPacket(nestedMsg);
        // Wait for the server's answer

        Message answer = (Message) response.nextResult(3000);

        // Remove the listener

        if (response != null) {
            response.cancel();
        }
        if (answer == null) {
            SendtoOtherGroupMember(roomjid, gangName, roomImgUrl, "邀请了" + inviteeName + "加入群", "");
            return "success";
        }
        if (answer.getError() != null) {
            if (403 == answer.getError().getCode()) {
                return "over";
            } else {
                return "false";
            }
        } else {
            SendtoOtherGroupMember(roomjid, gangName, roomImgUrl, "邀请了" + inviteeName + "加入群", "");
            return "success";
        }
    }


    // 周期性发ping
    private class PingAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent i) {
            if (isAuthenticated()) {
                SmackImpl.this.sendServerPing();
            } else {
                Log.d("SmackImpl", "Ping: alarm received, but not connected to server.");
            }
        }
    }

    // 发生ping超时
    private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent i) {
            Log.d("SmackImpl", "Ping: timeout for " + mPingID);
            // 发生连接错误，注销
            mService.postConnectionFailed("pong timeout");
            logout();
        }
    }
}
