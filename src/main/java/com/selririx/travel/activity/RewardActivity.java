/*
 * Shows a static rules screen: the layout content is fixed, and the only behaviour is the title
 * text, a visible back icon and closing the screen when that icon is tapped.
 */
package com.selririx.travel.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class RewardActivity extends BaseActivity implements GlobalConstant {
    private ImageView ivBack;
    private TextView tvTitle;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_record);
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        tvTitle = (TextView) findViewById(R.id.title_tv);

    }

    @Override
    protected void processLogic() {
        // Title and back-icon visibility are set here, after the views are bound, because the
        // layout does not show the back icon by default.
        tvTitle.setText("奖励规则");
        ivBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
        }

    }
}
