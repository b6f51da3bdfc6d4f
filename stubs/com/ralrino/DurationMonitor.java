// Stand-in for the maker's settings library: receives how long each settings fetch took.
package com.ralrino;

import org.json.JSONObject;

public interface DurationMonitor {
    void monitorDuration(String service, JSONObject eventData, JSONObject metricData);
}
