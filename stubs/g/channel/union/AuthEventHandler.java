// Stand-in for the maker's sign-in SDK: hears the request or answer an intent carries.
package g.channel.union;

import android.content.Intent;

public interface AuthEventHandler {
    void onRequest(BaseAuthRequest request);

    void onResponse(BaseAuthResponse response);

    void onErrorIntent(Intent intent);
}
