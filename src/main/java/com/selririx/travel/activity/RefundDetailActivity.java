/*
 * Shows the outcome of a refund for one order. processLogic reads orderId from the Intent, sets
 * the title and calls getRefundDetail. getRefundDetail posts the order id, with the user's id and
 * token when both exist, to the refund detail endpoint. A RefundInfo result is rendered as styled
 * HTML showing the refunded amount, and any other result is shown as a toast. The back image is
 * the only clickable view and simply finishes.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.Engine;
import com.selririx.travel.R;
import com.selririx.travel.parser.RefundParser;
import com.selririx.travel.utils.CommUtil;
import com.selririx.travel.vo.RefundInfo;
import com.selririx.travel.vo.RequestVo;

import java.util.HashMap;

public class RefundDetailActivity extends BaseActivity{
	private Engine engine;
	private String orderId;
	
	private TextView tvTitle,tvResult;
	private ImageView ivBack;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_refunddetail);

	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.title_tv);
		ivBack = (ImageView) findViewById(R.id.back_img);
		ivBack.setVisibility(View.VISIBLE);
		
		tvResult=(TextView)findViewById(R.id.tvResult);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		Intent intent=getIntent();
		orderId=intent.getStringExtra("orderId");
		// Relies on findViewById having already bound tvTitle.
		tvTitle.setText("退款详情");
		
		getRefundDetail();
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
	}
	
	public void getRefundDetail(){
		RequestVo requestVo=new RequestVo();
		requestVo.requestUrl="order/getRefundDetail";
		requestVo.context=context;
		requestVo.jsonParser=new RefundParser();
		requestVo.requestDataMap=new HashMap<String, String>();
		String userId=engine.getUserId(context);
		String token=engine.getToken(context);
		// Credentials are sent only when both exist, while orderId is put in even when the Intent
		// carried none.
		if(userId!=null&&token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		requestVo.requestDataMap.put("orderId", orderId);
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {
			
			@Override
			public void processData(Object serverResult, boolean hasResult) {
				closeProgressDialog();
				
				if (serverResult instanceof RefundInfo) {
					RefundInfo refundInfo=(RefundInfo)serverResult;
					// Grey text surrounds a larger red amount from getMoneyGuideEarn, and
					// Html.fromHtml turns the markup into styled spans.
					String resultHtml="<font color=\"#383838\">退订成功，根据退订原则，</font><big><font color=\"#FC7B7B\">￥"+refundInfo.getMoneyGuideEarn()+"</font></big><font color=\"#383838\">支付到您的钱包</font>";
					tvResult.setText(Html.fromHtml(resultHtml));
				} else {
					// Any non-RefundInfo result, such as an error message, is shown as a toast and
					// the text stays empty.
					CommUtil.showToastMessage(context,
							serverResult.toString());
				}
			}
			
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

}
