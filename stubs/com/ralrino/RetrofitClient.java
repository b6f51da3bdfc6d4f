// Stand-in for the maker's retrofit client holder: the HTTP client a Retrofit sends through.
package com.ralrino;

import okhttp3.OkHttpClient;

public interface RetrofitClient {
    OkHttpClient getClient();

    interface Provider {
        RetrofitClient createClient();
    }
}
