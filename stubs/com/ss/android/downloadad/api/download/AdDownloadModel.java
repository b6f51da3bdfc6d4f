// Stand-in for the maker's download library: an app to download, as a page offers it.
package com.ss.android.downloadad.api.download;

import com.ss.android.download.api.download.DownloadModel;

import org.json.JSONObject;

public class AdDownloadModel implements DownloadModel {
    private long id;
    private String downloadUrl;
    private String fileName;
    private String appName;
    private JSONObject extra;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getName() {
        return appName;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public static class Builder {
        private final AdDownloadModel model = new AdDownloadModel();

        public Builder setAdId(long id) {
            model.id = id;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            model.downloadUrl = url;
            return this;
        }

        public Builder setFileName(String fileName) {
            model.fileName = fileName;
            return this;
        }

        public Builder setAppName(String appName) {
            model.appName = appName;
            return this;
        }

        public Builder setExtra(JSONObject extra) {
            model.extra = extra;
            return this;
        }

        public AdDownloadModel build() {
            return model;
        }
    }
}
