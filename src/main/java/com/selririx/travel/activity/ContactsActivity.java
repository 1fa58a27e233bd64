/*
 * Hosts ContactsFragment in the center_layout container under a title bar with a back button and
 * an add-friend button. loadViewLayout sets the layout and then calls init, which adds the
 * fragment or, when one is already attached to that container, shows it. The back button finishes
 * the activity and the add-friend button opens AddFriendsActivity.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.fragment.ContactsFragment;

public class ContactsActivity extends BaseActivity{

	// 标题中的返回按钮
	private ImageView back_img;
	// 标题中的添加好友按钮
	private ImageView iv_add_friend;
	// tv_title为返回按钮旁边的文字
	private TextView cancle_tv, title_tv;
	// 联系人的碎片布局
	private ContactsFragment mContactsFragment;
	// fragment的管理者
	private FragmentManager mFragmentManager;

	@Override
	protected void loadViewLayout() {
		// The layout has to be set before init so that the center_layout container exists for the
		// fragment transaction.
		setContentView(R.layout.activitycontacts);
		init();
	}

	@Override
	protected void findViewById() {
		iv_add_friend = (ImageView) findViewById(R.id.iv_add_friend);
		cancle_tv = (TextView) findViewById(R.id.cancle_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.contacts));
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		// INVISIBLE hides the cancel text but keeps its space in the title bar.
		cancle_tv.setVisibility(View.INVISIBLE);
		iv_add_friend.setVisibility(View.VISIBLE);

	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		// 添加好友
		iv_add_friend.setOnClickListener(this);
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.back_img:
			finish();
			break;
		
		// Opens the add-friend screen without finishing this one, so going back returns to the
		// contacts list.
		case R.id.iv_add_friend:
			Intent	toAddFriend = new Intent(context, AddFriendsActivity.class);
			startActivity(toAddFriend);
			break;

		default:
			break;
		}
	}

	private void init() {
		mFragmentManager = getSupportFragmentManager();
		// 开启Fragment事务
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// After the activity is recreated (rotation, process restore) Android has already restored
		// the fragment, so it is shown; only a fresh instance adds one.
		mContactsFragment = (ContactsFragment) mFragmentManager.findFragmentById(R.id.center_layout);
		if (mContactsFragment == null) {
			mContactsFragment = new ContactsFragment();
			transaction.add(R.id.center_layout, mContactsFragment);
		} else {
			transaction.show(mContactsFragment);
		}
		// commitAllowingStateLoss lets the transaction commit even after the activity's state has
		// been saved; in that case the change may be lost on restore instead of raising an
		// exception.
		transaction.commitAllowingStateLoss();
	}
	
}
