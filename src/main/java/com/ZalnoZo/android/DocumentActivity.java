/*
 * Shows the text and title passed in the starting Intent under DOCUMENT_CONTENT and
 * DOCUMENT_TITLE, and closes when the OK button is tapped.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DocumentActivity extends Activity implements View.OnClickListener {

	private TextView documentView;
	private Button okButton;
	public static final String DOCUMENT_CONTENT = "content";
	public static final String DOCUMENT_TITLE = "title";
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.document);
		
		okButton = (Button)DocumentActivity.this.findViewById(R.id.documentOKButton);
		documentView = (TextView)DocumentActivity.this.findViewById(R.id.documentContentView);
		
		okButton.setOnClickListener(this);

		
		Display currDisplay = getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率  
		// Both sides must be at most 960 for the compact layout. For example, 800x480 gets
		// 10-pixel padding and 14dip text, while 1280x800 gets 50 and 17. Padding is in raw pixels
		// and text size is in dip.
		if(currDisplay.getWidth()<=960 && currDisplay.getHeight()<=960){
			documentView.setPadding(10, 10, 10, 10);
			documentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
		}
		else{
			documentView.setPadding(50, 50, 50, 50);
			documentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		}
		
		Intent intent = getIntent();
		String content = intent.getStringExtra(DOCUMENT_CONTENT);
		documentView.setText(content);
		String title = intent.getStringExtra(DOCUMENT_TITLE);
		this.setTitle(title);
	}

	/**
	 * Only the OK button registers this listener, so any click here ends the activity.
	 */
	public void onClick(View v) {
		this.finish();
	}
	
}
