// Stand-in for the maker's network library client: sends through one shared OkHttp client.
package com.bytedance.ttnet.retrofit;

import com.ralrino.RetrofitClient;

import okhttp3.OkHttpClient;

public class SsRetrofitClient implements RetrofitClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public OkHttpClient getClient() {
        return CLIENT;
    }
}
