/*
 * Builds a new PopupConfig with fixed default values on each call; create only delegates to
 * createDefaultConfig.
 */
package g.channel.union

class NoticeConfigFactory {
    fun create(): PopupConfig {
        return createDefaultConfig()
    }

    fun createDefaultConfig(): PopupConfig {
        val config = PopupConfig()
        config.webOvertimeTime = 60000L
        config.noticeScrollTimes = 3
        config.noticeStayTime = 10000L
        config.noticeScrollDuration = 10000L
        config.noticeFirstScrollDelay = 1000L
        return config
    }
}
