package com.bytedance.ugame.module.pay.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PayConfig {
    @SerializedName("iap_key")
    private String iapKey;

    public String getIapKey() {
        return iapKey;
    }

    public void setIapKey(String iapKey) {
        this.iapKey = iapKey;
    }

    /**
     * Pay settings of the A/B config; null when the server sent none.
     */
    @SerializedName("pay_config")
    public PayConfigInner mPayConfigInner;

    @Keep
    public static class PayConfigInner {
        /**
         * 1 selects the new pay path, any other value the old one.
         */
        @SerializedName("use_new_pay")
        public int useNewPay = 1;
        /**
         * 1 pays through Alipay's payV2, any other value through pay.
         */
        @SerializedName("alipay_method")
        public int alipayMethod;
        @SerializedName("available_pay_channel")
        public List<PayChannel> mAvailablePayChannel;
    }

    /**
     * One pay channel (0 Alipay, 1 WeChat) with its subway (0 H5, 1 app). Two channels are equal
     * when both numbers match; the flags are set for display only.
     */
    @Keep
    public static class PayChannel implements Parcelable {
        @SerializedName("pay_channel")
        public int payChannel;
        @SerializedName("pay_subway")
        public int paySubway;
        public transient boolean isLastSuccessful;
        public transient boolean isRecommend;

        public PayChannel(int payChannel, int paySubway) {
            this.payChannel = payChannel;
            this.paySubway = paySubway;
        }

        protected PayChannel(Parcel in) {
            payChannel = in.readInt();
            paySubway = in.readInt();
            isLastSuccessful = in.readInt() == 1;
            isRecommend = in.readInt() == 1;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PayChannel)) {
                return false;
            }
            PayChannel other = (PayChannel) o;
            return payChannel == other.payChannel && paySubway == other.paySubway;
        }

        @Override
        public int hashCode() {
            return payChannel * 31 + paySubway;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(payChannel);
            dest.writeInt(paySubway);
            dest.writeInt(isLastSuccessful ? 1 : 0);
            dest.writeInt(isRecommend ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PayChannel> CREATOR = new Creator<PayChannel>() {
            @Override
            public PayChannel createFromParcel(Parcel in) {
                return new PayChannel(in);
            }

            @Override
            public PayChannel[] newArray(int size) {
                return new PayChannel[size];
            }
        };
    }
}
