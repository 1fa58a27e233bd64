/*
 * Renders withdrawal records in a list. getView recycles rows through a ViewHolder stored as the
 * row's tag, fills in the bank, masked account, amount, time and status, and makes each row open
 * TransDetailActivity with that record. The adapter keeps the caller's list object itself, so
 * addMoreData appends into that same list and then notifies the view to redraw.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.activity.TransDetailActivity;
import com.selririx.travel.model.WithdrawRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 提现记录: 银行和卡号后四位, 金额, 时间, 状态. 点击一行打开交易详情.
 * 数据就是调用者的列表, addMoreData 往里追加.
 */
public class WithdrawRecordAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list, not a copy, so changes made through either reference show up here after
	 * the next notify.
	 */
	private List<WithdrawRecord> records;

	public WithdrawRecordAdapter(Context context, List<WithdrawRecord> list) {
		this.mContext = context;
		this.records = list;
	}

	public void addMoreData(List<WithdrawRecord> list) {
		records.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.user_applywith_draw_history_item, null);
			holder = new ViewHolder();
			holder.tvMethod = (TextView) convertView.findViewById(R.id.tvMethod);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WithdrawRecord record = records.get(position);
		String account = record.getBankAccount();
		// Only the last four characters are shown, e.g. "12345678" becomes "5678"; shorter
		// accounts are shown whole.
		if (account != null && account.length() >= 4) {
			account = account.substring(account.length() - 4);
		}
		holder.tvMethod.setText("提现到" + record.getBankName() + "(" + account + ")");
		holder.tvMoney.setText("-￥" + record.getMoney());
		// 时间为秒
		String time = record.getModifyTime();
		if (time != null && time.length() > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
			// The stored value is in seconds, so it is multiplied by 1000 to get the milliseconds
			// Date expects, e.g. "90" becomes 90000 ms.
			holder.tvDate.setText(sdf.format(new Date(Long.parseLong(time) * 1000)));
		} else {
			holder.tvDate.setText("");
		}
		holder.tvStatus.setText(record.getStatus());
		// The listener is set on every bind, so a recycled row always opens the record at its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TransDetailActivity.class);
				intent.putExtra("record", record);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvMethod;
		TextView tvMoney;
		TextView tvDate;
		TextView tvStatus;
	}
}
