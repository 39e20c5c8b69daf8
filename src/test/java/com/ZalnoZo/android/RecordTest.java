/*
 * Robolectric tests of posting a record and of the client helpers behind it. A local HttpServer
 * answers each request with the status and body held in the volatile fields, and records its path,
 * cookie and decoded form fields in requests, which the tests then assert on. openRecordForm
 * points travel.URL_BASE at that server after travel is built and opens the form through the main
 * screen's record button, and post submits the form and waits for the outcome. Further tests cover
 * guests, binding the push id for a new member, the success check, query encoding and how
 * JSONService dispatches messages.
 */
package com.ZalnoZo.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {
	private HttpServer server;
	/**
	 * Filled on the server's threads and read by the test, hence the lock around additions.
	 */
	private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();
	/**
	 * Status and body are volatile because the test changes them while the server thread reads
	 * them.
	 */
	private volatile int status = 200;
	private volatile String body = "true";

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which openRecordForm reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<String, String>();
			form.put("path", exchange.getRequestURI().getPath());
			form.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
			// Values are URL-decoded but names are not, and a pair without '=' maps its name to
			// null.
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] nameValue = pair.split("=", 2);
				form.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : null);
			}
			synchronized (requests) {
				requests.add(form);
			}
			byte[] answer = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		// Every test starts signed in with cookie sid=42; stopServer clears the passport again.
		travel.member.set("PASSPORT", "traveller");
		travel.member.setCookie("sid=42");
		travel.userLocation = null;
	}

	@After
	public void stopServer() {
		server.stop(0);
		travel.member.setPassport("");
	}

	private RecordActivity openRecordForm() {
		travel main = Robolectric.buildActivity(travel.class).setup().get();
		// URL_BASE is set after travel is built, because building travel sets URL_BASE.
		travel.URL_BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		main.findViewById(R.id.recordButton).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(RecordActivity.class, intent).setup().visible().get();
	}

	private void post(RecordActivity record, String text, int shareTab) throws InterruptedException {
		((EditText)record.findViewById(R.id.recordContent)).setText(text);
		((Toolbar)record.findViewById(R.id.recordShare)).select(shareTab);
		// The request count before posting lets the final assertion check that a new request
		// arrived.
		int answered = requests.size();
		record.findViewById(R.id.postRecordButton).performClick();
		long end = System.currentTimeMillis() + 10000;
		// The post runs in the background and reports on the main looper, so the loop idles it
		// every 20 ms until the form finishes or a toast appears, for at most 10 s.
		while (!record.isFinishing() && ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A null body marks a stopped server, where no request can arrive.
		assertTrue(requests.size() > answered || body == null);
	}

	private String toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void recordIsPostedWithItsFieldsAndCookie() throws Exception {
		travel.userLocation = new Location("gps");
		travel.userLocation.setLatitude(31.5);
		travel.userLocation.setLongitude(121.25);
		travel.userLocation.setAccuracy(8f);
		RecordActivity record = openRecordForm();
		// Share tab 2 is sent as share code "3".
		post(record, "Sunset at the Bund", 2);
		Map<String, String> form = requests.get(0);
		assertEquals("/ClientService/UserRecord", form.get("path"));
		assertEquals("sid=42", form.get("cookie"));
		assertEquals("Sunset at the Bund", form.get("record"));
		assertEquals("3", form.get("share"));
		// Latitude, longitude and accuracy of travel.userLocation are sent as text, so 8f arrives
		// as "8.0".
		assertEquals("31.5", form.get("lat"));
		assertEquals("121.25", form.get("lng"));
		assertEquals("8.0", form.get("accuracy"));
		// Without a photo, no photo field is sent.
		assertNull(form.get("photo"));
		assertTrue(record.isFinishing());
		assertEquals(toast(R.string.SUCCESSE_RECORD), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoIsPostedAsBase64() throws Exception {
		RecordActivity record = openRecordForm();
		// Bytes with JPEG start and end markers, set directly on the form without going through
		// ShotActivity.
		byte[] jpeg = {(byte)0xFF, (byte)0xD8, (byte)0xFF, 1, 2, 3, (byte)0xFF, (byte)0xD9};
		record.photo = jpeg;
		// Empty text is accepted here because a photo is present.
		post(record, "", 0);
		// The posted photo equals the standard Base64 of the bytes with no line breaks.
		assertEquals(java.util.Base64.getEncoder().encodeToString(jpeg), requests.get(0).get("photo"));
		assertEquals("", requests.get(0).get("record"));
		assertTrue(record.isFinishing());
		assertEquals("aGk=", new JSONService().new NameBytesValuePair("photo", "aGk=").getValue());
	}

	@Test
	public void shareTabsMapToShareCodes() throws Exception {
		RecordActivity record = openRecordForm();
		// A false body keeps the form open so it can be posted twice; the toast reset stops post's
		// wait loop from ending at once on the old toast.
		body = "false";
		post(record, "a", 1);
		ShadowToast.reset();
		// Tab 1 gives share code "1", and tab -1, meaning no tab, gives "0".
		post(record, "b", -1);
		assertEquals("1", requests.get(0).get("share"));
		assertEquals("0", requests.get(1).get("share"));
	}

	@Test
	public void failedBodyErrorAndExceptionShowTheirToasts() throws Exception {
		RecordActivity record = openRecordForm();
		body = "false";
		// A body of "false" gives FAILED_RECORD, a 500 status gives ERROR_RECORD, and a stopped
		// server gives EXCEPTION_RECORD, with the form still open.
		post(record, "refused", 0);
		assertEquals(toast(R.string.FAILED_RECORD), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		status = 500;
		post(record, "broken", 0);
		assertEquals(toast(R.string.ERROR_RECORD), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		server.stop(0);
		body = null;
		post(record, "offline", 0);
		assertEquals(toast(R.string.EXCEPTION_RECORD), ShadowToast.getTextOfLatestToast());
		assertFalse(record.isFinishing());
	}

	@Test
	public void emptyFormIsRefusedAndCancelReturnsZero() {
		RecordActivity record = openRecordForm();
		// With no text and no photo the form is refused with a toast and nothing is sent; cancel
		// returns result code 0.
		record.findViewById(R.id.postRecordButton).performClick();
		assertEquals(toast(R.string.INVALIDATED_RECORD), ShadowToast.getTextOfLatestToast());
		assertTrue(requests.isEmpty());
		record.findViewById(R.id.cancelRecordButton).performClick();
		assertEquals(0, shadowOf(record).getResultCode());
		assertTrue(record.isFinishing());
	}

	@Test
	public void guestGetsTheSignInPageInsteadOfTheForm() {
		travel.member.setPassport("");
		travel main = Robolectric.buildActivity(travel.class).setup().get();
		main.findViewById(R.id.recordButton).performClick();
		// A guest gets no form; the main screen loads the sign-in page instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(travel.URL_BASE + "home/account/signin/", shadowOf((WebView)main.findViewById(R.id.mainWebView)).getLastLoadedUrl());
	}

	@Test
	public void newMemberIdBindsTheSavedPushId() {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences(travel.class.getName(), Context.MODE_PRIVATE).edit().putString("APP_PUSHID", "push-7").commit();
		// The static flag is cleared first so the bind is not skipped for this member.
		Member.IsBindPushId = false;
		travel.URL_BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Member member = new Member(context);
		member.setCookie("sid=7");
		member.set("ID", "7");
		// Setting the ID schedules the bind after 5000 ms: nothing is sent at 4900 ms and the
		// request appears at 5000 ms, carrying the stored push id and the member's cookie.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(requests.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("/ClientService/BindAndroidUserPushID", requests.get(0).get("path"));
		assertEquals("push-7", requests.get(0).get("pushid"));
		assertEquals("sid=7", requests.get(0).get("cookie"));
		assertTrue(Member.IsBindPushId);
	}

	@Test
	public void onlyTrueCountsAsSuccess() {
		// "true" in any case counts as success; a leading space or null does not.
		assertTrue(ClientService.isUserRecordSuccessed("true"));
		assertTrue(ClientService.isUserRecordSuccessed("TRUE"));
		assertFalse(ClientService.isUserRecordSuccessed("false"));
		assertFalse(ClientService.isUserRecordSuccessed(" true"));
		assertFalse(ClientService.isUserRecordSuccessed(null));
	}

	@Test
	public void createQueryEncodesValuesOnly() {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// An empty list gives an empty string; values are form-encoded (space to +, & to %26),
		// names are left as they are, and every pair is followed by '&'.
		assertEquals("", new JSONService().createQuery(pairs));
		pairs.add(new BasicNameValuePair("a", "1"));
		pairs.add(new BasicNameValuePair("b c", "x y&z"));
		assertEquals("a=1&b c=x+y%26z&", new JSONService().createQuery(pairs));
	}

	@Test
	public void asyncResultsAreDispatchedByType() {
		final List<String> calls = new ArrayList<String>();
		JSONService service = new JSONService();
		service.setOnCompletedListener(new JSONService.OnCompletedListener() {
			public void OnException(Exception exception, String result) {
				calls.add("exception " + exception.getMessage());
			}
			public void OnError(int statusCode, String result) {
				calls.add("error " + statusCode + " " + result);
			}
			public void OnSuccesse(String result) {
				calls.add("success " + result);
			}
			public void OnCompleted(String result) {
				calls.add("completed " + result);
			}
		});
		// Each event type calls its own callback and then OnCompleted with the same result; an
		// exception passes its message, and its result is null.
		service.handleMessage(message(JSONService.EventTypes.Successed, "true", 0, null));
		service.handleMessage(message(JSONService.EventTypes.Error, "oops", 503, null));
		service.handleMessage(message(JSONService.EventTypes.Exception, null, 0, new IOException("down")));
		assertEquals(List.of("success true", "completed true", "error 503 oops", "completed oops", "exception down", "completed null"), calls);
	}

	/**
	 * Builds a message in the shape the handler reads; the status code is only put when nonzero.
	 */
	private static Message message(JSONService.EventTypes type, String result, int statusCode, Exception exception) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(JSONService.EVENTTYPE, type);
		bundle.putString(JSONService.EVENTRESULT, result);
		if (statusCode != 0) {
			bundle.putInt(JSONService.EVENTSTATUSCODE, statusCode);
		}
		bundle.putSerializable(JSONService.EVENTEXCEPTION, exception);
		Message message = new Message();
		message.setData(bundle);
		return message;
	}
}
