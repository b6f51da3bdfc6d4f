/*
 * Implements IChannel by registering the channel's service providers with ServiceManager, then
 * handing account calls to AccountHelper and ChannelLoginService, payment to PayDelegate, and ad,
 * floating and update work to the bound services. Calls need an order: init binds services and
 * creates loginDelegate, and onDidInited then sets up pay and creates payDelegate, so earlier
 * account calls do nothing and unionPay reports failure. Results reach callers as an integer code
 * plus a Gson JSON string: 0 for success, 1 for failure, and 3 for the logout stage of an account
 * switch. The companion flag records that onDidInited has finished.
 */
package com.bytedance.ugame.channel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log

import com.bytedance.ugame.channel.account.StandAloneVisitorLoginManager
import com.bytedance.ugame.channelapi.IChannel
import com.bytedance.ugame.core.SdkEngine
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.ad.api.IAdService
import com.bytedance.ugame.module.ad.impl.AdService
import com.bytedance.ugame.module.ad.impl.AdProviderService
import com.bytedance.ugame.module.ad.provider.IAdProviderService
import com.bytedance.ugame.module.download.api.IDownloadService
import com.bytedance.ugame.module.download.api.IUpdateService
import com.bytedance.ugame.module.drawer.api.IDrawerService
import com.bytedance.ugame.module.floating.api.IFloatingService
import com.bytedance.ugame.module.pay.api.IPayService
import com.bytedance.ugame.module.pay.PayService
import com.bytedance.ugame.module.paycore.IPayCoreService
import com.bytedance.ralrino.module.paycore.PayCoreService
import com.bytedance.ugame.module.popup.api.IPopupService
import com.bytedance.ugame.rocketapi.account.IAccountCallback
import com.bytedance.ugame.rocketapi.account.ISwitchCallback
import com.bytedance.ugame.rocketapi.account.RealVerifyInfo
import com.bytedance.ugame.rocketapi.account.UserInfoResult
import com.bytedance.ugame.rocketapi.ad.AdConfig
import com.bytedance.ugame.rocketapi.ad.InitConfig
import com.bytedance.ugame.rocketapi.ad.listener.AppDownloadListener
import com.bytedance.ugame.rocketapi.ad.listener.DislikeCallback
import com.bytedance.ugame.rocketapi.ad.listener.ExpressInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.ExpressLoadListener
import com.bytedance.ugame.rocketapi.ad.listener.SplashInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.SplashLoadListener
import com.bytedance.ugame.rocketapi.ad.listener.VideoInteractionListener
import com.bytedance.ugame.rocketapi.ad.listener.VideoLoadListener
import com.bytedance.ugame.rocketapi.pay.IPayCallback
import com.bytedance.ugame.rocketapi.pay.RocketPayResult
import com.bytedance.ugame.rocketapi.pay.UnionPayInfo
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.utils.ProcessUtils
import com.google.gson.Gson
import com.ralrino.ServiceProvider

import g.channel.union.PayDelegate
import g.channel.union.PayLogReporter
import g.channel.union.LoginTypeHelper
import g.channel.union.AccountHelper
import g.channel.union.SdkEventReporter
import g.channel.union.ChannelLoginService

class RealChannel : IChannel {

    companion object {
        /**
         * Volatile so a value written on the thread running onDidInited is seen by readers on
         * other threads; being in the companion, it is shared by every RealChannel instance.
         */
        @Volatile
        private var didInited: Boolean = false

        fun setDidInited(didInit: Boolean) {
            didInited = didInit
        }

        fun isDidInited(): Boolean {
            return didInited
        }
    }

    /**
     * Created in onDidInited; until then unionPay answers with a failure result and
     * setPayAnimResId does nothing.
     */
    private var payDelegate: PayDelegate? = null
    /**
     * Created in initLogin, which runs only in the main process; while it is null, every call made
     * through it is skipped, isVerifyV2 reports false and getAgeType returns 0.
     */
    private var loginDelegate: AccountHelper? = null

    override fun init(app: Context, config: String, result: (Int, String) -> Unit) {
        val unionConfig: UnionConfig?
        try {
            // Runs before config parsing and the process check, so every process, child processes
            // included, gets the bindings even when the config is rejected.
            bindPluginNewServices()

            // Gson returns null for a JSON null input, which ends with code 1; malformed JSON
            // throws and the catch below reports it as code 1.
            unionConfig = Gson().fromJson(config, UnionConfig::class.java)
            if (unionConfig == null) {
                result.invoke(1, "unionConfig is null")
                return
            }
            // Child processes stop here with success, so initLogin never runs there and
            // loginDelegate stays null in them.
            if (!ProcessUtils.isInMainProcess(app)) {
                //子进程直接返回成功
                result.invoke(0, "子进程直接返回成功")
                return
            }
            // Login is set up before the popup, update and download services start; each of those
            // steps is skipped if getService returns null.
            initLogin(app, unionConfig)
            ServiceManager.get().getService(IPopupService::class.java)?.init()
            ServiceManager.get().getService(IUpdateService::class.java)?.checkUpdate()
            ServiceManager.get().getService(IDownloadService::class.java)?.init()
            result.invoke(0, "success")
        } catch (e: Exception) {
            // Any exception from binding, parsing or service setup reaches the caller as code 1
            // with its message and is also logged.
            result.invoke(1, e.localizedMessage)
            Log.e("RealChannel", e.localizedMessage)
        }

    }

    /**
     * 注册几个服务（模块）到SDK
     */
    private fun bindPluginNewServices() {
        ServiceManager.get().bind(IDownloadService::class.java, DownloadServiceProvider.instance).commit()
        ServiceManager.get().bind(IUpdateService::class.java, UpdateServiceProvider.instance).commit()
        ServiceManager.get().bind(IDrawerService::class.java, DrawerServiceProvider.instance).commit()
        ServiceManager.get().bind(ITTAccountService::class.java, TTAccountServiceProvider.instance).commit()
        ServiceManager.get().bind(IFloatingService::class.java, FloatingServiceProvider.instance).commit()
        // These four bindings use lambda providers, each building a new implementation whenever
        // the provider is asked.
        ServiceManager.get().bind(IAdService::class.java, ServiceProvider { AdService() }).commit()
        ServiceManager.get().bind(IAdProviderService::class.java, ServiceProvider { AdProviderService() }).commit()
        ServiceManager.get().bind(IPayService::class.java, ServiceProvider { PayService() }).commit()
        ServiceManager.get().bind(IPayCoreService::class.java, ServiceProvider { PayCoreService() }).commit()
    }

    /**
     * Replaces any earlier loginDelegate, so a repeated init starts from a fresh AccountHelper; in
     * stand-alone game mode the helper is also handed to the visitor-login manager, whose login is
     * started later in onDidInited.
     */
    private fun initLogin(app: Context, unionConfig: UnionConfig) {
        loginDelegate = AccountHelper()
        loginDelegate?.initAccountConfig(unionConfig)
        if (StandAloneVisitorLoginManager.isGameTypeStandAlone()) {
            StandAloneVisitorLoginManager.getInstance().init(app, loginDelegate)
        }
    }

    /**
     * Must follow init: it fetches IPayService from SdkEngine and casts it with as, so a missing
     * component makes the cast throw, then initializes it with app before creating payDelegate.
     * The flag is set only after pay setup and the stand-alone visitor login start, so
     * isDidInited() returning true means both have run; the session-launch event is reported last.
     */
    override fun onDidInited(app: Context?) {
        //初始化支付服务
        val rocketPayService = SdkEngine.getInstance().getComponent(IPayService::class.java)
        (rocketPayService as IPayService).init(app)
        payDelegate = PayDelegate()
        if (StandAloneVisitorLoginManager.isGameTypeStandAlone()) {
            StandAloneVisitorLoginManager.getInstance()
                .startStandAloneVisitorLogin(null)
        }
        setDidInited(true)
        SdkEventReporter.reportSessionLaunch()
    }

    /**
     * Serializes the UserInfoResult with Gson into code 0 or 1; when loginDelegate is null nothing
     * is requested and res is never called.
     */
    override fun login(context: Activity?, res: (Int, String) -> Unit) {
        loginDelegate?.login(context, object : IAccountCallback<UserInfoResult> {
            override fun onSuccess(result: UserInfoResult?) {
                res.invoke(0, Gson().toJson(result, UserInfoResult::class.java))
            }

            override fun onFailed(exception: UserInfoResult?) {
                res.invoke(1, Gson().toJson(exception, UserInfoResult::class.java))
            }

        })

    }

    /**
     * The local delegate is logged out only after ChannelLoginService reports success. On failure the
     * session state is left as it was.
     */
    override fun logout(context: Activity?, callback: (Int, String) -> Unit) {
        // Type 2 is passed to ChannelLoginService here while switchLogin passes 1; the map always
        // carries channel_id bsdk.
        ChannelLoginService().logout(context, hashMapOf<String, Any>(Pair("channel_id", "bsdk")), 2,
            object : IAccountCallback<UserInfoResult> {
                override fun onSuccess(result: UserInfoResult?) {
                    loginDelegate?.logout()
                    callback.invoke(0, Gson().toJson(result))
                }

                override fun onFailed(exception: UserInfoResult?) {
                    callback.invoke(1, Gson().toJson(exception))
                }
            })
    }

    /**
     * Logs out through ChannelLoginService with type 1, then switches through loginDelegate, so
     * the callback can fire more than once: code 3 with the logout result, then 0 on a successful
     * switch, 3 again if the switch reports a logout, or 1 on failure. If the channel logout
     * fails, only code 1 is sent and no switch is tried.
     */
    override fun switchLogin(context: Activity?, callback: (Int, String) -> Unit) {
        ChannelLoginService().logout(context, hashMapOf<String, Any>(Pair("channel_id", "bsdk")), 1,
            object : IAccountCallback<UserInfoResult> {
                override fun onSuccess(result: UserInfoResult?) {
                    // Sent before switchAccount starts, so callers see code 3 even when
                    // loginDelegate is null, and in that case no second callback follows.
                    callback.invoke(3, Gson().toJson(result))
                    loginDelegate?.switchAccount(context, object : ISwitchCallback<UserInfoResult> {
                        override fun onSuccess(result: UserInfoResult?) {
                            callback.invoke(0, Gson().toJson(result))
                        }

                        override fun onLogout(result: UserInfoResult?) {
                            callback.invoke(
                                3,
                                Gson().toJson(result)
                            )
                        }

                        override fun onFailed(exception: UserInfoResult?) {
                            //错误码 -100030 时回传该错误，否则回传登出时的结果
                            if (exception != null && exception.code == -100030) {
                                callback.invoke(
                                    1,
                                    Gson().toJson(exception)
                                )
                            } else {
                                // A null exception also lands here; result is the parameter of the
                                // outer logout onSuccess, not anything from the switch.
                                callback.invoke(
                                    1,
                                    Gson().toJson(result)
                                )
                            }
                        }
                    })
                }

                override fun onFailed(exception: UserInfoResult?) {
                    callback.invoke(1, Gson().toJson(exception))
                }
            })
    }

    override fun realNameVerify(
        context: Activity?,
        realNameType: Int,
        callback: (Int, String) -> Unit
    ) {
        // Passes realNameType unchanged to AccountHelper and maps its outcome to code 0 or 1 with
        // Gson JSON; with no loginDelegate the callback is not called.
        loginDelegate?.verifyRealName(
            context,
            realNameType,
            object : IAccountCallback<UserInfoResult> {
                override fun onSuccess(result: UserInfoResult?) {
                    callback.invoke(0, Gson().toJson(result))
                }

                override fun onFailed(exception: UserInfoResult?) {
                    callback.invoke(1, Gson().toJson(exception))
                }
            })

    }

    /**
     * Always answers code 0; the verify flag is false when loginDelegate is null, so a child
     * process or a call before init reads as unverified.
     */
    override fun isVerifyV2(context: Activity?, result: (Int, String) -> Unit) {
        val info = RealVerifyInfo()
        info.setVerify(loginDelegate?.isVerify() ?: false)
        result.invoke(0, Gson().toJson(info))
    }

    override fun getAgeType(): Int {
        // 0 is returned when no loginDelegate exists, that is before init or outside the main
        // process.
        return loginDelegate?.getAgeType() ?: 0
    }

    override fun unionPay(
        activity: Activity?,
        rocketPayInfo: String,
        callback: (Int, String) -> Unit
    ) {
        // Reported before parsing, so the event is sent even when parsing or paying then fails.
        PayLogReporter.reportCreateProductRequest()
        val unionPayInfo = Gson().fromJson<UnionPayInfo>(rocketPayInfo, UnionPayInfo::class.java)
        // The ?: branch runs when the ?. call yields null, as before onDidInited has created
        // payDelegate, and answers code 1 with a RocketPayResult of -1.
        payDelegate?.pay(activity, unionPayInfo, object : IPayCallback<RocketPayResult> {
            override fun onSuccess(result: RocketPayResult?) {
                callback.invoke(0, Gson().toJson(result))
            }

            override fun onFailed(exception: RocketPayResult?) {
                callback.invoke(1, Gson().toJson(exception))
            }
        })
            ?: callback.invoke(
            1,
            Gson().toJson(RocketPayResult(-1, "支付尚未初始化"))
        )
    }

    /**
     * Reads the account service bound in init; the as cast throws if getService returns null. No
     * user gives an empty string, otherwise LoginTypeHelper turns userType into a name.
     */
    override fun getUserType(): String {
        val accountService: ITTAccountService =
            ServiceManager.get().getService(ITTAccountService::class.java) as ITTAccountService
        val userInfo = accountService.userInfo
        return if (userInfo == null) "" else LoginTypeHelper.toLoginWayName(userInfo.userType)
    }

    override fun getUserId(): String {
        val accountService = ServiceManager.get().getService(ITTAccountService::class.java) as ITTAccountService
        val userInfo = accountService.userInfo
        // A null user or a null userId both give an empty string.
        return userInfo?.userId?.toString() ?: ""
    }

    override fun initAdSdk(activity: Activity, config: InitConfig): Boolean {
        // Returns false when no IAdService is bound.
        return ServiceManager.get().getService(IAdService::class.java)?.init(activity, config) ?: false
    }

    override fun setPayAnimResId(anims: IntArray?) {
        payDelegate?.setPayResId(anims)
    }

    /**
     * Returns false whatever isPrivate is.
     */
    override fun isNeedPrivateVerify(isPrivate: Boolean): Boolean = false

    override fun showFloatingView(activity: Activity) {
        ServiceManager.get().getService(IFloatingService::class.java)?.showFloatingView(activity)
    }

    override fun onNewIntent(activity: Activity?, intent: Intent?) {
    }

    override fun addAdAppDownloadListener(listener: AppDownloadListener) {
        // This and the ad calls below go through the bound IAdService and do nothing when
        // getService returns null.
        ServiceManager.get().getService(IAdService::class.java)?.addAppDownloadListener(listener)
    }

    override fun removeAdAppDownloadListener(listener: AppDownloadListener) {
        ServiceManager.get().getService(IAdService::class.java)?.removeAppDownloadListener(listener)
    }

    override fun loadSplashAd(
        adConfig: AdConfig,
        loadListener: SplashLoadListener,
        interactionListener: SplashInteractionListener
    ) {
        ServiceManager.get().getService(IAdService::class.java)?.loadSplashAd(adConfig, loadListener, interactionListener)
    }

    override fun loadBannerAd(
        adConfig: AdConfig,
        loadListener: ExpressLoadListener,
        interactionListener: ExpressInteractionListener,
        dislikeCallback: DislikeCallback?
    ) {
        ServiceManager.get().getService(IAdService::class.java)?.loadBannerAd(
            adConfig,
            loadListener,
            interactionListener,
            dislikeCallback
        )
    }

    override fun loadInteractionAd(
        adConfig: AdConfig,
        loadListener: ExpressLoadListener,
        interactionListener: ExpressInteractionListener
    ) {
        ServiceManager.get().getService(IAdService::class.java)?.loadInteractionAd(
            adConfig,
            loadListener,
            interactionListener
        )
    }

    override fun loadRewardVideoAd(
        adConfig: AdConfig,
        loadListener: VideoLoadListener,
        interactionListener: VideoInteractionListener
    ) {
        ServiceManager.get().getService(IAdService::class.java)?.loadRewardVideoAd(
            adConfig,
            loadListener,
            interactionListener
        )
    }

    override fun loadFullScreenVideoAd(
        adConfig: AdConfig,
        loadListener: VideoLoadListener,
        interactionListener: VideoInteractionListener
    ) {
        ServiceManager.get().getService(IAdService::class.java)?.loadFullScreenVideoAd(
            adConfig,
            loadListener,
            interactionListener
        )
    }

    override fun getVersionName(): String = "1.3.1.0"

    override fun initOnHomeActivity(activity: Context) {}

    override fun initOnHomeDestroyActivity(activity: Context?) {}
}
