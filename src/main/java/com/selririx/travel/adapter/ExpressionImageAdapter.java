/*
 * Backs one page of the expression grid, drawing each Expression's drawable into a reused
 * ImageView cell. Any negative drawable id, not just -1, is drawn as the delete key. The layout
 * expression_list_item must have an ImageView as its root, because recycled views are cast
 * straight to ImageView.
 */
package com.selririx.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selririx.travel.R;
import com.selririx.travel.model.Expression;

import java.util.List;

/**
 * 表情面板一页的格子: 每格一个表情图片, 图片id为-1的是删除键.
 */
public class ExpressionImageAdapter extends BaseAdapter {
	private Context mContext;
	private List<Expression> expressions;

	public ExpressionImageAdapter(Context context, List<Expression> list) {
		this.mContext = context;
		this.expressions = list;
	}

	@Override
	public int getCount() {
		return expressions.size();
	}

	@Override
	public Object getItem(int position) {
		return expressions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = (ImageView) LayoutInflater.from(mContext).inflate(
					R.layout.expression_list_item, null);
		} else {
			imageView = (ImageView) convertView;
		}
		Expression expression = expressions.get(position);
		// Every negative id becomes the delete icon, so the delete key is a normal list entry at
		// whatever position the caller puts it.
		if (expression.getDrableId() < 0) {
			imageView.setImageResource(R.drawable.chat_del);
		} else {
			imageView.setImageResource(expression.getDrableId());
		}
		return imageView;
	}
}
