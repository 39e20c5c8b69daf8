package com.ZalnoZo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: it plays Android's part and starts the app as a phone would, from the manifest's
 * launcher, then prints what shows (with the stand-ins in stubs/ up, a push message too). Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("launcher: " + splash.getClass().getSimpleName() + ", screen " + travel.screenWidth + "x" + travel.screenHeight + ", scale " + travel.Scale);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().visible().get();
		Intent service = shadowOf(splash).getNextStartedService();
		Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
		shadowOf(Looper.getMainLooper()).idle();
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper()) {
				shadowOf(looper).idle(); // the push connection's thread: returns once the connection has ended
			}
		}
		System.out.println("screen: " + main.getClass().getSimpleName() + (splash.isFinishing() ? ", splash finished" : ""));
		System.out.println("service: " + service.getComponent().getShortClassName() + ", push id " + context.getSharedPreferences(travel.class.getName(), Context.MODE_PRIVATE).getString("APP_PUSHID", ""));
		Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (pushed != null) {
			System.out.println("push: " + pushed.getComponent().getShortClassName() + " \"" + pushed.getStringExtra("alert") + "\" " + pushed.getStringExtra("url"));
		}
		System.out.println("url: " + shadowOf((WebView)main.findViewById(R.id.mainWebView)).getLastLoadedUrl());
	}
}
