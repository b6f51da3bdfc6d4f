package com.android.ttcjpaysdk.data;

import org.json.JSONObject;

/**
 * The user agreement shown on the cashier.
 */
public class TTCJPayUserAgreement {
    public String content_url;
    public boolean default_choose;
    public String title;

    public TTCJPayUserAgreement() {
    }

    /** From the answer's agreement object; a null one leaves the fields empty. */
    public TTCJPayUserAgreement(JSONObject json) {
        if (json != null) {
            content_url = json.optString("content_url");
            default_choose = json.optBoolean("default_choose");
            title = json.optString("title");
        }
    }
}
