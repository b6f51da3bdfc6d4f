/*
 * Coordinates one floating icon, its DismissZone and the red-dot state for the activity that
 * created them. show() builds the zone and icon once, binds them, registers lifecycle callbacks a
 * single time, takes drawer show and hide events, and observes a fixed set of red-dot LiveData.
 * Each emitted RedDotInfo is folded into a bit set that decides whether the dot appears.
 * dismissFloatingView() tears this down for the matching activity and stops observing, while
 * removeFloatingView() only removes the views and the drawer listener. User ids that have already
 * seen the nickname dot are kept in shared preferences.
 */
package g.channel.union

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.content.Context
import android.graphics.Point

import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.framework.module.util.SpUtil
import com.bytedance.ugame.module.drawer.api.IDrawerService
import com.bytedance.ugame.module.drawer.api.OnDrawerActionListener
import com.bytedance.ugame.module.reddot.IReddotService
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

class FloatingRedDotManager : Observer<RedDotInfo>, OnDrawerActionListener {

    companion object {
        private const val shownUidKey = "floating_red_dot_shown_uid"
        /**
         * Cap on remembered user ids; the oldest ids are dropped first.
         */
        private const val MAX_SHOWN_UIDS = 10

        /**
         * Every getInstance() call returns this one shared object.
         */
        private val INSTANCE = SingletonHolder.instance

        @JvmStatic
        fun getInstance(): FloatingRedDotManager {
            return INSTANCE
        }
    }

    var screenSize = Point()
    private var floatingView: FloatingIcon? = null
    private var dismissZone: DismissZone? = null
    /**
     * Set by a tap on the icon; while true, showRedDot() does nothing, and only
     * setRedDotHidden(false) clears it.
     */
    private var isRedDotHidden = false
    /**
     * Together with recordedUid, remembers which user id this process has already counted for the
     * nickname dot, so the dot keeps showing for that user until the id changes.
     */
    private var uidRecorded = false
    private var recordedUid: String? = null
    private var lifecycleCallbacks: FloatingRedDotLifecycleCallbacks? = null
    /**
     * Loaded from preferences at construction, oldest first, and trimmed to MAX_SHOWN_UIDS before
     * each save.
     */
    private val shownUids = ArrayList<String>()

    private var reddotService: IReddotService? = null
    private var reddotLiveDataList: List<LiveData<RedDotInfo>>? = null
    /**
     * Bitwise OR of the reddotType values whose latest count is positive.
     */
    private var redDotFlags = 0

    init {
        val uids = SpUtil.getSharedPreferenceList(shownUidKey, SdkCoreData.appContext)
        if (uids != null) {
            shownUids.addAll(uids)
        }
    }

    private object SingletonHolder {
        val instance = FloatingRedDotManager()
    }

    override fun onChanged(state: RedDotInfo?) {
        updateRedDotState(state)
    }

    fun show(context: Activity) {
        // A second call while an icon exists, or a call on a finishing activity, does nothing.
        if (floatingView == null && !context.isFinishing) {
            //说明还没有创建悬浮窗
            // 初始化消失区域
            dismissZone = DismissZone(context)
            dismissZone!!.attach()

            // 展示悬浮按钮
            floatingView = FloatingIcon(context).apply {
                this.show()

                // A tap opens the drawer for this activity and keeps the dot hidden until an
                // update leaves no reason to show it.
                setOnClickListener {
                    val drawerService = ServiceManager.get().getService(IDrawerService::class.java)
                    drawerService?.showDrawer(context)
                    // 点击后隐藏红点
                    setRedDotHidden(true)
                }
            }
            floatingView?.let {
                // The zone needs the icon to receive its drag events and this manager to call
                // dismissFloatingView() on a drop.
                dismissZone?.bindFloatingView(it, this)
            }

            // 监听Activity生命周期
            val application = context.applicationContext as Application
            // Callbacks are registered with the application once and kept for later activities.
            if (lifecycleCallbacks == null) {
                val callbacks = FloatingRedDotLifecycleCallbacks()
                application.registerActivityLifecycleCallbacks(callbacks)
                lifecycleCallbacks = callbacks
            }

            // 监听抽屉显示隐藏
            val drawerService = ServiceManager.get().getService(IDrawerService::class.java)
            drawerService?.setOnDrawerActionListener(this)

            // 监听红点服务
            reddotService = ServiceManager.get().getService(IReddotService::class.java)
            val liveDataList = reddotService?.getReddotLiveDataList(IReddotService.TYPE_COUPON_EXPIRED,
                IReddotService.TYPE_NICKNAME, IReddotService.TYPE_USER_POLICY, IReddotService.TYPE_PRIVACY_POLICY,
                IReddotService.TYPE_CUSTOMER_SERVICE, IReddotService.TYPE_VERFITY)
            if (liveDataList != null) {
                liveDataList.forEach {
                    // observeForever binds no lifecycle, so these observers stay active until
                    // dismissFloatingView() removes them.
                    it.observeForever(this)
                }
                reddotLiveDataList = liveDataList
            }
            reddotService?.refreshReddot()

            FloatingEventReporter.reportShow(1)
        }
    }

    fun dismissFloatingView(context: Context, animated: Boolean) {
        // Only the activity that owns the current icon can close it; with no icon the context
        // never matches, so the call does nothing.
        if (context == floatingView?.context) {
            floatingView?.let { floatView ->
                val isExpanded = if (floatView.isShowFull()) {
                    1
                } else {
                    0
                }
                FloatingEventReporter.reportClick(isExpanded, "close", animated)
            }
            // Both views fade and shrink over 100 ms and are detached and nulled in
            // onAnimationEnd; until then the fields stay set, so show() won't create a new icon.
            if (animated) {
                dismissZone?.let { dismissZone ->
                    dismissZone.animate().alpha(0f).scaleX(0.8f)
                        .scaleY(0.8f)
                        .setDuration(100)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Reads the current field rather than the captured zone, so it
                                // clears whatever zone is stored when the animation ends.
                                this@FloatingRedDotManager.dismissZone?.detach()
                                this@FloatingRedDotManager.dismissZone = null
                            }
                        })
                }
                floatingView?.let { floatView ->
                    floatView.animate().alpha(0f).scaleX(0.8f)
                        .scaleY(0.8f).setDuration(100)
                        .setListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                this@FloatingRedDotManager.floatingView?.hide()
                                this@FloatingRedDotManager.floatingView = null
                            }
                        })
                }
            } else {
                dismissZone?.detach()
                dismissZone = null
                floatingView?.hide()
                floatingView = null
            }

            val drawerService = ServiceManager.get().getService(IDrawerService::class.java)
            drawerService?.setOnDrawerActionListener(null)

            // Observers are removed at once, even while the views are still animating out; the
            // next show() replaces the list.
            reddotLiveDataList?.forEach {
                it.removeObserver(this)
            }
        }
    }

    /**
     * Removes the views and the drawer listener at once, without sending the close report or
     * removing the red-dot observers.
     */
    fun removeFloatingView() {
        dismissZone?.detach()
        dismissZone = null
        floatingView?.hide()
        floatingView = null

        val drawerService = ServiceManager.get().getService(IDrawerService::class.java)
        drawerService?.setOnDrawerActionListener(null)
    }

    fun showRedDot() {
        if (isRedDotHidden) {
            // 用户手动点击隐藏了，则一直隐藏
            return
        }
        floatingView?.showRedDot()
    }

    /**
     * The visible dot is hidden in every case; passing false lets later showRedDot() calls take
     * effect again.
     */
    fun setRedDotHidden(hidden: Boolean = false) {
        this.isRedDotHidden = hidden
        floatingView?.hideRedDot()
    }

    override fun onDrawerShow() {
        // 抽屉显示时重置悬浮按钮位置
        floatingView?.resetIconPosition()
    }

    override fun onDrawerHide() {
        // 抽屉隐藏时悬浮按钮靠边
        floatingView?.animateToEdge()
    }

    fun updateRedDotState(state: RedDotInfo?) {
        if (state != null) {
            // A positive count sets the type's bits. Otherwise the infix calls run left to right,
            // (flags xor type) and flags, which clears them: flags 0b0110 and type 0b0010 give
            // 0b0100, and 0b0100 and 0b0110 is 0b0100.
            redDotFlags = if (state.reddotCount > 0) {
                state.reddotType or redDotFlags
            } else {
                redDotFlags xor state.reddotType and redDotFlags
            }
            // When no dot is warranted, the manual-hide flag is reset as well, so the next
            // positive update can show the dot again.
            if (shouldShowRedDot()) {
                showRedDot()
            } else {
                setRedDotHidden(false)
            }
        }
    }

    private fun shouldShowRedDot(): Boolean {
        if (redDotFlags == 0) {
            return false
        }
        // Any bit inside the fixed 0xf2 mask shows the dot before the nickname rule is checked.
        if (redDotFlags and 0xf2 != 0) {
            return true
        }
        if (redDotFlags and IReddotService.TYPE_NICKNAME != 0) {
            // A different logged-in user clears the record, so the per-user check runs again.
            if (uidRecorded && recordedUid != GameSdkConfig.getsUserId().toString()) {
                uidRecorded = false
            }
            // The nickname dot is shown once per user id: an id already stored from an earlier
            // showing suppresses it.
            if (!uidRecorded && shownUids.contains(GameSdkConfig.getsUserId().toString())) {
                return false
            }
            // The first showing for a nonzero id is stored, the list is trimmed to the newest 10
            // ids and saved; for example, an 11th id removes index 0. An id of 0 shows the dot
            // without being stored.
            if (!uidRecorded && GameSdkConfig.getsUserId() != 0L) {
                uidRecorded = true
                recordedUid = GameSdkConfig.getsUserId().toString()
                shownUids.add(GameSdkConfig.getsUserId().toString())
                while (shownUids.size > MAX_SHOWN_UIDS) {
                    shownUids.removeAt(0)
                }
                SpUtil.setSharedPreferenceList(shownUidKey, shownUids, SdkCoreData.appContext)
            }
            // Also reached on later calls for the recorded id, so the dot stays for this user
            // while the id is unchanged.
            return true
        }
        // Flags whose bits all lie outside both the mask and TYPE_NICKNAME show nothing.
        return false
    }
}
