package com.bytedance.ugame.sdk.module.core.internal;

/**
 * The channel's server hosts (see SdkCoreData.setServerUrl to send them to another server).
 */
public class ChannelConstants {
    public static final String GSDK_SERVER_URL = "https://gsdk.example/";
    public static final String HEALTH_SERVER_URL = "https://health.example/";
    public static final String CUSTOMER_SERVICE = "https://customer-service.example/";
}
