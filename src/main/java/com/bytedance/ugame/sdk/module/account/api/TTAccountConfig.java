/*
 * Holds the ids and keys of the sign-in SDKs plus a customUI flag. The class has getters only, so
 * its fields are written through Builder. Builder writes straight into one instance that it
 * creates, and build returns that same instance without copying. Setter calls made on the builder
 * after build therefore still change a config that was already handed out, and calling build twice
 * gives the same object. Fields that were never set stay null, and customUI stays false.
 */
package com.bytedance.ugame.sdk.module.account.api;

/**
 * Platform ids and keys of the sign-in SDKs, handed to TTAccountService.init. Built with Builder.
 */
public class TTAccountConfig {
    /**
     * The field name keeps the spelling awemePlatfromId, as do its getter and setter.
     */
    private String awemePlatfromId;
    private String toutiaoPlatformId;
    private String awemePlatformKey;
    private String toutiaoPlatformKey;
    /**
     * Defaults to false when setCustomUI is never called.
     */
    private boolean customUI;
    private String cmAppId;
    private String cmAppKey;
    private String cuAppId;
    private String cuAppKey;
    private String ctAppId;
    private String ctAppKey;

    public String getAwemePlatfromId() {
        return awemePlatfromId;
    }

    public String getToutiaoPlatformId() {
        return toutiaoPlatformId;
    }

    /**
     * The getter is named getAwemePlatfromKey but returns awemePlatformKey, which
     * setAwemePlatformKey writes.
     */
    public String getAwemePlatfromKey() {
        return awemePlatformKey;
    }

    public String getToutiaoPlatformKey() {
        return toutiaoPlatformKey;
    }

    public boolean getCustomUI() {
        return customUI;
    }

    public String getCmAppId() {
        return cmAppId;
    }

    public String getCmAppKey() {
        return cmAppKey;
    }

    public String getCuAppId() {
        return cuAppId;
    }

    public String getCuAppKey() {
        return cuAppKey;
    }

    public String getCtAppId() {
        return ctAppId;
    }

    public String getCtAppKey() {
        return ctAppKey;
    }

    public static class Builder {
        /**
         * The builder creates one instance, and each setter writes into it and returns the builder
         * so that calls can be chained.
         */
        private final TTAccountConfig config = new TTAccountConfig();

        public Builder setAwemePlatfromId(String awemePlatfromId) {
            config.awemePlatfromId = awemePlatfromId;
            return this;
        }

        public Builder setToutiaoPlatformId(String toutiaoPlatformId) {
            config.toutiaoPlatformId = toutiaoPlatformId;
            return this;
        }

        public Builder setAwemePlatformKey(String awemePlatformKey) {
            config.awemePlatformKey = awemePlatformKey;
            return this;
        }

        public Builder setToutiaoPlatformKey(String toutiaoPlatformKey) {
            config.toutiaoPlatformKey = toutiaoPlatformKey;
            return this;
        }

        public Builder setCustomUI(boolean customUI) {
            config.customUI = customUI;
            return this;
        }

        public Builder setCmAppId(String cmAppId) {
            config.cmAppId = cmAppId;
            return this;
        }

        public Builder setCmAppKey(String cmAppKey) {
            config.cmAppKey = cmAppKey;
            return this;
        }

        public Builder setCuAppId(String cuAppId) {
            config.cuAppId = cuAppId;
            return this;
        }

        public Builder setCuAppKey(String cuAppKey) {
            config.cuAppKey = cuAppKey;
            return this;
        }

        public Builder setCtAppId(String ctAppId) {
            config.ctAppId = ctAppId;
            return this;
        }

        public Builder setCtAppKey(String ctAppKey) {
            config.ctAppKey = ctAppKey;
            return this;
        }

        public TTAccountConfig build() {
            // Returns the builder's own instance, not a copy.
            return config;
        }
    }
}
