/*
 * Lets the user pick one of three travel types to publish. Each pick opens EditTravelWayActivity
 * with a title, a driveType code and the user info from the incoming intent. If the caller's count
 * for that type is already 2 or more, the screen instead closes and shows a toast. loadViewLayout
 * reads the extras, findViewById binds the views, setListener makes this activity the click
 * handler for all four views, and onClick routes by view id.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.model.GuideUserInfo;
import com.selririx.travel.utils.CommUtil;

public class TravelTypeActivity extends BaseActivity implements
		GlobalConstant {
	private LinearLayout ll_zhuanche, ll_shunfengche, ll_zijia;
	private Button btn_close;
	private GuideUserInfo userInfo;
	private int itemOne, itemTwo, itemThree;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_travel_type);
		userInfo = (GuideUserInfo) getIntent().getSerializableExtra("userInfo");
		// The counts default to 10 when an extra is missing, so a caller that omits, say, itemOne
		// gets 10 >= 2 and the first type is refused with the toast.
		itemOne = getIntent().getIntExtra("itemOne", 10);
		itemTwo = getIntent().getIntExtra("itemTwo", 10);
		itemThree = getIntent().getIntExtra("itemThree", 10);
	}

	@Override
	protected void findViewById() {
		ll_zhuanche = (LinearLayout) findViewById(R.id.ll_zhuanche);
		ll_shunfengche = (LinearLayout) findViewById(R.id.ll_shunfengche);
		ll_zijia = (LinearLayout) findViewById(R.id.ll_zijia);
		btn_close = (Button) findViewById(R.id.btn_close);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		ll_zhuanche.setOnClickListener(this);
		ll_shunfengche.setOnClickListener(this);
		ll_zijia.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_zhuanche:

			// At most two destinations are allowed per type; at 2 or more the screen closes
			// instead of opening the editor.
			if (itemOne >= 2) {
				finish();
				CommUtil.showToastMessage(this, "发布的专车目的地不能超过两个！");
			} else {
				Intent intentZhuan = new Intent(this,
						EditTravelWayActivity.class);
				intentZhuan.putExtra("title", "专车");
				// driveType tells the editor which type was picked: 100, 200 and 300 for the three
				// rows in order.
				intentZhuan.putExtra("driveType", 100);
				intentZhuan.putExtra("userInfo", userInfo);
				// This screen is not finished here, so it stays on the back stack beneath the
				// editor.
				startActivity(intentZhuan);
			}
			break;

		case R.id.ll_shunfengche:

			if (itemTwo >= 2) {
				finish();
				CommUtil.showToastMessage(this, "发布的顺风车目的地不能超过两个！");
			} else {
				Intent intentShun = new Intent(this,
						EditTravelWayActivity.class);
				intentShun.putExtra("title", "顺风车");
				intentShun.putExtra("driveType", 200);
				intentShun.putExtra("userInfo", userInfo);
				startActivity(intentShun);
			}
			break;
		case R.id.ll_zijia:

			if (itemThree >= 2) {
				finish();
				CommUtil.showToastMessage(this, "发布的自驾目的地不能超过两个！");
			} else {
				Intent intentZi = new Intent(this, EditTravelWayActivity.class);
				intentZi.putExtra("title", "自驾");
				intentZi.putExtra("driveType", 300);
				intentZi.putExtra("userInfo", userInfo);
				startActivity(intentZi);
			}
			break;
		case R.id.btn_close:

			finish();
			break;
		default:
			break;
		}
	}

}
