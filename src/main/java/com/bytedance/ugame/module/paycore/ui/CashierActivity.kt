/*
 * Hosts the cashier screen: it shows the cashier fragment built from the pay_request_data extra,
 * reports cancellation to the pay session manager when the user backs out, and listens on EventBus
 * for a payment result. A result code of 0 replaces the content with a success fragment, and any
 * other code closes the activity.
 */
package com.bytedance.ugame.module.paycore.ui


import g.channel.union.R
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.widget.ImageView

import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.paycore.bean.PayResultEvent
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams
import com.bytedance.ugame.sdk.module.customer_service.api.ICustomerService
import com.ralrino.AppLogHelper

import g.channel.union.CashierFragment2
import g.channel.union.StatusBarUtils
import g.channel.union.PaySuccessFragment
import g.channel.union.PaySessionManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CashierActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so result events arrive only while the
        // activity exists.
        EventBus.getDefault().register(this)
        setContentView(R.layout.union_sdk_pay_core_activity_cashier)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.union_sdk_pay_core_cashier_bg))
        AppLogHelper.onEvent("cashier_show")
        // This is null if the extra is missing, and that null goes straight into the fragment
        // factory.
        val requestParams = intent.getParcelableExtra<PayRequestParams>("pay_request_data")
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_content, CashierFragment2.newInstance(requestParams))
            .commitAllowingStateLoss()

        findViewById<ImageView>(R.id.iv_customer_service)!!.setOnClickListener {
            ServiceManager.get().getService(ICustomerService::class.java)?.openCustomerService(this)
        }
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            // Reports code 1 with a cancel message before finishing, the same report the back-key
            // path makes.
            PaySessionManager.getInstance().onPayError(1, "pay cancel")
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The system back key reports the same cancel as the back icon, after super has handled
        // the press.
        PaySessionManager.getInstance().onPayError(1, "pay cancel")
        overridePendingTransition(0, 0)
    }

    @Subscribe
    fun onPayResultEvent(event: PayResultEvent) {
        if (event.resultCode == 0) { // 支付成功
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fl_content, PaySuccessFragment.newInstance())
                .commitAllowingStateLoss()
        } else {
            finish()
        }
    }
}
