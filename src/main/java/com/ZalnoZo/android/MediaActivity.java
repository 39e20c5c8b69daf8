/*
 * Plays a video whose URL and title come from the starting Intent, full screen in a VideoView with
 * a MediaController. The title is prefixed with a resource label and shown in a progress dialog
 * that onPrepared dismisses. The playback position is saved in onStop and restored in onResume, so
 * returning to the activity resumes where it stopped.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class MediaActivity extends Activity implements MediaPlayer.OnPreparedListener {
	private int position = 0;
	private String url;
	private String title;
	private String titleStart = "";
	private ProgressDialog progressDialog = null;
	
	/**
	 * Intent extra keys a caller must use to pass the media URL and title.
	 */
	public final static String MEDIAURL = "mediaUrl";
	public final static String MEDIATITLE = "mediaTitle";

    VideoView videoPlayer;
	
	   @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
	        // Window features must be requested before setContentView, which follows.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	        		                  WindowManager.LayoutParams.FLAG_FULLSCREEN);	        

	        setContentView(R.layout.media);
	        this.videoPlayer = (VideoView) findViewById(R.id.videoPlayer);
	        MediaController mediaController = new MediaController(this);
	        this.videoPlayer.setMediaController(mediaController);
	        this.videoPlayer.setOnPreparedListener(this);

	        Intent intent = this.getIntent();
			url = intent.getStringExtra(MEDIAURL);
			title = intent.getStringExtra(MEDIATITLE);
			titleStart = getResources().getString(R.string.VideoActivityLabel);
			// With no title extra the dialog shows only the label.
			if (title != null) {
				title = titleStart + title;
			} else {
				title = titleStart;
			}
	        
			// A missing or empty URL sets no video and shows no dialog.
			if (url != null && url.length() > 0){
		        videoPlayer.setVideoURI(Uri.parse(url));
		        videoPlayer.requestFocus();
		        progressDialog = ProgressDialog.show(MediaActivity.this, title, travel.LOADING);
			}
	    }

		public void onPrepared(MediaPlayer mp) {
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
		}

	    @Override
	    protected void onResume() {
	        super.onResume();
	        // onResume also runs after onCreate, so the first call seeks to 0 and starts playback.
	        videoPlayer.seekTo(position);
	        videoPlayer.start();
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
	        // Paused before reading the position so the saved value matches where playback
	        // stopped.
	        videoPlayer.pause();
	        position = videoPlayer.getCurrentPosition();
	    }
	}
