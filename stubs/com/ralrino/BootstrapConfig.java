// Stand-in for the maker's settings library: how the settings refresh runs (on/off, interval, host, duration monitor).
package com.ralrino;

public class BootstrapConfig {
    private long refreshInterval;
    private boolean enabled;
    private String baseUrl;
    private DurationMonitor monitor;

    public BootstrapConfig setRefreshInterval(long millis) {
        refreshInterval = millis;
        return this;
    }

    public BootstrapConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public BootstrapConfig setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public BootstrapConfig setMonitor(DurationMonitor monitor) {
        this.monitor = monitor;
        return this;
    }

    public long getRefreshInterval() { return refreshInterval; }

    public boolean isEnabled() { return enabled; }

    public String getBaseUrl() { return baseUrl; }

    public DurationMonitor getMonitor() { return monitor; }
}
