/*
 * Holds a unified order, from its caller-given id, subject and fee in hundredths to the state
 * filled in from server JSON. The validity checks test the inputs. parseUnifiedOrderResponse adds
 * the display subject and fee in yuan, the distinct payment ways, a filtered coupon list sorted by
 * money and the sub way. parseErrorResponse and parsePayResponse overwrite the error code and
 * message. fillRequest writes a request into a Bundle whose content carries a signature built from
 * the alphabetically ordered fields. Only a positive error code counts as an error.
 */
package g.channel.union;

import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedOrder {

    private String appId;
    private String nonceStr;
    private String signKey;
    private String merchantId;
    private int orderStatus;

    public Coupon getCallback() {
        return callback;
    }

    public void setCallback(Coupon callback) {
        this.callback = callback;
    }

    /**
     * Distinct way values in first-seen order; parsing appends and never clears, so repeated
     * parses add to the list.
     */
    private List<Integer> ways = new ArrayList<>();
    private int way;
    /**
     * 1 is both the initial value and the fallback when the reply has no sub_way.
     */
    private int subWay = 1;
    private String cpOrderId;
    private String subject;
    /**
     * Fee in hundredths: the yuan values divide by 100, so 1999 becomes 19.99.
     */
    private int totalFee;
    private int errCode = 0;
    private String errorMessage = "";
    private String tradeNo;
    private String prepayId;
    /**
     * Boxed, so it stays null until parseUnifiedOrderResponse sets it.
     */
    private Float totalFeeYuan;
    private String subjectText;

    private int dealType;

    private String number;
    private String password;

    private Coupon callback;

    /**
     * The only two way values that isWayValid accepts.
     */
    static final int FLAG_ONE = 1;
    static final int FLAG_TWO = 2;

    private static final String SIGN_TYPE = "MD5";
    /**
     * Limits checked by isCpOrderIdTooLong and isSubjectTooLong; 128 characters passes and 129
     * fails.
     */
    private static final int OUT_TRADE_NO_MAX_LEN = 128;
    private static final int SUBJECT_MAX_LEN = 128;

    /**
     * Replaced, not merged, each time a reply with coupons is parsed.
     */
    List<Coupon> coupons = new ArrayList<>();

    public UnifiedOrder(String cpOrderId, String subject, int totalFee) {
        this.cpOrderId = cpOrderId;
        this.subject = subject;
        this.totalFee = totalFee;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getSubject() {
        return subject;
    }

    public int getTotalFee() {
        return totalFee;
    }

    String getAppId() {
        return appId;
    }

    String getSubjectText() {
        return subjectText;
    }

    Float getTotalFeeYuan() {
        return totalFeeYuan;
    }

    String getNonceStr() {
        return nonceStr;
    }

    String getSignKey() {
        return signKey;
    }

    String getMerchantId() {
        return merchantId;
    }

    int getOrderStatus() {
        return orderStatus;
    }

    List<Integer> getWays() {
        return ways;
    }

    int getWay() {
        return way;
    }

    public int getSubWay() {
        return subWay;
    }

    void setWay(int way) {
        this.way = way;
    }

    String getPrepayId() {
        return prepayId;
    }

    void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    String getTradeNo() {
        return tradeNo;
    }

    void setErrorCode(int errCode) {
        this.errCode = errCode;
    }

    int getErrorCode() {
        return errCode;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    int getDealType() {
        return dealType;
    }

    void setDealType(int dealType) {
        this.dealType = dealType;
    }

    String getNumber() {
        return number;
    }

    void setNumber(String number) {
        this.number = number;
    }

    String getPassword() {
        return password;
    }

    void setPassword(String password) {
        this.password = password;
    }

    /**
     * A fee of 0 or less fails, and so does an empty id or subject; the length limits are checked
     * separately.
     */
    boolean isUnifiedOrderParamValid() {
        return !TextUtils.isEmpty(cpOrderId) && !TextUtils.isEmpty(subject) && totalFee > 0;
    }


    /**
     * A null id does not count as too long here, though isUnifiedOrderParamValid rejects it.
     */
    boolean isCpOrderIdTooLong() {
        return cpOrderId != null && cpOrderId.length() > OUT_TRADE_NO_MAX_LEN;
    }

    boolean isSubjectTooLong() {
        return subject != null && subject.length() > SUBJECT_MAX_LEN;
    }

    boolean isWayValid() {
        return way == FLAG_TWO || way == FLAG_ONE;
    }

    /**
     * Codes of 0 or below are not errors here, unlike CreateOrderResult.hasError, which flags any
     * nonzero code.
     */
    boolean hasError() {
        return errCode > 0;
    }


    private List<Coupon> parseCoupons(JSONArray couponsArray) {
        List<Coupon> couponList = new ArrayList<>();
        try {
            for (int i = 0; i < couponsArray.length(); i++) {
                JSONObject obj = couponsArray.getJSONObject(i);
                Coupon coupon = new Coupon();
                coupon.id = obj.optInt("id");
                coupon.couponId = obj.optInt("coupon_id");
                coupon.couponName = obj.optString("coupon_name");
                // Money arrives in hundredths and is stored in yuan, so 550 becomes 5.5.
                coupon.money = obj.optInt("money") / 100.0f;
                coupon.minRecharge = obj.optInt("min_recharge");
                // only coupons usable for this total fee are kept
                if (totalFee - coupon.minRecharge >= 0) {
                    coupon.minRecharge = coupon.minRecharge / 100.0f;
                    couponList.add(coupon);
                } else {
                    continue;
                }
                // These fields are set after the add, but the list holds the same object, so kept
                // coupons still get them.
                coupon.startTime = obj.optLong("start_time");
                coupon.endTime = obj.optLong("end_time");
                coupon.used = obj.optBoolean("used");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponList;
    }

    /**
     * Fills the display fields, ways, coupons and sub way from an order reply; a null reply
     * changes nothing.
     */
    void parseUnifiedOrderResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            // Missing subject or total_fee fall back to the constructor values, so a 1000 fee with
            // no total_fee gives 10.0.
            subjectText = json.optString("subject", subject);
            totalFeeYuan = json.optInt("total_fee", totalFee) / 100.0f;
            // Set before the ways are parsed, so it stays 1 even when a later step throws.
            orderStatus = 1;
            JSONArray arr = new JSONArray(json.optString("ways"));
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                // Duplicates are skipped, so [2, 1, 2] adds 2 and 1 once each.
                if (!ways.contains(arr.optInt(i))) {
                    ways.add(arr.optInt(i));
                }
            }
            String couponStr = json.optString("coupons");
            if (!TextUtils.isEmpty(couponStr)) {
                JSONArray couponsArr = new JSONArray(couponStr);
                coupons = parseCoupons(couponsArr);
                // sort by money, highest first
                Collections.sort(coupons, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByMoney((Coupon) o1, (Coupon) o2);
                    }

                    public int compareByMoney(Coupon o1, Coupon o2) {
                        // Compares the float values directly, so coupons less than 1 yuan apart
                        // are still ordered. For example, 5.5 comes before 5.0, and equal values
                        // keep their original order.
                        return Float.compare(o2.money, o1.money);
                    }
                });
            }
            // Read last, so an exception while parsing ways or coupons leaves subWay at its
            // previous value.
            subWay = json.optInt("sub_way", 1);
        } catch (Exception e) {
        }
    }

    /**
     * Absent keys reset the code to 0 and the message to empty, so a reply without error_code
     * clears an earlier error.
     */
    void parseErrorResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            errCode = json.optInt("error_code", 0);
            errorMessage = json.optString("description", "");
        } catch (Exception e) {
        }
    }

    /**
     * Overwrites whatever parseErrorResponse stored, and a missing pay_code resets the code to 0.
     */
    void parsePayResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            errCode = json.optInt("pay_code", 0);
            errorMessage = json.optString("pay_message", "");
        } catch (Exception e) {
        }
    }

    /**
     * Writes the order request into the bundle; an exception anywhere before the bundle puts
     * leaves the bundle untouched.
     */
    void fillRequest(android.os.Bundle requestBuilder) {
        try {
            // A TreeMap sorts the keys, so fields are always signed in the order access_token,
            // cp_order_id, subject, total_fee.
            Map<String, Object> params = new TreeMap<String, Object>();
            params.put("access_token", PaySessionManager.getInstance().getAccessToken() != null?PaySessionManager.getInstance().getAccessToken(): "");
            params.put("cp_order_id", cpOrderId);
            params.put("subject", subject);
            params.put("total_fee", totalFee);
            int i = 0;
            StringBuilder sb = new StringBuilder();
            JSONObject paramsJson = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                paramsJson.put(entry.getKey(), entry.getValue());
                // Values are appended unescaped, e.g.
                // access_token=t&cp_order_id=A1&subject=Gem&total_fee=100.
                sb.append(entry.getKey()).append("=").append(entry.getValue());
                i++;
                // Counting entries keeps a trailing ampersand off the last pair.
                if (i != params.size()) {
                    sb.append("&");
                }
            }
            String preSign = sb.toString();
            if (Logger.debug()) {
                Logger.d("PaySdk", "UnifiedOrder signString length = " + preSign.length());
            }
            // The sign is computed before sign and sign_type are added, so neither field is part
            // of the signed text.
            String sign = Md5Utils.hexDigest(preSign);
            paramsJson.put("sign", sign);
            paramsJson.put("sign_type", SIGN_TYPE);

            // Besides the signed JSON, way and sub_way travel as separate ints, and biz_id is
            // always 10.
            requestBuilder.putString("content", paramsJson.toString());
            requestBuilder.putInt("way", way);
            requestBuilder.putInt("sub_way", subWay);
            requestBuilder.putInt("biz_id", 10);
        } catch (Exception e) {
        }
    }

    /**
     * A coupon offered for the order.
     */
    static class Coupon {
        int id;
        int couponId;
        String couponName;
        /**
         * Money and minRecharge hold yuan after parsing; the int setters below store the raw value
         * without dividing by 100.
         */
        float money;
        float minRecharge;

        long startTime;
        long endTime;

        boolean used;

        /**
         * Parsing never sets it, so every parsed coupon starts unselected.
         */
        boolean selected;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCouponId() {
            return couponId;
        }

        public void setCouponId(int couponId) {
            this.couponId = couponId;
        }

        public String getCouponName() {
            return couponName;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public float getMoney() {
            return money;
        }

        /**
         * Stores the int unchanged, so setMoney(550) gives 550.0, not the 5.5 that parsing
         * produces.
         */
        public void setMoney(int money) {
            this.money = money;
        }

        public float getMinRecharge() {
            return minRecharge;
        }

        public void setMinRecharge(int minRecharge) {
            this.minRecharge = minRecharge;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public boolean isUsed() {
            return used;
        }

        public void setUsed(boolean used) {
            this.used = used;
        }
    }
}
