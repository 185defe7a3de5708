package unnamed;

/**
 * Splits the app server's XML answers into tokens. After next(), type is -1 at the end, 1 for a
 * start tag (value = its name), 2 for text (entities decoded; whitespace-only text is skipped)
 * and 3 for an end tag (value = its name). "<x/>" gives a start and an end tag; declarations,
 * comments and attributes are skipped.
 */
public final class Tokenizer {
	public int type;
	public String value;

	private char[] chars;
	private int pos;
	/** Name of an empty-element tag whose end tag comes next. */
	private String pendingEnd;

	public Tokenizer(char[] chars) {
		this.chars = chars;
	}

	public final void next() {
		if (pendingEnd != null) {
			type = 3;
			value = pendingEnd;
			pendingEnd = null;
			return;
		}
		while (pos < chars.length) {
			if (chars[pos] != '<') {
				int start = pos;
				while (pos < chars.length && chars[pos] != '<') {
					pos++;
				}
				String text = decode(start, pos);
				if (text.trim().length() > 0) {
					type = 2;
					value = text;
					return;
				}
				continue;
			}
			int end = indexOf('>', pos);
			if (end < 0) {
				break;
			}
			if (chars[pos + 1] == '?' || chars[pos + 1] == '!') {
				// declaration or comment
				pos = end + 1;
				continue;
			}
			int nameStart = pos + 1;
			boolean closing = nameStart < end && chars[nameStart] == '/';
			if (closing) {
				nameStart++;
			}
			int nameEnd = nameStart;
			while (nameEnd < end && chars[nameEnd] != '/' && chars[nameEnd] > ' ') {
				nameEnd++;
			}
			value = new String(chars, nameStart, nameEnd - nameStart);
			type = closing ? 3 : 1;
			if (!closing && chars[end - 1] == '/') {
				pendingEnd = value;
			}
			pos = end + 1;
			return;
		}
		type = -1;
		value = null;
	}

	/** The text between start and end with its entities replaced. */
	private String decode(int start, int end) {
		StringBuffer sb = new StringBuffer(end - start);
		for (int i = start; i < end; i++) {
			char c = chars[i];
			int semi;
			if (c == '&' && (semi = indexOf(';', i)) > 0 && semi < end) {
				String name = new String(chars, i + 1, semi - i - 1);
				int code = -1;
				if (name.equals("amp")) {
					code = '&';
				} else if (name.equals("lt")) {
					code = '<';
				} else if (name.equals("gt")) {
					code = '>';
				} else if (name.equals("quot")) {
					code = '"';
				} else if (name.equals("apos")) {
					code = '\'';
				} else if (name.startsWith("#")) {
					try {
						code = name.startsWith("#x") || name.startsWith("#X")
								? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
					} catch (Exception e) {
					}
				}
				if (code >= 0) {
					sb.append((char) code);
					i = semi;
					continue;
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private int indexOf(char c, int from) {
		for (int i = from; i < chars.length; i++) {
			if (chars[i] == c) {
				return i;
			}
		}
		return -1;
	}
}
