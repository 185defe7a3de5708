package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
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
			Message m = (Message)message;
			message.setPayloadText(text);
			m.setAddress(this.address);
			connection.send(m);
		}
		catch (Exception e) {
		}
		finally {
			if (null != connection) {
				try {
					((Connection)connection).close();
				}
				catch (Exception e) {
				}
			}
		}

		System.gc();
	}
}
