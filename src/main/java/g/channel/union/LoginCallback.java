package g.channel.union;

import android.os.Bundle;

/**
 * The platform's sign-in result handed to a task: the result bundle, or why it failed.
 */
public interface LoginCallback {
    void onComplete(Bundle values);

    void onError(LoginErrorInfo errInfo);
}
