/*
 * Shows the usage agreement, bundled as an HTML asset, in a WebView and reports back whether the
 * user agreed. Callers launch it through startRegLicenseActivity with request code 0. The Agree
 * button returns result code kAgreeLicense and finishes. The back image finishes without setting a
 * result, so the caller gets the default cancelled result.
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

public class RegLicenseActivity extends Activity {
	/**
	 * Result code meaning the user accepted; callers compare the returned resultCode against it.
	 */
	public final static int kAgreeLicense=111;

	private TextView tvTitle;
	private ImageView back;
	private WebView webView;
	/**
	 * Passed to the WebView as its default text encoding, so the asset page is decoded as GBK when
	 * it declares no charset.
	 */
	private String encoding="GBK";

    /** Called when the activity is first created. */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reg_license);
        
        tvTitle = (TextView) findViewById(R.id.title_tv);
    	tvTitle.setText("使用协议");
    	
        webView =  (WebView) findViewById(R.id.webView);
    	
    	WebSettings ws =  webView.getSettings();
    	ws.setSupportZoom(true);
    	ws.setBuiltInZoomControls(true);
    	ws.setDefaultTextEncodingName(encoding);
        	
    	String url =  "file:///android_asset/licensing.html";
    	webView.loadUrl(url);
    	
        back =  (ImageView) findViewById(R.id.back_img);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   finish();
           }
        });
        
        
        Button but = (Button) findViewById(R.id.buttonAgree);
        but.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		setResult(kAgreeLicense);
        		finish();
        	}
        });
    }

    public void onResume() {
    	super.onResume();
    }
    
    public void onPause() {
    	super.onPause();
    }
    
    /**
     * Package-private launcher; the result reaches the caller's onActivityResult with request code
     * 0.
     */
    static void startRegLicenseActivity(Activity from) {
    	Intent intent =  new Intent(from, RegLicenseActivity.class);
    	from.startActivityForResult(intent, 0);
    }
}
