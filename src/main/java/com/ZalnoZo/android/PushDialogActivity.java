/*
 * Shows a push message's alert text in a dialog over a transparent, untitled activity started by
 * PushService. The buttons depend on the APP_RUNNING flag in the shared preferences and on the url
 * extra. When the app is not running, View starts the main travel activity with the params and
 * url. When it is running and the url starts with "http", View loads the url into
 * travel.mainWebView. Otherwise only an OK button closes the activity.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Window;

public class PushDialogActivity extends Activity {

	/**
	 * Static labels, reloaded from resources on every onCreate.
	 */
	private static String BUTTONTEXT_VIEW;
	private static String BUTTONTEXT_CANCEL;
	private static String BUTTONTEXT_OK;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.Transparent);
        android.content.res.Resources resource=this.getResources();
        String title = resource.getString(R.string.app_name);
        BUTTONTEXT_VIEW = resource.getString(R.string.BUTTONTEXT_VIEW);
        BUTTONTEXT_CANCEL = resource.getString(R.string.BUTTONTEXT_CANCEL);
        BUTTONTEXT_OK = resource.getString(R.string.BUTTONTEXT_OK);
        android.content.Intent intent = getIntent();
        // Extras are written by PushService; its "activity" and "sound" extras are not read here.
        String alert = intent.getStringExtra("alert");
        
        /*get params. */
        final String params = intent.getStringExtra("params");
        
        /*get url*/
        final String url = intent.getStringExtra("url");
        
        android.app.AlertDialog.Builder builder =new android.app.AlertDialog.Builder(PushDialogActivity.this)
        	.setTitle(title)
        	.setMessage(alert);
        
        /*if application is running now ...*/
        SharedPreferences prefs = this.getSharedPreferences(travel.class.getName(), Activity.MODE_PRIVATE); 
        // A missing flag counts as not running.
        final boolean running = prefs.getBoolean("APP_RUNNING", false);
        
        if(running==false || (url!=null && url.startsWith("http")))
        {
        	builder.setPositiveButton(BUTTONTEXT_VIEW, new android.content.DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dlg, int sumthin) {
	            	if(running==false){
		            	//if  application is not running.
		            	Intent intent = new Intent(PushDialogActivity.this, travel.class); 
		                // If travel is already on top of its task, that instance receives this
		                // intent instead of a new one being created.
		                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		                if(params!=null && params.length()>0) 
		                    intent.putExtra("params", params); 
		                intent.putExtra("url", url);  
		                startActivity(intent); 
	            	}
	            	else if(travel.mainWebView != null)
	            		travel.mainWebView.loadUrl(url); // the running app opens it
	            	// Every button ends with finish, so the transparent activity does not remain
	            	// after the dialog closes.
	            	finish(); 
	            } 
	         })
	         .setNegativeButton(BUTTONTEXT_CANCEL, new android.content.DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dlg, int sumthin) { 
	            	finish(); // force finish. 
	            } 
	         }).show();
        }
        else
        {
        	builder.setNegativeButton(BUTTONTEXT_OK, new android.content.DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dlg, int sumthin) { 
	           	  finish(); // force finish. 
	           } 
	        }).show();
        }

    }
}
