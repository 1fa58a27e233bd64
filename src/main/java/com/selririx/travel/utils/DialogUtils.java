/*
 * Lazily created single instance that builds centered dialogs from layouts. It offers a one-button
 * message with an optional dismissal callback, a message that closes on touch, a title-and-content
 * confirm dialog, and an image dialog sized to the screen width. Each call inflates a fresh layout
 * into a new Dialog and stores it in dloagToastTitle or myDialog, replacing the earlier reference.
 * Every listener dismisses whatever that field holds when the listener runs. All callers share the
 * one instance and its fields.
 */
package com.selririx.travel.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;

public class DialogUtils
{
	private static DialogUtils dialogUtils;
	private Dialog dloagToastTitle;
	private Dialog myDialog;

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static DialogUtils getDialogInstance()
	{
		if (dialogUtils == null)
		{
			dialogUtils = new DialogUtils();
		}
		return dialogUtils;
	}

	/**
	 * Called whenever the message dialog closes, whether by its button, a touch outside it or the
	 * back key.
	 */
	public interface DialogDismissCallback
	{
		void doDismiss();
	}
	public void doDialogToast(Activity activty, String msg,final DialogDismissCallback dialogCallback)
	{
		dloagToastTitle = new Dialog(activty, R.style.Custom_Progress);
		View viewTitle = LayoutInflater.from(activty).inflate(
				R.layout.layout_dialog_title, null);
		dloagToastTitle.setContentView(viewTitle);
		dloagToastTitle.getWindow().setGravity(Gravity.CENTER);
		final Button btnTitle = (Button) viewTitle.findViewById(R.id.btnTitle);
		btnTitle.setText(msg);
		// The dismiss listener covers every close path, because cancelling a Dialog also dismisses
		// it; dialogCallback must not be null.
		dloagToastTitle.setOnDismissListener(new OnDismissListener()
		{
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogCallback.doDismiss();
			}
		});
		btnTitle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (dloagToastTitle != null)
					dloagToastTitle.dismiss();					
			}
		});
		dloagToastTitle.setCanceledOnTouchOutside(true);
		dloagToastTitle.setCancelable(true);
		dloagToastTitle.show();
	}
	
	
	public void doDialogToast(Activity activty, String msg)
	{
		dloagToastTitle = new Dialog(activty, R.style.Custom_Progress);
		View viewTitle = LayoutInflater.from(activty).inflate(
				R.layout.layout_dialog_title, null);
		dloagToastTitle.setContentView(viewTitle);
		dloagToastTitle.getWindow().setGravity(Gravity.CENTER);
		Button btnTitle = (Button) viewTitle.findViewById(R.id.btnTitle);
		btnTitle.setText(msg);
		// Any touch on the content view closes the dialog; returning false leaves the event
		// unconsumed.
		viewTitle.setOnTouchListener(new OnTouchListener()
		{			
			@Override
			public boolean onTouch(View v, MotionEvent event) {				
				if (dloagToastTitle != null)
					dloagToastTitle.dismiss();
				return false;
			}
		});
		dloagToastTitle.setCanceledOnTouchOutside(true);
		dloagToastTitle.setCancelable(true);
		dloagToastTitle.show();
	}
	
	public interface DialogCallback{
		public void doSure();
		public void doDismiss();
	}	
	public void showDialog(Context activty, String title,String content,final DialogCallback dialogCallback)
	{
		myDialog = new Dialog(activty, R.style.Custom_Progress);
		View view = LayoutInflater.from(activty).inflate(
				R.layout.layout_dialogshow, null);
		myDialog.setContentView(view);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		Button btnCancle = (Button) view.findViewById(R.id.btn_cancle);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		tvTitle.setText(title);
		tvContent.setText(content);
		// content must not be null; the content view is only made visible when there is text,
		// otherwise the layout's own visibility applies.
		if(!content.isEmpty())
			tvContent.setVisibility(View.VISIBLE);
		btnCancle.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (myDialog != null)
					myDialog.dismiss();					
			}
		});
		btnSure.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog is dismissed before doSure runs, so the callback can open another
				// dialog through this instance.
				if (myDialog != null)
					myDialog.dismiss();					
				dialogCallback.doSure();
			}
		});
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setCancelable(true);
		myDialog.show();
	}
	
	@SuppressLint("NewApi")
	public void showDialog(Context activty, int drawable,String content,final DialogCallback dialogCallback)
	{
		myDialog = new Dialog(activty, R.style.Custom_Progress);
		View view = LayoutInflater.from(activty).inflate(
				R.layout.layout_dialogwithimg, null);
		myDialog.setContentView(view);

		// Casts the Context to Activity, so callers must pass an Activity or a ClassCastException
		// is thrown.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) activty).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int ScreenWidth = dm.widthPixels;
		Window dialogWindow = myDialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = LayoutParams.WRAP_CONTENT;
		// Full screen pixel width with content height, applied before the dialog is shown.
		p.width = ScreenWidth;
		dialogWindow.setAttributes(p);
		
		myDialog.getWindow().setGravity(Gravity.CENTER);
		
		
		ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
		TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		// View.setBackground needs a newer API level, which is why the method suppresses the
		// NewApi lint warning.
		ivIcon.setBackground(activty.getResources().getDrawable(drawable));
		tvContent.setText(content);			
		btnSure.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (myDialog != null)
					myDialog.dismiss();					
				dialogCallback.doSure();
			}
		});
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setCancelable(true);
		myDialog.show();
	}
	
	
	
}
