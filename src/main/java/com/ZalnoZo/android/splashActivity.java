/*
 * Shows a splash image chosen by screen size and records the screen size and text scale in
 * travel's static fields. After two seconds it starts the main activity and PushService, then
 * closes itself.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.widget.LinearLayout;

public class splashActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		//查找UI元素
		LinearLayout splash = (LinearLayout)findViewById(R.id.splashWindow);
		Display display = getWindowManager().getDefaultDisplay();
		// Either side above 960 pixels picks the pad image.
		if (display.getWidth() > 960 || display.getHeight() > 960) {
			splash.setBackgroundResource(R.drawable.splash_pad);
		}else{
			splash.setBackgroundResource(R.drawable.splash);
		}

		//测定当前窗口比例
		DisplayMetrics d = new DisplayMetrics();
		display.getMetrics(d);
		// Min and max give portrait values whatever the orientation: a 1280x800 landscape screen
		// stores width 800 and height 1280.
		travel.screenWidth = Math.min(display.getWidth(), display.getHeight());
		travel.screenHeight = Math.max(display.getWidth(), display.getHeight());
		travel.Scale = d.scaledDensity;
		
       // Posted to a Handler on the main thread. Finishing after the launch removes the splash, so
       // going back does not return to it.
       new Handler().postDelayed(new Runnable(){
    	   @Override
    	   public void run() {
    		   //启动主界面和推送服务
			   Intent i = new Intent(splashActivity.this, travel.class);
			   startActivity(i);
			   Intent service = new Intent(splashActivity.this, PushService.class);
		       startService(service);
	           //关掉本页面
	           splashActivity.this.finish();
    	   }       
       }, 2000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
}
