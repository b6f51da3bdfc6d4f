package g.channel.union;

import com.ralrino.adgk;

public class CallCanceler implements Cancelable {

    private adgk call;

    CallCanceler(adgk call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        // A null call, or one already canceled or executed, is left untouched.
        if (call != null && !call.isCanceled() && !call.isExecuted()) {
            call.cancel();
        }
    }
}
