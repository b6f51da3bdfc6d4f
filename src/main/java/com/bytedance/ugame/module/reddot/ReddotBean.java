/*
 * Gson model of the red-dot response: a code and message plus a data wrapper whose rp_list holds
 * items, each pairing an rp_type with a timestamp.
 */
package com.bytedance.ugame.module.reddot;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReddotBean {

    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public ReddotListData data;

    public static class ReddotListData {

        @SerializedName("rp_list")
        public List<ReddotItem> rpList;
    }

    public static class ReddotItem {

        /**
         * The no-argument constructor gives Gson a constructor to call when deserializing; the
         * two-argument one builds an item directly from a type and a time.
         */
        public ReddotItem(){}

        public ReddotItem(int type, long time){
            rpType = type;
            timestamp = time;
        }

        @SerializedName("rp_type")
        public int rpType;
        @SerializedName("timestamp")
        public long timestamp;

        public static int RP_TYPE_1 = 1;
        public static int RP_TYPE_2 = 2;
        public static int RP_TYPE_3 = 3;
        public static int RP_TYPE_4 = 4;
        public static int RP_TYPE_5 = 5;

    }
}
