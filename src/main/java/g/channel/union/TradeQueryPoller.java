/*
 * Polls the trade-query gateway for the current cashier trade and hands each outcome to a Handler
 * as a Message. run sends one query only when the poller is running, the retry limit is not
 * reached and no query is in flight. start runs it on a new thread, and scheduleNext reposts this
 * object to the handler after delayMs. Each query records its send time and sets querying; the
 * response handler clears querying and posts either 17 with the parsed response or 0 onto the UI
 * thread. stop clears running and cancels the pending call.
 */
package g.channel.union;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeQueryPoller implements QueryTask, Runnable {
    private Handler handler = null;
    private Context context;

    private RequestCall tradeCall;
    /**
     * The gap between scheduleNext and the next run; the constructor argument replaces this
     * default.
     */
    private int delayMs = 500;
    private Thread workerThread = null;
    private AtomicBoolean running = new AtomicBoolean(true);

    //max retries before stop.
    private int maxRetries = 5;

    /**
     * Counts the run calls that attempted a query and is never reset, so a poller that reaches
     * maxRetries stays exhausted.
     */
    private int retryCount = 0;

    /**
     * Volatile because run reads it while requestTradeQuery, handleResponse and scheduleNext write
     * it, and these may run on different threads.
     */
    private volatile boolean querying = false;

    /**
     * Set to -1 until a query is sent, and reset to -1 after each timing report.
     */
    private long lastQueryTime = -1;

    public TradeQueryPoller(Context ctx, Handler handler, int delayMs) {
        this.running.set(true);
        this.context = ctx;
        this.handler = handler;
        this.delayMs = delayMs;
        // The thread is created but not started here; start either keeps it while it is alive or
        // replaces it.
        this.workerThread = new Thread(this);

        // A positive channelCount replaces the default limit of 5; for example, a channelCount of
        // 3 allows three queries.
        if (CashierManager.cashDeskInfo != null && CashierManager.cashDeskInfo.userInfo != null &&
                CashierManager.cashDeskInfo.userInfo.channelCount > 0) {
            this.maxRetries = CashierManager.cashDeskInfo.userInfo.channelCount;
        }
    }

    @Override
    synchronized public void start() {
        this.running.set(true);
        // A live worker means a query is already being sent, so start only sets running again.
        if (this.workerThread != null && this.workerThread.isAlive()) {
            return;
        }
        this.workerThread = new Thread(this);
        this.workerThread.start();
    }

    @Override
    synchronized public void stop() {
        // Dropping the reference lets a later start create a new thread; the current worker is not
        // interrupted.
        this.running.set(false);
        this.workerThread = null;

        if (this.tradeCall != null) {
            this.tradeCall.cancel();
        }
    }

    @Override
    public void run() {

        // The querying check stops a repost that arrives mid-request from sending a second query;
        // retryCount also counts attempts whose sending throws.
        if (this.running.get() && retryCount < maxRetries && querying == false) {
            retryCount++;
            queryOnce();
        }
    }

    synchronized public void queryOnce() {
        try {
            requestTradeQuery();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context must be an Activity whenever it is non-null, because each outcome is posted through
     * runOnUiThread. An error_code, a body with neither key, or a JSON failure all yield what 0,
     * and only the first two record the query time with code "0".
     */
    private void handleResponse(JSONObject response) {

        try {
            if (response.has("sign")) {
                // The sign is stored before any branching, even on error responses.
                CashierSession.pendingPlatform = response.getString("sign");
            }

            if (response.has("error_code")) {

                if (this.context != null) {

                    recordQueryTime("0");

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    });

                }
            } else if (response.has("response")) {
                final TradeQueryResponse queryResponse = AggregatePayParser
                        .parseConfirmResponse(response.getJSONObject("response"));

                if (this.context != null) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 17;
                            msg.obj = queryResponse;
                            handler.sendMessage(msg);
                        }
                    });

                }
            } else if (this.context != null) {

                recordQueryTime("0");

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (this.context != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                });

            }
        }
        // This is reached after every branch, including parse failures, so the next run may query
        // again.
        querying = false;
    }

    public boolean hasExhaustedRetries() {
        return retryCount >= maxRetries;
    }

    public int getRetryCount() {
        return retryCount;
    }

    @SuppressLint("TTCJPostDelayLeakDetector")
    public void scheduleNext() {
        querying = false;
        assert handler != null;
        // Posting this Runnable makes run execute on the handler's thread, not on a worker thread.
        handler.postDelayed(this, delayMs);
    }

    public void recordQueryTime(String resultCode) {
        PayUtils.reportEvent(context, lastQueryTime, System.currentTimeMillis(), resultCode,
                "wallet_cashier_query_time");
        lastQueryTime = -1;
    }

    private void requestTradeQuery() {
        if (CashierManager.cashDeskInfo == null) {
            return;
        }
        TradeQueryParams tradeQuery = new TradeQueryParams();
        if (CashierManager.cashDeskInfo != null) {
            tradeQuery.tradeNo = CashierManager.cashDeskInfo.tradeNo;
            tradeQuery.processInfo = CashierManager.cashDeskInfo.processInfo;
        }
        tradeQuery.riskInfo = PayUtils.buildBaseRequest(context, true);
        final String REQUEST_URL = PayUtils.getGatewayUrl(false);
        // Success and failure bodies go through the same handler, which branches on their JSON
        // keys.
        RequestCallback requestCallback = new RequestCallback() {

            @Override
            public void onSuccess(JSONObject jSONObject) {
                handleResponse(jSONObject);
            }

            @Override
            public void onFailure(JSONObject jSONObject) {
                handleResponse(jSONObject);
            }
        };
        this.tradeCall = RequestSender.send(REQUEST_URL, PayUtils.buildPublicParams(
                "tp.cashdesk.trade_query", tradeQuery.toJsonString(), null),
                PayUtils.buildHeaderParams(REQUEST_URL, "tp.cashdesk.trade_query"),
                requestCallback);
        // recordQueryTime later reads this send time to report the query duration.
        lastQueryTime = System.currentTimeMillis();

        querying = true;
    }
}
