/*
 * Keeps a line-based TCP connection to a push server whose host, port and maximum retry delay come
 * from string resources. onCreate loads or creates a UUID push id, saves it as APP_PUSHID for
 * Member to bind, starts a HandlerThread and posts mTasks. mTasks connects, subscribes with that
 * id, then reads lines byte by byte and passes each to ProcessMessage. ProcessMessage parses JSON
 * objects and hands them to showNotification, which may vibrate, play a sound, open
 * PushDialogActivity and post a status-bar notification. When a connection ends, mTasks reposts
 * itself with a growing, capped delay until onDestroy stops the looper.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

public class PushService extends Service {
 
    private static final String PUSHDOMAIN="pushdomain.example";
    /**
     * Set in onCreate before the first connection and sent in the acceptpush command.
     */
    private static String PUSHID="";
	private static String PushServerHost;
	private static int PushServerPort;
	/**
	 * The default is replaced in onCreate; this caps the reconnect delay.
	 */
	private static int PushServerTimeout=5*1000;
	private NotificationManager notificationManager;
    private Handler objHandler = null;
    private Socket client = null;
    private java.io.DataOutputStream outputStream = null;
    /**
     * Counts consecutive failed or ended connections and is reset to 0 after each successful
     * connect; it drives the retry delay.
     */
    private int disconnectCount=0;
	private boolean isConnected = false;
	private boolean connectionBegined = false;
	
	/**
	 * Drops the text silently when not connected. It appends a newline so each command is one
	 * line, and only logs write errors.
	 */
	private void SendMessage(String text)
	{
		if(isConnected==false || outputStream==null) return;
        try {
        	if(text.endsWith("\n")==false)
        		text=text+"\n";
			byte[] buf=text.getBytes("utf-8");
			outputStream.write(buf);
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes only the socket and leaves isConnected unchanged.
	 */
	private void CloseConnection()
	{
		try {
			if(client!=null) client.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Runs on the HandlerThread because opening the socket and reading from it block.
     */
    private Runnable mTasks = new Runnable() {
        public void run() {
        	android.util.Log.i("PushService","ZalnoZo Push Service Started.");
        	try{
	            // Unknown host and I/O failures here jump to the retry code below.
	            client = new Socket(PushServerHost,PushServerPort);
				isConnected=true;
				connectionBegined=false;
	            InputStream instream = client.getInputStream(); 
	            OutputStream outstream = client.getOutputStream();
	            outputStream = new DataOutputStream(outstream);
	            disconnectCount=0;
	            /*激活Push，并订阅域名.*/
	            SendMessage("acceptpush "+PUSHID+" "+PUSHDOMAIN);
	            /*设置编码为UTF*/
	            SendMessage("encode utf8");
        		android.util.Log.i("PushService","ZalnoZo Push Service Connected.");
            	java.io.DataInputStream stream = new java.io.DataInputStream(instream);
        		while(isConnected){
	                try{
		                String text="";
		                // The line buffer starts at 1024 bytes and doubles when full, so a
		                // 1500-byte line grows it to 2048 at byte 1025.
		                byte[] bytes=new byte[1024];
		                int i=0;
		                boolean eol=false;
		                // Either CR or LF ends a line, so a CRLF pair also produces an empty
		                // second line.
		                while(isConnected && eol==false){
		                	int b=stream.read();
		                	// End of stream before a line end leaves text at its initial literal,
		                	// so the check below closes the connection and any partial line is
		                	// dropped.
		                	if(b==-1)break;
		                    if(b=='\r' || b=='\n'){ 
		                    	eol=true;
		                    	text+=new String(bytes,0,i);
		                        break;
		                    }
		                    else if(i>=bytes.length)
		                    {
		                    	// Grows the full buffer first, then stores the byte that did not
		                    	// fit.
		                    	bytes=java.util.Arrays.copyOf(bytes,bytes.length*2);
		                    	bytes[i++]=(byte)b;
		                    }
		                    else	
		                    	bytes[i++]=(byte)b;
		                }
		                
		                if(text=="") {
		                	
		                	isConnected=false;
		                }
		                else
		                {
		                	// Runs on the connection thread, so notifications and dialogs start
		                	// from there.
		                	ProcessMessage(text);
		                }
	                }catch(Exception ex){
	                	// Any failure while reading ends this connection and falls through to the
	                	// reconnect step.
	                	ex.printStackTrace();
	                	isConnected=false;
	                }
        		}
        	}catch(java.net.UnknownHostException hostEx){
        		hostEx.printStackTrace();
        		
        	}catch(java.io.IOException ioEx){
        		ioEx.printStackTrace();
        		
        	}
        	// Delay is disconnectCount × 5000 ms, at least 5000 and at most PushServerTimeout.
        	// With a 20000 cap, failures 1 to 4 wait 5, 10, 15 and 20 s, and later ones stay at 20
        	// s. With the default 5000 the delay is always 5000.
        	disconnectCount=disconnectCount+1;
        	isConnected=false;
        	CloseConnection();
			int timeout=disconnectCount*5000;
			if(timeout<5000) timeout=5000;
			else if(timeout>PushServerTimeout) timeout=PushServerTimeout;
        	android.util.Log.i("PushService","ZalnoZo Push Service Connection closed. Reconnect after "+timeout+" ms.\n");
            // The service reconnects by reposting itself; the loop stops only when onDestroy
            // removes the callback and quits the looper.
            objHandler.postDelayed(mTasks, timeout); 
        }
    };
    
	@Override
	public android.os.IBinder onBind(android.content.Intent intent) {
        // Returning null means clients can start this service but cannot bind to it.
        return null;
	}
	
	
	@Override
	public void onCreate(){
		android.content.res.Resources resource=this.getResources();
		PushServerHost = this.getResources().getString(R.string.PUSH_SERVER_HOST);
		// A non-numeric port or timeout resource makes parseInt throw during creation.
		PushServerPort = Integer.parseInt(this.getResources().getString(R.string.PUSH_SERVER_PORT));
		PushServerTimeout= Integer.parseInt(resource.getString(R.string.PUSH_SERVICE_TIMEOUT));
		this.notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        /**获取并保存PUSH ID**/
        SharedPreferences prefs = this.getSharedPreferences(travel.class.getName(), Activity.MODE_PRIVATE); 
                PUSHID = prefs.getString("APP_PUSHID", "");
       if (PUSHID == null || PUSHID.length()==0)
        { 
          // Generated only when none is saved; commit writes it synchronously, so the same id is
          // kept across restarts.
          java.util.UUID uuid = java.util.UUID.randomUUID(); 
          PUSHID = uuid.toString(); 
          this.getSharedPreferences(travel.class.getName(), Activity.MODE_PRIVATE).edit().putString("APP_PUSHID", PUSHID).commit(); 
        } 
       /*The connection blocks, so it runs on its own thread.*/
       android.os.HandlerThread connectionThread = new android.os.HandlerThread("PushService");
       connectionThread.start();
       // The Handler posts mTasks to the new thread's looper rather than the main thread.
       objHandler = new Handler(connectionThread.getLooper());
       StartConnection();
	}
	
    /**
     * Posts mTasks when no attempt has begun or the connection is down. Once connected, mTasks
     * clears connectionBegined, so only isConnected blocks a second post.
     */
    public void StartConnection(){
    	if(connectionBegined==false || isConnected==false)
    	{
    		connectionBegined=true;
    		objHandler.post(mTasks);
    	}
    }
    /**
     * Lines not starting with "{" are ignored, and malformed JSON is logged and dropped.
     */
    public void ProcessMessage(String text){
    	/* A push message is a JSON object with the keys alert, notify, url, activity,
    	 * activityparams (or params), sound, vibrator and force. Other lines are ignored. */
		if(text.startsWith("{")==false) return;
		JSONObject message=null;
		try {
			message = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(message==null) return;
		showNotification(message);
	}

	@Override
	public void onDestroy(){
		// Removes any pending retry and quits the looper before closing the socket; closing it
		// makes a blocked read fail so the connection thread can leave its loop.
		connectionBegined=false;
		objHandler.removeCallbacks(mTasks);
		objHandler.getLooper().quit();
		CloseConnection();
		super.onDestroy();
		
	}
	
	/*显示状态栏*/
	private void showNotification(JSONObject message) {

			// optString returns "" for a missing key, so these strings are never null.
			String alert=message.optString("alert");
			
			String notify=message.optString("notify");
			
			String activity=message.optString("activity");
			
			String params=message.optString("activityparams");
			
            // activityparams takes priority, and params is used only when it is empty.
            if (params.length()==0) { 
            	params=message.optString("params");
            } 
            
            String url = message.optString("url");
            
            String sound=message.optString("sound");       
	        
            String vibrator=message.optString("vibrator");
            
            String force = message.optString("force");
            
            /*Only notify while the application isn't running, unless the message is forced.*/
            SharedPreferences prefs = this.getSharedPreferences(travel.class.getName(), Activity.MODE_PRIVATE);
            boolean running=prefs.getBoolean("APP_RUNNING", false);
			// Runs when the app is not running or when force is "true", in any case.
			if (running==false || (force !=null &&  force.equalsIgnoreCase("true"))) {
	            if((vibrator!=null &&  vibrator.equalsIgnoreCase("true")) ||
	            	vibrator.equalsIgnoreCase("yes") || vibrator.equalsIgnoreCase("1")) { 
	               Vibrator vibratorService = (Vibrator) getSystemService(VIBRATOR_SERVICE); 
	               vibratorService.vibrate(new long[]{0,500,300,500}, -1); 
	            } 
	            
	            if(sound!=null && sound.length()>0)
	            {
	            	// The sound name is looked up as a drawable resource; getIdentifier returns 0
	            	// when it is not found, which selects defaultsound.
	            	int resid=getResources().getIdentifier("com.tomsix.android:drawable/"+sound, null, null);
	            	if(resid<1) resid=R.drawable.defaultsound;
	 		        final MediaPlayer player = MediaPlayer.create(PushService.this, resid);
	 		        // Each player releases itself when playback completes, so nothing keeps a
	 		        // reference to it.
	 		        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	 		        	public void onCompletion(MediaPlayer mp) {
	 		        		mp.release();
	 		        	}
	 		        });
	                player.start();
	            }
	            
                if (alert != null && alert.length()>0) { 
                	Intent dialog = new Intent(PushService.this, PushDialogActivity.class); 
                	// A Service has no activity task, so starting an activity from it needs
                	// NEW_TASK.
                	dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                	dialog.putExtra("alert", alert); 
                	if(params!=null)
                		dialog.putExtra("params", params); 
                	else
                		dialog.putExtra("params", ""); 
                	if(activity!=null)
                		dialog.putExtra("activity", activity); 
                	else
                		dialog.putExtra("activity", ""); 
                	if(sound!=null)
                		dialog.putExtra("sound", sound); 
                	else
                		dialog.putExtra("sound", ""); 
                	if(url!=null)
                		dialog.putExtra("url", url); 
                	else
                		dialog.putExtra("url", ""); 
                	startActivity(dialog); 
                } 
                
                // The literal text "null" is treated as no notification.
                if (notify != null && notify.length()>0 && notify.equalsIgnoreCase("null")==false) { 
                
		            // Text longer than 15 characters is cut to 13 plus "...", so "Your order has
		            // shipped" becomes "Your order ha...".
		            if(notify.length()>15) notify=notify.substring(0,13)+"...";
		            
		            Notification notification = new Notification(R.drawable.icon,notify, System.currentTimeMillis());
		           
		            /*Clicking the notification opens the main activity.*/
		            Intent activityIntent = new Intent(this, travel.class); 
		            activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		            if(params!=null)
		            	activityIntent.putExtra("params", params); 
		            else
		            	activityIntent.putExtra("params", ""); 
		            if(url!=null)
		            	activityIntent.putExtra("url", url); 
		            else
		            	activityIntent.putExtra("url", ""); 
		        	// Request code 0 with FLAG_UPDATE_CURRENT makes each new notification replace
		        	// the extras in the earlier pending intent.
		        	PendingIntent objPendingIntent = PendingIntent.getActivity(this, 0, activityIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		        	
		        	if(alert!=null && alert.length()>0)
		            {
		            	// An alert longer than 30 characters is cut to 28 plus "...".
		            	if(alert.length()>30)
		            	{
		            		alert=alert.substring(0, 28)+"...";
		            	}
		            }
		        	else
		        	{
		        		alert="";
		        	}
			        notification.setLatestEventInfo(this, notify, alert, objPendingIntent);
			        // A fixed id means each new notification replaces the previous one instead of
			        // stacking.
			        notificationManager.notify(R.string.PUSH_NOTIFY_ID, notification); 
                }
	       }
	}
}
