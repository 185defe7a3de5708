/*
 * Stand-in for the sites a user browses through the WAP gateway. Files come from
 * stubs/data/sites/<host>/ ("/" and folders mean index.wml); a file named gzip.* is sent
 * gzip-encoded when the request accepts gzip. Pages computed from the request, on every site host:
 *   /echo.wml, /echo.xhtml  the method, the query values and the form values received
 *   /redirect.wml           302 to /redirected.wml on the same host; ?code=301|307 answers that
 *                           code instead, ?hops=N goes through N redirects in all
 *   /cookie-set.wml         sets the cookies visits (one more than received) and user=guest
 *   /cookie-show.wml        lists the cookies received
 *   /slow.wml?ms=N          answers after N ms (default 3000), for a load to be cancelled
 * and on search.example: /web?q= (site pages whose text holds the query) and /music?q= (songs
 * whose file name holds it). Unknown hosts and paths answer 404.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;

final class Sites {
	static final String WML = "text/vnd.wap.wml; charset=utf-8";
	static final String XHTML = "application/vnd.wap.xhtml+xml; charset=utf-8";

	static int answer(HttpExchange ex, String host, String path, String query, byte[] body) throws IOException {
		File root = new File(new File(Server.DATA, "sites"), host);
		if (host.length() == 0 || !root.isDirectory()) {
			return Server.notFound(ex);
		}
		if (path.equals("/echo.wml") || path.equals("/echo.xhtml")) {
			return echo(ex, path.endsWith(".wml"), query, body);
		}
		if (path.equals("/redirect.wml")) {
			List<String[]> got = pairs(query);
			String code = value(got, "code");
			int hops = value(got, "hops").length() > 0 ? Integer.parseInt(value(got, "hops")) : 1;
			ex.getResponseHeaders().set("Location", hops > 1 ? "/redirect.wml?hops=" + (hops - 1) + (code.length() > 0 ? "&code=" + code : "")
					: "http://" + host + "/redirected.wml");
			return Server.send(ex, code.length() > 0 ? Integer.parseInt(code) : 302, null, (byte[]) null);
		}
		if (path.equals("/cookie-set.wml") || path.equals("/cookie-show.wml")) {
			return cookies(ex, path.equals("/cookie-set.wml"));
		}
		if (path.equals("/slow.wml")) {
			String ms = value(pairs(query), "ms");
			try {
				Thread.sleep(ms.length() > 0 ? Long.parseLong(ms) : 3000);
			} catch (InterruptedException | NumberFormatException e) {
			}
			return Server.send(ex, 200, WML, page(true, "Slow", esc("This page took its time.") + "<br/>\n"));
		}
		if (host.equals("search.example") && path.equals("/web")) {
			return searchWeb(ex, value(pairs(query), "q"));
		}
		if (host.equals("search.example") && path.equals("/music")) {
			return searchMusic(ex, value(pairs(query), "q"));
		}

		File file = new File(root, decode(path));
		if (file.isDirectory()) {
			file = new File(file, "index.wml");
		}
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
			return Server.notFound(ex);
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (file.getName().startsWith("gzip.") && accept != null && accept.toLowerCase(Locale.ROOT).indexOf("gzip") >= 0) {
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(packed);
			gzip.write(data);
			gzip.close();
			data = packed.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		return Server.send(ex, 200, typeOf(file.getName()), data);
	}

	private static String typeOf(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		switch (ext) {
		case "wml": return WML;
		case "xhtml": return XHTML;
		case "png": return "image/png";
		case "gif": return "image/gif";
		case "jpg": return "image/jpeg";
		case "mp3": return "audio/mpeg";
		case "txt": return "text/plain; charset=utf-8";
		default: return "application/octet-stream";
		}
	}

	/** Lists what the request carried: method, Content-Type, query values, form values. */
	private static int echo(HttpExchange ex, boolean wml, String query, byte[] body) throws IOException {
		StringBuilder page = new StringBuilder();
		line(page, "Method: " + ex.getRequestMethod());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null) {
			line(page, "Content-Type: " + type);
		}
		List<String[]> got = pairs(query);
		line(page, "Query values: " + got.size());
		for (String[] pair : got) {
			line(page, pair[0] + " = " + pair[1]);
		}
		got = pairs(new String(body, "UTF-8"));
		line(page, "Form values: " + got.size());
		for (String[] pair : got) {
			line(page, pair[0] + " = " + pair[1]);
		}
		link(page, "/index.wml", "Home");
		return Server.send(ex, 200, wml ? WML : XHTML, page(wml, "Echo", page.toString()));
	}

	private static int cookies(HttpExchange ex, boolean set) throws IOException {
		List<String[]> got = new ArrayList<>();
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String part : header.split(";")) {
					int eq = part.indexOf('=');
					if (eq > 0) {
						got.add(new String[] { part.substring(0, eq).trim(), part.substring(eq + 1).trim() });
					}
				}
			}
		}
		StringBuilder page = new StringBuilder();
		if (set) {
			int visits = 0;
			try {
				visits = Integer.parseInt(value(got, "visits"));
			} catch (NumberFormatException e) {
			}
			visits++;
			ex.getResponseHeaders().add("Set-Cookie", "visits=" + visits + "; path=/");
			ex.getResponseHeaders().add("Set-Cookie", "user=guest; path=/");
			line(page, "Cookies set: visits=" + visits + ", user=guest");
		} else {
			line(page, "Cookies received: " + got.size());
			for (String[] pair : got) {
				line(page, pair[0] + " = " + pair[1]);
			}
		}
		link(page, set ? "/cookie-show.wml" : "/cookie-set.wml", set ? "Show cookies" : "Set cookies");
		link(page, "/index.wml", "Home");
		return Server.send(ex, 200, WML, page(true, "Cookies", page.toString()));
	}

	/** Site pages (.wml, .xhtml) whose text holds the query, ignoring case. */
	private static int searchWeb(HttpExchange ex, String q) throws IOException {
		StringBuilder page = new StringBuilder();
		line(page, "Web search for: " + q);
		int found = 0;
		File[] hosts = new File(Server.DATA, "sites").listFiles();
		Arrays.sort(hosts);
		for (File host : hosts) {
			for (File file : files(host)) {
				String name = file.getName();
				if (q.length() == 0 || !(name.endsWith(".wml") || name.endsWith(".xhtml"))) {
					continue;
				}
				String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
				String plain = text.replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").toLowerCase(Locale.ROOT);
				if (plain.indexOf(q.toLowerCase(Locale.ROOT)) >= 0) {
					String path = file.getPath().substring(host.getPath().length()).replace(File.separatorChar, '/');
					link(page, "http://" + host.getName() + path, titleOf(text, host.getName() + path));
					found++;
				}
			}
		}
		line(page, "Pages found: " + found);
		link(page, "http://search.example/", "New search");
		return Server.send(ex, 200, WML, page(true, "Web search", page.toString()));
	}

	/** Songs whose file name holds the query (all for an empty one), each a play link. */
	private static int searchMusic(HttpExchange ex, String q) throws IOException {
		StringBuilder page = new StringBuilder();
		line(page, "Music search for: " + q);
		int found = 0;
		for (File file : files(new File(Server.DATA, "music"))) {
			if (file.getName().toLowerCase(Locale.ROOT).indexOf(q.toLowerCase(Locale.ROOT)) >= 0) {
				link(page, "datou://play:N" + file.getName(), file.getName());
				found++;
			}
		}
		line(page, "Songs found: " + found);
		link(page, "http://search.example/", "New search");
		return Server.send(ex, 200, WML, page(true, "Music search", page.toString()));
	}

	/** The card title or the title element, else the fallback. */
	private static String titleOf(String text, String fallback) {
		int at = text.indexOf("<card");
		if (at >= 0 && (at = text.indexOf("title=\"", at)) >= 0) {
			return text.substring(at + 7, text.indexOf('"', at + 7)).replace("&nbsp;", " ");
		}
		if ((at = text.indexOf("<title>")) >= 0) {
			return text.substring(at + 7, text.indexOf("</title>", at)).replace("&nbsp;", " ");
		}
		return fallback;
	}

	/** The files under a folder, depth first, sorted. */
	private static List<File> files(File dir) {
		List<File> all = new ArrayList<>();
		File[] list = dir.listFiles();
		if (list != null) {
			Arrays.sort(list);
			for (File f : list) {
				if (f.isDirectory()) {
					all.addAll(files(f));
				} else {
					all.add(f);
				}
			}
		}
		return all;
	}

	/** Decoded name=value pairs of a query string or form body, in order. */
	static List<String[]> pairs(String raw) {
		List<String[]> list = new ArrayList<>();
		if (raw != null && raw.length() > 0) {
			for (String part : raw.split("&")) {
				if (part.length() > 0) {
					int eq = part.indexOf('=');
					list.add(eq < 0 ? new String[] { decode(part), "" } : new String[] { decode(part.substring(0, eq)), decode(part.substring(eq + 1)) });
				}
			}
		}
		return list;
	}

	/** The first value of a name, "" when missing. */
	private static String value(List<String[]> pairs, String name) {
		for (String[] pair : pairs) {
			if (pair[0].equals(name)) {
				return pair[1];
			}
		}
		return "";
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Text for a page: the markup characters escaped, spaces as &nbsp; (the parser drops plain whitespace). */
	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace(" ", "&nbsp;");
	}

	private static void line(StringBuilder page, String text) {
		page.append(esc(text)).append("<br/>\n");
	}

	private static void link(StringBuilder page, String href, String text) {
		page.append("<a href=\"").append(href.replace("&", "&amp;")).append("\">").append(esc(text)).append("</a><br/>\n");
	}

	/** A one-card WML deck, or an XHTML-MP page, around the body. */
	static String page(boolean wml, String title, String body) {
		if (wml) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">\n"
					+ "<wml>\n<card id=\"main\" title=\"" + esc(title) + "\">\n<p>\n" + body + "</p>\n</card>\n</wml>\n";
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile10.dtd\">\n"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head><title>" + esc(title) + "</title></head>\n<body>\n<p>\n"
				+ body + "</p>\n</body>\n</html>\n";
	}
}
