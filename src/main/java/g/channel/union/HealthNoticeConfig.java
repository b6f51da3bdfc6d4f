/*
 * Gson-mapped holder for notice timing settings. Each field is filled from the JSON key named in
 * its SerializedName annotation, and a missing key leaves the field at 0.
 */
package g.channel.union;

import com.google.gson.annotations.SerializedName;

public class HealthNoticeConfig {
    @SerializedName("notice_first_scroll_delay")
    public long noticeFirstScrollDelay;
    @SerializedName("notice_scroll_duration")
    public long noticeScrollDuration;
    @SerializedName("web_overtime_time")
    public long webOvertimeTime;
    @SerializedName("notice_stay_time")
    public long noticeStayTime;
    @SerializedName("notice_scroll_times")
    public int noticeScrollTimes;
}
