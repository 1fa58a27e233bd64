/*
 * Narrows XListView's listener to refresh only: the menu creator is stored, and
 * setOnSwipeMenuListViewListener adapts a one-method listener into the parent's two-method one.
 */
package com.selririx.travel.swipemenu;

import android.content.Context;
import android.util.AttributeSet;

import com.selririx.travel.view.XListView;

/**
 * 带下拉刷新头部的列表(头部是第0行, 数据位置为 position-1), 不加载更多.
 * 每行的菜单由 SwipeMenuCreator 生成.
 */
public class SwipeMenuListView extends XListView {

	private SwipeMenuCreator mMenuCreator;

	public SwipeMenuListView(Context context) {
		super(context);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	/**
	 * @param listId 调用者给这个列表的编号
	 */
	public void setOnSwipeMenuListViewListener(final SwipeMenuListViewListener listener,
			int listId) {
		// The adapter forwards onRefresh and leaves onLoadMore empty, and listId passes straight
		// to the parent. A null listener is only dereferenced when a refresh fires.
		setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore() {
			}
		}, listId);
	}

	public interface SwipeMenuListViewListener {
		void onRefresh();
	}
}
