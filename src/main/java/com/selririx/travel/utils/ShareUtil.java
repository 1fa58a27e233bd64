/*
 * Builds link shares of a show or invite item to WeChat friends, WeChat Moments, QQ, Qzone and
 * Sina Weibo through ShareSDK, and routes each platform's result back to the calling activity.
 * showShareDialog offers four targets, and each tap checks that the client app is installed before
 * calling one of the show* methods. Each show* method fills a ShareParams and registers a
 * listener. The listeners post to the shared static handler a message carrying what (1 success, 2
 * error), arg2 (the type: 0 show, 1 invite) and arg1 (a platform code). The handler calls the
 * activity stored by the matching constructor, so that constructor must run before a result
 * arrives.
 */
package com.selririx.travel.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.selririx.travel.R;
import com.selririx.travel.activity.InviteFriendActivity;
import com.selririx.travel.activity.ShowDetailActivity;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.vo.BaseItem;

import java.util.HashMap;

public class ShareUtil {
	/**
	 * Holds the activity from the last ShowDetailActivity constructor call. The handler uses it
	 * for type 0 results and for the error toast, and because it is static every instance and
	 * every listener shares it.
	 */
	private static ShowDetailActivity showCtx;
	private static InviteFriendActivity inviteCtx;
	/**
	 * When not null, showQQ, showQzone, showWechatFriend and showWechatComment attach this local
	 * image path alongside the fixed image URL.
	 */
	private static String imagePath = null;
	
	/**
	 * Only records the activity in a static field; the instance itself carries no state.
	 */
	public ShareUtil(ShowDetailActivity ctx) {
		showCtx = ctx;
	}
	
	/**
	 * Records the activity that receives type 1 success results, overwriting any earlier one.
	 */
	public ShareUtil(InviteFriendActivity ctx) {
		inviteCtx = ctx;
	}
	

	/**
	 * Static, so each showShareDialog call replaces it, and the listeners dismiss whichever dialog
	 * was shown most recently.
	 */
	private static Dialog dialog;
	
	
	/**
     * 分享
     * @param context
     * @param des 分享的文字
     * @param circleItem 分享需要的动态
     */
    public static void showShareDialog(final Context context, final String des, final BaseItem circleItem,
    										final int type, final String topicId,
    										final boolean isShare){
        
        // The same layout supplies the four target rows and the close icon. The dialog is pinned
        // to the bottom at full width, and a tap outside cancels it.
        View ppLayout = LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
        dialog = new Dialog(context, R.style.Custom_Progress);
        dialog.setContentView(ppLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.select_popup_window_style);
        dialog.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        LinearLayout layoutWeiChat = (LinearLayout)ppLayout.findViewById(R.id.layout_weixin);
        LinearLayout layoutWeiChatComment = (LinearLayout)ppLayout.findViewById(R.id.layout_pengyouquan);
        LinearLayout layoutQzone = (LinearLayout)ppLayout.findViewById(R.id.layout_qzone);
        LinearLayout layoutQQ = (LinearLayout)ppLayout.findViewById(R.id.layout_qq);
        layoutWeiChat.setClickable(true);
        layoutWeiChatComment.setClickable(true);
        layoutQzone.setClickable(true);
        layoutQQ.setClickable(true);
        // One Wechat platform instance serves both WeChat rows, since friends and Moments both
        // need the WeChat client; the QQ and Qzone rows fetch their platform inside the click.
        final Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
        final ImageView iv_close = (ImageView)ppLayout.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        layoutWeiChat.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// When the client is missing, the user gets a toast and a browser view of the
            	// client's download page instead of a share. In both cases the dialog is closed
            	// afterwards.
            	if (!wechat.isClientValid()) {
            		CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
            		Uri uri = Uri.parse("http://weixin.qq.com/m"); 
            		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            		context.startActivity(intent);
				}
            	else {
            		// Every row here passes isShare as true, whatever value was given to
            		// showShareDialog.
            		showWechatFriend(context, des, circleItem, type, topicId, true);
				}
                dialog.dismiss();
            }
        });
        layoutWeiChatComment.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if (!wechat.isClientValid()) {
            		CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
            		Uri uri = Uri.parse("http://weixin.qq.com/m"); 
            		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            		context.startActivity(intent);
				}
            	else {
            		showWechatComment(context, des, circleItem, type, topicId, true);
				}
                
                dialog.dismiss();
            }
        });
        layoutQQ.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
            	if (!qq.isClientValid()) {
            		CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
            		Uri uri = Uri.parse("http://im.qq.com"); 
            		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            		context.startActivity(intent);
				}
            	else {
            		showQQ(context, des, circleItem, type, topicId, true);
				}
                dialog.dismiss();
            }
        });
        layoutQzone.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
            	// Qzone checks its own platform's client, but shows the same message and download
            	// page as QQ.
            	if (!qzone.isClientValid()) {
            		CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
            		Uri uri = Uri.parse("http://im.qq.com"); 
            		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
            		context.startActivity(intent);
				}
            	else {
            		showQzone(context, des, circleItem, type, topicId, true);
				}
                dialog.dismiss();
            }
        });
    }
    
	
	/**
	 * 设置qq分享并执行分享
	 */
	public static void showQQ(final Context context, final String des, final BaseItem circleItem, 
									final int type, final String topicId,
											final boolean isShare){
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setText(des);
		// Type 1 builds the link from a string resource chosen by hongBao_InOrOut. The resource is
		// formatted with topicId, the platform code 2 (the same value later sent as arg1) and an
		// MD5 of the current time in milliseconds, so each share gets a new term. Type 0 builds a
		// show page link, and any other type leaves the title URL unset.
		if (type == 1) {
			if (hongBao_InOrOut == 0) {
				sp.setTitleUrl(context.getString(R.string.hongbao_in_share, topicId, 2, 
						MD5Util.getMD5(System.currentTimeMillis() + "")));
			}
			else {
				sp.setTitleUrl(context.getString(R.string.hongbao_out_share, topicId, 2, 
						MD5Util.getMD5(System.currentTimeMillis() + "")));
			}
		}	
		else if (type == 0) {
			// For type 0 the host also depends on hongBao_InOrOut: 0 picks the first host and any
			// other value the second. The link is the show path, topicId and a share_term query
			// value.
			if (hongBao_InOrOut == 0) {
				sp.setTitleUrl("http://192.168.1.135/show/c/" + 
						topicId + "?share_term=" + MD5Util.getMD5(System.currentTimeMillis() + ""));
					}
					else {
						sp.setTitleUrl("http://t.share-host.example:8081/show/c/"  + 
								topicId + "?share_term=" +  MD5Util.getMD5(System.currentTimeMillis() + ""));
					}
		}
		
		sp.setShareType(Platform.SHARE_TEXT);//非常重要：一定要设置分享属性
		sp.setShareType(Platform.SHARE_WEBPAGE);
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.image-host.example/imgs/logo/guidelogo.png");
		// Success posts what 1 with arg1 2 and circleItem as obj, and an error posts what 2 with
		// only the type. A cancel only logs and posts nothing, so the activity is not told.
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");			
				Message message = new Message();
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 2;
                message.obj = circleItem;
				handler.sendMessage(message);
			}		
			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");				
			}
		});
		qq.share(sp); 
		qq.removeAccount();
	}

	/**
	 * Qzone variant of showQQ, using the same link rules with platform code 3. It also always sets
	 * a site URL pointing at the show page for topicId, whatever the type, and sets no share type.
	 */
	public static void showQzone(final Context context, final String des, final BaseItem circleItem, 
										final int type, final String topicId,
											final boolean isShare){
		Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setSiteUrl("http://192.168.1.135/show/c/"  + topicId);
		sp.setText(des);		
		if(type==1){
			if (hongBao_InOrOut == 0) {
				sp.setTitleUrl(context.getString(R.string.hongbao_in_share, topicId, 3, 
						MD5Util.getMD5(System.currentTimeMillis() + "")));
			}
			else {
				sp.setTitleUrl(context.getString(R.string.hongbao_out_share, topicId, 3, 
						MD5Util.getMD5(System.currentTimeMillis() + "")));
			}
			
		}else if(type==0){

			if (hongBao_InOrOut == 0) {
				sp.setTitleUrl("http://192.168.1.135/show/c/" + 
								topicId + "?share_term=" + MD5Util.getMD5(System.currentTimeMillis() + ""));
			}
			else {
				sp.setTitleUrl("http://t.share-host.example:8081/show/c/"  + 
						topicId + "?share_term=" +  MD5Util.getMD5(System.currentTimeMillis() + ""));
			}
		}
		
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.image-host.example/imgs/logo/guidelogo.png");
		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");			
				Message message = new Message();
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 3;
                message.obj = circleItem;
				handler.sendMessage(message);
			}		
			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");				
			}
		});
		qzone.share(sp); 
		qzone.removeAccount();
	}
	
	/**
	 * WeChat friends variant: the link goes into setUrl rather than setTitleUrl, and the platform
	 * code is 0 in both the link and arg1.
	 */
	public static void showWechatFriend(final Context context, final String des, final BaseItem circleItem, 
										final int type, final String topicId,
											final boolean isShare){
		Platform wechat= ShareSDK.getPlatform(Wechat.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setText(des);
		if(type == 1){
			if (hongBao_InOrOut == 0) {
				sp.setUrl(context.getString(R.string.hongbao_in_share, topicId, 0, 
								MD5Util.getMD5(System.currentTimeMillis() + "")));
			}
			else {
				sp.setUrl(context.getString(R.string.hongbao_out_share, topicId, 0, 
						MD5Util.getMD5(System.currentTimeMillis() + "")));
			}
		}	
		else if(type == 0){
			if (hongBao_InOrOut == 0) {
				sp.setUrl("http://192.168.1.135/show/c/"  + 
								topicId + "?share_term=" + MD5Util.getMD5(System.currentTimeMillis() + ""));
			}
			else {
				sp.setUrl("http://t.share-host.example:8081/show/c/" + 
											topicId + "?share_term=" + MD5Util.getMD5(System.currentTimeMillis() + ""));
			}
		}		
		sp.setShareType(Platform.SHARE_TEXT);//非常重要：一定要设置分享属性
		sp.setShareType(Platform.SHARE_WEBPAGE);
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.image-host.example/imgs/logo/guidelogo.png");
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");			
				Message message = new Message();
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 0;
                message.obj = circleItem;
				handler.sendMessage(message);
			}		
			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");				
			}
		});
		wechat.share(sp);
		wechat.removeAccount();
	}
	
	/**
	 * Moments variant: des becomes the title, and no separate text or app name is set; the
	 * platform code is 1. The platform is looked up by the literal name "WechatMoments".
	 */
	public static void showWechatComment(final Context context, final String des, final BaseItem circleItem, final int type, final String topicId,
											final boolean isShare){
		Platform weChatComment = ShareSDK.getPlatform("WechatMoments");
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(des);
		if (type==1) {
			if (hongBao_InOrOut == 0) {
				sp.setUrl(context.getString(R.string.hongbao_in_share, topicId, 1, 
						MD5Util.getMD5(System.currentTimeMillis() + "")));
			}
			else {
				sp.setUrl(context.getString(R.string.hongbao_out_share, topicId, 1, 
						MD5Util.getMD5(System.currentTimeMillis() + "")));
			}
		}
		else if (type==0) {
			if (hongBao_InOrOut==0) {
				sp.setUrl("http://192.168.1.135/show/c/" + 
								topicId + "?share_term=" + MD5Util.getMD5(System.currentTimeMillis() + ""));
			}
			else {
				sp.setUrl("http://t.share-host.example:8081/show/c/"  + 
						topicId + "?share_term=" +  MD5Util.getMD5(System.currentTimeMillis() + ""));
			}
		}
		sp.setShareType(Platform.SHARE_TEXT);//非常重要：一定要设置分享属性
		sp.setShareType(Platform.SHARE_WEBPAGE);
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.image-host.example/imgs/logo/guidelogo.png");
		weChatComment.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");			
				Message message = new Message();
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 1;
                message.obj = circleItem;
				handler.sendMessage(message);
			}	
			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");				
			}
		});
		weChatComment.share(sp);
		weChatComment.removeAccount();
	}
	/**
	 * Sina Weibo puts everything in one text: a fixed prefix, then des, then the show page link
	 * for topicId. A des longer than ten characters is cut to its first ten and gains "...", so a
	 * twelve-character des keeps ten, while a ten-character one is kept whole. des must not be
	 * null, since length() is called on it. On success arg1 is 0, the same code as WeChat friends,
	 * and the message data also carries isShare.
	 */
	public static void showSina(final Context context, final String des, final BaseItem circleItem, 
										final int type, final String topicId,
											final boolean isShare){		
		Platform sina = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(context.getString(R.string.app_name));
		sp.setText("嘟嘟驾到学车好帮手:" + 
				(des.length() > 10 ?
						des.substring(0, 10) + "..." 
						:des)  + 
					"http://192.168.1.135/show/c/" + topicId  );
		sina.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.e("Result", "onComplete");			
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 0;
                message.obj = circleItem;
				handler.sendMessage(message);
			}	
			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");				
			}
		});
		sina.SSOSetting(true);
		sina.share(sp);
		sina.removeAccount();
	}
	
	// 0: in, otherwise out
	private static int hongBao_InOrOut = GlobalConstant.HONGBAO_INOROUT;
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that initializes
	 * ShareUtil's static fields. Platform callbacks reach the activities on that thread through
	 * sendMessage.
	 */
	public static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://分享成功
				int type = msg.arg2;
				int platformCode = msg.arg1;
				// Type 0 calls shareShow with the numeric platform code, and type 1 calls
				// shareReceive with the code as a string, so Qzone's 3 becomes "3". Other types
				// are dropped. showCtx or inviteCtx must have been set by the matching constructor
				// first.
				if (type == 0) {
					showCtx.shareShow(platformCode);
				}
				else if(type == 1) {
					inviteCtx.shareReceive(platformCode + "");
				}
				
				break;
			case 2://分享失败
				int shareType = msg.arg2;
				// Errors surface only for type 0, as a toast shown on showCtx; type 1 errors
				// produce no feedback.
				if (shareType == 0) {	
				Toast.makeText(showCtx, "分享过于频繁，请不要重复分享", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
