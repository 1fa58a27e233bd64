/*
 * Edits two trip settings, a participant count and a departure city, starting from the person and
 * city extras. Each row opens a picker for a result: SelectNumberActivity with request code 100
 * and ChoiceCityActivity with request code 10. onActivityResult copies the returned value into the
 * matching label. Save returns both labels as the text extras num and cityName with result code 8,
 * while back closes without a result.
 */
package com.selririx.travel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;

public class NumberLimitActivity extends BaseActivity implements GlobalConstant {
    private RelativeLayout rl_select_number, rl_select_city;
    private int person;
    private String city;
    private ImageView ivBack;
    private TextView tvCity, tvNum, tvTitle, tvRight;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_numberlimit);
        // A person value of 0 counts as unset and leaves the count label as laid out; a null city
        // likewise keeps the layout's city text.
        person = getIntent().getIntExtra("person", 0);
        city = getIntent().getStringExtra("city");

    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvRight = (TextView) findViewById(R.id.tvTitleRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("保存");
        ivBack.setVisibility(View.VISIBLE);
        tvTitle.setText("人数限制及出发城市");
        rl_select_number = (RelativeLayout) findViewById(R.id.rl_select_number);
        rl_select_city = (RelativeLayout) findViewById(R.id.rl_select_city);
        tvNum = (TextView) findViewById(R.id.tvNum);
        tvCity = (TextView) findViewById(R.id.tvCity);
        if (person != 0) {
            tvNum.setText(person + "");
        }
        if (city != null) {
            tvCity.setText(city);
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rl_select_number.setOnClickListener(this);
        rl_select_city.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_select_number:
                Intent intents = new Intent(NumberLimitActivity.this, SelectNumberActivity.class);
                startActivityForResult(intents, 100);
                break;
            case R.id.rl_select_city:
                Intent intent = new Intent(NumberLimitActivity.this, ChoiceCityActivity.class);
                startActivityForResult(intent, 10);
                break;
            case R.id.back_img:
                finish();
                break;
            case R.id.tvTitleRight:
                Intent data = new Intent();
                // Values are read back from the labels, so they hold either the starting extras or
                // the last picker results.
                data.putExtra("num", tvNum.getText().toString());
                data.putExtra("cityName", tvCity.getText().toString());
                setResult(8, data);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A match on either the request code or the result code is accepted, so a picker that
            // replies with its own code still fills the right label. A null data intent changes
            // nothing.
            if (resultCode == 10 || requestCode == 10) {
                String city = data.getStringExtra("cityName");
                tvCity.setText(city);
            }
            if (resultCode == 100 || requestCode == 100) {
                String num = data.getStringExtra("num");
                tvNum.setText(num);
            }
        }
    }
}
