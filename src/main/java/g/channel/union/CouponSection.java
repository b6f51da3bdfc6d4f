/*
 * Groups one header string with an ordered list of coupons and exposes them as rows: row 0 is the
 * header and row n is coupon n-1, so getItemCount is the coupon count plus one.
 */
package g.channel.union;

import com.bytedance.ralrino.module.paycore.CashierCouponsItem;

import java.util.ArrayList;
import java.util.List;

public class CouponSection {

    private String header;
    private List<CashierCouponsItem> coupons = new ArrayList<>();

    public CouponSection(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    public void addCoupon(CashierCouponsItem couponsItem) {
        coupons.add(couponsItem);
    }

    public Object getItem(int position) {
        if (position == 0) {
            return header;
        }
        return coupons.get(position -1);
    }

    public int getItemCount() {
        return coupons.size() + 1;
    }
}
