/*
 * Shows the convention layout with an accept button that opens GetVerificationCodeActivity.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class ConventionActivity extends BaseActivity implements GlobalConstant {

	private ImageView accpet_btn;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_convention);
	}

	@Override
	protected void findViewById() {
		accpet_btn = (ImageView) findViewById(R.id.accpet_btn);
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		accpet_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This activity is not finished, so going back returns to it; clicks from any other view
		// id fall through the switch without action.
		switch (v.getId()) {
		case R.id.accpet_btn:
			Intent intent = new Intent(this, GetVerificationCodeActivity.class);
			startActivity(intent);
			break;
		}
	}

}
