/*
 * Callback with a single argument-free failure notification.
 */
package g.channel.union;

public interface ErrorCallback {
	void onFailure();
}
