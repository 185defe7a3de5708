package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender extends Thread {
	private final String address;
	private final String text;

	SmsSender(String address, String text) {
		this.address = address;
		this.text = text;
	}

	/**
	 * The address both opens the connection and is set as the destination. Any failure is dropped
	 * silently, and the connection is always closed.
	 */
	public final void run() {
		MessageConnection connection = null;

		try {
			connection = (MessageConnection)Connector.open(this.address);
			TextMessage message = (TextMessage)connection.newMessage("text");
			message.setPayloadText(text);
			message.setAddress(this.address);
			connection.send(message);
		}
		catch (Exception e) {
		}
		finally {
			if (null != connection) {
				try {
					connection.close();
				}
				catch (Exception e) {
				}
			}
		}

		System.gc();
	}
}
