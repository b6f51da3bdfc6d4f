/*
 * Carries one agreement's link, title and default choice, built either from a JSON object or from
 * a Parcel; writeToParcel and the Parcel constructor must keep the same field order so CREATOR can
 * rebuild it.
 */
package com.android.ttcjpaysdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The user agreement shown on the cashier.
 */
public class TTCJPayUserAgreement implements Parcelable {
    public String content_url;
    public boolean default_choose;
    public String title;

    public TTCJPayUserAgreement() {
    }

    /** From the answer's agreement object; a null one leaves the fields empty. */
    public TTCJPayUserAgreement(JSONObject json) {
        if (json != null) {
            // Missing keys give an empty string or false rather than an exception.
            content_url = json.optString("content_url");
            default_choose = json.optBoolean("default_choose");
            title = json.optString("title");
        }
    }

    protected TTCJPayUserAgreement(Parcel in) {
        content_url = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written below.
        default_choose = in.readByte() != 0;
        title = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content_url);
        dest.writeByte((byte) (default_choose ? 1 : 0));
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        // Zero declares no file descriptors inside the parcel.
        return 0;
    }

    public static final Creator<TTCJPayUserAgreement> CREATOR = new Creator<TTCJPayUserAgreement>() {
        @Override
        public TTCJPayUserAgreement createFromParcel(Parcel in) {
            return new TTCJPayUserAgreement(in);
        }

        @Override
        public TTCJPayUserAgreement[] newArray(int size) {
            return new TTCJPayUserAgreement[size];
        }
    };
}
