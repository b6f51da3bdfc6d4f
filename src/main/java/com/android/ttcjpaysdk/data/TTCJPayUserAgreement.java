package com.android.ttcjpaysdk.data;

/**
 * The user agreement shown on the cashier.
 */
public class TTCJPayUserAgreement {
    public String content_url;
    public boolean default_choose;
    public String title;
}
