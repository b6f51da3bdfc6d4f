package g.channel.union;

import com.bytedance.retrofit2.Call;

/**
 * A wallet request on its way; cancel() drops its answer.
 */
public class RequestCall {
    private final Call<String> call;

    RequestCall(Call<String> call) {
        this.call = call;
    }

    public void cancel() {
        call.cancel();
    }
}
