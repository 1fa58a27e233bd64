/*
 * Storage and update-prompt helpers. The static methods check that external storage is mounted,
 * create an apk directory and take the last segment of a URL. Two instance methods show an update
 * prompt and, on confirm, start the update service with the URL in the "appUrl" extra. The
 * instance fields keep the context, URL and dialog of the latest call, and the button listeners
 * read them later. Both prompt methods show a toast and return null when external storage is not
 * mounted.
 */
package com.selririx.travel.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selririx.travel.R;
import com.selririx.travel.activity.MainActivity;

import java.io.File;

public class FileUtil
{

	public final static int startDownloadMeg = 1;
	public final static int updateDownloadMeg = 2;
	public final static int endDownloadMeg = 3;
	Context myContext;
	String downloadUrl;
	Dialog dialogUpdata = null;

	public FileUtil()
	{

	}

	public static boolean checkSDCard()
	{
		boolean flag = false;
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
		{
			flag = true;
		}
		return flag;
	}

	/**
	 * Uses the external storage root when it is mounted, otherwise the app cache directory, then
	 * appends "selririx/apk/", creates any missing folders and returns the path with a trailing
	 * separator.
	 */
	public static String setMkdir(Context context)
	{
		String dir = "";
		if (FileUtil.checkSDCard())
		{
			dir = Environment.getExternalStorageDirectory() + File.separator
					+ "selririx/apk/";

		} else
		{
			dir = context.getCacheDir().getAbsolutePath() + File.separator
					+ "selririx/apk/";
		}

		File file = new File(dir);
		if (!file.exists())
		{
			file.mkdirs();
		}
		return dir;
	}

	/**
	 * Returns the text after the last '/': "a/b/app.apk" gives "app.apk", and a string with no
	 * slash comes back whole, since lastIndexOf returns -1. A null url throws inside the try and
	 * yields null.
	 */
	public static String getFileName(String url)
	{
		String fileNmae = null;
		try
		{
			int t = url.lastIndexOf("/");
			fileNmae = url.substring(t + 1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return fileNmae;
	}

	public Dialog showUpdateDialog(final Context context, String log,
			String loadUrl)
	{
		myContext = context;
		Dialog dialog = null;
		// Kept in a field because the confirm listener reads it at click time; a later call on the
		// same object replaces it.
		downloadUrl = loadUrl;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
		} else
		{
			View Layout = LayoutInflater.from(context).inflate(
					R.layout.layout_dialog_update_app, null);
			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			dialogUpdata.setCanceledOnTouchOutside(true);
			dialogUpdata.show();
			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
			TextView tvTitle = (TextView) Layout.findViewById(R.id.tv_title);
			TextView tvContent = (TextView) Layout
					.findViewById(R.id.tv_content);
			tvTitle.setText("新版本升级");
			tvContent.setText(log);
			btnMakeSure.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The action names the service, and setPackage confines the intent to this
					// app, which newer Android versions require before they will start a service
					// from an implicit intent.
					String action = "com.selririx.travel.service.updateApp";
					Intent itent = new Intent(action);
					itent.putExtra("appUrl", downloadUrl);
					itent.setPackage(context.getPackageName());
					context.startService(itent);
					dialogUpdata.dismiss();
				}
			});

			btnCancle.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (dialogUpdata != null)
						dialogUpdata.dismiss();
				}
			});
			dialog = dialogUpdata;
		}
		return dialog;
	}

	public Dialog showUpdateOrExitDialog(final Activity context, String log,
			String loadUrl)
	{
		myContext = context;
		Dialog dialog = null;
		downloadUrl = loadUrl;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
		} else
		{
			View Layout = LayoutInflater.from(context).inflate(
					R.layout.layout_dialog_appupdate, null);
			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			// A touch outside cannot close this dialog, so the user must choose update or exit;
			// the back key can still cancel it.
			dialogUpdata.setCanceledOnTouchOutside(false);
			dialogUpdata.show();
			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			btnMakeSure.setText(context.getResources().getString(R.string.update_app));
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
			btnCancle.setText(context.getResources().getString(R.string.eixt_app));
			TextView tv = (TextView)Layout.findViewById(R.id.tvToast);
			tv.setText(log);
			btnMakeSure.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					String action = "com.selririx.travel.service.updateApp";
					Intent itent = new Intent(action);
					itent.putExtra("appUrl", downloadUrl);
					itent.setPackage(context.getPackageName());
					context.startService(itent);
					dialogUpdata.dismiss();
				}
			});

			btnCancle.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (dialogUpdata != null)
					{
						dialogUpdata.dismiss();
					}
					MainActivity.getInstance();
					// The dialog is dismissed before the activity finishes, so its window does not
					// outlive the activity.
					context.finish();
					if (dialogUpdata != null)
					{
						dialogUpdata.dismiss();
					}
				}
			});
			dialog = dialogUpdata;
		}
		return dialog;
	}
}
