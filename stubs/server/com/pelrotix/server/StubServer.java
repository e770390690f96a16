// Part of the stub backend (stubs/server): a replacement for the app's own server, which can't be had here.
package com.pelrotix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend (the server behind Constants.SERVER_URL), which can't be had:
 * an in-process HTTP server on 127.0.0.1 that checks pix_sign as HttpFormUtil makes it, answers
 * each action the app calls from the in-memory Store, and serves uploaded files back under
 * /server/files/; it also answers for Google's reverse geocoding at /maps/geo (Places).
 */
public class StubServer {
	private final HttpServer http;
	private final ExecutorService pool;
	private final Store store;
	private final String baseUrl;
	private final Map<String, Action> actions = new HashMap<String, Action>();

	private StubServer(String appKey) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/server/";
		store = new Store(appKey, baseUrl);
		AccountActions.register(actions, store);
		HomeActions.register(actions, store);
		PhotoActions.register(actions, store);
		FriendActions.register(actions, store);
		MessageActions.register(actions, store);
		MapRankActions.register(actions, store);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.createContext("/server/", this::handle);
		http.createContext("/maps/geo", this::geo);
	}

	/** Starts a server on a free port of 127.0.0.1; appKey is the app's Global.app_key. */
	public static StubServer start(String appKey) throws IOException {
		StubServer s = new StubServer(appKey);
		s.http.start();
		System.out.println("[stub server] listening at " + s.baseUrl);
		return s;
	}

	/** "http://127.0.0.1:PORT/server/", the value for Constants.SERVER_URL. */
	public String baseUrl() {
		return baseUrl;
	}

	/** "http://127.0.0.1:PORT/maps/geo", the value for Constants.GOOGLE_MAP_ADDRESS_BY_LATLNG. */
	public String geoUrl() {
		return baseUrl.replace("/server/", "/maps/geo");
	}

	public Store store() {
		return store;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String target = ex.getRequestURI().getRawPath();
			if (ex.getRequestURI().getRawQuery() != null)
				target += "?" + ex.getRequestURI().getRawQuery();
			String relative = target.substring("/server/".length());
			if (relative.startsWith("files/")) {
				serveFile(ex, relative.substring("files/".length()));
				return;
			}
			Request req = new Request(relative, ex.getRequestHeaders().getFirst("Content-Type"),
					ex.getRequestBody());
			Action action = actions.get(req.action);
			if (action == null) {
				System.out.println("[stub server] unknown action: " + relative);
				send(ex, 404, "text/plain", "no such action".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String answer;
			synchronized (store) {
				if (!store.signatureOk(req)) {
					System.out.println("[stub server] bad pix_sign: " + relative);
					answer = Json.SIGN_FAILED;
				} else {
					Object out = action.handle(req);
					answer = out instanceof String ? (String) out : Json.write(out);
				}
			}
			System.out.println("[stub server] " + ex.getRequestMethod() + " " + req.action + " -> "
					+ (answer.length() > 300 ? answer.substring(0, 300) + "..." : answer));
			send(ex, 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Google's reverse geocoding (Places): q=lat,lng in the URL, unsigned, as getAddressInfo asks. */
	private void geo(HttpExchange ex) throws IOException {
		try {
			String query = ex.getRequestURI().getRawQuery();
			String q = new Request("geo" + (query == null ? "" : "?" + query),
					ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody()).str("q");
			String answer = Json.write(Places.geo(q));
			System.out.println("[stub server] geo " + q + " -> " + answer);
			send(ex, 200, "application/json;charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] data;
		synchronized (store) {
			data = store.file(name);
		}
		if (data == null) {
			send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = "application/octet-stream";
		String lower = name.toLowerCase();
		if (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
			type = "image/jpeg";
		else if (lower.endsWith(".png"))
			type = "image/png";
		else if (lower.endsWith(".mp3"))
			type = "audio/mpeg";
		else if (lower.endsWith(".apk"))
			type = "application/vnd.android.package-archive";
		send(ex, 200, type, data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
