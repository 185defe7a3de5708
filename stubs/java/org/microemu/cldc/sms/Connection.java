/*
 * Stand-in for the phone's SMS sending (JSR-120), which MicroEmulator 2.0.4 lacks. Its
 * Connector.open("sms://...") loads org.microemu.cldc.<scheme>.Connection by name from the system
 * class path and calls openConnection. The MessageConnection returned here does the device's
 * part: each message sent is appended as one line "address<TAB>text" (UTF-8; backslash, tab, CR
 * and LF in the text written as \\, \t, \r, \n) to the file named by the system property
 * unnamed.sms.log, or printed to stdout when it is unset. An address that is not a phone number is
 * refused at open, as a device refuses it.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

	public Connection() {
	}

	/** As on a device, a client address must be "sms://" and a phone number ("+" and digits, an optional ":port"). */
	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
		if (!name.matches("sms://\\+?[0-9]+(:[0-9]+)?")) {
			throw new IllegalArgumentException("not an SMS address: " + name);
		}
		return new SmsConnection(name);
	}

	private static final class SmsMessage implements TextMessage {
		String address;
		String text;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String data) {
			this.text = data;
		}
	}

	private static final class SmsConnection implements MessageConnection {
		private final String name;
		private boolean closed;

		SmsConnection(String name) {
			this.name = name;
		}

		/** As on a device, a new message is addressed to the connection's URL. */
		public Message newMessage(String type) {
			if (!"text".equals(type)) {
				throw new IllegalArgumentException("only text messages: " + type);
			}
			SmsMessage m = new SmsMessage();
			m.address = name;
			return m;
		}

		public void send(Message msg) throws IOException {
			if (closed) {
				throw new IOException("connection closed");
			}
			if (!(msg instanceof SmsMessage)) {
				throw new IllegalArgumentException("not a message of this connection");
			}
			SmsMessage m = (SmsMessage) msg;
			String line = m.address + "\t" + escape(m.text == null ? "" : m.text) + "\n";
			String log = System.getProperty("unnamed.sms.log");
			synchronized (Connection.class) {
				if (log == null || log.length() == 0) {
					System.out.print(line);
					System.out.flush();
				} else {
					try (OutputStream out = new FileOutputStream(log, true)) {
						out.write(line.getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		}

		public void close() {
			closed = true;
		}

		private static String escape(String s) {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
					case '\\': b.append("\\\\"); break;
					case '\t': b.append("\\t"); break;
					case '\r': b.append("\\r"); break;
					case '\n': b.append("\\n"); break;
					default: b.append(c);
				}
			}
			return b.toString();
		}
	}
}
