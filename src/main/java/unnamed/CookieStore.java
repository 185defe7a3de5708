package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The cookies of this run, in memory. A Set-Cookie without domain belongs to the request host,
 * without path to the request path's folder; a cookie goes to hosts ending in its domain and
 * paths starting with its path until its expires date. A cookie of the same name, domain and
 * path replaces the older one, and an expired one removes it.
 */
public final class CookieStore {
	private static CookieStore instance;

	private final Vector cookies = new Vector();

	private CookieStore() {
	}

	public static synchronized CookieStore getInstance() {
		if (instance == null) {
			instance = new CookieStore();
		}
		return instance;
	}

	/** Keeps the cookies of one answer; values may be null. */
	public final synchronized void saveCookies(String host, String path, String[] values) {
		if (values == null || host == null) {
			return;
		}
		host = hostName(host);
		for (int i = 0; i < values.length; i++) {
			Cookie cookie = parse(values[i], host, path);
			if (cookie == null) {
				continue;
			}
			for (int j = cookies.size() - 1; j >= 0; j--) {
				Cookie old = (Cookie) cookies.elementAt(j);
				if (old.name.equals(cookie.name) && old.domain.equals(cookie.domain) && old.path.equals(cookie.path)) {
					cookies.removeElementAt(j);
				}
			}
			if (!expired(cookie, System.currentTimeMillis())) {
				cookies.addElement(cookie);
			}
		}
	}

	/** The Cookie header value for a request, null when no cookie matches. */
	public final synchronized String getCookies(String host, String path) {
		if (host == null) {
			return null;
		}
		host = hostName(host);
		if (path == null) {
			path = "/";
		}
		long now = System.currentTimeMillis();
		StringBuffer sb = null;
		for (int i = cookies.size() - 1; i >= 0; i--) {
			Cookie cookie = (Cookie) cookies.elementAt(i);
			if (expired(cookie, now)) {
				cookies.removeElementAt(i);
				continue;
			}
			if (!(host.equals(cookie.domain) || host.endsWith("." + cookie.domain)) || !path.startsWith(cookie.path)) {
				continue;
			}
			if (sb == null) {
				sb = new StringBuffer();
			} else {
				sb.append("; ");
			}
			sb.append(cookie.name).append('=').append(cookie.value);
		}
		return sb == null ? null : sb.toString();
	}

	/** "name=value; path=...; domain=...; expires=..." into a Cookie, null without a name. */
	private static Cookie parse(String header, String host, String requestPath) {
		if (header == null) {
			return null;
		}
		Cookie cookie = new Cookie();
		int start = 0;
		while (start <= header.length()) {
			int end = header.indexOf(';', start);
			if (end < 0) {
				end = header.length();
			}
			String part = header.substring(start, end).trim();
			int eq = part.indexOf('=');
			String key = (eq < 0 ? part : part.substring(0, eq)).trim();
			String value = eq < 0 ? "" : part.substring(eq + 1).trim();
			if (start == 0) {
				if (eq <= 0) {
					return null;
				}
				cookie.name = key;
				cookie.value = value;
			} else if (key.equalsIgnoreCase("domain") && value.length() > 0) {
				cookie.domain = (value.startsWith(".") ? value.substring(1) : value).toLowerCase();
			} else if (key.equalsIgnoreCase("path") && value.startsWith("/")) {
				cookie.path = value;
			} else if (key.equalsIgnoreCase("expires")) {
				cookie.expires = value;
			}
			start = end + 1;
		}
		if (cookie.domain == null) {
			cookie.domain = host;
		}
		if (cookie.path == null) {
			String path = requestPath == null ? "/" : requestPath;
			int pos = path.indexOf('?');
			if (pos >= 0) {
				path = path.substring(0, pos);
			}
			pos = path.lastIndexOf('/');
			cookie.path = pos <= 0 ? "/" : path.substring(0, pos);
		}
		cookie.creationTime = System.currentTimeMillis();
		return cookie;
	}

	/** The host without port, in lower case. */
	private static String hostName(String host) {
		int pos = host.indexOf(':');
		return (pos >= 0 ? host.substring(0, pos) : host).toLowerCase();
	}

	private static boolean expired(Cookie cookie, long now) {
		long time = expiryTime(cookie.expires);
		return time >= 0 && time <= now;
	}

	private static final String MONTHS = "janfebmaraprmayjunjulaugsepoctnovdec";

	/**
	 * "Wdy, DD-Mon-YYYY HH:MM:SS GMT" or "Wdy, DD Mon YYYY HH:MM:SS GMT" in milliseconds; -1 when
	 * absent or unreadable (the cookie then lasts for the run).
	 */
	private static long expiryTime(String text) {
		if (text == null) {
			return -1;
		}
		String[] fields = new String[6];
		int count = 0;
		int pos = text.indexOf(',') + 1;
		StringBuffer sb = new StringBuffer();
		for (; pos <= text.length() && count < fields.length; pos++) {
			char c = pos < text.length() ? text.charAt(pos) : ' ';
			if (c == ' ' || c == '-' || c == ':') {
				if (sb.length() > 0) {
					fields[count++] = sb.toString();
					sb.setLength(0);
				}
			} else {
				sb.append(c);
			}
		}
		if (count < 6) {
			return -1;
		}
		try {
			int month = MONTHS.indexOf(fields[1].toLowerCase());
			if (month < 0 || month % 3 != 0) {
				return -1;
			}
			int year = Integer.parseInt(fields[2]);
			if (year < 100) {
				year += year < 70 ? 2000 : 1900;
			}
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, Calendar.JANUARY + month / 3);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(fields[0]));
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(fields[3]));
			c.set(Calendar.MINUTE, Integer.parseInt(fields[4]));
			c.set(Calendar.SECOND, Integer.parseInt(fields[5]));
			c.set(Calendar.MILLISECOND, 0);
			return c.getTime().getTime();
		} catch (Exception e) {
			return -1;
		}
	}
}
