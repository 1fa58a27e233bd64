/*
 * Lets the user withdraw money to a bound bank card. On start it asks the server for the bound
 * card and the remaining income, then shows the bank name, the card's last four digits and the
 * withdrawal limit as a hint. On submit it checks the typed amount against that income and posts a
 * withdrawal request. On success it opens WithdrawCommitActivity with the bank, the amount and the
 * last four digits. A receiver that lives from loadViewLayout to onDestroy closes this screen when
 * the "reflase_wallet" broadcast arrives. The card fields that submit sends are filled only by the
 * first response, so submit depends on that response having arrived.
 */
package com.selririx.travel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.model.AccountInfo;
import com.selririx.travel.model.MyAccountInfo;
import com.selririx.travel.parser.CommonParser;
import com.selririx.travel.parser.MyAccountParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.vo.Common;
import com.selririx.travel.vo.RequestVo;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 提现activity
 *
 */

public class WithdrawCashActivity extends BaseActivity {

	private ImageView back_img;
	private RelativeLayout rl_add_card;
	private Button btn_submit;
	private Engine engine;
	private Dialog dialog;
	private TextView title_tv, tv_cs_tel,tvBankName,tvLastNum;
	private Dialog shareDialog;
	private TextView tvTitleRight;
	/**
	 * Set from the bank card response; they stay null until a response with a bound card arrives,
	 * and submit sends them as they are.
	 */
	private String bankCard,cardId,bankname,realName;//银行卡号，卡id，银行名称，真实姓名
	private AccountInfo accountInfo;
	/**
	 * Used to cut out the last four digits: a 19-digit card gives substring(15, 19).
	 */
	private int len;//银行卡号长度
	private static String imagePath = null;
	private  EditText etMaxMoney;
	/**
	 * Holds the last bank card response; while it is null, submit skips the balance check.
	 */
	private MyAccountInfo myAccountInfo;
	private MoneyReceiver receiver;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_withdraw_cash);
		engine = Engine.getInstance();
		
		//注册广播，当提交申请成功后，关闭本activity
		receiver=new MoneyReceiver();
		// This registration pairs with unregisterReceiver in onDestroy, and the action must match
		// the string that WithdrawCommitActivity broadcasts.
		IntentFilter filter=new IntentFilter();
		filter.addAction("reflase_wallet");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvTitleRight=(TextView) findViewById(R.id.tvTitleRight);
		tvTitleRight.setText("提现记录");
		tvTitleRight.setTextSize(14);
		tvTitleRight.setVisibility(View.VISIBLE);
		rl_add_card = (RelativeLayout) findViewById(R.id.rl_add_card);
		tvBankName = (TextView) findViewById(R.id.tvBankName);
		tvLastNum = (TextView) findViewById(R.id.tvLastNum);
		etMaxMoney=	 (EditText) findViewById(R.id.etMaxMoney);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tv_cs_tel = (TextView) findViewById(R.id.tv_cs_tel);
		tv_cs_tel.setText(getResources().getString(R.string.cs_tel_hint)
				+ getResources().getString(R.string.cs_tel));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			 applyWithDrawBank();
			break;
		case R.id.back_img:
			finish();
			break;
		case R.id.tvTitleRight:
			Intent intentRecord = new Intent(this, WithdrawRecordActivity.class);
			startActivity(intentRecord);
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		getBankCardInfo();

	}
	
	  /**
     * 获取银行卡信息与可提现金额
     */
    private void getBankCardInfo(){
    	RequestVo vo=new RequestVo();
    	vo.requestUrl="money/getBankCardInfo";
    	vo.context=context;
    	vo.jsonParser=new MyAccountParser();
    	vo.requestDataMap=new HashMap<String, String>();
    	vo.requestDataMap.put("token",engine.getToken(this));
		vo.requestDataMap.put("userId",engine.getUserId(this));
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		// With no network the request is not sent and no progress dialog is shown, so the card
		// fields keep their earlier values.
		if (validateInternet()) {
		    showProgressDialog("正在请求...");
		    super.getDataFromServer(vo, new DataCallback<Object>() {
				
				@Override
				public void processData(Object serverResult, boolean hasResult) {	
					closeProgressDialog();
					if(serverResult instanceof MyAccountInfo){
						myAccountInfo=(MyAccountInfo) serverResult;
						accountInfo =myAccountInfo.getAccountInfo();
						// A null account means no card is bound, so the prompt text is shown and
						// the card fields are left unset.
						if (accountInfo==null) {
							tvBankName.setText("您还未绑定银行卡");
							tvLastNum.setText("立即去绑定");
						}else{
							bankCard = accountInfo.getBankCard();
							cardId = accountInfo.getCardId();
							len = bankCard.length();
							bankname = accountInfo.getBankName();
							realName = accountInfo.getRealName();
							tvBankName.setText(accountInfo.getBankName());
							// Shows only the last four digits of the stored card number.
							tvLastNum.setText("尾号为："+bankCard.substring(len-4, len));
							String remainIncome=myAccountInfo.getRemainIncome();
							//格式化输出金额方法
							DecimalFormat df = new DecimalFormat("###,###,###.##");
							Double data = Double.parseDouble(remainIncome);
							String indexIncome = df.format(data);
							// A value with no point gets ".00" ("1234" gives "1,234.00"); a single
							// "0" is added only when the point is the last character.
							if(indexIncome.contains(".")){
								int indexPoint = indexIncome.indexOf(".");
								int lenIncome = indexIncome.length();
								if(lenIncome-indexPoint==1){
									indexIncome = indexIncome +"0";
								}
							}else{
								indexIncome = indexIncome+".00";
							}
							etMaxMoney.setHint("本次最多提现"+indexIncome);
						}
					}else{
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
    
    /**
     * 申请提现
     */
    private void applyWithDrawBank(){
    	// Trimmed so that an input of only spaces counts as empty.
    	String money=etMaxMoney.getText().toString().trim();
    	if(money.isEmpty()){
    		CommUtil.showToastMessage(this, "请输入提现金额");
    	}else{
    		//限制输入金额不能超过提现钱数
    		if(myAccountInfo!=null){
    			String reMainIncome = myAccountInfo.getRemainIncome();
    			double countReMainIncome = Double.parseDouble(reMainIncome);
    			double countMoney;
    			try {
    				// Input such as "." is not a number, so it is treated like an empty amount.
    				countMoney = Double.parseDouble(money);
    			} catch (NumberFormatException e) {
    				// 不是数字（如只有小数点）
    				CommUtil.showToastMessage(this, "请输入提现金额");
    				return;
    			}
    			// Only a larger amount is rejected: 100 against a balance of 100 passes.
    			if(countReMainIncome<countMoney){
    				CommUtil.showToastMessage(this, "不能超过余额");
    				return;
    			}
    		}
    					
    	
    	RequestVo vo=new RequestVo();
    	vo.requestUrl="money/applyWithDrawBank";
    	vo.context=context;
    	vo.jsonParser=new CommonParser();
    	vo.requestDataMap=new HashMap<String, String>();
    	vo.requestDataMap.put("token",engine.getToken(this));
    	vo.requestDataMap.put("userId",engine.getUserId(this));
    	vo.requestDataMap.put("bankcard", bankCard);
    	// The trimmed text is sent as typed, not the parsed double, so "100.0" goes out as
    	// "100.0".
    	vo.requestDataMap.put("money", money);
    	vo.requestDataMap.put("bankName", bankname);
    	vo.requestDataMap.put("account", realName);
    	// The two named banks get no branch field. Every other bank sends its bank name as the
    	// branch; with no card bound there is none.
    	if(bankname!=null&&!bankname.equals("招商银行")&&!bankname.equals("平安银行")){
    		vo.requestDataMap.put("banksubbrance", bankname);
    	}
	   
		if (validateInternet()) {
		    showProgressDialog("正在提交...");
		    super.getDataFromServer(vo, new DataCallback<Object>() {
				
				@Override
				public void processData(Object serverResult, boolean hasResult) {	
					closeProgressDialog();
					// A Common result means the server accepted the request; any other result is
					// shown as a toast.
					if(serverResult instanceof Common){
						Intent intent = new Intent(WithdrawCashActivity.this, WithdrawCommitActivity.class);
						if(bankname!=null){
							intent.putExtra("bankName", bankname);
						}
						// The amount is read again from the field without trimming, so it can
						// differ from the value sent by surrounding spaces.
						intent.putExtra("money", etMaxMoney.getText().toString());
						intent.putExtra("bankNum", bankCard.substring(len-4, len));
						startActivity(intent);
						
					}else{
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
    }

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("提现");
		title_tv.setVisibility(View.VISIBLE);
		rl_add_card.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in loadViewLayout.
		unregisterReceiver(receiver);
	}
	
	class MoneyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen when WithdrawCommitActivity sends the action, so that going back
			// does not return to the form.
			if(intent.getAction().equals("reflase_wallet")){
				finish();
			}
			
		}
		
	}

}
