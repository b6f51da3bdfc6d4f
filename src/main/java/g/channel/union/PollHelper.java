package g.channel.union;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * Re-sends the withdraw create request until an answer comes or the tries run out. Answers reach
 * the handler as what 17 with the CashierResult, what 1 with the seconds to wait when the backend
 * limits the flow, or what 0 for a failed try; retry() sends the next try after the interval.
 */
public class PollHelper {
    private final Context context;
    private final Handler handler;
    private final int intervalMs;
    private final int maxTries;
    private int tries;
    private long startTime;
    private RequestCall call;
    private volatile boolean running;

    public PollHelper(Context context, Handler handler, int intervalMs, int maxTries) {
        this.context = context;
        this.handler = handler;
        this.intervalMs = intervalMs;
        this.maxTries = maxTries;
    }

    public synchronized void start() {
        running = true;
        tries = 0;
        startTime = System.currentTimeMillis();
        send();
    }

    public synchronized void retry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send();
            }
        }, intervalMs);
    }

    public boolean isExhausted() {
        return tries >= maxTries;
    }

    public synchronized void stop() {
        running = false;
        if (call != null) {
            call.cancel();
        }
    }

    /** Reports how long the refresh took and how it ended ("1" answered, "0" gave up). */
    public void setResult(String result) {
        PayUtils.reportEvent(context, startTime, System.currentTimeMillis(), result, "wallet_tixian_refresh_time");
    }

    private synchronized void send() {
        if (!running) {
            return;
        }
        tries++;
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                deliver(json);
            }

            @Override
            public void onFailure(JSONObject json) {
                deliver(json);
            }
        };
        call = WithdrawNavigator.getWithdrawCreateRequest(callback);
    }

    private void deliver(JSONObject json) {
        if (!running) {
            return;
        }
        Message message = handler.obtainMessage(0);
        JSONObject response = json == null ? null : json.optJSONObject("response");
        if (response != null) {
            CashierResult result = AggregatePayParser.parseAggregateResponse(response);
            if ("CD0000".equals(result.code)) {
                message.what = 17;
                message.obj = result;
            } else if (BaseResponse2.hasCode4009(result.code)) {
                message.what = 1;
                message.obj = BaseResponse2.parseTrailingNumber(result.code);
            }
        }
        handler.sendMessage(message);
    }
}
