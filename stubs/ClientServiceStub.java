// Stand-in for the travel site's ClientService, which can't be had here: a small HTTP server on
// localhost:8080 that serves the two calls that the app makes, POST /ClientService/UserRecord and
// POST /ClientService/BindAndroidUserPushID. It is not the site; it keeps what it is sent in memory.
// Start: java stubs/ClientServiceStub.java

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientServiceStub {
	static final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
	static final Map<String, String> pushIds = new HashMap<String, String>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/ClientService/UserRecord", ClientServiceStub::userRecord);
		server.createContext("/ClientService/BindAndroidUserPushID", ClientServiceStub::bindPushId);
		server.start();
		System.out.println("ClientService stand-in listening on http://localhost:8080/ClientService");
	}

	static synchronized void userRecord(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String record = form.getOrDefault("record", "");
		byte[] photo = Base64.getDecoder().decode(form.getOrDefault("photo", ""));
		boolean accepted = cookie != null && cookie.length() > 0 && (record.length() > 0 || photo.length > 0);
		if (accepted) {
			form.put("cookie", cookie);
			records.add(form);
			System.out.println("record: text \"" + record + "\", photo " + photo.length + " bytes, share " + form.get("share")
				+ ", lat " + form.get("lat") + ", lng " + form.get("lng") + ", accuracy " + form.get("accuracy"));
		}
		answer(exchange, accepted);
	}

	static synchronized void bindPushId(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String pushId = form.getOrDefault("pushid", "");
		boolean accepted = cookie != null && cookie.length() > 0 && pushId.length() > 0;
		if (accepted) {
			pushIds.put(cookie, pushId);
			System.out.println("bind: push id " + pushId + " to cookie " + cookie);
		}
		answer(exchange, accepted);
	}

	static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			if (pair.length() > 0) {
				int equals = pair.indexOf('=');
				String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
				form.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static void answer(HttpExchange exchange, boolean accepted) throws IOException {
		byte[] body = String.valueOf(accepted).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
