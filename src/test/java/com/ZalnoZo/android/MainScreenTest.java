/*
 * Robolectric tests of the main travel screen: tab touches and URL-driven tab selection, link
 * routing, the back button and exit dialog, check-in, the options menu, JavaScript dialogs, load
 * errors and location updates. Before each test, open resets travel's shared static fields and the
 * member's passport, enables both location providers, and then builds a visible travel, keeping
 * its WebView, shadow and toolbar in fields. Because travel's state is static, each test depends
 * on this reset rather than on what earlier tests left behind. Helpers send real touch events and
 * press dialog buttons, and they flush the main looper so posted callbacks run before the asserts.
 */
package com.ZalnoZo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private static final String HOME = "http://localhost:8080/home/";
	private travel main;
	private WebView web;
	private ShadowWebView shadowWeb;
	private Toolbar toolbar;

	@Before
	public void open() {
		travel.screenWidth = 320;
		travel.screenHeight = 470;
		travel.Scale = 1f;
		// Each test starts with disabledEvent true, the state in which the tab-touch test expects
		// touches to be ignored until a page finishes.
		travel.disabledEvent = true;
		travel.userLocation = null;
		travel.member.setPassport("");
		// Providers are enabled before travel is built so that the location test can feed fixes
		// from both GPS and network.
		ShadowLocationManager locations = shadowOf((LocationManager)RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		main = Robolectric.buildActivity(travel.class).setup().visible().get();
		web = (WebView)main.findViewById(R.id.mainWebView);
		shadowWeb = shadowOf(web);
		toolbar = (Toolbar)main.findViewById(R.id.toolbar);
	}

	/**
	 * Sends a down and an up event at the view's centre through the activity rather than calling
	 * performClick, so the touch goes through the screen's own touch handling.
	 */
	private void touch(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Idling the main looper after the click lets callbacks that the dialog posted run before the
	 * test asserts.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void largeScreenLoadsThePadSite() {
		assertEquals(HOME + "districts/", shadowWeb.getLastLoadedUrl());
		// A height of 2000 switches the site to the /pad/ prefix, while the 470 used by open loads
		// the phone site under /home/.
		travel.screenHeight = 2000;
		travel pad = Robolectric.buildActivity(travel.class).setup().get();
		assertEquals("http://localhost:8080/pad/home/districts/", shadowOf((WebView)pad.findViewById(R.id.mainWebView)).getLastLoadedUrl());
		// Building travel again at scale 2.5 leaves URL_BASE at the host root with no site prefix.
		travel.Scale = 2.5f;
		Robolectric.buildActivity(travel.class).setup();
		assertEquals("http://localhost:8080/", travel.URL_BASE);
	}

	@Test
	public void tabTouchLoadsItsPageOnlyAfterAPageHasFinished() {
		ToolbarButton members = (ToolbarButton)main.findViewById(R.id.tabMembers);
		// The first touch is ignored because no page has finished yet: the URL is unchanged and
		// the toolbar stays on index 0.
		touch(members);
		assertEquals(HOME + "districts/", shadowWeb.getLastLoadedUrl());
		assertEquals(0, toolbar.getSelectedIndex());
		// Once a page reports finished, the same touch loads the members page and makes that tab
		// current.
		shadowWeb.getWebViewClient().onPageFinished(web, HOME + "districts/");
		touch(members);
		assertEquals(HOME + "members/", shadowWeb.getLastLoadedUrl());
		assertSame(members, toolbar.getCurrent());
	}

	@Test
	public void urlKeysSelectTheirTab() {
		// Each case pairs a path under HOME with the tab it should select. The cases show that the
		// match ignores case ("BOOK/"), that deeper paths still select their tab, and that an
		// unknown key or a key without its trailing slash ("districts") selects nothing.
		String[][] cases = {{"members/7/", "tabMembers"}, {"account/", "tabAccount"}, {"BOOK/hotels/", "tabBook"},
			{"search/q/", "tabSearch"}, {"districts/x/", "tabSights"}, {"unknown/", null}, {"districts", null}};
		for (String[] c : cases) {
			main.setToolbarFromUrl(HOME + c[0]);
			// The path is passed as the assertion message so a failure names its case; the current
			// tab is compared by resource entry name.
			assertEquals(c[0], c[1], toolbar.getCurrent() == null ? null : main.getResources().getResourceEntryName(toolbar.getCurrent().getId()));
		}
		main.setToolbarFromUrl(HOME + "members/");
		// A URL outside HOME clears the selection even though a tab was selected just before.
		main.setToolbarFromUrl("http://localhost:8080/about/");
		assertNull(toolbar.getCurrent());
	}

	@Test
	public void linksGoToDialerPlayerWebViewOrOutside() {
		WebViewClient client = shadowWeb.getWebViewClient();
		// A tel: link is handled (true) and opens the dialer with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:021-5555"));
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-5555", dial.getDataString());

		// The media title comes from travel.mainWebView's title, so a stub with a fixed title
		// replaces it; " Great Wall walk | ZalnoZo" becomes "Great Wall walk", trimmed and cut at
		// " | ".
		travel.mainWebView = new WebView(main) {
			@Override
			public String getTitle() {
				return " Great Wall walk | ZalnoZo";
			}
		};
		// A .3gp link opens MediaActivity with the URL and title as extras.
		client.shouldOverrideUrlLoading(web, HOME + "videos/wall.3gp");
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(HOME + "videos/wall.3gp", video.getStringExtra("mediaUrl"));
		assertEquals("Great Wall walk", video.getStringExtra("mediaTitle"));

		// An in-site link loads in the WebView, selects the matching tab and starts no activity.
		client.shouldOverrideUrlLoading(web, HOME + "book/hotels/");
		assertEquals(HOME + "book/hotels/", shadowWeb.getLastLoadedUrl());
		assertSame(main.findViewById(R.id.tabBook), toolbar.getCurrent());
		assertNull(shadowOf(main).getNextStartedActivity());

		// A link to another host opens outside the app with ACTION_VIEW.
		client.shouldOverrideUrlLoading(web, "https://example.org/page");
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://example.org/page", outside.getDataString());
	}

	@Test
	public void backGoesBackThenAsksToExit() {
		// Two history entries let the back button go back once; afterwards the button hides until
		// a finished page leaves history to go back to.
		shadowWeb.pushEntryToHistory(HOME + "districts/");
		shadowWeb.pushEntryToHistory(HOME + "book/");
		View back = main.findViewById(R.id.backButton);
		back.performClick();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertEquals(View.INVISIBLE, back.getVisibility());
		shadowWeb.pushEntryToHistory(HOME + "members/");
		shadowWeb.getWebViewClient().onPageFinished(web, HOME + "members/");
		assertEquals(View.VISIBLE, back.getVisibility());
		back.performClick();
		assertEquals(View.INVISIBLE, back.getVisibility());

		// With no history left, the back key is consumed and raises the exit confirmation: the
		// negative button keeps the screen, the positive finishes it.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.CONFRIM_EXIT), shadowOf(exit).getMessage().toString());
		click(exit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}

	@Test
	public void checkInNeedsASignedInMember() {
		View checkin = main.findViewById(R.id.checkinButton);
		// With an empty passport, check-in sends the guest to the sign-in page instead.
		checkin.performClick();
		assertEquals(HOME + "account/signin/", shadowWeb.getLastLoadedUrl());
		travel.member.set("PASSPORT", "traveller");
		checkin.performClick();
		assertEquals(HOME + "account/checkin/", shadowWeb.getLastLoadedUrl());
		assertSame(main.findViewById(R.id.tabAccount), toolbar.getCurrent());
	}

	@Test
	public void menuItemsDoTheirJobs() {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The menu order is fixed; the indices used below depend on it.
		String[] titles = {"Footmark", "Help", "EULA", "Sign in", "Exit"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}
		travel.member.set("PASSPORT", "traveller");
		// Footmark returns false and opens RecordActivity for a signed-in member.
		assertFalse(main.onOptionsItemSelected(menu.getItem(0)));
		assertEquals(RecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onOptionsItemSelected(menu.getItem(1));
		// Help clears the WebView cache, disk files included, before loading the help page.
		assertTrue(shadowWeb.wasClearCacheCalled() && shadowWeb.didClearCacheIncludeDiskFiles());
		assertEquals(HOME + "help/", shadowWeb.getLastLoadedUrl());
		main.onOptionsItemSelected(menu.getItem(2));
		Intent eula = shadowOf(main).getNextStartedActivity();
		assertEquals(DocumentActivity.class.getName(), eula.getComponent().getClassName());
		assertEquals(main.getString(R.string.DOCUMENTCONTENT_EULA), eula.getStringExtra("content"));
		assertEquals(main.getString(R.string.DOCUMENTTITLE_EULA), eula.getStringExtra("title"));
		// Sign in loads the sign-in page even though a passport is set.
		main.onOptionsItemSelected(menu.getItem(3));
		assertEquals(HOME + "account/signin/", shadowWeb.getLastLoadedUrl());
		assertFalse(main.isFinishing());
		main.onOptionsItemSelected(menu.getItem(4));
		assertTrue(main.isFinishing());
	}

	@Test
	public void pageDialogsAndErrors() {
		final List<Boolean> results = new ArrayList<Boolean>();
		// The receiver records the outcome of each JsResult that completes.
		JsResult.ResultReceiver receiver = r -> results.add(r.getResult());
		shadowWeb.getWebChromeClient().onJsAlert(web, HOME, "Saved", new JsResult(receiver));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved", shadowOf(dialog).getMessage().toString());
		// The alert's OK and the confirm's positive button both confirm, giving true twice.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		shadowWeb.getWebChromeClient().onJsConfirm(web, HOME, "Delete?", new JsResult(receiver));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(List.of(true, true), results);
		JsResult no = new JsResult(receiver);
		shadowWeb.getWebChromeClient().onJsConfirm(web, HOME, "Delete?", no);
		// The negative button cancels the confirm.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shadowOf(no).wasCancelled());
		JsResult alertBack = new JsResult(receiver), confirmBack = new JsResult(receiver);
		shadowWeb.getWebChromeClient().onJsAlert(web, HOME, "Saved", alertBack);
		// Backing out of either dialog cancels its JsResult; the looper is idled so the cancel
		// callbacks run before the check.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowWeb.getWebChromeClient().onJsConfirm(web, HOME, "Delete?", confirmBack);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(alertBack).wasCancelled() && shadowOf(confirmBack).wasCancelled());

		// An HTTP-style code such as 404 loads no error page, while a host lookup failure loads
		// one that carries WEBPAGE_UNAVAILABLE, uses the failing URL as base, and clears
		// disabledEvent.
		shadowWeb.getWebViewClient().onReceivedError(web, 404, "Not found", HOME + "gone/");
		assertNull(shadowWeb.getLastLoadDataWithBaseURL());
		shadowWeb.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "No host", HOME + "gone/");
		assertEquals(HOME + "gone/", shadowWeb.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowWeb.getLastLoadDataWithBaseURL().data.contains(main.getString(R.string.WEBPAGE_UNAVAILABLE)));
		assertFalse(travel.disabledEvent);

		// Closing the window sends the WebView back to HOME.
		shadowWeb.getWebChromeClient().onCloseWindow(web);
		assertEquals(HOME, shadowWeb.getLastLoadedUrl());
	}

	/**
	 * Builds a fix for the given provider at the given latitude, with a fixed longitude of 121.4
	 * and the current time.
	 */
	private static Location fix(String provider, double latitude) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(121.4);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static void send(ShadowLocationManager locations, Location location) {
		locations.simulateLocation(location);
		// Idling lets the listener callbacks posted to the main looper run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void locationUpdatesPreferGps() {
		// Before any fix arrives, the position is the text "null".
		assertEquals("null", travel.member.getCurrentPosition());
		ShadowLocationManager locations = shadowOf((LocationManager)main.getSystemService(Context.LOCATION_SERVICE));
		// A network fix is taken while there is no GPS fix; once a GPS fix arrives, a later
		// network fix (31.3) is ignored.
		send(locations, fix(LocationManager.NETWORK_PROVIDER, 31.1));
		assertEquals(31.1, travel.userLocation.getLatitude(), 0);
		send(locations, fix(LocationManager.GPS_PROVIDER, 31.2));
		send(locations, fix(LocationManager.NETWORK_PROVIDER, 31.3));
		assertEquals(31.2, travel.userLocation.getLatitude(), 0);
		// The position is an object-literal string starting with coords, latitude and longitude in
		// that order.
		assertTrue(travel.member.getCurrentPosition().startsWith("{coords:{latitude:31.2,longitude:121.4,"));

		// While GPS is disabled its fix (31.4) is not applied; after it is enabled again, GPS
		// fixes are taken once more (31.5).
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		send(locations, fix(LocationManager.GPS_PROVIDER, 31.4));
		assertEquals(31.2, travel.userLocation.getLatitude(), 0);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		send(locations, fix(LocationManager.GPS_PROVIDER, 31.5));
		assertEquals(31.5, travel.userLocation.getLatitude(), 0);
	}
}
