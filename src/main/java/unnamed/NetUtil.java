package unnamed;

import javax.microedition.io.HttpConnection;

/**
 * Steps every connection shares (HttpFetcher, ConnectionCheck), the hidden menu label's
 * decode, and the hidden exit.
 */
public final class NetUtil {
	private NetUtil() {
	}

	/** The URL handed to Connector.open. */
	public static String buildUrl(String url) {
		return url;
	}

	/** Request properties of every connection: the User-Agent, with the identity only when sendBulkId is on. */
	public static void prepareConnection(HttpConnection connection) {
		String agent = System.getProperty("microedition.platform");
		StringBuffer sb = new StringBuffer(agent == null ? "J2ME" : agent).append(" Profile/MIDP-2.0 Configuration/CLDC-1.1");
		if (Application.instance.sendBulkId && Application.instance.statisticId != null) {
			sb.append(" id/").append(Application.instance.statisticId);
		}
		try {
			connection.setRequestProperty("User-Agent", sb.toString());
		} catch (Exception e) {
		}
	}

	/** The label's bytes are kept hidden: each byte is shown as the char of the same value. */
	public static String decode(byte[] data) {
		char[] chars = new char[data.length];
		for (int i = 0; i < data.length; i++) {
			chars[i] = (char) (data[i] & 0xFF);
		}
		return new String(chars);
	}

	/** Code 99: ends the program at once. */
	public static void shutdown() {
		Application.instance.screens.finishExit();
	}
}
