package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

/**
 * Static helpers: record-store names, text and URL conversion, the blocking text prompts and the
 * search form, hand-off to the phone and the SMS send.
 */
public final class ContentTypeChecker implements CommandListener {
	/** Results of promptInput, promptUrl and check, and of pickClipboard (resultUrl). */
	public static String inputText;
	public static String resultUrl;
	public static String result;

	private static final String[] ENGINE_NAMES = {"Web", "Music"};
	private static final String[] ENGINE_URLS = {"http://search.example/web?q=", "http://search.example/music?q="};

	private static final Command OK = new Command("OK", Command.OK, 1);
	private static final Command RETURN = new Command("Return", Command.BACK, 2);

	/** The open prompt's answer: 0 waiting, 1 OK, 2 returned. */
	private volatile int answer;

	private ContentTypeChecker() {
	}

	/** The record store that holds a saved value of this key (the key itself). */
	public static String recordName(String key) {
		return key;
	}

	/** The bytes of the store's last record, written by DataStreams.writeBytes; null if none. */
	public static byte[] loadBytes(String storeName) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(storeName, false);
			return DataStreams.readBytes(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
		} catch (Throwable t) {
			return null;
		} finally {
			if (store != null) {
				try {
					store.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	/** UTF-8 bytes as text; null for null or unreadable bytes. */
	public static String toText(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/** Text escaped for an XML element; "" for null. */
	public static String escapeXml(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String encode(String text) {
		return UrlUtil.urlEncode(text);
	}

	public static String resolveUrl(String ref, String host, String path) {
		return UrlUtil.resolveUrl(ref, host, path);
	}

	public static int randomInt(int lo, int hi) {
		return UrlUtil.random(lo, hi);
	}

	/** True when the player's type is among the device's types (joined with no separator). */
	public static boolean supportsMedia(String types) {
		return types != null && types.indexOf(Application.instance.mimeType) >= 0;
	}

	/** Asks for text; on OK the text is in inputText. */
	public static boolean promptInput(String title, String initial, int maxSize, int constraints) {
		String text = prompt(title, initial, maxSize, constraints);
		if (text == null) {
			return false;
		}
		inputText = text;
		return true;
	}

	/** Asks for a URL; on OK it is in resultUrl. */
	public static boolean promptUrl(String title, String initial, int maxSize, int constraints) {
		String text = prompt(title, initial, maxSize, constraints);
		if (text == null) {
			return false;
		}
		resultUrl = text;
		return true;
	}

	/** Asks for a form field's value; on OK it is in result. */
	public static boolean check(String title, String initial, int maxSize, int constraints) {
		String text = prompt(title, initial, maxSize, constraints);
		if (text == null) {
			return false;
		}
		result = text;
		return true;
	}

	/**
	 * Shows a TextBox and waits for OK (its text) or Return (null), then shows the program's
	 * canvas again. The initial text is cut to the size, and dropped when the constraint refuses
	 * it.
	 */
	private static String prompt(String title, String initial, int maxSize, int constraints) {
		if (initial != null && initial.length() > maxSize) {
			initial = initial.substring(0, maxSize);
		}
		TextBox box;
		try {
			box = new TextBox(title, initial, maxSize, constraints);
		} catch (IllegalArgumentException e) {
			box = new TextBox(title, null, maxSize, constraints);
		}
		ContentTypeChecker listener = new ContentTypeChecker();
		box.addCommand(OK);
		box.addCommand(RETURN);
		box.setCommandListener(listener);
		Display display = Display.getDisplay(Application.instance);
		display.setCurrent(box);
		while (listener.answer == 0) {
			sleep();
		}
		display.setCurrent(RenderLoop.getCanvas());
		return listener.answer == 1 ? box.getString() : null;
	}

	public final void commandAction(Command command, Displayable displayable) {
		answer = command == OK ? 1 : 2;
	}

	/** The search form: on OK the search URL is in resultUrl. */
	public static boolean pickClipboard() {
		Display display = Display.getDisplay(Application.instance);
		display.setCurrent(SearchForm.create("Search", null, 100, ENGINE_NAMES, null, ENGINE_URLS));
		while (SearchForm.isVisible()) {
			sleep();
		}
		String query = SearchForm.isSubmitted() ? SearchForm.getSearchUrl() : null;
		SearchForm.destroy();
		display.setCurrent(RenderLoop.getCanvas());
		if (query == null) {
			return false;
		}
		resultUrl = query;
		return true;
	}

	/** The engine's URL with the encoded query appended. */
	public static String buildSearchUrl(String engineUrl, String query) {
		return engineUrl + UrlUtil.urlEncode(query);
	}

	/** Hands a URL or "tel:" number to the phone. */
	public static void openUrl(String url) {
		try {
			Application.instance.platformRequest(url);
		} catch (Exception e) {
		}
	}

	/** Sends the text by SMS to the number; an empty number sends nothing. The flag is unused (its one caller passes false). */
	public static void saveEntry(String number, String text, boolean flag) {
		if (number == null || number.trim().length() == 0) {
			return;
		}
		new SmsSender("sms://" + number.trim(), text).start();
	}

	private static void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
	}
}
