/*
 * Shows the bundled gongyue.html asset in a zoomable WebView and reports agreement to the caller.
 * The agree button returns result code kAgreeLicense (111) and closes; the back icon closes
 * without setting a result, so the caller gets the default canceled code.
 */
package com.selririx.travel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.travel.R;

public class GongYueActivity extends Activity {

	public static final int kAgreeLicense = 111;
	private TextView tvTitle;
	private ImageView back;
    /**
     * Default text encoding the WebView uses to decode the page.
     */
    private String encoding = "GBK";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the activity_reg_license layout with its own title text.
		setContentView(R.layout.activity_reg_license);
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setText("向导公约");
		WebView webView;
		webView = (WebView)findViewById(R.id.webView);
		WebSettings set = webView.getSettings();
		set.setSupportZoom(true);// 缩放
		set.setBuiltInZoomControls(true);// 启用内置缩放控件
		set.setDefaultTextEncodingName(encoding);
		webView.loadUrl("file:///android_asset/gongyue.html");
		back = (ImageView) findViewById(R.id.back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GongYueActivity.this.finish();
			}
		});
		Button button = (Button) findViewById(R.id.buttonAgree);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setResult(kAgreeLicense);
				finish();
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	static void startRegLicenseActivity(Activity from) {
		Intent intent = new Intent(from, GongYueActivity.class);
		// Launched with request code 0, so the caller's onActivityResult receives 0 along with
		// result 111 after agreement.
		from.startActivityForResult(intent, 0);
	}
}
