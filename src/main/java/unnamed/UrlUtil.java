package unnamed;

import java.util.Random;

/**
 * URL helpers for the fetcher and the page parser, and the shared random numbers. None of them
 * throws: a null or unusable input gives null (or "" where noted).
 */
public final class UrlUtil {
	private static final Random random = new Random();

	private UrlUtil() {
	}

	/**
	 * The URL as it is connected to: trimmed, without "#fragment", spaces as %20, "http://" added
	 * when there is no scheme. Null for null, empty input or another scheme.
	 */
	public static String normalize(String url) {
		url = trim(url);
		if (url == null) {
			return null;
		}
		int pos = url.indexOf('#');
		if (pos >= 0) {
			url = url.substring(0, pos);
		}
		if (url.length() == 0) {
			return null;
		}
		if (hasScheme(url)) {
			if (!url.toLowerCase().startsWith("http://")) {
				return null;
			}
			url = "http://" + url.substring(7);
		} else {
			url = "http://" + url;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == ' ') {
				sb.append("%20");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** {host[:port], path from "/" with its query} of an http:// URL, null if it has no host. */
	public static String[] splitHostPath(String url) {
		if (url == null || !url.toLowerCase().startsWith("http://")) {
			return null;
		}
		String rest = url.substring(7);
		int end = rest.length();
		for (int i = 0; i < rest.length(); i++) {
			char c = rest.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		String host = rest.substring(0, end);
		if (host.length() == 0) {
			return null;
		}
		String path = rest.substring(end);
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		return new String[] {host, path};
	}

	/** Same shape as splitHostPath; a URL without a scheme counts as http. Null for null. */
	public static String[] splitUrl(String url) {
		if (url == null) {
			return null;
		}
		return splitHostPath(hasScheme(url) ? url : "http://" + url);
	}

	/** A redirect's Location resolved against the URL that answered it. */
	public static String resolve(String baseUrl, String location) {
		String[] parts = splitHostPath(normalize(baseUrl));
		if (parts == null) {
			return location;
		}
		return resolveUrl(trim(location), parts[0], parts[1]);
	}

	/**
	 * A link resolved against http://host + path. Links with a scheme (http:, tel:, wtai:, the
	 * app's own ...), "#anchors" and "$(var)" references are returned as they are, as is every
	 * link when host is null.
	 */
	public static String resolveUrl(String ref, String host, String path) {
		if (ref == null || host == null || ref.startsWith("#") || ref.startsWith("$") || hasScheme(ref)) {
			return ref;
		}
		if (ref.startsWith("//")) {
			return "http:" + ref;
		}
		if (path == null || !path.startsWith("/")) {
			path = "/";
		}
		int pos = path.indexOf('?');
		String dir = pos >= 0 ? path.substring(0, pos) : path;
		if (ref.length() == 0) {
			return "http://" + host + path;
		}
		if (ref.startsWith("?")) {
			return "http://" + host + dir + ref;
		}
		String full;
		if (ref.startsWith("/")) {
			full = ref;
		} else {
			full = dir.substring(0, dir.lastIndexOf('/') + 1) + ref;
		}
		return "http://" + host + removeDots(full);
	}

	/** Drops "." and "dir/.." segments from the path part (before any '?'). */
	private static String removeDots(String path) {
		int pos = path.indexOf('?');
		String query = pos >= 0 ? path.substring(pos) : "";
		if (pos >= 0) {
			path = path.substring(0, pos);
		}
		if (path.indexOf("./") < 0 && !path.endsWith("/.") && !path.endsWith("/..")) {
			return path + query;
		}
		String[] segs = new String[path.length()];
		int count = 0;
		int start = 1;
		while (start <= path.length()) {
			int end = path.indexOf('/', start);
			if (end < 0) {
				end = path.length();
			}
			String seg = path.substring(start, end);
			boolean last = end == path.length();
			if (seg.equals("..")) {
				if (count > 0) {
					count--;
				}
				if (last) {
					segs[count++] = "";
				}
			} else if (seg.equals(".")) {
				if (last) {
					segs[count++] = "";
				}
			} else {
				segs[count++] = seg;
			}
			start = end + 1;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append('/').append(segs[i]);
		}
		if (count == 0) {
			sb.append('/');
		}
		return sb.append(query).toString();
	}

	/** True when the text starts with "name:" (letters, digits, '+', '-', '.') before any '/'. */
	private static boolean hasScheme(String url) {
		int pos = url.indexOf(':');
		if (pos <= 0) {
			return false;
		}
		for (int i = 0; i < pos; i++) {
			char c = url.charAt(i);
			if (!(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9' && i > 0 || c == '+' || c == '-' || c == '.')) {
				return false;
			}
		}
		return true;
	}

	public static String trim(String value) {
		return value == null ? null : value.trim();
	}

	/** UTF-8 percent-encoding; letters, digits and "-_.*" stay, everything else (also '$') is %XX. "" for null. */
	public static String urlEncode(String value) {
		if (value == null) {
			return "";
		}
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (Exception e) {
			bytes = value.getBytes();
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' || b == '.' || b == '*') {
				sb.append((char) b);
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
			}
		}
		return sb.toString();
	}

	/** A random int from lo to hi, both included. */
	public static int random(int lo, int hi) {
		return lo + (random.nextInt() & 0x7FFFFFFF) % (hi - lo + 1);
	}
}
