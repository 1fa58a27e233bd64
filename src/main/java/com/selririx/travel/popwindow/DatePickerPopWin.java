/*
 * Shows a full-screen, transparent popup whose bottom container holds three scroll wheels: one row
 * per calendar day from January 1 of minYear to December 31 of maxYear, hours 00 to 23, and
 * minutes 00 to 59. The Builder collects the settings. The constructor first works out the
 * starting wheel positions, then inflates the layout and fills the wheels. Confirming turns the
 * day index back into a date by adding it to firstDay, reports it to the listener, and plays the
 * fade-out before dismissing; cancelling or tapping the backdrop only dismisses.
 */
package com.selririx.travel.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selririx.travel.R;
import com.selririx.travel.pickerview.LoopView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 从底部弹出的日期和时间选择: 日期(minYear年1月1日到maxYear年12月31日), 小时, 分钟三个滚轮.
 * 确定后回调选中的日期(当天0点的秒数)和"HH","mm".
 */
public class DatePickerPopWin extends PopupWindow implements View.OnClickListener {

	private Button cancelBtn;
	private Button confirmBtn;
	private LoopView dateLoopView;
	private LoopView hourLoopView;
	private LoopView minuteLoopView;
	private View pickerContainerV;
	private View contentView;

	/**
	 * Inclusive year bounds of the date wheel, which holds every day of every year in this range.
	 */
	private int minYear;
	private int maxYear;
	/**
	 * Starting wheel indexes: dayPos counts days from January 1 of minYear, while hourPos and
	 * minutePos equal the hour and minute because those lists start at 00.
	 */
	private int dayPos;
	private int hourPos;
	private int minutePos;
	private Context mContext;
	private String textCancel;
	private String textConfirm;
	private int colorCancel;
	private int colorConfirm;
	private int btnTextsize;
	private int viewTextSize;

	/** 第一天(minYear年1月1日)0点 */
	private Calendar firstDay;
	/**
	 * Wheel contents, filled once by initPickerViews; a wheel's selected index is used directly as
	 * an index into these lists.
	 */
	List<String> dateList = new ArrayList<String>();
	List<String> hourList = new ArrayList<String>();
	List<String> minuteList = new ArrayList<String>();

	private OnDatePickedListener mListener;

	public static class Builder {

		private Context context;
		private OnDatePickedListener listener;

		public Builder(Context context, OnDatePickedListener listener) {
			this.context = context;
			this.listener = listener;
		}

		private int minYear = 1900;
		/**
		 * Evaluated when the Builder is created, so by default the last selectable day is December
		 * 31 of next year.
		 */
		private int maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		private String textCancel = "取消";
		private String textConfirm = "确定";
		/**
		 * The default starting day is today, in the "yyyy-MM-dd" form that setSelectedDate parses.
		 */
		private String dateChose = getStrDate();
		private int colorCancel = 0xFF999999;
		private int colorConfirm = 0xFF303F9F;
		private int btnTextSize = 16;// text btnTextsize of cancel and confirm button
		private int viewTextSize = 25;

		public Builder minYear(int minYear) {
			this.minYear = minYear;
			return this;
		}

		public Builder maxYear(int maxYear) {
			this.maxYear = maxYear;
			return this;
		}

		public Builder textCancel(String textCancel) {
			this.textCancel = textCancel;
			return this;
		}

		public Builder textConfirm(String textConfirm) {
			this.textConfirm = textConfirm;
			return this;
		}

		public Builder dateChose(String dateChose) {
			this.dateChose = dateChose;
			return this;
		}

		public Builder colorCancel(int colorCancel) {
			this.colorCancel = colorCancel;
			return this;
		}

		public Builder colorConfirm(int colorConfirm) {
			this.colorConfirm = colorConfirm;
			return this;
		}

		public Builder btnTextSize(int textSize) {
			this.btnTextSize = textSize;
			return this;
		}

		public Builder viewTextSize(int textSize) {
			this.viewTextSize = textSize;
			return this;
		}

		public DatePickerPopWin build() {
			return new DatePickerPopWin(this);
		}
	}

	public DatePickerPopWin(Builder builder) {
		this.minYear = builder.minYear;
		this.maxYear = builder.maxYear;
		this.textCancel = builder.textCancel;
		this.textConfirm = builder.textConfirm;
		this.mContext = builder.context;
		this.mListener = builder.listener;
		this.colorCancel = builder.colorCancel;
		this.colorConfirm = builder.colorConfirm;
		this.btnTextsize = builder.btnTextSize;
		this.viewTextSize = builder.viewTextSize;
		// Must run before initView, because initPickerViews reads dayPos, hourPos and minutePos to
		// set the wheels' starting rows.
		setSelectedDate(builder.dateChose);
		initView();
	}

	private void initView() {
		contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_date_picker, null);
		cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);
		confirmBtn = (Button) contentView.findViewById(R.id.btn_confirm);
		dateLoopView = (LoopView) contentView.findViewById(R.id.picker_date);
		hourLoopView = (LoopView) contentView.findViewById(R.id.picker_month);
		minuteLoopView = (LoopView) contentView.findViewById(R.id.picker_day);
		pickerContainerV = contentView.findViewById(R.id.container_picker);

		cancelBtn.setText(textCancel);
		confirmBtn.setText(textConfirm);
		cancelBtn.setTextColor(colorCancel);
		confirmBtn.setTextColor(colorConfirm);
		cancelBtn.setTextSize(btnTextsize);
		confirmBtn.setTextSize(btnTextsize);

		dateLoopView.setTextSize(viewTextSize);
		hourLoopView.setTextSize(viewTextSize);
		minuteLoopView.setTextSize(viewTextSize);

		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		// The content view fills the whole window, so clicks that no child takes land here and are
		// handled like cancel.
		contentView.setOnClickListener(this);

		initPickerViews();

		setTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setAnimationStyle(R.style.FadeInPopWin);
		setContentView(contentView);
		// Matching the parent in both directions makes the transparent popup cover the whole
		// screen behind the picker container.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 日期列表从minYear年1月1日到maxYear年12月31日
	 */
	private void initPickerViews() {
		firstDay = Calendar.getInstance();
		// clear() zeroes the time fields, so firstDay is midnight and adding N days gives midnight
		// of the Nth day after it.
		firstDay.clear();
		firstDay.set(minYear, Calendar.JANUARY, 1);
		Calendar day = (Calendar) firstDay.clone();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// Stops at the first day whose year passes maxYear; for example, minYear 2000 and maxYear
		// 2001 give 366 + 365 = 731 rows.
		while (day.get(Calendar.YEAR) <= maxYear) {
			dateList.add(sdf.format(day.getTime()));
			day.add(Calendar.DATE, 1);
		}
		for (int i = 0; i < 24; i++) {
			hourList.add(format2LenStr(i));
		}
		for (int i = 0; i < 60; i++) {
			minuteList.add(format2LenStr(i));
		}

		dateLoopView.setArrayList(dateList);
		dateLoopView.setInitPosition(dayPos);
		hourLoopView.setArrayList(hourList);
		hourLoopView.setInitPosition(hourPos);
		minuteLoopView.setArrayList(minuteList);
		minuteLoopView.setInitPosition(minutePos);
	}

	/**
	 * 初始选中的日期("yyyy-MM-dd"); 小时和分钟取当前时间
	 */
	private void setSelectedDate(String dateStr) {
		// Hour and minute are read from the current time before chose may be overwritten by the
		// parsed date, so only the day follows dateStr.
		Calendar chose = Calendar.getInstance();
		hourPos = chose.get(Calendar.HOUR_OF_DAY);
		minutePos = chose.get(Calendar.MINUTE);
		long time = getLongFromyyyyMMdd(dateStr);
		// A string that fails to parse gives -1 and leaves chose at now, so the wheel starts on
		// today.
		if (time != -1) {
			chose.setTimeInMillis(time);
		}
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(minYear, Calendar.JANUARY, 1);
		Calendar day = Calendar.getInstance();
		// Rebuilt from year, month and date only, so the time of day drops out and the count below
		// is in whole days.
		day.clear();
		day.set(chose.get(Calendar.YEAR), chose.get(Calendar.MONTH),
				chose.get(Calendar.DATE));
		int pos = 0;
		// Counts one day at a time from January 1 of minYear, and a day before that leaves pos at
		// 0. For example, with minYear 2000, the date 2000-02-01 gives 31.
		while (first.before(day)) {
			first.add(Calendar.DATE, 1);
			pos++;
		}
		dayPos = pos;
	}

	/**
	 * 从底部弹出
	 */
	public void showPopWin(Activity activity) {
		// A null activity does nothing; otherwise the popup is anchored to the decor view at the
		// bottom and only the picker container fades in.
		if (null != activity) {
			showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			Animation trans = AnimationUtils.loadAnimation(mContext,
					R.anim.pop_win_content_fade_in);
			pickerContainerV.startAnimation(trans);
		}
	}

	/**
	 * 收起并关闭
	 */
	public void dismissPopWin() {
		Animation trans = AnimationUtils.loadAnimation(mContext,
				R.anim.pop_win_content_fade_out);
		trans.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The window is dismissed only after the fade-out ends, so the animation stays
				// visible.
				dismiss();
			}
		});
		pickerContainerV.startAnimation(trans);
	}

	@Override
	public void onClick(View v) {
		if (v == contentView || v == cancelBtn) {
			dismissPopWin();
		} else if (v == confirmBtn) {
			if (null != mListener) {
				// Reverses setSelectedDate: firstDay plus the selected index gives the picked day
				// at local midnight, e.g. index 31 from 2000-01-01 is 2000-02-01. The seconds
				// value is that midnight's epoch millis divided by 1000.
				Calendar day = (Calendar) firstDay.clone();
				day.add(Calendar.DATE, dateLoopView.getSelectedItem());
				int year = day.get(Calendar.YEAR);
				String dateDesc = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
				mListener.onDatePickCompleted(year,
						hourList.get(hourLoopView.getSelectedItem()),
						minuteList.get(minuteLoopView.getSelectedItem()),
						day.getTimeInMillis() / 1000, dateDesc);
			}
			// Runs whether or not a listener is set, so confirm always closes the popup.
			dismissPopWin();
		}
	}

	public static String getStrDate() {
		SimpleDateFormat dd = new SimpleDateFormat("yyyy-MM-dd");
		return dd.format(new Date());
	}

	public static String format2LenStr(int num) {
		// Pads one digit to two: 5 gives "05", and 12 stays "12".
		return (num < 10) ? "0" + num : String.valueOf(num);
	}

	public static long getLongFromyyyyMMdd(String date) {
		SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date parse = null;
		try {
			// Parses in the default time zone, so the result is local midnight of that day; a
			// ParseException is printed and turned into -1.
			parse = mFormat.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (parse != null) {
			return parse.getTime();
		} else {
			return -1;
		}
	}

	public interface OnDatePickedListener {

		/**
		 * @param year 选中日期的年
		 * @param hour "HH"
		 * @param minute "mm"
		 * @param date 选中日期当天0点, 秒
		 * @param dateDesc "yyyy-MM-dd"
		 */
		void onDatePickCompleted(int year, String hour, String minute, long date,
				String dateDesc);
	}
}
