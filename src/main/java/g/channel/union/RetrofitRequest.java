package g.channel.union;

import com.bytedance.retrofit2.Call;

public class RetrofitRequest implements Cancelable {
    private Call call;

    RetrofitRequest(Call call) {
        this.call = call;
    }

    @Override
    public void cancel() {
        if (call != null) {
            // Only a call that has not already been cancelled is cancelled.
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }
}
