/*
 * Builds a card-check request from the shared cashDeskInfo and the chosen pay method, posts it to
 * the gateway, and keeps the returned call so that cancel can abort it.
 */
package g.channel.union;

import android.app.Activity;
import android.content.Context;

public class CardCheckRequest2 {
    private RequestCall requestCall;
    private Activity activity;

    public CardCheckRequest2(Activity activity) {
        this.activity = activity;
    }

    public void checkCard(RequestCallback requestCallback, Context ctx, String payMethod, String card_no) {
        // With no cashDeskInfo nothing is sent, and the callback is never invoked.
        if (CashierManager.cashDeskInfo == null) {
            return;
        }
        CardCheckRequest request = new CardCheckRequest();
        // Assumes bankCardInfo is present whenever cashDeskInfo is.
        request.merchant_id = CashierManager.cashDeskInfo.bankCardInfo.merchant_id;
        // Only "quickpay" adds a card item, and only "balance" sets req_type; any other method
        // sends neither.
        if (("quickpay").equals(payMethod)) {
            request.cardItem = new CardItem();
            request.cardItem.cardNo = card_no;
        }
        if (("balance").equals(payMethod)) {
            request.req_type = "2";
        }
        request.processInfo = CashierManager.cashDeskInfo.processInfo;
        request.riskInfo = PayUtils.buildBaseRequest(ctx, false);
        final String REQUEST_URL = PayUtils.getGatewayUrl(false);
        this.requestCall = RequestSender.send(REQUEST_URL, PayUtils.buildPublicParams("tp.cashdesk.card_check", request.toJsonString(), null), PayUtils.buildHeaderParams(REQUEST_URL, "tp.cashdesk.card_check"), requestCallback);
    }

    /**
     * Does nothing if checkCard has not yet sent a request.
     */
    public void cancel() {
        if (requestCall != null) {
            requestCall.cancel();
        }
    }

}
