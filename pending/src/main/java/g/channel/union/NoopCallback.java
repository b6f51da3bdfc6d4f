package g.channel.union;

import com.ralrino.HttpCall;
import com.ralrino.HttpCallback;
import g.channel.union.HttpResponse;

import java.io.IOException;

/**
 * Discards both outcomes, including the failure's exception and the response.
 */
public class NoopCallback implements HttpCallback {
    @Override
    public void onFailure(HttpCall call, IOException e) {

    }

    @Override
    public void onResponse(HttpCall call, HttpResponse response) throws IOException {

    }
}
