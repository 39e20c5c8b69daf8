/*
 * Holds one user's identity (id, passport, nickname), position values and cookie, and fills them
 * from a string map, from direct setters, or from a page's JavaScript through the bridge object
 * named by ExtendName. The setters for nickname, passport, location and the numeric fields call an
 * optional OnChangedListener with the new and old value before storing. setId, when given a
 * positive id while a Context is set, schedules one delayed task that reads the push id saved
 * under APP_PUSHID and binds it to this member on the server. The static IsBindPushId flag is
 * shared by all instances and stops repeated binding.
 */
package com.ZalnoZo.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Member{
	
	/**
	 * Shared instance with id 0 and an empty passport, so isLogined returns false for it.
	 */
	public final static Member GUEST = new Member();
	/**
	 * FromWebView's scripts call setCookie and set on the global JavaScript object with this name,
	 * so a bridge object must be registered under the same name.
	 */
	public static String ExtendName = "";
	/**
	 * Cleared by setId whenever the id changes, and set to the server call's result by the delayed
	 * bind task.
	 */
	public static boolean IsBindPushId = false;
	//Member's property change Listener.
	public interface OnChangedListener {
		/**
		 * Setters call this before they assign, so during the callback the getter still returns
		 * the old value.
		 */
		public void OnChanged(Member m,Fields field,Object newValue,Object oldValue);
	}
	/**
	 * Setters report every constant except ID, because setId never calls the listener.
	 */
	public enum Fields {
		ID,NickName,Passport,X,Y,Z,Speed,Accuracy,Location
	}
	
	private int id = 0;
	private String passport = "";
	private String nickname = "";
	private double x = 0;
	private double y = 0;
	private double z = 0;
	private double accuracy = 0;
	private double speed = 0;
	private String location = "";
	private String cookie = "";
	
	private OnChangedListener onChangedListener = null;
	private android.content.Context context = null;
	
	private String pushId="";
	private boolean bindThreadRunning=false;
	public Member(){
		this.id = 0;
	}
	public Member(int id,String passport){
		this.id = id;
		this.passport = passport;
	}
	public Member(android.content.Context context){
		this.context = context;
	}
	/**
	 * Numeric keys are parsed only when present and non-empty, so a missing or empty value keeps
	 * the old number. PASSPORT, NICKNAME and LOCATION are assigned directly, so a missing key
	 * stores null. Example: {ID:"42", X:""} gives id 42, leaves x unchanged and sets passport to
	 * null. The setters are bypassed, so no listener fires and no push binding starts. A malformed
	 * number throws NumberFormatException to the caller.
	 */
	public void FromHashtable(java.util.Hashtable<String,String> informations){
		String idstring = informations.get("ID");
		if (idstring != null && idstring.length() > 0){
			id = Integer.parseInt(idstring);
		}
		passport = informations.get("PASSPORT");
		nickname = informations.get("NICKNAME");
		idstring = informations.get("X");
		if (idstring != null && idstring.length() > 0){
			x = Double.parseDouble(idstring);
		}
		idstring = informations.get("Y");
		if (idstring != null && idstring.length() > 0){
			y = Double.parseDouble(idstring);
		}
		idstring = informations.get("Z");
		if (idstring != null && idstring.length() > 0){
			z = Double.parseDouble(idstring);
		}
		idstring = informations.get("SPEED");
		if (idstring != null && idstring.length() > 0){
			speed = Double.parseDouble(idstring);
		}
		idstring = informations.get("ACCURACY");
		if (idstring != null && idstring.length() > 0){
			accuracy = Double.parseDouble(idstring);
		}
		location = informations.get("LOCATION");
	}
	/**
	 * Both scripts run later in the page, so the values arrive through the bridge callbacks rather
	 * than before this returns. The second script walks the page's global user object and sends
	 * each property with falsy values turned into ''.
	 */
	public void FromWebView(android.webkit.WebView view){
		//把user对象中的内容转换为本地对象的值. 
		view.loadUrl("javascript:(function(o){" + ExtendName + ".setCookie(o)})(document.cookie)");
		view.loadUrl("javascript:(function(o){var k,v;for(k in o){v=o[k]||'';" + ExtendName + ".set(k,v.valueOf())}})(user)");
	}
	/**
	 * Keys match case-sensitively and unknown keys are ignored. Null or empty numeric values reset
	 * the field to 0. A parse failure is swallowed and leaves the field unchanged, so
	 * set("ID","abc") does nothing. Because this goes through the setters, the listener fires and
	 * setId may start push binding.
	 */
	public void set(String key,String value){
		try {
			if (key.equals("ID")){
				this.setId(Integer.parseInt(value));
			}else if (key.equals("PASSPORT")){
				this.setPassport(value);
			}else if (key.equals("NICKNAME")){
				this.setNickname(value);
			}else if (key.equals("X")){
				if (value!=null && value.length()!=0)
					this.setX(Double.parseDouble(value));
				else
					this.setX(0);
			}else if (key.equals("Y")){
				if (value!=null && value.length()!=0)
					this.setY(Double.parseDouble(value));
				else
					this.setY(0);
			}else if (key.equals("Z")){
				if (value!=null && value.length()!=0)
					this.setZ(Double.parseDouble(value));
				else
					this.setZ(0);
			}else if (key.equals("SPEED")){
				if (value!=null && value.length()!=0)
					this.setSpeed(Double.parseDouble(value));
				else
					this.setSpeed(0);	
			}else if (key.equals("ACCURACY")){
				if (value!=null && value.length()!=0)
					this.setAccuracy(Double.parseDouble(value));
				else
					this.setAccuracy(0);	
			}else if (key.equals("LOCATION")){
				this.setLocation(value);
			}
		}catch(Exception ex){
		}
	}
	/**
	 * Does nothing without a Context, and opens RecordActivity only when travel.checkLogin(null)
	 * reports a login.
	 */
	public void Record(){
		if (context==null) return;
		if (travel.checkLogin(null)){
			android.content.Intent intent = new android.content.Intent(context, RecordActivity.class); 
			context.startActivity(intent);
		}
	}
	/**
	 * Builds a JavaScript object literal with unquoted keys, shaped like a geolocation Position
	 * with coords and timestamp, e.g.
	 * "{coords:{latitude:31.2,longitude:121.5,altitude:0.0,speed:0.0,accuracy:20.0},timestamp:…}".
	 * It returns the text "null" when no location is known, so a script evaluating it gets null.
	 */
	public String getCurrentPosition(){
		if (travel.userLocation == null) return "null";
		StringBuffer bf = new StringBuffer();
		bf.append("{");
		bf.append("coords:{");
		bf.append("latitude:").append(travel.userLocation.getLatitude()); 
		bf.append(",longitude:").append(travel.userLocation.getLongitude());
		bf.append(",altitude:").append(travel.userLocation.getAltitude());
		bf.append(",speed:").append(travel.userLocation.getSpeed()); 
		bf.append(",accuracy:").append(travel.userLocation.getAccuracy());
		bf.append("}");
		bf.append(",timestamp:").append(travel.userLocation.getTime());
		bf.append("}");
		return bf.toString();
	}
	
	
	public boolean isLogined(){
		return (passport!=null && passport.length()>0);
	}
	/*Property Getter and Setter*/
	public void setId(int id) {
		// A changed id marks binding as not done, so the new id gets bound.
		if(id!=this.id) Member.IsBindPushId=false;
		this.id = id;
		if(id>0 && !Member.IsBindPushId && context!=null){
			if(bindThreadRunning==false){
				bindThreadRunning=true;
				// A Handler built without a Looper uses the calling thread's Looper, so setId must
				// run on a thread that has one. After 5000 ms the server call runs on that same
				// thread.
				new android.os.Handler().postDelayed(new Runnable() 
				{ 
			        public void run() { 
			        	try{
				            SharedPreferences prefs = context.getSharedPreferences(travel.class.getName(), Context.MODE_PRIVATE);
				    		// Returns "" until PushService has saved a push id; then nothing is
				    		// bound and the flag stays false, so a later setId with a positive id
				    		// tries again.
				    		pushId = prefs.getString("APP_PUSHID", "");
				    		if(pushId!=null && pushId.length()>0){
				    			android.util.Log.i("PushService", "Bind Push ID: " + pushId);
								ClientService cs = new ClientService();
								cs.setBaseUrl(travel.URL_BASE + context.getResources().getString(R.string.URL_CLIENTSERVICE));
								cs.setMember(Member.this);
								Member.IsBindPushId =cs.BindAndroidUserPushID("", pushId, false);
				    		}
			        	}catch (Exception e){
			        		e.printStackTrace();
			        	}
						// Reset after both success and failure so a later setId can schedule
						// another attempt.
						bindThreadRunning=false;
			        } 
			    },5000); 
			}
		}
	}
	public int getId() {
		return id;
	}
	public void setNickname(String nickname) {
		// A change to null never fires the listener, though the field still becomes null; "a" to
		// null is silent.
		if ((this.nickname == null && nickname != null) || (this.nickname != null && nickname != null && !this.nickname.equals(nickname))){
			if (onChangedListener != null){
				onChangedListener.OnChanged(this, Fields.NickName, nickname, this.nickname);
			}
		}
		this.nickname = nickname;
	}
	public String getNickname() {
		return nickname;
	}
	public void setX(double x) {
		// Doubles are compared with !=, so a NaN value counts as a change on every call.
		if (this.x != x){
			if (onChangedListener != null){
				onChangedListener.OnChanged(this, Fields.X, x, this.x);
			}
		}
		this.x = x;
	}
	public double getX() {
		return x;
	}
	public void setPassport(String passport) {
		// Unlike setNickname, a change to null does fire the listener.
		if ((this.passport == null && passport != null) || (this.passport != null && !this.passport.equals(passport))){
			if (onChangedListener != null){
				onChangedListener.OnChanged(this, Fields.Passport, passport, this.passport);
			}
		}
		this.passport = passport;
	}
	public String getPassport() {
		return passport;
	}
	public void setAccuracy(double accuracy) {
		if (this.accuracy != accuracy){
			if (onChangedListener != null){
				onChangedListener.OnChanged(this, Fields.Accuracy, accuracy, this.accuracy);
			}
		}
		this.accuracy = accuracy;
	}
	public double getAccuracy() {
		return accuracy;
	}
	public void setSpeed(double speed) {
		if (this.speed != speed){
			if (onChangedListener != null){
				onChangedListener.OnChanged(this, Fields.Speed, speed, this.speed);
			}
		}
		this.speed = speed;
	}
	public double getSpeed() {
		return speed;
	}
	public void setLocation(String location) {
		if ((this.location == null && location != null) || (this.location != null && !this.location.equals(location))){
			if (onChangedListener != null){
				onChangedListener.OnChanged(this, Fields.Location, location, this.location);
			}
		}
		this.location = location;
	}
	public String getLocation() {
		return location;
	}
	public void setZ(double z) {
		if (this.z != z){
			if (onChangedListener != null){
				onChangedListener.OnChanged(this, Fields.Z, z, this.z);
			}
		}
		this.z = z;
	}
	public double getZ() {
		return z;
	}
	public void setY(double y) {
		if (this.y != y){
			if (onChangedListener != null){
				onChangedListener.OnChanged(this, Fields.Y, y, this.y);
			}
		}
		this.y = y;
	}
	public double getY() {
		return y;
	}
	/**
	 * Only one listener is kept; a new one replaces the old, and null turns notifications off.
	 */
	public void setOnChangedListener(OnChangedListener onChangedListener) {
		this.onChangedListener = onChangedListener;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
	public String getCookie() {
		return cookie;
	}
	public android.content.Context getContext() {
		return context;
	}
	public void setContext(android.content.Context context) {
		this.context = context;
	}
	public void setPushId(String pushId) {
		this.pushId = pushId;
	}
	public String getPushId() {
		return pushId;
	}
}
