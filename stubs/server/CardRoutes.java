// Stand-in for the SDK's backend server: the wallet's bank card pages (card list, bind card, card bin, password).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static server.BackendServer.obj;
import static server.WalletRoutes.ok;
import static server.WalletRoutes.str;

final class CardRoutes {
    private CardRoutes() {
    }

    static void register(WalletRoutes w) {
        WalletRoutes.Method userInfo = w.methods.get("tp.cashdesk.user_info");
        w.methods.put("tp.cashdesk.user_info", (x, biz, r) -> withCards(userInfo.handle(x, biz, r), x));
    }

    /** The card list page reads the cards, the frozen ones and the balance at the top of the answer. */
    static JsonObject withCards(JsonObject a, WalletRoutes.Wallet w) {
        JsonArray cards = new JsonArray();
        for (JsonObject c : w.cards) {
            JsonObject card = c.deepCopy();
            card.addProperty("card_no", str(c, "bank_card_id"));
            cards.add(card);
        }
        a.add("cards", cards);
        a.add("freeze_cards", new JsonArray());
        a.add("balance", obj("balance_amount", w.balance, "freezed_amount", 0, "status", "1", "title", "balance", "need_pwd", "1"));
        return a;
    }
}
