/*
 * Robolectric tests of push messaging. One test runs a local socket server that PushService
 * connects to; the server checks the two handshake lines, sends two malformed lines and then a
 * valid message, and holds the connection open until the main thread has seen the notification.
 * Other tests call ProcessMessage directly to check forced messages while the app runs and the
 * notification target of the newest message, and they drive PushDialogActivity's buttons, the boot
 * receiver, and the reconnect backoff read from the service's log. The app-running flag is shared
 * through travel's preferences, and setRunning writes it before the service or dialog reads it.
 */
package com.ZalnoZo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Each field is traced below: alert to the dialog and content text, notify to the ticker, url
	 * to both intents, vibrator to the pattern, and sound to the media player.
	 */
	private static final String MESSAGE = "{\"alert\":\"Autumn tours are open for booking now\",\"notify\":\"New autumn tours\","
		+ "\"url\":\"http://localhost:8080/home/book/autumn/\",\"vibrator\":\"true\",\"sound\":\"ring\"}";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private void setRunning(boolean running) {
		// Writes the APP_RUNNING flag into travel's preferences; when it is true, only forced
		// messages are shown.
		app.getSharedPreferences(travel.class.getName(), Context.MODE_PRIVATE).edit().putBoolean("APP_RUNNING", running).commit();
	}

	private Notification notification() {
		// The service posts its notification under the id R.string.PUSH_NOTIFY_ID, so null means
		// nothing has been posted.
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.PUSH_NOTIFY_ID);
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageFromTheServerBecomesNotificationAndDialog() throws Exception {
		final List<String> received = new ArrayList<String>();
		final CountDownLatch release = new CountDownLatch(1);
		// Listens on the loopback port 8090 for the service's connection, with a backlog of 1.
		final ServerSocket server = new ServerSocket(8090, 1, InetAddress.getByName("127.0.0.1"));
		Thread thread = new Thread(() -> {
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				// The service sends two lines first, the acceptpush line with its push id and then
				// the encoding line, both checked below.
				received.add(in.readLine());
				received.add(in.readLine());
				OutputStream out = client.getOutputStream();
				// The two malformed lines come before the valid message; the service has to skip
				// them and still handle MESSAGE.
				out.write(("not json\n{broken\n" + MESSAGE + "\n").getBytes(StandardCharsets.UTF_8));
				// The socket stays open until the main thread has seen the notification, so the
				// connection is not closed while the message is being handled.
				received.add(release.await(5, TimeUnit.SECONDS) ? "released" : "timed out");
			} catch (Exception e) {
				received.add(e.toString());
			}
		});
		thread.start();
		// Registers a 200 ms duration for the default sound resource so the shadow player can
		// prepare it; the listener below collects each player the code creates.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.ZalnoZo.android/" + R.drawable.defaultsound), new ShadowMediaPlayer.MediaInfo(200, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		try {
			Robolectric.buildService(PushService.class).create();
			// the connection is kept open while the main thread goes on and the message is handled
			shadowOf(Looper.getMainLooper()).idle();
			// Polls for at most 500 × 10 ms = 5 s, because the message is read on the service's
			// own thread.
			for (int i = 0; i < 500 && notification() == null; i++) {
				Thread.sleep(10);
			}
			release.countDown();
			thread.join(5000);
		} finally {
			// Closing in finally frees port 8090 even when an assertion or wait fails.
			server.close();
		}
		String pushId = app.getSharedPreferences(travel.class.getName(), Context.MODE_PRIVATE).getString("APP_PUSHID", "");
		// The service created and stored a 36-character push id, the same one sent in the
		// acceptpush line.
		assertEquals(36, pushId.length());
		assertEquals(List.of("acceptpush " + pushId + " pushdomain.example", "encode utf8", "released"), received);

		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(PushDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals("Autumn tours are open for booking now", dialog.getStringExtra("alert"));
		assertEquals("http://localhost:8080/home/book/autumn/", dialog.getStringExtra("url"));
		// Exactly one dialog is started; the malformed lines start nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		Notification notification = notification();
		// The 16-character notify text comes out as its first 13 characters plus "...", and the
		// 37-character alert as its first 28 plus "...".
		assertEquals("New autumn to...", notification.tickerText.toString());
		assertEquals("Autumn tours are open for bo...", shadowOf(notification).getContentText().toString());
		// Tapping the notification opens travel with the message URL.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(travel.class.getName(), open.getComponent().getClassName());
		assertEquals("http://localhost:8080/home/book/autumn/", open.getStringExtra("url"));
		// The "ring" sound value plays the defaultsound resource, and the player is started.
		assertEquals(R.drawable.defaultsound, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// With vibrator set to true, the pattern waits 0 ms, vibrates 500, pauses 300 and vibrates
		// 500.
		assertArrayEquals(new long[]{0, 500, 300, 500}, shadowOf((Vibrator)app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void dialogViewOpensTravelWithTheUrl() {
		Intent intent = new Intent(app, PushDialogActivity.class).putExtra("alert", "Look").putExtra("url", "http://localhost:8080/home/book/autumn/");
		PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Look", shadowOf(dialog).getMessage().toString());
		// The positive button finishes the dialog and starts travel; building travel from that
		// intent loads the URL.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(travel.class.getName(), open.getComponent().getClassName());
		travel main = Robolectric.buildActivity(travel.class, open).setup().get();
		assertEquals("http://localhost:8080/home/book/autumn/", shadowOf((WebView)main.findViewById(R.id.mainWebView)).getLastLoadedUrl());
	}

	@Test
	public void bootStartsPushServiceAndOtherActionsDoNot() {
		// An unrelated broadcast starts nothing; only boot completion starts the service.
		app.sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void runningAppGetsOnlyForcedMessages() {
		setRunning(true);
		PushService service = Robolectric.buildService(PushService.class).create().get();
		// While the app runs, a message without force gives neither a dialog nor a notification.
		service.ProcessMessage("{\"alert\":\"Quiet\",\"notify\":\"Quiet\"}");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(notification());
		// A force value of "TRUE" in capitals is still honoured, and short texts pass through
		// untruncated.
		service.ProcessMessage("{\"alert\":\"Loud\",\"notify\":\"Short\",\"force\":\"TRUE\"}");
		assertEquals("Loud", shadowOf(app).getNextStartedActivity().getStringExtra("alert"));
		assertEquals("Short", notification().tickerText.toString());
		assertEquals("Loud", shadowOf(notification()).getContentText().toString());
	}

	@Test
	public void laterNotificationOpensItsOwnUrlAndParams() {
		PushService service = Robolectric.buildService(PushService.class).create().get();
		service.ProcessMessage("{\"notify\":\"One\",\"url\":\"http://localhost:8080/home/book/1/\"}");
		// The second message carries params; the notification's intent holds its URL and params,
		// not those of the first message.
		service.ProcessMessage("{\"alert\":\"Two\",\"notify\":\"Two\",\"url\":\"http://localhost:8080/home/book/2/\",\"params\":\"id=2\"}");
		assertEquals("id=2", shadowOf(app).getNextStartedActivity().getStringExtra("params"));
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals("http://localhost:8080/home/book/2/", open.getStringExtra("url"));
		assertEquals("id=2", open.getStringExtra("params"));
	}

	@Test
	public void dialogOffersViewAndCancelOrOnlyOk() {
		setRunning(true);
		// An empty url hides the positive (view) button; the negative button finishes without
		// starting anything.
		Intent intent = new Intent(app, PushDialogActivity.class).putExtra("alert", "Hi").putExtra("url", "");
		PushDialogActivity activity = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		intent.putExtra("url", "http://localhost:8080/home/");
		activity = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Once a travel has been built, the positive button loads the URL into travel.mainWebView.
		Robolectric.buildActivity(travel.class).setup();
		activity = Robolectric.buildActivity(PushDialogActivity.class, intent).setup().get();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertEquals("http://localhost:8080/home/", shadowOf(travel.mainWebView).getLastLoadedUrl());
	}

	@Test
	public void reconnectDelayGrowsToTheTimeout() {
		Robolectric.buildService(PushService.class).create();
		// Earlier tests can leave PushService loopers behind, so the one whose thread has the
		// highest id is taken as this service's.
		Looper connection = null; // the newest service's connection thread
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("PushService") && (connection == null || looper.getThread().getId() > connection.getThread().getId())) {
				connection = looper;
			}
		}
		List<String> delays = new ArrayList<String>();
		// Each 60 s step is at least the longest delay, so every retry fires once per step.
		for (int i = 0; i < 14; i++) {
			shadowOf(connection).idleFor(Duration.ofSeconds(60));
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushService")) {
			if (item.msg.contains("Reconnect after")) {
				// Dropping non-digits from each log message leaves the delay in milliseconds.
				delays.add(item.msg.replaceAll("\\D", ""));
			}
		}
		// The delay grows by 5000 ms per attempt and stays at 60000 from the twelfth attempt on.
		assertEquals(List.of("5000", "10000", "15000", "20000", "25000", "30000", "35000", "40000", "45000", "50000", "55000", "60000", "60000", "60000"), delays.subList(0, 14));
	}
}
