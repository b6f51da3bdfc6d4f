/*
 * Keeps display records for type 0 and for every other type in two in-memory lists. Both are
 * loaded from shared preferences when the object is first used and rewritten in full after each
 * change. isShowable decides from these records and the item's time window whether a popup may be
 * preloaded. markShown stamps the display time, and updateReadFlag stores the not-show-again
 * choice.
 */
package g.channel.union

import android.content.Context
import android.text.format.DateUtils
import com.bytedance.ugame.framework.module.util.SpUtil
import com.bytedance.ralrino.module.popup.web.bean.WebPopupItem
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import timber.log.Timber

object PopupRecordStore {
    private const val MAX_RECORDS = 10
    private const val ANNOUNCEMENT_KEY = "key_popup_shown_announcement_list"
    private const val ACTIVITY_KEY = "key_popup_shown_activity_list"
    private val mContext: Context = SdkCoreData.appContext

    private val announcementRecords: ArrayList<PopupShowRecord> = ArrayList()
    private val activityRecords: ArrayList<PopupShowRecord> = ArrayList()

    init {
        loadRecords(ANNOUNCEMENT_KEY, announcementRecords)
        loadRecords(ACTIVITY_KEY, activityRecords)
    }

    fun markShown(item: WebPopupItem){
        // Any popupType other than 0 uses the activity list.
        if (item.popupType == 0) {
            saveShown(item, ANNOUNCEMENT_KEY, announcementRecords)
        } else {
            saveShown(item, ACTIVITY_KEY, activityRecords)
        }
    }

    fun isShowable(item: WebPopupItem):Boolean{
        return if (item.popupType == 0) {
            shouldShow(item, announcementRecords)
        } else {
            shouldShow(item, activityRecords)
        }
    }

    fun updateReadFlag(id: Long, popupType: Int, readFlag:Boolean):Boolean{
        return if (popupType == 0) {
            saveReadFlag(id, readFlag, ANNOUNCEMENT_KEY, announcementRecords)
        } else {
            saveReadFlag(id, readFlag, ACTIVITY_KEY, activityRecords)
        }
    }

    private fun loadRecords(key: String, records: MutableList<PopupShowRecord>) {
        val list = SpUtil.getSharedPreferenceList(key, mContext) ?: return
        for (record in list) {
            try {
                // Each entry is split on ':' and read as id, timestamp and flag. A number that
                // fails to parse is logged and that entry skipped.
                val strings = record.split(":")
                if (strings.size < 3) {
                    return
                }
                val id = strings[0].toLong()
                val timestamp = strings[1].toLong()
                val readFlag = strings[2].toBoolean()
                records.add(PopupShowRecord(id, timestamp, readFlag))
            } catch (ex: Exception) {
                Timber.e(ex)
            }
        }
    }

    private  fun saveShown(item: WebPopupItem, key: String, records: MutableList<PopupShowRecord>) {
        // An existing record only gets a new time. New records go to the end, so index 0 is the
        // oldest and is dropped first; for example, an eleventh id removes the first.
        val record = records.firstOrNull{it.id == item.id }
        if (record != null) {
            record.setShownTime(System.currentTimeMillis())
        } else {
            records.add(PopupShowRecord(item.id, System.currentTimeMillis()))
            //移除最早一条
            while (records.size > MAX_RECORDS){
                records.removeAt(0)
            }
        }
        val list = records.map { it.toString() }
        SpUtil.setSharedPreferenceList(key, list, mContext)
    }

    private fun saveReadFlag(
        id: Long,
        readFlag: Boolean,
        key: String,
        records: MutableList<PopupShowRecord>
    ): Boolean {
        // Returns false without writing when no record has this id, so an item must have been
        // marked shown before its flag can be stored.
        val record = records.firstOrNull{ it.id == id } ?: return false
        record.setFocusNotShow(readFlag)
        val list = records.map { it.toString() }
        SpUtil.setSharedPreferenceList(key, list, mContext)
        return true
    }


    private fun shouldShow(item: WebPopupItem, records: List<PopupShowRecord>): Boolean {
        // Seconds, checked against startTime and expireTime as inclusive bounds.
        val now = System.currentTimeMillis() / 1000
        if (now < item.startTime || now > item.expireTime) {
            return false
        }
        //检查今天是否展示过
        val record = records.firstOrNull{ it.id == item.id }
        if (record != null && record.isFocusNotShow()) {
            //已读
            return false
        }
        // showType 2 always shows, and showType 0 shows only while no record exists. Any other
        // value shows at most once per calendar day, judged by DateUtils.isToday on the stored
        // time.
        if (item.showType == 2) {
            //一天内多次
            return true
        } else if (record != null) {
          return !(item.showType == 0 || DateUtils.isToday(record.getShownTime()))
        }
        return true
    }
}
