/*
 * Collects a record's text, optional photo and share range, then posts them through ClientService
 * while a half-transparent progress layer covers the form. Photos come back from ShotActivity
 * through onActivityResult and are scaled into a thumbnail on the shot button. The remove button
 * discards the photo and restores the saved label and icon. onCreate must run first, because every
 * handler reads the views it looks up. disabledEvent is set once a post is sent and cleared in the
 * completion callback, and while it is set dispatchTouchEvent keeps touches from reaching the
 * form.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Form for posting a record made of text, a photo, or both. Cancel returns RESULT_CANCELED.
 */
public class RecordActivity extends Activity {	
	/**
	 * Filled from the PHOTOMAXSIZE integer array resource on each onCreate; it is static, so every
	 * instance shares the last value loaded.
	 */
	public static int[] PHOTOMAXSIZE;
	
	protected LinearLayout recordProgressLayout;
	protected LinearLayout recordForm;
	
	protected EditText recordContent;
	protected Button removeButton;
	protected Toolbar recordShare;
	
	protected Toast notifyToast;
	/**
	 * Encoded photo bytes sent with the post; null means no photo, which both the remove button
	 * and the validation check rely on.
	 */
	protected byte[] photo = null;
	/**
	 * Decoded form of photo, used only to build the button thumbnail.
	 */
	protected Bitmap photoBitmap = null;
	/**
	 * Original icon and label of the shot button, captured in onCreate so that removing a photo
	 * can put them back.
	 */
	protected Bitmap shotButtonIcon = null;
	protected String shotButtonText = null;

	protected MacButton cancelButton;
	protected MacButton postButton;
	protected MacButton shotButton;
	
	protected Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record);

		//获取各UI控件实例
        cancelButton = (MacButton)findViewById(R.id.cancelRecordButton);
        postButton = (MacButton)findViewById(R.id.postRecordButton);
        shotButton = (MacButton)findViewById(R.id.recordShotButton);
        recordProgressLayout = (LinearLayout)findViewById(R.id.recordProgressLayout);
        recordForm = (LinearLayout)findViewById(R.id.recordForm);

		ColorDrawable progressBG = new ColorDrawable(Color.BLACK);
		// Alpha 128 of 255 makes the black overlay about half transparent, so the form stays
		// visible behind the progress layer.
		progressBG.setAlpha(128);
        recordProgressLayout.setBackgroundDrawable(progressBG);
        
        //为[取消]按钮添加事件
        cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				RecordActivity.this.setResult(RESULT_CANCELED);
				RecordActivity.this.finish();
			}
		});
        
        //从资源中读取照片拍摄尺寸
        PHOTOMAXSIZE = getResources().getIntArray(R.array.PHOTOMAXSIZE);
        Bitmap shotBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_photobutton);
		ButtonBackgroundStyle bgStyle = new ButtonBackgroundStyle(shotBg, getResources().getIntArray(R.array.photoButton));
		shotButton.setBackgroundStyle(bgStyle);

		//获得照片删除按钮
        removeButton = (Button)findViewById(R.id.removeRecordPhotoButton);

        //查找Toolbar，并初始化选择索引项
        recordShare = (Toolbar)findViewById(R.id.recordShare);
		recordShare.initialize();
		// Index 0 maps to PUBLIC in onPostButtonClick, so public is the starting share range.
		recordShare.select(0);

		// Kept for the timer task in onResume, which runs off the main thread and needs a Context
		// to reach the input method service.
		context = this;
		
		//获取输入TextView
        recordContent = (EditText)findViewById(R.id.recordContent);

        //创建通知Toast的快捷引用
        notifyToast = Toast.makeText(getApplicationContext(), R.string.INVALIDATED_RECORD, Toast.LENGTH_LONG);
        // Placed 100 pixels below the top edge and centred horizontally; this one Toast is reused,
        // with its text swapped for each message.
        notifyToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
        
        //为拍摄和删除，发布按钮添加事件
        shotButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RecordActivity.this, ShotActivity.class);
				// onActivityResult reads any RESULT_OK result as one carrying photo extras,
				// whatever the request code.
				RecordActivity.this.startActivityForResult(intent, 2);
			}
		});
        shotButtonIcon = shotButton.getIcon();
        shotButtonText = shotButton.getText();
        removeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hiding the button and nulling photo is enough for posting; photoBitmap keeps its
				// old value until the next shot replaces it.
				removeButton.setVisibility(View.INVISIBLE);
				photo = null;
				shotButton.setTextAndIcon(shotButtonText, shotButtonIcon);
			}
		});
        postButton.setOnClickListener(onPostButtonClick);
	}


	
	//禁止所有事件的变量
	private boolean disabledEvent = false;
	
	//重写事件分派，为禁止所有事件提供功能
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
		// While a post is in flight, touches are not passed to the views. The flag itself is
		// returned instead of super's result, so true means the event was consumed.
		if (!disabledEvent) {
			super.dispatchTouchEvent(ev);
		}
		return disabledEvent;
    }

	@Override
	public void onResume() {
		super.onResume();
		//当界面显示完毕，设置第一个输入为焦点并弹出输入键盘
        recordContent.requestFocus();
        // Runs the task once, 1000 ms later, on the Timer's own thread; cancelling inside run
        // stops that thread after the single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's visibility, so if the keyboard is already
				// showing, this call hides it.
				inputManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
				timer.cancel(); // ends the timer's thread
			}
		}, 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras(); 
			// IMAGEDATA holds the encoded bytes, and the IMAGE extra is an optional ready bitmap
			// that is decoded from the bytes when absent. A result without bytes leaves the button
			// unchanged but still sets photo to null.
			photo = (byte[])extras.get(ShotActivity.IMAGEDATA);
			photoBitmap = (Bitmap)extras.get("IMAGE");
			if (photo != null) {				
				if (photoBitmap == null) {
					photoBitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				}
				shotButton.text = null;
				int width = shotButton.getWidth(), height = shotButton.getHeight();
				int sWidth = photoBitmap.getWidth(), sHeight = photoBitmap.getHeight();
				float widthRate = width / (float)sWidth, heighRate = height / (float)sHeight;					
				// Takes the larger ratio so the thumbnail covers the button in both directions,
				// capped at 1 so it never enlarges. Example: a 100x80 button and a 400x200 photo
				// give 0.25 and 0.4, so rate is 0.4 and the thumbnail is 160x80.
				float rate = Math.min(Math.max(widthRate, heighRate), 1f);
				Matrix matrix = new Matrix();
				matrix.postScale(rate, rate);
				Bitmap thumb = Bitmap.createBitmap(photoBitmap, 0, 0, sWidth, sHeight, matrix, true);
				shotButton.setIcon(thumb);
				removeButton.setVisibility(View.VISIBLE);
			}
		}
	}


	public OnClickListener onPostButtonClick = new OnClickListener() {
		public void onClick(View v) {
			//检查输入合法性
	        String recordText = recordContent.getText().toString();
	        // A post needs text or a photo; either one alone passes.
	        if ((recordText == null || recordText.length() == 0) && photo == null) {
	            notifyToast.setText(R.string.INVALIDATED_RECORD);
	            notifyToast.show();
	        }else {
				// Shown before the request is built, so the overlay is up for the whole call.
				recordProgressLayout.setVisibility(View.VISIBLE);
				
				ClientService service = new ClientService();
				
				//初始化原始数据
				int share = 0;
				// Maps the toolbar index to a share range. Any other index, including -1 when
				// nothing is selected, leaves PUBLIC.
				switch (recordShare.getSelectedIndex()) {
				case 0:
					share = ClientService.ShareRanges.PUBLIC;break;
				case 1:
					share = ClientService.ShareRanges.ONLYFRIEND;break;
				case 2:
					share = ClientService.ShareRanges.PRIVATE;break;
				}

	            if ((recordText != null && recordText.length() != 0) || photo != null) {	                
	            	//先设置服务地址，再设置用户信息，最后设置数据
	            	service.setBaseUrl(travel.URL_BASE + getResources().getString(R.string.URL_CLIENTSERVICE));
	            	service.setMember(travel.member);
	            	service.setOnCompletedListener(completedListener);
	            	
	            	// Without a known location, zeros are sent for latitude, longitude and
	            	// accuracy.
	            	double lat = 0, lng = 0, accuracy = 0;
	            	if (travel.userLocation != null) {
	            		lat = travel.userLocation.getLatitude();
	            		lng = travel.userLocation.getLongitude();
	            		accuracy = travel.userLocation.getAccuracy();
	            	}
	            	// Touches are blocked right after this call and unblocked only by OnCompleted.
	            	service.UserRecord(recordText, photo, share, lat, lng, accuracy, true);
	            	
		            //设置禁止所有事件
		            disabledEvent = true;
	            }else {
	            	recordProgressLayout.setVisibility(View.GONE);
	            	
		            notifyToast.setText(R.string.INVALIDATED_RECORD);
		            notifyToast.show();
		            //重置禁止所有事件状态
		            disabledEvent = false;

	            }
			}
		}
	};
	
	/**
	 * OnCompleted hides the overlay, unblocks touches and shows the toast with whatever text it
	 * currently holds, which OnError, OnException and OnSuccesse set.
	 */
	private JSONService.OnCompletedListener completedListener = new JSONService.OnCompletedListener() {
		public void OnCompleted(String jsonStr) {
			recordProgressLayout.setVisibility(View.GONE);
			disabledEvent = false;
			notifyToast.show();
		}
		public void OnError(int statueCode, String reasonPhrase) {
        	notifyToast.setText(R.string.ERROR_RECORD);
        }
		public void OnException(Exception ex, String jsonStr) {
        	notifyToast.setText(R.string.EXCEPTION_RECORD);
		}
		public void OnSuccesse(String userRecordJsonStr) {
			// On success the activity finishes; otherwise the form stays open with the failure
			// text set.
			if (ClientService.isUserRecordSuccessed(userRecordJsonStr)) {
				//成功，关闭记录界面
				RecordActivity.this.finish();
            	notifyToast.setText(R.string.SUCCESSE_RECORD);
			}else {
				//失败并提示
            	notifyToast.setText(R.string.FAILED_RECORD);
            }
		}
	};
}
