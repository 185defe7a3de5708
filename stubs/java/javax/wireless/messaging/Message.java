/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message, which no
 * registry serves: only the member the program calls (SmsSender).
 */
package javax.wireless.messaging;

public interface Message {
	void setAddress(String address);
}
