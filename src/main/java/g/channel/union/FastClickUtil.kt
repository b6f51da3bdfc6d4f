package g.channel.union

class FastClickUtil {
    companion object {
        private var lastClickTime: Long = 0
        private var lastKey: Long = 0

        /**
         * 判断时间间隔是否为快点
         *
         * @param key   判断是不是同一key的点击事件，同时作为间隔时长（毫秒）
         * @return 是否为快速点击
         */
        @JvmStatic
        fun isRapidClick(key: Long): Boolean {
            // Switching to a different key restarts the window, so the first click under a new key
            // is accepted.
            if (key != lastKey) {
                lastKey = key
                lastClickTime = 0
            }
            val currentClickTime = System.currentTimeMillis()
            var flag: Boolean
            // The key doubles as the interval: with key 500 and an accepted click at 1000 ms, a
            // click at 1300 ms is rapid.
            if (currentClickTime - lastClickTime < lastKey) {
                flag = true
            } else {
                // Only accepted clicks move the timestamp.
                lastClickTime = currentClickTime
                flag = false
            }
            return flag
        }

    }
}
