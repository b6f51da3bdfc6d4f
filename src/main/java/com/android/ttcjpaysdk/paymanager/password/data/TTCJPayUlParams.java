/*
 * Wraps a string-to-string map so it can be passed through a Parcel, for example inside an Intent
 * or Bundle. writeToParcel writes the map with writeMap, and the private constructor reads it back
 * with readHashMap, so a round trip yields a HashMap with the same entries.
 */
package com.android.ttcjpaysdk.paymanager.password.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TTCJPayUlParams implements Parcelable {
    /**
     * Stays null until setUlParams is called or a parcel fills it; the public constructor leaves
     * it unset.
     */
    private HashMap<String, String> ulParams;

    public TTCJPayUlParams() {
    }

    private TTCJPayUlParams(Parcel parcel) {
        ulParams = parcel.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(ulParams);
    }

    public static final Parcelable.Creator<TTCJPayUlParams> CREATOR = new Parcelable.Creator<TTCJPayUlParams>() {
        public TTCJPayUlParams createFromParcel(Parcel in) {
            return new TTCJPayUlParams(in);
        }

        public TTCJPayUlParams[] newArray(int size) {
            return new TTCJPayUlParams[size];
        }
    };

    public void setUlParams(HashMap<String, String> ulParams) {
        this.ulParams = ulParams;
    }

    public HashMap<String, String> getUlParams() {
        return ulParams;
    }
}
