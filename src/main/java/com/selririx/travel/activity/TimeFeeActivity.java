/*
 * Edits a trip's departure and return times, included and excluded costs, per-person price and
 * which of two fee-responsibility texts applies, then returns them to the caller. loadViewLayout
 * copies the starting values from intent extras into fields, findViewById shows them and
 * highlights one fee option, and onClick handles back, save, the two option images and the two
 * time rows. departTime and endTime hold epoch seconds throughout, whether read from extras or set
 * by a DatePickerPopWin callback. Save sends everything back with result code 13, but only once
 * the per-person price parses to at least 10.
 */
package com.selririx.travel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selririx.travel.R;
import com.selririx.travel.constant.GlobalConstant;
import com.selririx.travel.popwindow.DatePickerPopWin;
import com.selririx.travel.utils.CommUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint({ "UseValueOf", "NewApi" })
public class TimeFeeActivity extends BaseActivity implements GlobalConstant {

	
	// Per-person price as the raw extra string; it is used only to prefill edPersonPrice.
	private String price;
	private ImageView ivBack,ziliImg,ziliNoImg;
	private TextView tvTitle, tvRight;

	private TextView tvDepartTime, tvBackTime;

	
	private EditText  edCost,edNoCost,edPersonPrice;
	// Raw intent extras: startTime and endTimes are decimal epoch-second strings, and each field
	// stays null when the caller omits its extra.
	private String startTime,endTimes,feeIncluding,feeNotIncluding,guideFeeDes;
	// Epoch seconds sent back on save; each stays 0 unless an extra or a picker callback sets it.
	private long departTime,endTime;
	private String ymdPart;//选中的日期含年月

	private RelativeLayout rl_start_time, rl_end_time;
	
    // Fee-responsibility text returned under the extra "resion"; it starts as the first option and
    // is replaced by findViewById and by the two option images.
    private String resion="向导食宿、景区门票自理";
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_time_fee);
		// These fields are read here, before findViewById runs, because findViewById uses them to
		// prefill the views.
		feeIncluding=getIntent().getStringExtra("feeIncluding");
		feeNotIncluding=getIntent().getStringExtra("feeNotIncluding");
		guideFeeDes=getIntent().getStringExtra("guideFeeDes");
		startTime=getIntent().getStringExtra("departTime");
		endTimes=getIntent().getStringExtra("backTime");
		price=getIntent().getStringExtra("priceOnePerson");
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvRight = (TextView) findViewById(R.id.tvTitleRight);
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("保存");
	
		ivBack.setVisibility(View.VISIBLE);
		tvTitle.setText("时间及费用说明");
		tvDepartTime = (TextView) findViewById(R.id.tvDepartTime);
		tvBackTime = (TextView) findViewById(R.id.tvBackTime);
		edCost=(EditText) findViewById(R.id.edCost);
		edNoCost=(EditText) findViewById(R.id.edNoCost);
		edPersonPrice=(EditText) findViewById(R.id.edPersonPrice);
		ziliImg=(ImageView) findViewById(R.id.ziliImg);
		ziliNoImg=(ImageView) findViewById(R.id.ziliNoImg);
		rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
		rl_end_time = (RelativeLayout) findViewById(R.id.rl_end_time);
		// The extra is in seconds and must be a decimal integer string; it is scaled to
		// milliseconds for Date, so "1500000000" becomes 1500000000000.
		if(startTime!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
			String time=sdf.format(new Date(Long.parseLong(startTime)*1000));
			tvDepartTime.setText(time);
			departTime=Long.parseLong(startTime);
		}
		if(endTimes!=null){
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
			String time=sdf.format(new Date(Long.parseLong(endTimes)*1000));
			tvBackTime.setText(time);
			endTime=Long.parseLong(endTimes);;
		}
		// Price and cost texts are prefilled only when their extras exist; otherwise the fields
		// keep the layout's content.
		if(price!=null){
			edPersonPrice.setText(price);
		}
		if(feeIncluding!=null){
			edCost.setText(feeIncluding);
		}
		if(feeNotIncluding!=null){
			edNoCost.setText(feeNotIncluding);
		}
		// The first option is highlighted only on an exact text match; any other value, null
		// included, highlights the second option and switches resion to its text.
		if(guideFeeDes!=null&&guideFeeDes.equals("向导食宿、景区门票自理")){
			ziliImg.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			ziliNoImg.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
		}else{
			ziliImg.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			ziliNoImg.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			resion="向导食宿、景区门票由游客承担";
		}
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		// Each clickable view is routed to onClick, which branches on the view id.
		ivBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		ziliImg.setOnClickListener(this);
		ziliNoImg.setOnClickListener(this);
		rl_start_time.setOnClickListener(this);
		rl_end_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();

			break;
		case R.id.tvTitleRight:
			
			// Extras are filled before the price check; if the check fails the method returns
			// early, the intent is dropped and the screen stays open.
			Intent data = new Intent();
			data.putExtra("resion",resion);
			data.putExtra("edCost",edCost.getText().toString());
			data.putExtra("edNoCost",edNoCost.getText().toString());
			data.putExtra("tvDepartTime",departTime );
			data.putExtra("tvBackTime",endTime);
			// 空或非数字的金额按不足10元处理
			double personPrice;
			try {
				personPrice=Double.parseDouble(edPersonPrice.getText().toString());
			} catch (NumberFormatException e) {
				personPrice=0;
			}
			// Example: "9.5" is rejected with a toast, while "10" passes; the price is then sent
			// as the typed text, not as the parsed number.
			if(personPrice<10){
				CommUtil.showToastMessage(context,
						"输入的金额不能小于10元");
				return;
			}
			data.putExtra("edPersonPrice",edPersonPrice.getText().toString());
			// The caller receives these extras together with result code 13.
			setResult(13, data);
			finish();
			break;
		case R.id.ziliImg:
           // Each option image sets resion and swaps the two backgrounds so that the _c drawable
           // marks the chosen option.
           resion="向导食宿、景区门票自理";
			ziliImg.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
			ziliNoImg.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			break;
		case R.id.ziliNoImg:
			ziliImg.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn));
			ziliNoImg.setBackground(getResources().getDrawable(R.drawable.unsubscribe_btn_c));
            resion="向导食宿、景区门票由游客承担";
			break;
		case R.id.rl_start_time://选择出发时间
			Calendar ca=Calendar.getInstance();
			Date date = new Date();
			long current = date.getTime();
			// This equals the current time, so the picker opens on today's date in yyyy-MM-dd
			// form.
			long after2Day = current;
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	        String daylaterstr = sdf.format(new Date(after2Day));
	        Log.d("NetUtil",daylaterstr);
	        
	        DatePickerPopWin pickerPopWin = new DatePickerPopWin.Builder(this,
	                new DatePickerPopWin.OnDatePickedListener() {
	                    @Override
	                    public void onDatePickCompleted(int year, String hour, String minute, long date, String dateDesc) {

	                    	// The callback's date is in epoch seconds; only its day is used here,
	                    	// and the time of day comes from the picked hour and minute strings.
	                    	SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	                    	String md=sdf.format(new Date(date * 1000L));
	                      
	                    	tvDepartTime.setText(md
	                               +"\t"+hour+":"+minute);
	                    	
	                    	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy:MM:dd");
	                    	ymdPart=sdf2.format(new Date(date * 1000L));
	                    	Log.d("msg", "选中的yyyymmdd----->"+ymdPart);
	                    	// The day in yyyy:MM:dd form, followed by ":" + hour + ":" + minute,
	                    	// gives the yyyy:MM:dd:HH:mm text parsed below in the default time
	                    	// zone.
	                    	String timeToParse=ymdPart+":"+hour+":"+minute;
	                    	
	                    	SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
	                    	try {
								Date checkedTime=sdf3.parse(timeToParse);
								// Milliseconds are divided by 1000 so departTime stays in seconds
								// like the extra; on a parse error departTime keeps its previous
								// value.
								departTime=checkedTime.getTime()/1000;
								
								Log.d("msg", "出发时间--->"+departTime);
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
	                    }

	                }).textConfirm("确定") //text of confirm button
	                .textCancel("取消") //text of cancel button
	                .btnTextSize(16) // button text size
	                .viewTextSize(20) // pick view text size
	                .colorCancel(Color.parseColor("#999999"))//color of cancel button
	                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
	                .minYear(2015) //min year in loop
	                .maxYear(2080) // max year in loop
	                .dateChose(daylaterstr) // date chose when init popwindow
	                .build();
	        pickerPopWin.showPopWin(this);
			
			
			
			break;
		// This follows the same flow as the departure row, but the callback writes tvBackTime and
		// endTime; both callbacks share the ymdPart field.
		case R.id.rl_end_time://选择结束时间
			Calendar ca2=Calendar.getInstance();
			long current2 = new Date().getTime();
			long after2Day2 = current2;
			
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
	        String daylaterstr2 = sdf2.format(new Date(after2Day2));
	        Log.d("NetUtil",daylaterstr2);
	        
	        DatePickerPopWin pickerPopWin2 = new DatePickerPopWin.Builder(this,
	                new DatePickerPopWin.OnDatePickedListener() {
	                    @Override
	                    public void onDatePickCompleted(int year, String hour, String minute, long date, String dateDesc) {

	                    	SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	                    	String md=sdf.format(new Date(date * 1000L));
	                    	tvBackTime.setText(md
	                               +"\t"+hour+":"+minute);
	                    	
	                    	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy:MM:dd");
	                    	ymdPart=sdf2.format(new Date(date * 1000L));
	                    	Log.d("msg", "选中的yyyymmdd----->"+ymdPart);
	                    	String timeToParse=ymdPart+":"+hour+":"+minute;
	                    	
	                    	SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy:MM:dd:HH:mm");
	                    	try {
	                    		Date checkedTime=sdf3.parse(timeToParse);
								// Seconds, like departTime; a parse error leaves endTime
								// unchanged.
								endTime=checkedTime.getTime()/1000;
								
								Log.d("msg", "返程时间--->"+endTime);
								
							} catch (ParseException e) {
								e.printStackTrace();
							}
	                    }

	                }).textConfirm("确定") //text of confirm button
	                .textCancel("取消") //text of cancel button
	                .btnTextSize(16) // button text size
	                .viewTextSize(20) // pick view text size
	                .colorCancel(Color.parseColor("#999999"))//color of cancel button
	                .colorConfirm(Color.parseColor("#009900"))//color of confirm button
	                .minYear(2015) //min year in loop
	                .maxYear(2080) // max year in loop
	                .dateChose(daylaterstr2) // date chose when init popwindow
	                .build();
	        pickerPopWin2.showPopWin(this);
			
			break;
			
		default:
			break;
		}

	}
		
	private void getTime(final TextView tvTime, long time) {

		
	}

}
