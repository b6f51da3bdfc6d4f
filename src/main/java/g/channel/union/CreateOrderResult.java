/*
 * Records the outcome of creating one order: an error code and message, the parsed response data,
 * the raw response, optional extras and the request params it was made for. An error code of 0
 * means success. setResponse copies the code and message from the server reply, handleException
 * turns a thrown exception into a code, and failWith records an error and then tells the listener.
 * CreateOrderTask fills this object on its background thread and reads it back in onPostExecute.
 */
package g.channel.union;

import com.bytedance.ugame.module.paycore.bean.DirectPayResponse;
import com.bytedance.ralrino.module.paycore.builder.BaseRequestParams;
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateOrderResult {
    /**
     * 0 until something sets it; hasError treats every nonzero value, negative ones included, as
     * an error.
     */
    private int errCode = 0;
    private String errMessage = "";
    private JSONObject data;
    private DirectPayResponse response;
    private OrderResultListener listener;
    private Map<String, String> extraInfo;
    private BaseRequestParams params;

    public CreateOrderResult(BaseRequestParams params) {
        this.params = params;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public void setErrMessage(String errMessage) {
        this.errMessage = errMessage;
    }

    public void setListener(OrderResultListener listener) {
        this.listener = listener;
    }

    public void setResponse(DirectPayResponse response) {
        // A null reply sets code 108 and returns early, so data and response keep whatever they
        // held before.
        if (response == null) {
            errCode = 108;
            errMessage = "response data is null";
            return;
        }
        this.errCode = response.code;
        this.errMessage = response.message;
        this.response = response;
        // Data is only replaced on a non-null reply and is built by PayJsonUtils from the reply's
        // data field.
        this.data = PayJsonUtils.toJsonObject(response.data);
    }

    public boolean isParamsValid() {
        // Channel and subway must each be 0 or 1, so channel 2 or subway 3 fails; getter results
        // are compared directly, so params must not be null.
        return (params.getPayChannel() == 1 || params.getPayChannel() == 0) && (params.getPaySubway() == 1 || params.getPaySubway() == 0);
    }

    public int getErrCode() {
        return errCode;
    }

    public boolean hasError() {
        return errCode != 0;
    }

    public String getErrMessage() {
        return errMessage;
    }

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    /**
     * IOException and its subclasses give 110 and every other exception gives 122; toString keeps
     * the exception class name in the message.
     */
    public void handleException(Exception e) {
        if (e instanceof IOException) {
            errCode = 110;
        } else {
            errCode = 122;
        }
        errMessage = e.toString();
    }

    /**
     * Sets the error info.
     * @param errCode error code
     * @param errMessage msg
     */
    public void setError(int errCode, String errMessage) {
        this.errCode = errCode;
        this.errMessage = errMessage;
    }

    /**
     * The map is created on the first put, so a listener can receive a null extraInfo when no
     * extra was ever added.
     */
    public void putExtra(String k, String v) {
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        extraInfo.put(k, v);
    }

    /**
     * Sets the error info and notifies the listener for pay requests.
     * @param errCode error code
     * @param errMessage msg
     */
    public void failWith(int errCode, String errMessage) {
        this.errCode = errCode;
        this.errMessage = errMessage;

        // Only pay requests reach the listener; recharge params or a missing listener just keep
        // the code and message.
        if (listener != null && params instanceof PayRequestParams) {
            listener.onOrderResult(getErrCode(), this.errMessage, extraInfo, (PayRequestParams) params);
        }
    }
}
