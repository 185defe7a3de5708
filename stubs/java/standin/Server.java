/*
 * Stand-in for every server the program talks to. It plays the carrier's WAP gateway: a request
 * is answered for the host named in X-Online-Host (else Host), so one listener on 127.0.0.1
 * serves the sites a user browses (Sites, pages under stubs/data/sites/<host>/), the app server
 * at host app.example (AppServer) and the music streams at host music.example
 * (stubs/data/music/, with HTTP Range). Start: java standin.Server [port] (default 8080), or
 * Server.start(port) from a test (0 picks a free port). The data folder is the system property
 * standin.data, default stubs/data (relative to the project root).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Server {
	/** The data folder: sites/, music/ and app/. */
	static final File DATA = new File(System.getProperty("standin.data", "stubs/data"));

	private static HttpServer server;

	/** Starts listening on 127.0.0.1 and returns the bound port. */
	public static synchronized int start(int port) {
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 32);
			s.createContext("/", Server::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
			return s.getAddress().getPort();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Stops the listener started last. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.err.println("standin: listening on 127.0.0.1:" + port + ", data " + DATA.getAbsolutePath());
	}

	/** One request: pick the host, answer it, log one line. */
	private static void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("X-Online-Host");
		if (host == null) {
			host = ex.getRequestHeaders().getFirst("Host");
		}
		host = host == null ? "" : host.trim().toLowerCase();
		if (host.indexOf(':') >= 0) {
			host = host.substring(0, host.indexOf(':'));
		}
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		String note = "";
		int status;
		try {
			byte[] body = readAll(ex.getRequestBody());
			if ("app.example".equals(host)) {
				note = " " + AppServer.kindOf(body);
				status = AppServer.answer(ex, body);
			} else if ("music.example".equals(host)) {
				status = music(ex, path);
			} else {
				status = Sites.answer(ex, host, path, query, body);
			}
		} catch (Exception e) {
			note = " " + e;
			status = send(ex, 500, "text/plain", "500 " + e);
		}
		System.err.println(ex.getRequestMethod() + " " + host + " " + path + (query == null ? "" : "?" + query) + note + " -> " + status);
		ex.close();
	}

	/** An MP3 from stubs/data/music/, whole (200) or the asked byte range (206). */
	private static int music(HttpExchange ex, String path) throws IOException {
		String name = path.substring(1);
		File file = new File(new File(DATA, "music"), name);
		if (name.length() == 0 || name.indexOf('/') >= 0 || !file.isFile()) {
			return notFound(ex);
		}
		byte[] all = Files.readAllBytes(file.toPath());
		int start = 0;
		int end = all.length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null) {
			// "bytes=a-b", "bytes=a-" or "bytes=-n" (the last n bytes); one range only.
			try {
				if (!range.trim().startsWith("bytes=")) {
					throw new NumberFormatException(range);
				}
				String spec = range.trim().substring(6);
				int dash = spec.indexOf('-');
				String a = spec.substring(0, dash).trim();
				String b = spec.substring(dash + 1).trim();
				if (a.length() == 0) {
					start = Math.max(0, all.length - Integer.parseInt(b));
				} else {
					start = Integer.parseInt(a);
					if (b.length() > 0) {
						end = Math.min(Integer.parseInt(b), all.length - 1);
					}
				}
			} catch (RuntimeException e) {
				start = -1;
			}
			if (start < 0 || start >= all.length || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + all.length);
				return send(ex, 416, "text/plain", "416 range not satisfiable");
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
		}
		return send(ex, status, "audio/mpeg", Arrays.copyOfRange(all, start, end + 1));
	}

	static int notFound(HttpExchange ex) throws IOException {
		return send(ex, 404, "text/plain", "404 not found");
	}

	static int send(HttpExchange ex, int status, String type, String body) throws IOException {
		return send(ex, status, type, body.getBytes("UTF-8"));
	}

	/** Sends the status, Content-Type and body (a null body sends none). */
	static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		return status;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
