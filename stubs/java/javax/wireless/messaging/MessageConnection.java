/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.MessageConnection, which
 * no registry serves: only the members the program calls (SmsSender). MicroEmulator's connection
 * for the sms scheme (org.microemu.cldc.sms.Connection in stubs) returns one.
 */
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
