/*
 * Formats timestamps given in seconds since the epoch; each method multiplies by 1000 before
 * building a Date. The absolute formatters apply fixed or caller-supplied SimpleDateFormat
 * patterns. formatRelativeTime picks a phrase or a pattern from string resources depending on how
 * far in the past the time lies.
 */
package g.channel.union;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 时间格式化工具.
 *
 */
public class TimeFormatter {

    /**
     * 根据所给时间，输出 月－日 格式的字符串.
     * @param time
     * @param locale
     * @return
     */
    public static String formatMonthDay(long time, Locale locale) {
        // A new SimpleDateFormat per call avoids sharing this non-thread-safe class. For example,
        // time 86400 formats as 01-02 in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", locale);
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 根据所给时间，输出 年-月-日 时-分 格式的字符串.
     *
     * @param time
     * @param locale
     * @return
     */
    public static String formatDateTime(long time, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 根据所给时间，输出 年-月-日 格式的字符串.
     *
     * @param time
     * @return
     */
    public static String formatDate(long time) {
        // With no locale argument, the default locale is used.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 根据所给时间，输出本地化的 年-月-日 时-分 格式的字符串.
     *
     * @param time
     * @param locale
     * @return
     */
    public static String formatDateTimeLocale(long time, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 刚刚 分钟 小时 天 毫秒轴.
     * @param context
     * @param time
     * @param locale
     * @return
     */
    public static String formatRelativeTime(Context context,long time, Locale locale) {
        // A null locale falls back to English so that the patterns still format.
        if (locale == null){
            locale = Locale.ENGLISH;
        }
        if (context == null) {
            // Without a context, string resources are unavailable, so the absolute date-time
            // pattern is used.
            return formatDateTime(time, locale);
        }

        // The value is converted to milliseconds here; formatWithPattern receives time / 1000 to
        // get back to seconds.
        time *= 1000;
        long currentTimeMillis = System.currentTimeMillis();
        long duration = currentTimeMillis - time;
        // 未来的时间，按yyyy-MM-dd格式转换
        if (duration < 0) {
            // A time in the future (negative duration) uses the year-month-day resource pattern.
            return formatWithPattern(time / 1000, context.getString(R.string.union_sdk_time_format_ymd),locale);
        }
        // 大于5天，根据时间错年、月份判断使用yyyy-MM-dd还是mm:dd格式转换
        if (duration >= TimeUnit.DAYS.toMillis(5)) {
            // The year comparison is made in the default time zone; a different year uses the full
            // pattern, and the same year uses the shorter resource pattern.
            if (isDifferentYear(time, currentTimeMillis)) {
                return formatWithPattern(time / 1000, context.getString(R.string.union_sdk_time_format_ymd),locale);
            } else {
                return formatWithPattern(time / 1000, context.getString(R.string.union_sdk_time_format_mdhms),locale);
            }
        }
        // 1天至5天按“3天前”、“4天前”等格式转换
        if (duration >= TimeUnit.DAYS.toMillis(1)
                && duration < TimeUnit.DAYS.toMillis(5)) {
            // Days are truncated; for example, 4.9 days shows as 4.
            return context.getString(R.string.union_sdk_time_format_days_ago, String.valueOf(TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS)));
        }
        // 1小时至1天按“3小时前”、“4小时前”等格式转换
        if (duration >= TimeUnit.HOURS.toMillis(1)
                && duration < TimeUnit.HOURS.toMillis(24)) {
            // Hours are truncated, so 90 minutes shows as 1; the 24-hour bound equals the 1-day
            // bound above, so the ranges meet without a gap.
            return context.getString(R.string.union_sdk_time_format_hours_ago, String.valueOf(TimeUnit.HOURS.convert(duration, TimeUnit.MILLISECONDS)));
        }
        // 5分钟至1小时按“3分钟前”、“4分钟前”等格式转换
        if (duration >= TimeUnit.MINUTES.toMillis(5)
                && duration < TimeUnit.MINUTES.toMillis(60)) {
            // A 12-minute-old time shows as 12.
            return context.getString(R.string.union_sdk_time_format_minutes_ago, String.valueOf(TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS)));
        }
        // 其余情况按照“刚刚”格式转换
        return context.getString(R.string.union_sdk_time_format_just_now);
    }

    /**
     * 根据所给时间，输出指定格式字符串，
     * 格式字符串参考 SimpleDateFormat 文档
     *
     * @param timestamp
     * @param pattern
     * @param locale
     * @return
     */
    public static String formatWithPattern(long timestamp, String pattern,Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern,locale);
        // The timestamp is again in seconds and is scaled to milliseconds for Date.
        return sdf.format(new Date(timestamp * 1000));
    }

    /**
     * 判断两个时间的年份是否不同.
     * @param time1
     * @param time2
     * @return
     */
    private static boolean isDifferentYear(long time1, long time2) {
        // Both calendars use the default time zone and locale, so a time near New Year can compare
        // differently in other zones.
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        calendar2.setTimeInMillis(time2);
        return calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR);
    }
}
