/*
 * Downloads an APK from the URL passed in the start intent's "appUrl" extra into the app's private
 * files directory, then opens the package installer on it. onCreate builds one reusable
 * notification with a RemoteViews progress bar, onStartCommand records the URL and starts a worker
 * thread, and downloadFile streams the response to disk and posts outcome codes to the handler.
 * The handler runs on the thread that created the service, so it redraws or cancels the
 * notification and stops the service there. The fields percent, fileApk and notification are
 * shared between the worker thread and the handler.
 */
package com.selririx.travel.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.selririx.travel.R;
import com.selririx.travel.utils.CommUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateAppServiCe extends Service
{
	private String downloadUrl;
	private File fileApk;
	/**
	 * Same id for every notify call, so each progress update replaces the shown notification and
	 * success cancels exactly that one.
	 */
	private int notificationId = 90;
	/**
	 * maxLen holds the response Content-Length, process counts bytes written so far, and percent
	 * is the whole-number share the handler draws.
	 */
	private int maxLen = 0;
	private int process = 0;
	private int percent = 0;
	NotificationManager nm;
	Notification notification;
	/**
	 * Message codes that the worker thread sends to the handler; only the distinct values matter.
	 */
	private final int DOWNLOAD_PROGRESS = 1;
	private final int DOWNLOAD_FALL = 2;
	private final int DOWNLOAD_SUCCESS = 3;
	Intent updateIntent;
	PendingIntent updatePendingIntent;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		// -------------配置-----------------
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "开始下载";
		long when = System.currentTimeMillis();
		// An ongoing notification cannot be swiped away while the download runs.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The same Intent is the notification's tap target and the argument later passed to
		// stopService.
		updateIntent = new Intent();
		updateIntent.setPackage(getPackageName()); // stopService 的 Intent 须指明应用包名
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.layout_dialog_appupdateing);
		notification.contentView.setProgressBar(R.id.pb_updateding, 100, 0,
				false);
		notification.contentIntent = updatePendingIntent;
		// Only warns: the download itself writes to getFilesDir, not external storage.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
		{
			CommUtil.showToastMessage(getApplicationContext(), "请插入SdCard");
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A sticky service restarted by the system gets a null intent; returning early avoids
		// starting a download with no URL.
		if (intent == null)
			return Service.START_STICKY;
		downloadUrl = intent.getStringExtra("appUrl");
		// Network and file I/O run off the main thread; results come back only through handler
		// messages.
		new Thread(new Runnable()
		{
			public void run()
			{
				downloadFile();
			}
		}).start();
		return super.onStartCommand(intent,Service.START_STICKY,startId);
	}

	public void downloadFile()
	{
		File fileDir = getFilesDir(); // 应用自己的目录：别的应用无法替换安装包
		if (!fileDir.exists())
			fileDir.mkdir();
		// A fixed file name means each download overwrites the previous package.
		fileApk = new File(fileDir, "SelriRix.apk");
		HttpClient client = new DefaultHttpClient();//http请求客户端
		HttpGet get = new HttpGet(downloadUrl);
		HttpResponse response = null;
		try
		{
			// Either exception leaves response null, which the check below treats as a failed
			// download.
			response = client.execute(get);
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if (response == null || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
		{
			CommUtil.showToastMessage(getApplicationContext(), "下载失败");
		} else
		{
			InputStream in = null;
			try
			{
				in = response.getEntity().getContent();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			maxLen = (int) response.getEntity().getContentLength();
			FileOutputStream fos = null;
			try
			{
				fos = new FileOutputStream(fileApk);
				// Making the file readable by all lets the installer process open it from this
				// app's private directory.
				fileApk.setReadable(true, false); // 安装程序须能读取
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			if (in == null || fos == null)
			{
				CommUtil.showToastMessage(getApplicationContext(), "下载失败");
				return;
			}
			byte[] buf = new byte[1024];
			int len;
			process = 0;
			int t = 0;
			boolean complete = false;
			try
			{
				// t holds the last percent sent, so a message goes out only after a rise of two
				// points or more. With maxLen 10,000,000 and 1024-byte reads, read 196 reaches
				// 200,704 bytes, which is 2%, and sends the first update; the next goes out at 4%.
				while ((len = in.read(buf)) != -1)
				{
					process = process + len;
					fos.write(buf, 0, len);
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_PROGRESS;
					percent = process * 100 / maxLen;
					if (percent - t >= 2)
					{
						t = percent;
						handler.sendMessage(msg);
					}

				}
				// Reached only when read returns -1, so an IOException mid-stream leaves complete
				// false.
				complete = true;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			// 关闭资源
			try
			{
				// Both streams are closed on success and on failure before the outcome is
				// reported.
				fos.flush();
				fos.close();
				in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			if (complete)
			{
				Message msg = handler.obtainMessage();
				msg.what = DOWNLOAD_SUCCESS;
				handler.sendMessage(msg);
			} else
			{
				handler.sendEmptyMessage(DOWNLOAD_FALL); // 下载中断：不交给安装程序
			}
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case DOWNLOAD_FALL:
				notification.contentView.setTextViewText(R.id.tvPercent, "下载失败");
				nm.notify(notificationId, notification);
				stopService(updateIntent);
				break;
			// The handler reads the shared percent when it handles the message, so it may draw a
			// later value than the one that triggered the send.
			case DOWNLOAD_PROGRESS:
				notification.contentView.setProgressBar(R.id.pb_updateding, 100,
						percent, false);
				notification.contentView.setTextViewText(R.id.tvPercent,percent + "%");
				nm.notify(notificationId, notification);
				break;
			case DOWNLOAD_SUCCESS:
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Removes the progress notification before the installer opens.
				nm.cancel(notificationId);
				Intent i = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity
				// context; the package-archive MIME type routes ACTION_VIEW to the installer.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setAction(android.content.Intent.ACTION_VIEW);
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.setDataAndType(Uri.fromFile(fileApk),
						"application/vnd.android.package-archive");
				getApplicationContext().startActivity(i);
				stopService(updateIntent);
				stopSelf();
				break;
			default:
				stopService(updateIntent);
				break;
			}
		}

	};

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
