/*
 * Shows the signed-in user's profile page: balance, nickname, avatar, a sex icon and a row of
 * picture thumbnails, plus rows that open other screens. Once the view exists it asks the server
 * for the user's info, and the callback hands the parsed UserInfo to handleUserInfo, which fills
 * the views and records the wallet lock state. onClick later reads that lock state to choose
 * between the cash screen and a lock dialog. A broadcast receiver registered in onResume fetches
 * the info again whenever one of its two actions arrives, so other screens can trigger a refresh.
 */
package com.selririx.travel.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.activity.CashActivity;
import com.selririx.travel.activity.LearnCarWardActivity;
import com.selririx.travel.activity.LockInfoDetailActivity;
import com.selririx.travel.activity.MeActivity;
import com.selririx.travel.activity.MyOrderActivity;
import com.selririx.travel.activity.MyShowActivity;
import com.selririx.travel.activity.SetActivity;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.parser.UserInfoParser;
import com.selririx.travel.photoview.image.ImagePagerActivity;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.CircularImage;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.Pic;
import com.selririx.travel.vo.RequestVo;
import com.selririx.travel.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description：我界面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener, GlobalConstant,XListView.IXListViewListener {

	public static final String TAG = MeFragment.class.getSimpleName();
	private Activity mActivity;
	private RelativeLayout rl_user_info,rl_reward,rl_wallet,rl_order,rl_photo,rl_setting;
	private CircularImage head_iv;
	private ImageView sex_iv;
	private TextView tvRate,tvName;
	private UserInfo info=null;
	private ImageLoader imageLoader;
	/**
	 * Created and registered once in onResume; the null check there keeps later resumes from
	 * registering a second receiver.
	 */
	private NormalReciever normalReviever=null;
    private Dialog dialog;
	/**
	 * Wallet lock flag copied from the last loaded info; as an int it is 0 until the first
	 * response arrives, so the wallet row opens the cash screen until then.
	 */
	private int locked;
	/**
	 * Lock reason, shown in the lock dialog and passed on to the detail screen; null until user
	 * info has loaded.
	 */
	private String moneyLockedComment;
    private String lockedTips;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_me_listview, container, false);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The loader must be set before getUserInfo, because handleUserInfo uses it to load the
		// avatar.
		imageLoader=ImageLoader.getInstance();
		initViews(view);
		// Called after initViews so the callback finds every view it writes to already bound.
		getUserInfo();
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers only on the first resume; onDestroy unregisters this same receiver.
		if(normalReviever==null){
			normalReviever=new NormalReciever();
			IntentFilter filter=new IntentFilter();
			filter.addAction(Constant.UPDATE_USERINFO);
			filter.addAction("reflase_wallet");
			mActivity.registerReceiver(normalReviever, filter);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.unregisterReceiver(normalReviever);
	}
	private void initViews(View view) {
		rl_user_info = (RelativeLayout)view. findViewById(R.id.rl_user_info);
		rl_reward= (RelativeLayout)view. findViewById(R.id.rl_reward);
		rl_wallet= (RelativeLayout)view. findViewById(R.id.rl_wallet);
		rl_order= (RelativeLayout)view. findViewById(R.id.rl_order);
		rl_photo= (RelativeLayout)view. findViewById(R.id.rl_photo);
		rl_setting= (RelativeLayout) view.findViewById(R.id.rl_setting);
		head_iv=(CircularImage)view.findViewById(R.id.coach_head_iv);
		sex_iv=(ImageView)view.findViewById(R.id.sex_iv);
		tvRate=(TextView)view.findViewById(R.id.tvRate);
		tvName=(TextView)view.findViewById(R.id.coach_name_tv);
		rl_user_info.setOnClickListener(this);
		rl_reward.setOnClickListener(this);
		rl_wallet.setOnClickListener(this);
		rl_order.setOnClickListener(this);
		rl_photo.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
	}


	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onClick(View v) {
		
	 	switch(v.getId()){
			case R.id.rl_user_info:
				startActivity(new Intent(getActivity(), MeActivity.class));
				break;
			case R.id.rl_reward:
				startActivity(new Intent(getActivity(), LearnCarWardActivity.class));
				break;
			case R.id.rl_wallet:

                // Value 1 means the wallet is locked, so the dialog is shown instead of the cash
                // screen; any other value opens the cash screen.
                if(locked==1){
                    showLockInfoDialog();
                }else {
                    startActivity(new Intent(getActivity(), CashActivity.class));
                }
				break;
			case R.id.rl_order:
				startActivity(new Intent(getActivity(), MyOrderActivity.class));
				break;
			case R.id.rl_photo:
                // Uses the inherited context field here, while the other rows use getActivity().
                Intent myShowIntent = new Intent(context, MyShowActivity.class);
                startActivity(myShowIntent);
				break;
			case R.id.rl_setting:
				startActivity(new Intent(getActivity(), SetActivity.class));
				break;
			
		}
	}

	/** 获取用户信息 */
	private void getUserInfo(){
		RequestVo vo=new RequestVo();
		vo.requestUrl="user/getMyUserInfo";
		vo.context=context;
		vo.jsonParser=new UserInfoParser();
		vo.requestDataMap=new HashMap<String, String>();
		// Token and userId are added only when logged in; otherwise the request goes out with an
		// empty parameter map.
		if(Engine.getInstance().isLogined(mActivity)){
			Engine engine=Engine.getInstance();
			vo.requestDataMap.put("token", engine.getToken(getActivity()));
			vo.requestDataMap.put("userId", engine.getUserId(getActivity()));
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				// The progress dialog is closed in both callbacks, so it is dismissed whether or
				// not data came back.
				closeProgressDialog();
				if (serverResult instanceof UserInfo) {
					info=(UserInfo)serverResult;
					handleUserInfo(info);
				} else {
					CommUtil.showToastMessage(context, serverResult.toString());
				}
			}
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	/**
	 * Fills the header views from the loaded info and stores the lock fields that onClick and the
	 * lock dialog read later.
	 */
	public void handleUserInfo(UserInfo info){
      	// Two-decimal formatting, e.g. a remaining income of 12.5 is shown as "￥12.50".
      	tvRate.setText("￥"+String.format("%.2f", info.getRemainIncome().doubleValue()));
      	tvName.setText(info.getNickName());

       imageLoader.displayImage(info.getHeadImg(), head_iv);
      	// Sex 1 shows the boy icon, 0 the girl icon and -1 hides the icon; any other value leaves
      	// the icon as it was.
      	if (info.getSex() == 1) {
			sex_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),  R.drawable.boy));
			sex_iv.setVisibility(View.VISIBLE);
		}else if(info.getSex() == 0){
			sex_iv.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),  R.drawable.girl));
			sex_iv.setVisibility(View.VISIBLE);
		}else if(info.getSex() == -1){
			sex_iv.setVisibility(View.GONE);
		}
      	locked=info.getLockInfo().getIsMoneyLocked();
      	moneyLockedComment=info.getLockInfo().getMoneyLockedComment();
        lockedTips=info.getLockInfo().getLockedTips();
      	showShaiImage(info);

	}

	private void showShaiImage(UserInfo info) {
		List<Pic> showPics = info.getShowImgList();
		// The container is looked up through the activity, not the fragment's view; clearing it
		// first keeps repeated refreshes from stacking duplicate thumbnails.
		LinearLayout llImage = (LinearLayout) mActivity.findViewById(R.id.home_image_list);
		llImage.removeAllViews();
		if (showPics == null || showPics.size() == 0) {
			return;
		}

		// Each picture gets a 72dp square tile with a 5dp left margin, and the tile's delete icon
		// is hidden.
		for (int index = 0; index < showPics.size(); index++) {
			Pic item = showPics.get(index);
			// Final copy of the index so the click listener below can capture it.
			final int pos = index;
			String imgUrl = item.getOrientUrl();
			RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommUtil.dip2px(context, 72), CommUtil.dip2px(context, 72));
			params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
			ll.setLayoutParams(params);
			llImage.addView(ll);

			ImageView img = (ImageView) ll.findViewById(R.id.ivImg);
			ImageView delete_img = (ImageView) ll.findViewById(R.id.delete_img);
			delete_img.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(imgUrl, img);
			// Every tile carries the full list of picture URLs plus its own index, so the pager
			// opens at the tapped picture; tapping the third of four pictures sends position 2.
			final ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < showPics.size(); i++) {
				String url = showPics.get(i).getOrientUrl();
				list.add(url);
			}
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i = new Intent(mActivity, ImagePagerActivity.class);
					i.putExtra("position", pos);
					i.putExtra("picList", list);
					startActivity(i);
				}

			});
		}
	}


    private void showLockInfoDialog(){
        // While the dialog is showing, a second tap does nothing; otherwise a new dialog is built
        // each time.
        if (dialog!=null&&dialog.isShowing()){

        }else {
            View ppLayout = LayoutInflater.from(mActivity).inflate(R.layout.layout_withdraw_dialog, null);
            dialog = new Dialog(mActivity, R.style.Custom_Progress);
            dialog.setContentView(ppLayout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            TextView sureBtn = (TextView) ppLayout.findViewById(R.id.sure);
            TextView title = (TextView) ppLayout.findViewById(R.id.title);
            TextView tvComment = (TextView) ppLayout.findViewById(R.id.tvComment);

            title.setText("您的钱包已被冻结");
            tvComment.setText("冻结钱包的原因："+moneyLockedComment);
            title.setTextColor(getResources().getColor(R.color.lock_title));
            sureBtn.setText("详情");

            // The button opens the lock detail screen with the reason and tips, then dismisses the
            // dialog.
            sureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        Intent intent_withdraw_cash = new Intent(mActivity, LockInfoDetailActivity.class);
                        intent_withdraw_cash.putExtra("reason", moneyLockedComment);
                        intent_withdraw_cash.putExtra("lockedTips", lockedTips);
                        startActivity(intent_withdraw_cash);
                        closeLockInfoDialog();
                    }
                }
            });



        }

    }

    /**
     * Dismisses only a dialog that is currently showing, so it can be called when none is open.
     */
    protected void closeLockInfoDialog(){
        if (dialog!=null&&dialog.isShowing()){

            dialog.dismiss();
        }

    }
	  /**
	   * Reacts to the same two actions added to the filter in onResume, reloading user info from
	   * the server.
	   */
	  public class NormalReciever extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Constant.UPDATE_USERINFO.equals(intent.getAction())||"reflase_wallet".equals(intent.getAction())) {
					 getUserInfo();
				}
			}
		}

	
	/**
	 * The list listener callbacks do nothing here.
	 */
	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}


}
