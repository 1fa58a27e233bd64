/*
 * A platform DatePickerDialog built with the given listener and starting date, with its title set
 * to 请选择日期.
 */
package com.selririx.travel.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 选择日期的对话框(生日), 标题为"请选择日期".
 */
public class MyDatePickerDialog extends DatePickerDialog {

	public MyDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle("请选择日期");
	}
}
