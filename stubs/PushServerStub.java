// Stand-in for the push server, which can't be had here: a small TCP server on localhost:8090 that
// speaks what PushService speaks. It reads "acceptpush <push id> <domain>" and "encode utf8", sends
// the client each waiting message once, one JSON object a line in UTF-8, then closes the
// connection (PushService reconnects after its back-off). The messages come from standard input,
// a line each. It is not the real push server; it keeps everything in memory.
// Start: printf '%s\n' '{"alert":"Hello","notify":"News","url":"http://localhost:8080/home/districts/","force":"true"}' | java stubs/PushServerStub.java

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServerStub {
	static final List<String> messages = new ArrayList<String>();
	static final Map<String, Integer> sent = new HashMap<String, Integer>();

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(8090, 50, InetAddress.getByName("localhost"));
		System.out.println("push server stand-in listening on localhost:8090");
		Thread input = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					if (line.trim().length() > 0) {
						synchronized (messages) {
							messages.add(line.trim());
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		input.setDaemon(true);
		input.start();
		while (true) {
			try (Socket client = server.accept()) {
				serve(client);
			} catch (IOException e) {
				System.out.println("client dropped: " + e.getMessage());
			}
		}
	}

	static void serve(Socket client) throws IOException {
		client.setSoTimeout(10000);
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		String pushId = null;
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] words = line.trim().split(" ");
			if (words[0].equals("acceptpush") && words.length > 1) {
				pushId = words[1];
				System.out.println("subscribed: " + pushId + (words.length > 2 ? " to " + words[2] : ""));
			} else if (words[0].equals("encode")) {
				break;
			}
		}
		if (pushId == null) {
			return;
		}
		OutputStream out = client.getOutputStream();
		synchronized (messages) {
			int from = sent.getOrDefault(pushId, 0);
			for (String message : messages.subList(from, messages.size())) {
				out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
			}
			sent.put(pushId, messages.size());
		}
		out.flush();
	}
}
