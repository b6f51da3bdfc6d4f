/*
 * Gson model for a response whose data object holds an operation code, several integer time
 * counters, ban, rest and curfew timestamps held as long, and the character and open ids they
 * belong to.
 */
package com.bytedance.ugame.sdk.module.account.pojo;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Keep stops shrinking tools from removing or renaming this class, which Gson reads by reflection.
 */
@Keep
public class HealthResponse extends BaseResponse {

    @SerializedName("data")
    public HealthData data;


    public static class HealthData {
        @SerializedName("operation")
        public int operation;

        @SerializedName("max_time")
        public int maxTime;

        @SerializedName("try_time")
        public int tryTime;

        @SerializedName("accumu_time")
        public int accumuTime;

        @SerializedName("time_node")
        public int timeNode;

        @SerializedName("force_exit_rest_end_time")
        public long forceExitRestEndTime;

        @SerializedName("force_exit_rest_time")
        public int forceExitRestTime;

        @SerializedName("ban_end_time")
        public long banEndTime;

        @SerializedName("curfew_begin_time")
        public long curfewBeginTime;

        @SerializedName("curfew_end_time")
        public long curfewEndTime;

        @SerializedName("character_id")
        public String characterId;

        @SerializedName("open_id")
        public String openId;

        /**
         * Only the ids, operation, time_node and the three counters appear; the long timestamps
         * and force_exit_rest_time are left out of the text.
         */
        @Override
        @NonNull
        public String toString() {
            return "open_id: " + openId + ", character_id " + characterId +
                    ", max_time " + maxTime +
                    ", accumu_time " + accumuTime +
                    ", try_time " + tryTime +
                    ", operation " + operation +
                    ", time_node " + timeNode;
        }
    }
}
