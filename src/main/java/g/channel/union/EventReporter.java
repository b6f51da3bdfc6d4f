/*
 * Forwards an event and its parameters to the cashier observer, and silently skips when none is
 * registered.
 */
package g.channel.union;

import java.util.Map;

public class EventReporter {
	public static void onEvent(String eventName, Map<String, String> params) {
		if (CashierManager.getInstance() != null && CashierManager.getInstance().getObserver() != null) {
			CashierManager.getInstance().getObserver().onEvent(eventName, params);
		}
	}
}
