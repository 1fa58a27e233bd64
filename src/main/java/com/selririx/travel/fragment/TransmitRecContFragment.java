/*
 * Lists the user's recent conversations so that one message, passed in through the fragment
 * arguments, can be forwarded to one of them. A REFRESH_CHATLSIT message to mHandler reloads the
 * shared chatList from ConversationManager, drops the system-account conversations and refreshes
 * the adapter; it is posted when the activity is created, on every resume and by the broadcast
 * receiver. Tapping a row opens a confirmation dialog that previews the message as text, image or
 * sound. Confirming closes the open chat screen, starts the chat screen for the chosen
 * conversation with the message attached, and finishes TransmitActivity.
 */
package com.selririx.travel.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.ChatActivity;
import com.selririx.travel.activity.MainActivity;
import com.selririx.travel.activity.MulChatActivity;
import com.selririx.travel.activity.TransmitActivity;
import com.selririx.travel.listener.RecordListener;
import com.selririx.travel.manager.ConversationManager;
import com.selririx.travel.manager.NoticeManager;
import com.selririx.travel.model.ConversionModleChat;
import com.selririx.travel.model.MessageModel;
import com.selririx.travel.parser.ExpressionParser;
import com.selririx.travel.parser.ExpressionSchoolFellowParser;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.swipemenu.SwipeMenu;
import com.selririx.travel.swipemenu.SwipeMenuCreator;
import com.selririx.travel.swipemenu.SwipeMenuListView;
import com.selririx.travel.utils.Utils;
import com.selririx.travel.vo.Friend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("HandlerLeak")
public class TransmitRecContFragment extends BaseFragment implements SwipeMenuListView.SwipeMenuListViewListener{

	private static final String TAG = TransmitRecContFragment.class.getSimpleName();
	private static final int recontacts = 1;

	private Activity mActivity;

	/**
	 * Backing list shared by mAdapter and the refresh handler; the handler clears and refills it
	 * in place, so the adapter keeps the same instance.
	 */
	ArrayList<ConversionModleChat> chatList;
	SwipeMenuListView lv_chatlist;
	ImageLoader imageLoader;
	Engine engine;
	LinearLayout ll_empty;
	TextView tvTips;
	RecContListAdapter mAdapter;
	RefreshChatListBroadcastReciver mBroadcastReciver;
	/**
	 * Static, so it is shared by every instance: set true in onAttach and false in onDestroy.
	 */
	public static boolean isInit = false;
	private Dialog dialog;
	/**
	 * The message being forwarded, read from the "messageinfo" argument in onCreate; the dialog
	 * and the confirm button both read it.
	 */
	private MessageModel messageinfo= null;
	private RecordListener commentrecordListener;
	/**
	 * Conversation type of the screen the forward started from; the confirm button uses it to
	 * decide whether MulChatActivity or ChatActivity is closed.
	 */
	private String ConverType;
	/**
	 * Used only by the image preview: it always maps key 0 to 0, the start position handed to
	 * ImagePagerActivity.
	 */
	private HashMap<Integer, Integer>ImagePosiMap= null;
	ExpressionSchoolFellowParser  parser;
	public ExpressionParser expressionParser;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		isInit = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; both keys come from whoever created the fragment.
		messageinfo = (MessageModel)getArguments().get("messageinfo");
		ConverType= (String) getArguments().get("ConverType");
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
		initViews(view);
	}

	private void initViews(View view) {
		lv_chatlist = (SwipeMenuListView)view.findViewById(R.id.lv_chatlist);
		ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
		tvTips = (TextView) view.findViewById(R.id.tvTips);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		imageLoader=ImageLoader.getInstance();

		chatList = new ArrayList<ConversionModleChat>();
		// The adapter is built around chatList itself, so later clear/addAll calls on chatList are
		// what the adapter shows.
		mAdapter = new RecContListAdapter(this, chatList);
		lv_chatlist.setAdapter(mAdapter);	
		lv_chatlist.setOnSwipeMenuListViewListener(this, 2000);
		
		parser=new ExpressionSchoolFellowParser(getActivity());
		
		ImagePosiMap=new HashMap<Integer, Integer>();
		
		//删除最近联系人这个效果
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
			}
		};
		lv_chatlist.setMenuCreator(creator);
		lv_chatlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The dialog is built fresh on each tap from the clicked position.
				showMyDialog(getActivity(),"转发",position);
				
			}
		});
		// First load of the list; onResume posts another one, so two refreshes run on the first
		// display.
		mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
		mBroadcastReciver = new RefreshChatListBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_show_chatlsit");
		intentFilter.addAction("refresh_show_all_list");
		intentFilter.addAction("flash_show_main");
		// Paired with the unregister in onDestroyView. Registering twice without it would leak the
		// receiver.
		mActivity.registerReceiver(mBroadcastReciver,intentFilter);
		
	}
	 final Html.ImageGetter imageGetter_resource = new  Html.ImageGetter() {
		    @Override
		    public Drawable getDrawable(String source) {
		        // Each img src in the HTML is parsed as a drawable resource id, so a non-numeric
		        // src throws NumberFormatException.
		        int rId = Integer.parseInt(source);
		        Drawable drawable= context.getResources().getDrawable(rId);
		        // Every emoticon is drawn as a 20dp square regardless of the drawable's own size.
		        drawable.setBounds(0, 0, Utils.dip2px(getActivity(), 20), Utils.dip2px(getActivity(), 20));
		        return drawable;
		    }
		};
	private void showMyDialog(Context context, String title,int position) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_dialog);
		// The click position is offset by one from chatList: position 1 maps to chatList index 0.
		ConversionModleChat chatModel = chatList.get(position-1);
		final Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		final Button btn_isok = (Button) window.findViewById(R.id.isok);
		final TextView alert_message = (TextView)window.findViewById(R.id.alert_message);
		final ImageView alert_image=(ImageView)window.findViewById(R.id.image);
		final TextView tvSoundTime = (TextView)window.findViewById(R.id.tvSoundTime);
		final ImageView view = (ImageView)window.findViewById(R.id.ivUnReadFlag);
		final RelativeLayout
		rl_sound =  (RelativeLayout)window.findViewById(R.id.fromclient_row_sound);
		 final ImageView ivSound = (ImageView)window.findViewById(R.id.ivSound);
		// The preview branch depends on messageinfo's type: "text", "image", or otherwise a sound
		// message when getTime() is non-blank; if none matches, all three preview views keep their
		// layout defaults.
		if ("text".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.VISIBLE);
			alert_image.setVisibility(View.GONE);
			rl_sound.setVisibility(View.GONE);
			// The text goes through Utils.retuNStringCheck with 6, then parser.msgConvert, and is
			// rendered as HTML whose img tags are resolved by imageGetter_resource.
			alert_message.setText(Html.fromHtml(parser.msgConvert(Utils.retuNStringCheck(messageinfo.getMsg(), 6)), imageGetter_resource, null));
		} else if ("image".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.VISIBLE);
			rl_sound.setVisibility(View.GONE);
			// An empty file id means the image is read from the path in getThumbUrl() as a 20dp
			// thumbnail; otherwise the thumbnail URL is loaded by ImageLoader and tapping it opens
			// the full image.
			if (messageinfo.getFileId().equals("")) {
				Bitmap bm=Utils.getImageThumbnail(messageinfo.getThumbUrl(), Utils.dip2px(MainActivity.getInstance(), 20), Utils.dip2px (MainActivity.getInstance(), 20));
				alert_image.setImageBitmap(bm);
			} else {
				String thumbUrl = messageinfo.getThumbUrl();
				imageLoader.displayImage(thumbUrl, alert_image);
				//展示大图
				alert_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> imageUrlList = new ArrayList<String>();
						String subOrientUrl="";
						if ("image".equals(messageinfo.getType())) {
							 subOrientUrl =messageinfo.getOrientUrl();
							// A single image is shown, so the pager opens at index 0 of a
							// one-element list holding the original URL.
							ImagePosiMap.put(0, 0);
							imageUrlList.add(subOrientUrl);
						}
						Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
						intent.putExtra("position", ImagePosiMap.get(0));
						intent.putExtra("picList", imageUrlList);
						startActivity(intent);
					}
					
				});
			}
		} else if (messageinfo.getTime() != null
				&& messageinfo.getTime().trim().length() > 0) {
			rl_sound.setVisibility(View.VISIBLE);
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.GONE);
			tvSoundTime.setText(messageinfo.getTime() + "S");
			messageinfo.getSoundUrl();
			// The RecordListener is also stored as the row's tag, so it can be read back from the
			// view.
			commentrecordListener= new RecordListener(getActivity(), messageinfo,ivSound);
			rl_sound.setTag(commentrecordListener);
			rl_sound.setOnClickListener(commentrecordListener);
		}
			TextView titlezf = (TextView) window.findViewById(R.id.title);
			// The target name is the room name when it is non-null and non-empty, otherwise the
			// contact's nickname.
			titlezf.setText(Html
					.fromHtml("<font color=\"#4d4f59\">转发到  </font><font color=\"#71bb44\">"
							+ ((chatModel.getRoom_name() == null || chatModel
									.getRoom_name().length()==0) ? chatModel.getNickName() :chatModel
									.getRoom_name()) + "</font>"));
		
		// The chosen conversation travels on the button's tag and is read back in onClick.
		btn_isok.setTag(chatModel);
		btn_isok.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				ConversionModleChat chatModel = (ConversionModleChat) v.getTag();
				Friend friend = new Friend();
				//在回话里转发的时候 如果是群聊界面的话，要关闭活动
				if(isrightGroupConverType(ConverType)){
					MulChatActivity oldMulChatActivity = MulChatActivity.getInstance();
					if (oldMulChatActivity != null) {
						oldMulChatActivity.finish();
					}
				}else{
					ChatActivity oldChatActivity = ChatActivity.getInstance();
					if (oldChatActivity != null) {
						oldChatActivity.finish();
					}
				}
				Intent intent;
				// Group targets are keyed by conversation id and room name, single chats by the
				// sender id and nickname.
				if (isrightGroupConverType(chatModel.getConverType())) {
					intent = new Intent(mActivity, MulChatActivity.class);
					friend.setUserId(chatModel.getConversation_id());
					friend.setNickName(chatModel.getRoom_name());
				} else {
					intent = new Intent(mActivity, ChatActivity.class);
					friend.setUserId(chatModel.getFromId());
					friend.setNickName(chatModel.getNickName());
				}
				friend.setHeadImg(chatModel.getHeadImg());
				intent.putExtra("friend", friend);
				intent.putExtra("messageInfo", messageinfo);
				startActivity(intent);
				// TransmitActivity.getInstance() must be non-null here, because the result is used
				// without a check.
				TransmitActivity.getInstance().finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	/**
	 * Types "1", "2" and "3" count as group conversations; null or any other value counts as a
	 * single chat.
	 */
	private boolean isrightGroupConverType(String ConverType) {
		if(ConverType!=null){
				if("1".equals(ConverType)||"2".equals(ConverType)||"3".equals(ConverType)){
					return true;
				}
		}
		return false;
	}

	public final static int REFRESH_CHATLSIT = 0;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Clears chatList first; if no data comes back, the list is left empty and the empty
			// view with its tip is shown.
			case REFRESH_CHATLSIT:
				chatList.clear();
				List<ConversionModleChat> data = null;
				// Conversations are only loaded when auto-login is on; otherwise data stays null
				// and the empty state is shown.
				if (Engine.getInstance().isAutoLogin(context)) {
					data = ConversationManager.getInstance(mActivity).getConversionList();
				}
				if (data == null || data.isEmpty()) {
					Log.d("Result", "data is null or empty");
					ll_empty.setVisibility(View.VISIBLE);
					lv_chatlist.setVisibility(View.GONE);
					tvTips.setText(Html.fromHtml("<font color=\"#4d4f59\">您暂时还没有聊天记录</font>"));
				} else {
					lv_chatlist.setVisibility(View.VISIBLE);
				}
				if(data!=null&&!data.isEmpty()){
					Iterator<ConversionModleChat> iter = data.iterator();
					while(iter.hasNext()){
					   ConversionModleChat conversionModleChat = iter.next();
					   // Removes conversations whose sender is either of the two system accounts
					   // from the resource strings, using the iterator so removal during iteration
					   // is allowed.
					   if(conversionModleChat.getFromId()!=null&&(getString(R.string.youfenqi_system_account).equals(conversionModleChat.getFromId())||
							   getString(R.string.xiaoyou_system_account).equals(conversionModleChat.getFromId())
					      )){
					      iter.remove();
					   }
					}
					chatList.addAll(data);
					mAdapter.notifyDataSetChanged();
				}
				// Sent after every refresh, whether or not any data was found.
				mActivity.sendBroadcast(new Intent("update_show_unread_count"));
				break;
			}
		};
	}; 
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registerReceiver in onActivityCreated, so the receiver lives only as long as
		// the view.
		mActivity.unregisterReceiver(mBroadcastReciver);
	}

	@Override
	public void onDestroy() {
		// Dismisses the dialog field if it is showing and drops messageinfo before the fragment is
		// destroyed.
		isInit = false;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		messageinfo  =null;
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private class RefreshChatListBroadcastReciver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both refresh actions end up posting REFRESH_CHATLSIT; obtainMessage with null and
			// sendEmptyMessage give the handler the same what value.
			if (action.equals("refresh_show_chatlsit")) {
				mHandler.obtainMessage(REFRESH_CHATLSIT, null).sendToTarget();
			} else if (action.equals("refresh_show_all_list")) {
				mHandler.sendEmptyMessage(REFRESH_CHATLSIT);
			}else if(action.equals("flash_show_main")){
				// Message what 2 matches no case in mHandler's switch, so this action changes
				// nothing in this fragment.
				mHandler.sendEmptyMessage(2);
			}
		}
		
	}
	private int dp2px(int dp){
		// Converts by screen density and truncates: at density 2.0, dp2px(20) gives 40.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh() {
		// Only stops the pull-to-refresh indicator after 1000 ms; the list data is reloaded only
		// by REFRESH_CHATLSIT messages.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// stop refresh after 1 seconds
				lv_chatlist.setRefreshTime("刚刚更新");
				lv_chatlist.stopRefresh();
			}
		}, 1000);

	}
	
	private SpannableString getSpanText(String text) {
		SpannableString spanStr = parseString(text);
		return spanStr;
	}

	private SpannableString parseString(String inputStr) {
		SpannableStringBuilder spb = new SpannableStringBuilder();
		// Matches a bracketed run of characters outside 0x00–0xff or uppercase letters, such as
		// "[SMILE]".
		Pattern mPattern = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");
		Matcher mMatcher = mPattern.matcher(inputStr);
		String tempStr = inputStr;
		// Works on the rest of the string after each match: for "hi[SMILE]!", "hi" is appended,
		// then "[SMILE]" goes to setFace, then tempStr becomes "!" and is appended after the loop.
		while (mMatcher.find()) {
			int start = mMatcher.start();
			int end = mMatcher.end();

			spb.append(tempStr.substring(0, start));
			String faceName = mMatcher.group();
			setFace(spb, faceName);
			tempStr = tempStr.substring(end, tempStr.length());
			// Resetting on the shortened string keeps start and end relative to tempStr, which the
			// substring calls rely on.
			mMatcher.reset(tempStr);
		}
		spb.append(tempStr);
		return new SpannableString(spb);
	}

	private void setFace(SpannableStringBuilder spb, String faceName) {
		// expressionParser must be set before this runs; a name missing from faceMap is appended
		// as plain text.
		Integer faceId = expressionParser.faceMap.get(faceName);
		if (faceId != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					faceId);
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Utils.dip2px(context, 20), Utils.dip2px(context, 20), true);
			// The span covers the face name itself, so the text still holds the bracket code while
			// the bitmap is drawn.
			ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);
			SpannableString spanStr = new SpannableString(faceName);
			spanStr.setSpan(imageSpan, 0, faceName.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spb.append(spanStr);
		} else {
			spb.append(faceName);
		}
	}
	public void refreshunReadNoticeCount() {
		int unReadNoticeCount = NoticeManager.getInstance(mActivity).getUnReadNoticeCount();
		// Only hides the indicator on tab 2 when there are no unread notices; a non-zero count
		// leaves the indicator as it was.
		if (unReadNoticeCount == 0) {
			MainActivity.getInstance().mTabWidget.setIndicateDisplay(mActivity, 2,false);
		}
	}
}
