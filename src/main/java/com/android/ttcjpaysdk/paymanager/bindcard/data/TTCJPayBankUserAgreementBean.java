/*
 * Builds a parcelable bean holding a bank code and its user agreements from a JSON object, and
 * carries it between components through a Parcel. The JSON constructor reads "front_bank_code" and
 * each entry of "user_agreements", and wraps every agreement title in 《》 unless it already
 * contains 《. The Parcel constructor must read fields in the same order that writeToParcel writes
 * them: the string first, then the list.
 */
package com.android.ttcjpaysdk.paymanager.bindcard.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.ttcjpaysdk.data.TTCJPayUserAgreement;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTCJPayBankUserAgreementBean implements Parcelable {
    public String frontBankCode;
    public List<TTCJPayUserAgreement> agreements = new ArrayList<>();

    public TTCJPayBankUserAgreementBean(JSONObject json){

        // A null object leaves frontBankCode null and agreements as the empty list from the field
        // initializer.
        if (json == null) return ;

        frontBankCode = json.optString("front_bank_code");

        JSONArray userAgreements = json.optJSONArray("user_agreements");
        if (userAgreements != null){
            for (int i = 0; i < userAgreements.length(); i++) {
                TTCJPayUserAgreement agreement = new TTCJPayUserAgreement(userAgreements.optJSONObject(i));
                // A 《 anywhere in the title counts as already wrapped; for example "Card Terms"
                // becomes "《Card Terms》", while "See 《Terms》" is left unchanged.
                if (!agreement.title.contains("《")) {
                    agreement.title = String.format("《%s》", agreement.title);
                }
                this.agreements.add(agreement);
            }
        }
    }

    public TTCJPayBankUserAgreementBean(Parcel in) {
        frontBankCode = in.readString();
        agreements = in.readArrayList(TTCJPayUserAgreement.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(frontBankCode);
        dest.writeList(agreements);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TTCJPayBankUserAgreementBean> CREATOR = new Creator<TTCJPayBankUserAgreementBean>() {
        @Override
        public TTCJPayBankUserAgreementBean createFromParcel(Parcel in) {
            return new TTCJPayBankUserAgreementBean(in);
        }

        @Override
        public TTCJPayBankUserAgreementBean[] newArray(int size) {
            return new TTCJPayBankUserAgreementBean[size];
        }
    };
}
