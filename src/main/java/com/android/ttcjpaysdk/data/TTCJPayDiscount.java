/*
 * Holds one discount record as public fields with no logic of its own; amounts are ints, begin and
 * end times are longs, and status and enable_overlap are strings.
 */
package com.android.ttcjpaysdk.data;

/**
 * A discount the merchant grants on a trade.
 */
public class TTCJPayDiscount {
    public String discount_abstract;
    public int discount_amount;
    public long discount_begin_time;
    public long discount_end_time;
    public String discount_exts;
    public String discount_id;
    public String discount_name;
    public String discount_rule_desc;
    public String discount_type;
    public String enable_overlap;
    public boolean isChecked;
    public int max_deduction_amount;
    public String merchant_id;
    public int min_payed_amount;
    public String msg;
    public int reached_amount;
    public String status;
    public String uid;
}
