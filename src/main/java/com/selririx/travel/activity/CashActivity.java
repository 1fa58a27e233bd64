/*
 * Loads the user's wallet from money/getMyWalletList page by page and shows it in an XListView
 * whose header holds the totals and the withdraw button. findViewById asks for page 1, and
 * onRefresh, onLoadMore and the broadcast receiver call getMyWalletList again. The callback fills
 * the header and clears the list only for page 1, and appends every page through the adapter.
 * pageIndex and recentTime are shared by these calls, with recentTime acting as the cursor sent
 * for pages after the first. Tapping withdraw checks the lock flag and server time saved from page
 * 1 before opening WithdrawCashActivity or one of two dialogs that share the dialog field.
 */
package com.selririx.travel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.adapter.CashAdapter;
import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.Income;
import com.selririx.travel.model.MyIncome;
import com.selririx.travel.parser.MyIncomeParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.view.XListView;
import com.selririx.travel.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the wallet totals in a list header above a paged list of transactions. A "reflase_wallet"
 * broadcast reloads the first page, and Constant.CHECK_WALLET closes the screen.
 */
public class CashActivity extends BaseActivity implements GlobalConstant, XListView.IXListViewListener {

	private ImageView ivBack;
	private TextView tvTitle, tvIncome, tvWithdrawals, tvRate;
	private Engine engine;
	private List<Income> myIncomes = new ArrayList<Income>();
	private int pageIndex = 1;
	/**
	 * The end-of-list check compares against this value, while the request sends the literal "25",
	 * so both have to match for that check to hold.
	 */
	private int pageSize = 25;
	private CashAdapter adapter;
	private XListView cashListView;
	private MoneyReceiver receiver;
	private LinearLayout ll_withdraw_cash;
	private View view;
	private String recentTime;
	/**
	 * Server system time taken from page 1. It is only used for the weekday check on the withdraw
	 * tap, and it stays 0 until page 1 has arrived.
	 */
	private long withDrawTime;
	private Handler mHandler;
	/**
	 * One field is shared by the lock dialog and the weekday dialog, so only one of them can be
	 * shown at a time.
	 */
	private Dialog dialog;
	/**
	 * 1 means the wallet is locked. It is set from page 1 and stays 0 until then.
	 */
	private int locked;
	private String moneyLockedComment,lockedTips;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_cash);
		engine = Engine.getInstance();
		mHandler = new Handler();

		// The receiver is registered here and unregistered in onDestroy, so these two steps must
		// stay paired across the activity's life.
		receiver = new MoneyReceiver();
		IntentFilter filter = new IntentFilter("reflase_wallet");
		filter.addAction("reflase_wallet");
		filter.addAction(Constant.CHECK_WALLET);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		cashListView = (XListView) findViewById(R.id.cashList);

		view = LayoutInflater.from(CashActivity.this).inflate(R.layout.activity_cash_header, null);

		tvIncome = (TextView) view.findViewById(R.id.tvIncome);
		tvWithdrawals = (TextView) view.findViewById(R.id.tvWithdrawals);
		tvRate = (TextView) view.findViewById(R.id.tvRate);
		ll_withdraw_cash = (LinearLayout) view.findViewById(R.id.ll_withdraw_cash);

		// Load-more stays off until a response returns a full page.
		cashListView.setPullLoadEnable(false);
		cashListView.addHeaderView(view);
		// The request is sent before the adapter exists. The adapter built next wraps the same
		// myIncomes list that the response fills.
		getMyWalletList(pageIndex);
		adapter = new CashAdapter(CashActivity.this, myIncomes);
		cashListView.setAdapter(adapter);
		cashListView.setXListViewListener(this, Constant.INCOME_LIST);

	}

	/*
	 * 获取我的交易列表
	 */
	private void getMyWalletList(final int pageIndex) {
		showProgressDialog("正在加载...");
		final RequestVo vo = new RequestVo();
		vo.requestUrl = "money/getMyWalletList";
		vo.context = context;
		vo.jsonParser = new MyIncomeParser();

		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("token", engine.getToken(CashActivity.this));
		vo.requestDataMap.put("userId", engine.getUserId(CashActivity.this));
		vo.requestDataMap.put("type", 0 + "");
		vo.requestDataMap.put("pageIndex", pageIndex + "");
		vo.requestDataMap.put("pageSize", "25");
		// Page 1 never sends the cursor, so a refresh or a reload from the broadcast always starts
		// from the newest rows.
		if (pageIndex != 1) {
			if (recentTime != null) {
				vo.requestDataMap.put("recentTime", recentTime);
			}
		}

		if (validateInternet()) {
			super.getDataFromServer(vo, new BaseActivity.DataCallback<Object>() {
				@Override
				public void processData(Object serverResult, boolean hasResult) {
					if (serverResult instanceof MyIncome) {
						closeProgressDialog();
						MyIncome myIncome = (MyIncome) serverResult;
						List<Income> incomes = myIncome.getResultList();
						// The callback uses the captured parameter, not the field, so it acts on
						// the page that was requested even if pageIndex has changed since.
						if (pageIndex == 1) {
							if (myIncome.getTotalIncome() != null) {
								// Each total is parsed and printed with two decimals, so "12.5" is
								// shown as "¥12.50".
								tvIncome.setText("¥" + String.format("%.2f", Float.parseFloat(myIncome.getTotalIncome())));
								tvWithdrawals.setText("¥" + String.format("%.2f", Float.parseFloat(myIncome.getTotalDrawMoney())));
								tvRate.setText("¥" + String.format("%.2f", Float.parseFloat(myIncome.getRemainIncome())));
								withDrawTime = myIncome.getSysTime();
								locked = myIncome.getLockInfo().getIsMoneyLocked();
								moneyLockedComment = myIncome.getLockInfo().getMoneyLockedComment();
								lockedTips = myIncome.getLockInfo().getLockedTips();
							}
							// Clearing before the page is appended makes page 1 replace the whole
							// list instead of adding to it.
							myIncomes.clear();
						}
						// A short page marks the end of the list. For example, 25 rows keep
						// load-more on, and a later page of 7 rows turns it off.
						if (incomes.size() < pageSize) {
							cashListView.setPullLoadEnable(false);
						} else {
							cashListView.setPullLoadEnable(true);
						}
						adapter.addMoreData(incomes);
						// The cursor is the modify time of the last row, now that the page is appended.
						if (myIncomes.size() >= 1) {
							recentTime = myIncomes.get(myIncomes.size() - 1).getModifyTime();
						}
						// If nothing is listed, a new adapter over the same list is set again,
						// together with the listener.
						if (myIncomes.isEmpty()) {
							cashListView.setVisibility(View.VISIBLE);
							adapter = new CashAdapter(CashActivity.this, myIncomes);
							cashListView.setAdapter(adapter);
							cashListView.setXListViewListener(CashActivity.this, Constant.INCOME_LIST);
						}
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
	}

	@Override
	protected void processLogic() {
		tvTitle.setText("现金余额");
		ivBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		ll_withdraw_cash.setOnClickListener(this);
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.ll_withdraw_cash:
			// The weekday comes from the saved server time, not the device clock. A locked wallet
			// takes priority over the weekday check.
			int week = CommUtil.getWeekDayInt(withDrawTime);
			if (locked == 1) {
				showLockInfoDialog();
			}else{
				// Weekday values 1 to 5 open the withdraw screen. Any other value shows the
				// dialog.
				if(week>=1 && week<=5){
					Intent intent_withdraw_cash = new Intent(this,WithdrawCashActivity.class);
					startActivity(intent_withdraw_cash);
				}else{
					showWithdrawDialog();
				}
			}
			break;
		default:
			break;
		}

	}

	// 冻结金额提现提示
	private void showLockInfoDialog() {
		if (this.dialog == null || (!this.dialog.isShowing())) {
			// 初始化提示框
			View ppLayout = LayoutInflater.from(this).inflate(R.layout.layout_withdraw_dialog, null);
			dialog = new Dialog(this,R.style.Custom_Progress);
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
			sureBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null){
							// The detail screen receives the lock reason and tips saved from page
							// 1.
							Intent lockDetailIntent = new Intent(CashActivity.this,LockInfoDetailActivity.class);
							lockDetailIntent.putExtra("reason", moneyLockedComment);
							lockDetailIntent.putExtra("lockedTips", lockedTips);
							startActivity(lockDetailIntent);
							closeLockInfoDialog();
						}
					}
				});
		}
	}
		
	protected void closeLockInfoDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	@Override
	public void onRefresh() {
		pageIndex = 1;
		// pageIndex is reset at once, but the fetch runs after one second. stopRefresh is called
		// right after the request starts, without waiting for its response.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyWalletList(pageIndex);
				cashListView.setRefreshTime("刚刚更新");
				cashListView.stopRefresh();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number only goes up when the delayed task runs, so the field and the
				// request stay in step.
				pageIndex++;
				getMyWalletList(pageIndex);
				cashListView.stopLoadMore();
			}
		}, 1000);
	}

	private void showWithdrawDialog() {
		if (this.dialog == null || (!this.dialog.isShowing())) {
			// 初始化提示框
			View ppLayout = LayoutInflater.from(this).inflate(R.layout.layout_withdraw_dialog, null);
			dialog = new Dialog(this,R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			
			dialog.show();
			
			TextView sureBtn = (TextView) ppLayout.findViewById(R.id.sure);
			sureBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null){
							CommUtil.showToastMessage(CashActivity.this, "只能在周二才能进行提现，谢谢");
							closeLoginDialog();
						}
					}
				});
		}
	}
	
	protected void closeLoginDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * A receiver registered in code runs onReceive on the main thread, so it can touch the views
	 * and pageIndex directly.
	 */
	class MoneyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context receiverContext, Intent receivedIntent) {
			String flag = receivedIntent.getAction();
			if (flag.equals("reflase_wallet")) {
				// Back to page 1, so the reload replaces the list and refreshes the header, also
				// after load-more.
				pageIndex = 1;
				getMyWalletList(pageIndex);
			}
			if(flag.equals(Constant.CHECK_WALLET)){
				finish();
			}
		}
	}

}
