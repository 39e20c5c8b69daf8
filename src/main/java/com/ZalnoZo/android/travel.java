/*
 * Hosts the app's single web view and surrounds it with native controls: a tab toolbar, back,
 * check-in and record buttons, JavaScript dialogs and location tracking. onCreate loads strings,
 * URLs and tab key lists from resources into static fields, wires up the clients and listeners,
 * then selects the first tab and loads any URL passed in the launch intent. Link taps go through
 * the WebViewClient, which keeps same-site pages in the web view, hands phone, video and foreign
 * links to other activities, and keeps the selected tab in step with the URL. A static flag blocks
 * touch input until a page finishes or fails, and static fields let other classes reach the web
 * view, the member and the last location.
 */
package com.ZalnoZo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class travel extends Activity implements Toolbar.SelectIndexChangeListener {
	/**
	 * TOOLBARBACKGROUNDWIDTH is the divisor for the toolbar background scale in
	 * loadButtonBackgroundStyle.
	 */
	public static final int BACKGROUNDSTYLEWIDTH = 320, DEFAULTWIDTH = 320, TOOLBARBACKGROUNDWIDTH = 480; 
	// global
    public static boolean disabledEvent = true;
    public static WebView mainWebView = null;
    public static float Scale = 1f;
    public static int screenWidth, screenHeight;
    public static Member member = Member.GUEST;
    /**
     * Best known position, kept by locationListener; null until the first fix arrives.
     */
    public static Location userLocation = null;
	public static String CONFRIM_EXIT;
	public static String WEBPAGE_UNAVAILABLE;
	public static String URL_BASE, URL_HOME, URL_HELP, URL_ABOUT, URL_SIGNIN;
	public static String LOADING;
	public static String BUTTONTEXT_YES;
	public static String BUTTONTEXT_NO;
	public static String BUTTONTEXT_OK;
	public static String BUTTONTEXT_CANCEL;
	public static String BUTTONTEXT_APPLY;
	public static String BUTTONTEXT_RETRY;
	public static String BUTTONTEXT_SAVE;
	public final static String MOTO_TOKEN = null;
	/**
	 * Each array lists URL fragments: the first five map a path segment to a toolbar tab in
	 * setToolbarFromUrl, and URLKEY_video holds suffixes that route a link to MediaActivity.
	 */
	private String[] URLKEY_districts, URLKEY_members, URLKEY_account, URLKEY_book, URLKEY_search, URLKEY_video;
	// index 0: gps, index 1: network
	private int [] locationInv, locationMinDistance;
    private Toolbar toolbar;
    private ToolbarButton tabSights = null,  tabMembers = null, tabAccount = null, tabBook = null, tabSearch = null;
	private MacButton backButton, checkinButton, recordButton;
	private Toast processing;
    private LocationManager locationManager;
    /**
     * Shared by both providers; it is registered in startLocationListener and onProviderEnabled
     * and removed only in stopLocationListener.
     */
    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
        	if(location != null) {
        		// The first fix is copied so later set() calls change the field and not the
        		// provider's object. After that a GPS fix always replaces it, while a network fix
        		// replaces it only when the held fix is not from GPS; once a GPS fix is held,
        		// network fixes are ignored.
        		if(userLocation == null) {
        			userLocation = new Location(location);
				}
				else if(LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
					userLocation.set(location);
				}
				else if(!LocationManager.GPS_PROVIDER.equals(userLocation.getProvider())) {
					userLocation.set(location);
				}
        	}
        }
        public void onProviderDisabled(String provider) {
        	// The listener stays registered: removing it here stopped every provider for good, as
        	// onProviderEnabled could then never be called to start one again.
        }
        public void onProviderEnabled(String provider) {
        	long inv;
        	float distance;
            // A provider is taken as GPS only by a case-insensitive name match; any other name, or
            // null, takes the network interval and distance at index 1.
            if(provider != null && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
            	inv = locationInv[0];
            	distance = locationMinDistance[0];
            }
            else {
            	inv = locationInv[1];
            	distance = locationMinDistance[1];
            }
            locationManager.requestLocationUpdates(provider, inv, distance, this);
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    public MediaPlayer mediaPlayer = null;
	private WebViewClient mainWebClient = new WebViewClient() {
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Always returns true, so the WebView never loads a link by itself; site pages are
    		// loaded explicitly through view.loadUrl so the toolbar can be updated in the same
    		// step.
    		if(url != null) {
    			if(url.startsWith("tel:")) {
    				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        			startActivity(intent);
    			}
    			else if(UrlEndWith(URLKEY_video, url)) {
    				Intent intent = new Intent(travel.this, MediaActivity.class);
    				intent.putExtra(MediaActivity.MEDIAURL, url);
    				String title = mainWebView.getTitle();
    				if(title != null) {
    					// Keeps only the text before the first "|": a title of "Museum | Guide"
    					// becomes "Museum".
    					String[] titles = title.split("\\|");
    					if(titles.length > 0) {
    						title = titles[0].trim();
    					}
    				}
    				else {
    					title = "";
    				}
    				intent.putExtra(MediaActivity.MEDIATITLE, title);
    		        startActivity(intent);
    			}
    			else if(isSiteUrl(url)) {
					view.loadUrl(url);
					setToolbarFromUrl(url);
    			}
    			else {
    				try {
    					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    				}
    				catch(ActivityNotFoundException e) {
    					Log.w("travel", "No activity to open " + url);
    				}
    			}
    		}
            return true; 
        }
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			setToolbarFromUrl(url);
			// Shown on every page start and cancelled in onPageFinished, so it covers the time a
			// page takes to load.
			processing.show();
		}
    	@Override
    	public void onPageFinished(WebView view, String url) {
		    // Re-reads member state from each page once it has loaded. The back button is only
		    // shown here; OnHistoryBack hides it when the history runs out.
		    member.FromWebView(view);
			if(view.canGoBack()) {
				backButton.setVisibility(View.VISIBLE);
			}
			disabledEvent = false; // re-enable event
		    processing.cancel();
    	}
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		// WebViewClient error codes are negative, so every reported load error replaces the
    		// page with the prepared unavailable-page HTML and turns touch input back on.
    		if(errorCode < 0) {
				view.loadDataWithBaseURL(failingUrl, WEBPAGE_UNAVAILABLE, "text/html", "utf-8", null);
				disabledEvent = false; // re-enable event
			}
    	}
    };
    private WebChromeClient mainWebChromeCLient = new WebChromeClient() {
    	@Override
    	public void onCloseWindow(WebView window) {
    		window.loadUrl(URL_HOME);
    	}
    	// simulate javascript alert
    	@Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
    	{
    	    // Returning true tells the WebView the dialog is handled, and the page's script waits
    	    // on result; both OK and cancelling the dialog settle result so the script can go on.
    	    new AlertDialog.Builder(travel.this).setTitle(R.string.app_name).setMessage(message)
    	    .setPositiveButton(BUTTONTEXT_OK, new AlertDialog.OnClickListener(){
            	@Override
            	public void onClick(DialogInterface dlg, int whichButton)
            	{
            		result.confirm();
            	}
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            	public void onCancel(DialogInterface dlg) {
            		result.cancel();
            	}
            }).show();
            return true;
    	}
    	// simulate javascript confirm
    	@Override
    	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
    	{
    	    // Yes confirms, while No and cancelling with the back key both cancel, so every way of
    	    // closing the dialog settles result.
    	    new AlertDialog.Builder(travel.this).setTitle(R.string.app_name).setMessage(message)
    	    .setPositiveButton(BUTTONTEXT_YES, new AlertDialog.OnClickListener() {
	    		public void onClick(DialogInterface dlg, int whichButton) {
					result.confirm();
				}
			})
			.setNegativeButton(BUTTONTEXT_NO, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dlg, int whichButton) {			
					result.cancel();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dlg) {
					result.cancel();
				}
			}).show();
            return true;
    	}
    };
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); // No title
	    // Scale must reach MacButton and the background styles before setContentView inflates the
	    // buttons that use them.
	    MacButton.Scale = Scale; // Global
        loadButtonBackgroundStyle();
		Resources resource = getResources();
		setContentView(R.layout.main);
		// init URL to screen size
		if(screenHeight/Scale > 960f) {
			URL_BASE = resource.getString(R.string.URL_BASE_PAD);
		}
		else {
			URL_BASE = resource.getString(R.string.URL_BASE);
		}
		URL_HOME = URL_BASE + resource.getString(R.string.URL_HOME);
		URL_HELP = URL_BASE + resource.getString(R.string.URL_HELP); 
		URL_ABOUT = URL_BASE + resource.getString(R.string.URL_ABOUT);
		URL_SIGNIN = URL_BASE + resource.getString(R.string.URL_SIGNIN);
		LOADING = resource.getString(R.string.LOADING);
		BUTTONTEXT_YES = resource.getString(R.string.BUTTONTEXT_YES);
		BUTTONTEXT_NO = resource.getString(R.string.BUTTONTEXT_NO);
		BUTTONTEXT_OK = resource.getString(R.string.BUTTONTEXT_OK);
		BUTTONTEXT_CANCEL = resource.getString(R.string.BUTTONTEXT_CANCEL);
		BUTTONTEXT_APPLY = resource.getString(R.string.BUTTONTEXT_APPLY);
		BUTTONTEXT_RETRY = resource.getString(R.string.BUTTONTEXT_RETRY);
		BUTTONTEXT_SAVE = resource.getString(R.string.BUTTONTEXT_SAVE);
		locationInv = resource.getIntArray(R.array.LOCATION_INV);
		locationMinDistance = resource.getIntArray(R.array.LOCATION_MINDISTANCE);
		backButton = (MacButton) findViewById(R.id.backButton);
		checkinButton = (MacButton) findViewById(R.id.checkinButton);
		checkinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The button's value is a path appended to URL_BASE, and the page loads only when
			    // checkLogin finds the member logged in; otherwise checkLogin has already opened
			    // the sign-in page.
			    String url = URL_BASE + checkinButton.getValue();
			    if(checkLogin(url)) {
					mainWebView.loadUrl(url);
					toolbar.setSelectedButton(tabAccount);
			    }
			}
		});
	    backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OnHistoryBack();
			}
		});
	    // APP_RUNNING is true from here until onDestroy writes false.
	    SharedPreferences settings = getSharedPreferences(travel.class.getName(), MODE_PRIVATE); 
	    settings.edit().putBoolean("APP_RUNNING", true).commit();
	    member.setContext(this);
	    mainWebView = (WebView) findViewById(R.id.mainWebView);
	    WebSettings webViewSettings = mainWebView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);  	// Enabled Javascript
		webViewSettings.setLightTouchEnabled(true);
		processing = Toast.makeText(getApplicationContext(), R.string.PROCESSING, Toast.LENGTH_LONG);
		processing.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 50);
		mainWebView.setWebViewClient(mainWebClient);
		Member.ExtendName = resource.getString(R.string.JAVASCRIPT_EXTENDS_MEMBER);
		// Exposes the member object to page JavaScript under a name read from resources;
		// onPageFinished reads the member back from each page.
		mainWebView.addJavascriptInterface(member, Member.ExtendName);
		mainWebView.setWebChromeClient(mainWebChromeCLient);
		mainWebView.setHorizontalScrollbarOverlay(false);
		mainWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
	    toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbar.initialize();
	    tabSights = (ToolbarButton) findViewById(R.id.tabSights);
	    tabMembers = (ToolbarButton) findViewById(R.id.tabMembers);
	    tabAccount = (ToolbarButton) findViewById(R.id.tabAccount);
	    tabBook = (ToolbarButton) findViewById(R.id.tabBook);
	    tabSearch = (ToolbarButton) findViewById(R.id.tabSearch);
	    toolbar.setOnSelectIndexChangeListener(this);
	
		recordButton = (MacButton) findViewById(R.id.recordButton);
		recordButton.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	if(travel.checkLogin(null)) {
				    Intent intent = new Intent(travel.this, RecordActivity.class);
					travel.this.startActivity(intent);
		    	}
			}
		});	
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

	    // Runs before the URLKEY arrays are loaded; StringIsInArray returns false for a null
	    // array, so any toolbar update made before then simply selects no tab.
	    toolbar.select(0);
	    // A URL from the launch intent is loaded after the first tab has been selected.
	    String pushUrl = getIntent().getStringExtra("url");
	    if(pushUrl != null && pushUrl.length() > 0) {
	    	mainWebView.loadUrl(pushUrl); // from a push message's View or notification
	    }
		URLKEY_districts = resource.getStringArray(R.array.URLKEY_districts);
		URLKEY_members = resource.getStringArray(R.array.URLKEY_members);
		URLKEY_account = resource.getStringArray(R.array.URLKEY_account);
		URLKEY_book = resource.getStringArray(R.array.URLKEY_book);
		URLKEY_search = resource.getStringArray(R.array.URLKEY_search);
		URLKEY_video = resource.getStringArray(R.array.URLKEY_video);
		
		WEBPAGE_UNAVAILABLE = resource.getString(R.string.WEBPAGE_UNAVAILABLE);
		CONFRIM_EXIT = resource.getString(R.string.CONFRIM_EXIT);
		// The plain message read above is wrapped here in a full HTML page that onReceivedError
		// shows in place of a failed page.
		WEBPAGE_UNAVAILABLE = "<html><body style=\"background:#808080\"><p style=\"color:#FFF;position:absolute;top:150px;margin:0 10px\">"
			+ WEBPAGE_UNAVAILABLE + "</p></body></html>";
		
		// Needs locationInv and locationMinDistance, which were loaded earlier in onCreate.
		startLocationListener();
	}
	public void startLocationListener() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only providers that are enabled now are registered; a provider enabled later is
        // registered through onProviderEnabled.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationInv[0], locationMinDistance[0], locationListener);
        }
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, locationInv[1], locationMinDistance[1], locationListener);
        }
	}
	public void stopLocationListener() {
		locationManager.removeUpdates(locationListener);
	}
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
		// While events are disabled, the touch is not passed on and true is returned, so it is
		// consumed. Once enabled, the touch is dispatched and false is returned whatever the views
		// did with it.
		if(disabledEvent == false) {
			super.dispatchTouchEvent(event);
		}
        return disabledEvent;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
	    SharedPreferences settings = getSharedPreferences(travel.class.getName(), MODE_PRIVATE);
	    settings.edit().putBoolean("APP_RUNNING", false).commit();
		stopLocationListener();
    	int pid = android.os.Process.myPid();
    	Log.i("Extends", "Because of runonce failed, Application should kill process with id: " + pid);
        android.os.Process.killProcess(pid); 
    }
    /**
     * Lower-cases the URL, removes the URL_HOME prefix and takes the segment before the next "/".
     * For URL_HOME plus "shops/12" the key is "shops"; a key with no slash after it, or an empty
     * one, selects no tab.
     */
    public void setToolbarFromUrl(String url)
    {
		ToolbarButton selectedTab = null;
		if(url != null) {
			url = url.toLowerCase();
			// URL_HOME is not lower-cased, so it only matches if it is already lower case.
			if(url.startsWith(URL_HOME)) {
				url = url.substring(URL_HOME.length());
				int tabIndex = url.indexOf("/");
				if(tabIndex > 0) {
					url = url.substring(0, tabIndex);
					// The lists are checked in this order and the first match wins; when nothing
					// matches, null is passed to setSelectedButton.
					if(StringIsInArray(URLKEY_districts, url)) {
						selectedTab = tabSights;
					}
					else if(StringIsInArray(URLKEY_members, url)) {
						selectedTab = tabMembers;
					}
					else if(StringIsInArray(URLKEY_book, url)) {
						selectedTab = tabBook;
					}
					else if(StringIsInArray(URLKEY_account, url)) {
						selectedTab = tabAccount;
					}
    				else if(StringIsInArray(URLKEY_search, url)) {
						selectedTab = tabSearch;
					}
				}
			}
		}
		toolbar.setSelectedButton(selectedTab);
    }
	/**
	 * A URL counts as the site's own when its scheme and host equal URL_BASE's, ignoring case;
	 * port and path are not compared, so an http link is foreign when the base is https.
	 */
	private static boolean isSiteUrl(String url) {
		if(URL_BASE == null || url == null) {
			return false;
		}
		Uri base = Uri.parse(URL_BASE);
		Uri target = Uri.parse(url);
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
			&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost());
	}
	/**
	 * Returns true when sub ends with any non-null entry, or when an entry and sub are both null;
	 * a null or empty array gives false.
	 */
	private static boolean UrlEndWith(String[] url, String sub) {
		if(url == null || url.length == 0) {
			return false;
		}
		for(String string: url) {
			if(string == null) {
				if(sub == null) {
					return true;
				}
			}
			else if(sub.endsWith(string)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Exact, case-sensitive membership test, where a null entry matches only a null string; a null
	 * or empty array gives false.
	 */
	private static boolean StringIsInArray(String[] array, String string) {
		if(array == null || array.length == 0) {
			return false;
		}
		for(String str: array) {
			if(str == null) {
				if(string == null) {
					return true;
				}
			}
			else if(str.equals(string)) {
				return true;
			}
		}
		return false;
	}
	public void loadButtonBackgroundStyle() {
		Resources resource = getResources();
		// The four button styles share one bitmap and the global Scale.
		float bgScale = Scale;
		// Background Styles
		Bitmap defaultBitmap = BitmapFactory.decodeResource(resource, R.drawable.bg_button);
		ButtonBackgroundStyle.Small = new ButtonBackgroundStyle(defaultBitmap, resource.getIntArray(R.array.smallButton));
		ButtonBackgroundStyle.Small.setBackgroundScale(bgScale);
		ButtonBackgroundStyle.FirstRadioButton = new ButtonBackgroundStyle(defaultBitmap, resource.getIntArray(R.array.firstRadioButton));
		ButtonBackgroundStyle.FirstRadioButton.setBackgroundScale(bgScale);
		ButtonBackgroundStyle.RadioButton = new ButtonBackgroundStyle(defaultBitmap, resource.getIntArray(R.array.radioButton));
		ButtonBackgroundStyle.RadioButton.setBackgroundScale(bgScale);
		ButtonBackgroundStyle.LastRadioButton = new ButtonBackgroundStyle(defaultBitmap, resource.getIntArray(R.array.lastRadioButton));
		ButtonBackgroundStyle.LastRadioButton.setBackgroundScale(bgScale);
		
		// The toolbar scales to the screen width over 480, capped at 0.66667: a width of 320 gives
		// 0.66667, 240 gives 0.5, and 480 would give 1.0 but is cut to 0.66667.
		bgScale = screenWidth / (float) TOOLBARBACKGROUNDWIDTH;
		if(bgScale > 0.66667f) {
			bgScale = 0.66667f;
		}
		defaultBitmap = BitmapFactory.decodeResource(resource, R.drawable.bg_toolbarbutton);
		ButtonBackgroundStyle.Toolbar = new ButtonBackgroundStyle(defaultBitmap, resource.getIntArray(R.array.toolbarButton));
		ButtonBackgroundStyle.Toolbar.setBackgroundScale(bgScale);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
            // OnHistoryBack returns true whenever the web view exists, so the back key is then
            // always consumed and leaving the app goes through the exit dialog.
            if(OnHistoryBack()) {
				return true; // stay in 
			}
        }
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Steps back in the web view's history when it can and hides the back button once no history
	 * remains; with no history it asks for confirmation, and Yes finishes the activity.
	 */
	public boolean OnHistoryBack() {
		boolean processed = false;
		if(mainWebView != null) {
			if(mainWebView.canGoBack()) {
				mainWebView.goBack();
				if(!mainWebView.canGoBack()) {
					backButton.setVisibility(View.INVISIBLE);
				}
			}
			else {
			    new AlertDialog.Builder(travel.this).setTitle(R.string.app_name).setMessage(CONFRIM_EXIT)
			    .setPositiveButton(BUTTONTEXT_YES, new AlertDialog.OnClickListener() {
		    		public void onClick(DialogInterface dlg, int whichButton) {
		    			finish();
					}
				})
				.setNegativeButton(BUTTONTEXT_NO, new AlertDialog.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichButton) {			
					}
				}).show();
			}
			processed = true;
		}
		return processed;
	}
	@Override
	public void OnSelectIndexChanged(Toolbar sender, int oldIndex, int newIndex) {
		// Because of Pre-Change
	}
	@Override
	public boolean OnSelectIndexPreChange(Toolbar sender, int oldIndex, int newIndex) {
		// Loading the tab's page happens before the selection changes; the tab's value is a path
		// appended to URL_BASE, and returning true lets the change go ahead.
		ToolbarButton pressedButton = (ToolbarButton) sender.getChildAt(newIndex);
		if(pressedButton != null) {
			String url = URL_BASE + pressedButton.getValue();
			if(MOTO_TOKEN != null && MOTO_TOKEN.length() > 0) {
				url += "?_ticket=" + MOTO_TOKEN;
			}
			mainWebView.loadUrl(url);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MainMenu.AddMenus(menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	super.onOptionsItemSelected(item);
    	MainMenu.MenuAction(this, item);
		// Always returns false whatever MainMenu did with the item.
		return false;
	}
	@Override
    protected void onStart() {
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the push notification each time the activity comes into view.
        nm.cancel(R.string.PUSH_NOTIFY_ID);
		super.onStart();
	}
	/**
	 * Returns true when the member is logged in; otherwise loads the sign-in page in the shared
	 * web view and returns false, so callers act only on true.
	 */
	public static boolean checkLogin(String backUrl) {
		boolean logged;
		if(member.isLogined()) {
			logged = true;
		} else {
			mainWebView.loadUrl(URL_SIGNIN); // no login, show signIn
			logged = false;
		}
		return logged;
	}
}
