/*
 * Sends a user's record (text, photo, share range and location) and a push-ID binding to the
 * server through the inherited POST. In synchronous mode it reports success only when the response
 * body reads "true". With async set, the outcome is reported only through the listener callbacks
 * of JSONService.
 */
package com.ZalnoZo.android;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientService extends JSONService {	
	

	/**
	 * Values for UserRecord's share argument, sent as decimal text: 0 is everyone, 1 is friends
	 * only, 2 is friends and their friends, 3 is only the poster.
	 */
	public class ShareRanges{		
		public static final int PUBLIC = 0x0;				//所有人可见
		public static final int ONLYFRIEND = 0x1;			//仅仅好友可见
		public static final int FRIENDSFRIEND = 0x2;		//好友和好友的好友可见
		public static final int PRIVATE = 0x3;				//仅自己可见
	}
	/**
	 * With async set, this returns true at once. The server's answer then reaches only the
	 * OnCompletedListener.
	 */
	public boolean UserRecord(String record,byte[] photo,int share, double lat,double lng,double accuracy,boolean async){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("ticket", ""));
		
		nameValuePairs.add(new BasicNameValuePair("record", record));
		// The photo goes through NameBytesValuePair, whose getValue turns the bytes into Base64
		// text for the form body.
		nameValuePairs.add(new NameBytesValuePair("photo", photo));
		nameValuePairs.add(new BasicNameValuePair("share", String.valueOf(share)));
		nameValuePairs.add(new BasicNameValuePair("lat", String.valueOf(lat)));
		nameValuePairs.add(new BasicNameValuePair("lng", String.valueOf(lng)));
		nameValuePairs.add(new BasicNameValuePair("accuracy", String.valueOf(accuracy)));

		String result = POST("UserRecord",nameValuePairs,async);
		if(async == true)return true;
		// In synchronous mode the result is the response body even when the status is not 200. It
		// is null if the request threw, and null counts as failure.
		return isUserRecordSuccessed(result);
	}
	
	public boolean BindAndroidUserPushID(String ticket,String pushid,boolean async){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("ticket", ticket));
		
		nameValuePairs.add(new BasicNameValuePair("pushid", pushid));
		String result = POST("BindAndroidUserPushID",nameValuePairs,async);
		if(async == true)return true;
		return isUserRecordSuccessed(result);
	}
	
    /**
     * The check ignores case, so "TRUE" also succeeds. Any other body, including one with
     * surrounding whitespace, fails.
     */
    public static boolean isUserRecordSuccessed(String result){
    	if(result==null)return false;
    	if(result.equalsIgnoreCase("true"))
    		return true;
    	else
    		return false;
    }
	
}
