package g.channel.union

import com.google.gson.annotations.SerializedName

/**
 * Popup and notice timings, all in milliseconds. popupValidTime bounds how long after a refresh
 * loaded popups may still be shown.
 */
class PopupConfig {
    @SerializedName("web_overtime_time")
    var webOvertimeTime: Long = 60000L
    @SerializedName("popup_valid_time")
    var popupValidTime: Long = 60000L
    @SerializedName("notice_scroll_times")
    var noticeScrollTimes: Int = 3
    @SerializedName("notice_stay_time")
    var noticeStayTime: Long = 10000L
    @SerializedName("notice_scroll_duration")
    var noticeScrollDuration: Long = 10000L
    @SerializedName("notice_first_scroll_delay")
    var noticeFirstScrollDelay: Long = 1000L
}
