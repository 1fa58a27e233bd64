/*
 * Renders a list of Income records as rows, each with a title, a signed amount, an optional
 * status, a tip and a timestamp. The adapter keeps the list it is given, so refreshList swaps in a
 * new list and addMoreData appends to the current one, and each then tells the view to redraw.
 * getView inflates cash_item only when no view is passed in for reuse, caches its TextViews in a
 * ViewHolder stored as the view's tag, and on reuse clears the old text before filling in the new
 * row.
 */
package com.selririx.travel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.model.Income;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CashAdapter extends BaseAdapter {

	private Context mContext = null;

	/**
	 * Kept by reference, not copied, so addMoreData grows the caller's own list.
	 */
	private List<Income> incomes = null;

	public CashAdapter(Context context, List<Income> myIncomes) {
		mContext = context;
		incomes = myIncomes;
	}

	public int getCount() {
		return incomes.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public void refreshList(ArrayList<Income> proList) {
		incomes = proList;
		notifyDataSetChanged();
	}

	public void addMoreData(List<Income> beans) {
		incomes.addAll(beans);
		notifyDataSetChanged();
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.cash_item, null);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.tvStatus = (TextView) convertView
					.findViewById(R.id.tvStatus);
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Clears title, date, money and tips; status visibility is set again on every branch
			// below.
			resetHolder(holder);
		}

		Income income = incomes.get(position);
		if (income.getTrainType() == 1) {

		} else if (income.getTrainType() == 2) {

		}

		// getType must not be null, because trim is called on it without a check. Withdrawal rows
		// show their status, while shared-red-packet rows and all other rows hide it. The fallback
		// HTML-encodes type, nickname and content before Html.fromHtml, so a character such as <
		// in them shows as text rather than markup.
		if (income.getType().trim().equals("提现")) {
			holder.tvTitle.setText(income.getType());
			holder.tvStatus.setText(income.getWithDrawStatus());
			holder.tvStatus.setVisibility(View.VISIBLE);
		} else if (income.getContent() != null && income.getContent().trim().equals("分享红包")) {
			holder.tvTitle.setText(income.getContent());
			holder.tvStatus.setVisibility(View.GONE);
		} else {
			String txt = TextUtils.htmlEncode(income.getType().trim()) + "- "
					+ "<font color=\"#71bb44\">"
					+ htmlEncode(income.getNickName())
					+ "</font>  " + htmlEncode(income.getContent());
			holder.tvTitle.setText(Html.fromHtml(txt));
			holder.tvStatus.setVisibility(View.GONE);
		}

		if (income.getTips() != null && !income.getTips().equals("")) {
			holder.tvType.setText(income.getTips());
		}
		String moneyAfter = income.getMoneyAfter();
		String moneyBefore = income.getMoneyBefore();

		// Both money strings must parse as doubles, or NumberFormatException escapes getView. The
		// amount shown is their difference, not either balance.
		Double after = Double.parseDouble(moneyAfter);
		Double before = Double.parseDouble(moneyBefore);

		Double difference = after - before;
		if (difference >= 0) {
			holder.tvMoney.setText("+ \u00A5 " + (String.format("%.2f", difference)));
			holder.tvMoney.setTextColor(Color.parseColor("#F7B23A"));
		} else {
			// Drops the leading minus from the string form to get the absolute value: after 10.00
			// and before 25.50 give -15.5, then 15.5, shown as "- ¥ 15.50".
			Double absDifference = Double.parseDouble(String.valueOf(difference).substring(1));
			holder.tvMoney.setText("- \u00A5 "
					+ (String.format("%.2f", absDifference)));
			holder.tvMoney.setTextColor(Color.parseColor("#F95F5F"));
		}

		SimpleDateFormat sdf = null;
		if (sdf == null) {
			sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
		}

		String modify = income.getModifyTime();
		if (modify != null && !modify.isEmpty()) {
			// Modify time is in seconds since the epoch and is scaled to milliseconds for Date. A
			// null or empty value leaves the date blank, since resetHolder cleared it on reuse.
			holder.tvDate.setText(sdf.format(new Date(Long.parseLong(modify) * 1000)));
		}

		return convertView;
	}

	private static String htmlEncode(String s) {
		// Returns null for null input instead of encoding it.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Called only for recycled views, so that leftover text from the previous row does not show
	 * when this row has no tip or date.
	 */
	public void resetHolder(ViewHolder holder) {
		holder.tvTitle.setText(null);
		holder.tvDate.setText(null);
		holder.tvMoney.setText(null);
		holder.tvType.setText(null);
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvDate;
		TextView tvMoney;
		TextView tvStatus;
		TextView tvType;
	}
}
