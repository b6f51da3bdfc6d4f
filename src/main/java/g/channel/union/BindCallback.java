package g.channel.union;

import android.os.Bundle;

/**
 * The platform's result for an account bind: the result bundle, or why it failed.
 */
public interface BindCallback {
    void onComplete(Bundle values);

    void onError(LoginErrorInfo errInfo);

    /** The user's answer to the bind's confirm dialog. */
    interface ConfirmListener {
        void onConfirm();
    }
}
