/*
 * Sends form-style HTTP requests to baseUrl plus a command name and reports each outcome through
 * an OnCompletedListener. POST and GET build the request, and Request sends it. In synchronous
 * mode the network call runs on the caller's thread and the callbacks fire there at once. In async
 * mode a new thread runs the call and packs the outcome into a Message sent to this Handler.
 * handleMessage then fires the same callbacks on the handler's looper thread. Each outcome fires
 * one of OnSuccesse, OnError or OnException, and OnCompleted follows in every case except when the
 * async thread dies on an exception it does not catch.
 */
package com.ZalnoZo.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JSONService extends Handler{

	protected String encoding = "UTF-8";
	/**
	 * Sent as the App-Version header on every request.
	 */
	private String App_Version = "android/360/1.1.5";


	public interface OnCompletedListener{
		public void OnException(Exception exception,String result);
		public void OnError(int statusCode,String result);
		public void OnSuccesse(String result);
		public void OnCompleted(String result);
	}
	public static final String EVENTRESULT = "RESULT";
	public static final String EVENTEXCEPTION = "EXCEPTION";
	public static final String EVENTTYPE = "TYPE";
	public static final String EVENTSTATUSCODE = "STATUSCODE";
	protected String baseUrl = "";
	protected Member member = null;
	protected OnCompletedListener onCompletedListener = null;
	
	public void setOnCompletedListener(OnCompletedListener onCompletedListener){
		this.onCompletedListener = onCompletedListener;
	}
	public void setBaseUrl(String url){
		this.baseUrl = url;
	}
	public String urlencode(String str){
		String encodeString = null;
		try {
			encodeString = URLEncoder.encode(str, encoding);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encodeString;
	}
	public String getBaseUrl(){
		return this.baseUrl;
	}
	public void setMember(Member member){
		this.member = member;
	}
	public Member getMember(){
		return this.member;
	}

	

	/**
	 * Posts the pairs as a URL-encoded form body. In async mode the return value is always null.
	 */
	public String POST(String cmd, List<NameValuePair> nameValuePairs,boolean async){
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(this.baseUrl+"/"+cmd);
		return Request(httpclient, httppost,nameValuePairs,async);
	}
	public String Request(final HttpClient client,final HttpUriRequest request, final List<NameValuePair> nameValuePairs,boolean async){
		String result = null;
		if(request != null)
			request.addHeader("App-Version", this.App_Version);
		// The cookie text comes from the member set through setMember. It is attached to every
		// request while a member is set.
		if(this.member != null)
			request.addHeader("Cookie", this.member.getCookie());
		if(async == false){
			
			// Synchronous path: the body is encoded here and client.execute blocks the calling
			// thread.
			if(nameValuePairs != null){
				if(request instanceof HttpPost){
					HttpPost httppost = (HttpPost)request;
					if(httppost != null){
					  	try {
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,encoding));
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		    try{
		    	HttpResponse response = client.execute(request);
				// The body is read before the status check, so OnError also receives the server's
				// text.
				result = EntityUtils.toString(response.getEntity());
				int statusCode = response.getStatusLine().getStatusCode();
				if(statusCode != HttpStatus.SC_OK) {//连接失败   
					OnError(statusCode,result);
				}else{
					OnSuccesse(result);
				}   
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				OnException(e,result);
			} catch (IOException e) {
				e.printStackTrace();
				OnException(e,result);
			}
		    // Runs after whichever callback fired, even after an exception, when result may still
		    // be null.
		    OnCompleted(result);
		}
		else{
			new Thread(new Runnable()
			{
				public void run()
				{
					// Async path: the form entity is built on the worker thread, not the caller's.
					if(nameValuePairs != null){
						if(request instanceof HttpPost){
							HttpPost httppost = (HttpPost)request;
							if(httppost != null){
							  	try {
									httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,encoding));
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
				    String result = null;
					Handler handler = JSONService.this;
					Bundle bundle = new Bundle();
					// Taking the message from this handler makes sendMessage deliver it to
					// handleMessage on the handler's own thread, so listener callbacks never run
					// on the worker.
					Message message = handler.obtainMessage();
					message.setData(bundle);
				    try{
				    	HttpResponse response = client.execute(request);
				    	int statusCode = response.getStatusLine().getStatusCode();
						result = EntityUtils.toString(response.getEntity());
						if(statusCode != HttpStatus.SC_OK) {//连接失败   
							bundle.putString(EVENTRESULT, result);
							bundle.putSerializable(EVENTTYPE,EventTypes.Error);
							bundle.putInt(EVENTSTATUSCODE, statusCode);
						}else{
							bundle.putString(EVENTRESULT, result);
							bundle.putSerializable(EVENTTYPE,EventTypes.Successed);
						}
					    handler.sendMessage(message);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						bundle.putString(EVENTRESULT, result);
						bundle.putSerializable(EVENTTYPE, EventTypes.Exception);
						bundle.putSerializable(EVENTEXCEPTION, e);
						handler.sendMessage(message);
					} catch (IOException e) {
						e.printStackTrace();
						bundle.putString(EVENTRESULT, result);
						bundle.putSerializable(EVENTTYPE, EventTypes.Exception);
						bundle.putSerializable(EVENTEXCEPTION, e);
						handler.sendMessage(message);
					}
				}
			}).start();
		}
		
		// Only the worker's own local result is ever set, so the async path returns null here.
		return result;
	}
	
	
	public String GET(String cmd, List<NameValuePair> nameValuePairs,boolean async){
		HttpClient httpclient = new DefaultHttpClient();
		// Puts the pairs in the URL and passes null pairs to Request, so no body is attached.
		// Empty pairs leave a trailing "?".
		HttpGet httpget = new HttpGet(this.baseUrl+"/"+cmd + "?" + createQuery(nameValuePairs));
		return Request(httpclient, httpget,null,async);
	}

	/**
	 * Each value is URL-encoded and every pair gets a trailing "&". For example, (q,"a b") and
	 * (n,"1") give "q=a+b&n=1&".
	 */
	public String createQuery(List<NameValuePair> nameValuePairs){
		String query = "";
		if(nameValuePairs == null || nameValuePairs.size() == 0){
			return query;
		}
		for (NameValuePair nameValue : nameValuePairs) {
			String key = nameValue.getName();
			String val = nameValue.getValue();
			query += key + "=" +urlencode(val) + "&";
		}
		return query;
	}
	public void OnSuccesse(String result){
		if(this.onCompletedListener != null)
			this.onCompletedListener.OnSuccesse(result);
	}
	public void OnException(Exception exception,String result){
		if(this.onCompletedListener != null)
			this.onCompletedListener.OnException(exception,result);
	}
	public void OnError(int statusCode,String result){
		if(this.onCompletedListener != null)
			this.onCompletedListener.OnError(statusCode,result);
	}
	public void OnCompleted(String result){
		if(this.onCompletedListener != null)
			this.onCompletedListener.OnCompleted(result);
	}
	
	public enum EventTypes{
		Successed,
		Exception,
		Error,
	}
	/**
	 * Turns the Bundle written by the async worker back into callbacks. A Successed, Exception or
	 * Error type fires the matching callback, and OnCompleted then runs with the same result. If
	 * the message or bundle is null, only OnCompleted(null) fires.
	 */
	public void handleMessage(Message msg)   {     
		 String result = null;
	     super.handleMessage(msg);     
	     if(msg != null){
	    	 Bundle bundle = msg.getData();
	    	 if(bundle != null){
	    		 EventTypes type = (EventTypes) bundle.get(EVENTTYPE);
	    		 result = bundle.getString(EVENTRESULT);
	    		 Exception exception = (Exception) bundle.get(EVENTEXCEPTION);
	    		 int statusCode = bundle.getInt(EVENTSTATUSCODE);
	    		 switch(type){
	    		 case Successed:
					OnSuccesse(result);
					break;
	    		 case Exception:
					OnException(exception,result);
					break;
	    		 case Error:
					OnError(statusCode,result);
					break;
	    		 default:
	    			break;
	    		 }
	    	 }
	     }
		 OnCompleted(result);
	}
	
    /**
     * A form pair that carries raw bytes and exposes them as Base64 text through getValue, which
     * is what UrlEncodedFormEntity reads when building the body.
     */
    public class NameBytesValuePair implements NameValuePair{
        
        protected String name;
        protected byte[] bytes = null;
        protected boolean isChanged = false;
        protected String value = null;
        
        public NameBytesValuePair(String name,String value){
        	this.name = name;
        	this.value = value;
        	if(value != null){
        		this.bytes = Base64.decode(value);
        	}
        	else{
        		this.bytes = null;
        	}
        	this.isChanged = false;
        }
        /**
         * Keeps the given array itself and marks the pair as changed, so getValue re-encodes the
         * current bytes on every call.
         */
        public NameBytesValuePair(String name,byte[] bytes){
        	this.name = name;
        	this.bytes = bytes;
        	this.isChanged = true;
        }
        public byte[] getBytes(){
        	return this.bytes;
        }
		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getValue() {
			// Pairs built from a String skip this step and return the value exactly as given;
			// their bytes come from decoding it once in the constructor.
			if(this.isChanged){
				if(bytes != null){
					this.value = Base64.encode(this.bytes);
				}
				else{
					this.value = null;
				}
			}
			return this.value;
		}
        
    }
}
