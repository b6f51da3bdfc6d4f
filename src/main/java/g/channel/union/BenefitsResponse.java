/*
 * Holds a server reply that Gson fills from the JSON keys code, message and data, and classifies
 * it by comparing code with fixed values.
 */
package g.channel.union;

import com.bytedance.ralrino.module.paycore.BenefitsData;
import com.google.gson.annotations.SerializedName;

public class BenefitsResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String msg;
    @SerializedName("data")
    public BenefitsData data;

    /**
     * Both setters return this, so a reply can be built in one chain, for example new
     * BenefitsResponse().setCode(-1).setMsg(text).
     */
    public BenefitsResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public BenefitsResponse setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    /**
     * Zero is the only success value; each of the other predicates tests one or two negative
     * codes.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    public boolean isPayLimited() {
        return code == -2023;
    }

    public boolean isRealNameRequired() {
        return code == -2022;
    }

    public boolean isVisitorUpgradeRequired() {
        return code == -2019;
    }

    public boolean isRiskBlocked() {
        return code == -2025;
    }

    public boolean isHealthWarning() {
        return code == -2026;
    }

    public boolean isAccountLimited() {
        return code == -2027;
    }

    public boolean isStandAloneLoginRequired() {
        return code == -1013 || code == -1012;
    }
}
