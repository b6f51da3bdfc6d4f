/*
 * Gives one shared instance, created when the nested holder class is first used; report takes an
 * event name and string attributes and does nothing with them.
 */
package g.channel.union;

import java.util.Map;

public class Analytics {

    private Analytics() {
    }

    public static Analytics getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void report(String eventName, Map<String, String> map) {

    }

    static class InstanceHolder {
        private static Analytics INSTANCE = new Analytics();
    }
}
