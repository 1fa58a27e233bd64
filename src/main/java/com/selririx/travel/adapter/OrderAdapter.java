/*
 * Shows a list of order notices built from instant messages. Each row's message content is decoded
 * by Utils.decodeorder into a MessageModel, whose date, nickname and text fill a recycled row
 * layout. Rows carrying a refund amount get HTML-styled text that names the amount. Rows flagged
 * for quoting show a button that opens QuotePriceActivity with the order id.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.activity.QuotePriceActivity;
import com.selririx.travel.model.IMMessage;
import com.selririx.travel.model.MessageModel;
import com.selririx.travel.utils.DateUtil;
import com.selririx.travel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;

	private List<IMMessage> orderList = new ArrayList<IMMessage>();

	public OrderAdapter(Context context, List<IMMessage> orderList) {
		this.context = context;
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return orderList == null ? 0 : orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IMMessage message = orderList.get(position);
		ViewHolder holder = null;
		// Rows are inflated once and their child views cached in a ViewHolder tag. Recycled rows
		// reuse that holder, and all four cached views are set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ordernotice_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageModel msgModel = Utils.decodeorder(message.getContent());
		// createTime arrives as a string and is parsed to a long before being formatted as a
		// year-month-day date.
		holder.tvTime.setText(DateUtil.getDateToString(Long.valueOf(msgModel.getCreateTime()),"yyyy年MM月dd日"));
		holder.tvTitle.setText(msgModel.getNickName());
		if (msgModel.getRefundMoney() == null) {
			holder.tvMsg.setText(msgModel.getMsg());
		} else {
			String msg = msgModel.getMsg();
			// The message is split at its first '('. For 'Refunded(rule 3)' the head becomes
			// 'Refunded,' and the tail '(rule 3)', with the red, enlarged refund-amount sentence
			// inserted between them.
			String fristMsg = msg.substring(0, msg.indexOf("("))+",";
			String lastMsg = msg.substring(msg.indexOf("("));
			String centerMsg = "根据退订规则,<big><font color=\"#FC7B7B\">￥"
					+ msgModel.getRefundMoney()
					+ "</font></big>支付到您的钱包";
			holder.tvMsg.setText(Html.fromHtml(fristMsg+centerMsg + lastMsg));
		}
		if (msgModel.getIsQuotePrice() == 0) {
			holder.btnQuotePrice.setVisibility(View.GONE);
		} else {
			holder.btnQuotePrice.setVisibility(View.VISIBLE);
		}
		// The order id travels on the button's tag and is read back at click time, so a recycled
		// row's button opens the order that row currently shows.
		holder.btnQuotePrice.setTag(msgModel.getOrderId());
		holder.btnQuotePrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderId = (String) v.getTag();
				Intent intent = new Intent(context, QuotePriceActivity.class);
				intent.putExtra("orderId", orderId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private TextView tvTime;
		private TextView tvTitle;
		private TextView tvMsg;
		private Button btnQuotePrice;

		public ViewHolder(View convertView) {
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
			btnQuotePrice = (Button) convertView.findViewById(R.id.btn_quoteprice);
		}
	}
}
