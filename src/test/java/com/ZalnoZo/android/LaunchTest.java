/*
 * Robolectric tests of launch and the photo round trip. They check that the splash screen waits
 * two seconds before starting the main screen and the push service, that the main screen opens its
 * first tab, and that a photo picked from the album travels from the record form through
 * ShotActivity and back, scaled and JPEG-encoded. A final test drives the camera path with data
 * that decodes to no image and then cancels.
 */
package com.ZalnoZo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void splashStartsTravelAndPushServiceAfterTwoSeconds() {
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Advancing the main looper by 2000 ms runs the delayed hand-off; before that no activity
		// has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(travel.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PushService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The splash stores screen metrics in travel's static fields; other tests set these same
		// fields by hand before building travel.
		assertEquals(320, travel.screenWidth);
		assertEquals(470, travel.screenHeight);
		assertEquals(1f, travel.Scale, 0f);
	}

	@Test
	public void mainScreenOpensTheFirstTab() {
		// Statics are set explicitly so the home URL, which depends on screen height, does not
		// rest on test order.
		travel.screenHeight = 470;
		travel.Scale = 1f;
		travel main = Robolectric.buildActivity(travel.class).setup().get();
		WebView web = (WebView)main.findViewById(R.id.mainWebView);
		assertEquals("http://localhost:8080/home/districts/", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void albumPhotoReturnsToTheRecordForm() throws Exception {
		RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
		MacButton shotButton = (MacButton)record.findViewById(R.id.recordShotButton);
		shotButton.performClick();
		// The intent RecordActivity launched for a result is reused both to build ShotActivity and
		// to deliver the result back later.
		Intent shotIntent = shadowOf(record).getNextStartedActivityForResult().intent;
		ShotActivity shot = Robolectric.buildActivity(ShotActivity.class, shotIntent).setup().get();
		shot.findViewById(R.id.albumButton).performClick();
		Intent pick = shadowOf(shot).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// With a width limit of 640 and a height limit of at least 400, the rate is 640 / 1600 =
		// 0.4, which gives the 640x400 asserted below.
		Bitmap large = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		large.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Registering the PNG bytes makes openInputStream on this URI return them, as the picker's
		// content provider would.
		shadowOf(resolver).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		// Delivers RESULT_OK with the URI as if the picker had returned, which runs ShotActivity's
		// onActivityResult.
		shadowOf(shot).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

		assertTrue(shot.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shot).getResultCode());
		byte[] jpeg = shadowOf(shot).getResultIntent().getByteArrayExtra("IMAGEDATA");
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(640, photo.getWidth());
		assertEquals(400, photo.getHeight());

		// The returned intent goes back to the record form, which then shows the photo as the shot
		// button's icon and reveals the remove button.
		shadowOf(record).receiveResult(shotIntent, Activity.RESULT_OK, shadowOf(shot).getResultIntent());
		assertNotNull(shotButton.getIcon());
		assertEquals(View.VISIBLE, record.findViewById(R.id.removeRecordPhotoButton).getVisibility());
	}

	@Test
	public void cameraCaptureOfNoImageReturnsNothingAndCancelCloses() {
		// Without this, decoding the capture would produce a bitmap and the screen would finish;
		// the isFinishing check below relies on a null decode.
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as a phone decodes: no image from no data
		// PHOTOMAXSIZE is static and mutable, so the value set here stays for later tests in the
		// same run.
		RecordActivity.PHOTOMAXSIZE = new int[]{640, 480};
		ShotActivity shot = Robolectric.buildActivity(ShotActivity.class).setup().get();
		SurfaceView surface = (SurfaceView)shot.findViewById(R.id.cameraSurface);
		// Called by hand so the camera is opened and the capture click reaches takePicture.
		shot.surfaceCreated(surface.getHolder());
		shot.findViewById(R.id.captureButton).performClick();
		assertFalse(shot.isFinishing());
		shot.findViewById(R.id.cancelShotButton).performClick();
		assertTrue(shot.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(shot).getResultCode());
		// Releases the camera opened above.
		shot.surfaceDestroyed(surface.getHolder());
	}
}
