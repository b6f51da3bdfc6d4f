/*
 * OkHttp callback for calls whose results are discarded: failures are ignored, and each response
 * is closed so its connection is released.
 */
package g.channel.union;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class NoopCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        response.close();
    }
}
