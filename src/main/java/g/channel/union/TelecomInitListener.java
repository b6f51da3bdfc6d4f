package g.channel.union;

import cn.com.chinatelecom.account.api.ResultListener;

/**
 * Hands the telecom SDK's init result on to the config's listener.
 */
class TelecomInitListener implements ResultListener {
    private final ResultListener listener;

    TelecomInitListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
