package g.channel.union;

import okhttp3.Call;

public class CallCanceler implements Cancelable {

    private Call call;

    CallCanceler(Call call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        // A null call, or one already canceled, is left untouched.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }
}
