/*
 * Shows the gift packs for one VIP level as a paged list, and lets the user open a gift's details,
 * search gifts, or claim a gift code. onCreate gets a VipViewModel and asks it for the first page
 * of that level, so it expects parseArgs to have set vipLevel already. onInitView connects the
 * RecyclerView to the adapter and observes the loading flag and the paged list. Adapter callbacks
 * either open the detail page or go through collectGift, which changes the GiftItem in place,
 * refreshes its row and logs the result.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.getData
import com.bytedance.ralrino.module.drawer.api.isApiSuccess
import com.bytedance.ralrino.module.drawer.api.isNetworkError
import com.bytedance.ugame.module.drawer.api.accountpanel.StandardAlonePhoneLoginEvent
import com.bytedance.ralrino.module.drawer.api.search.SearchBarPage
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.bytedance.ugame.module.drawer.view_model.VipViewModel
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.ToastUtils
import kotlinx.android.synthetic.main.union_drawer_layout_vip_gift.*
import org.greenrobot.eventbus.EventBus

class VipGiftPage : SearchBarPage() {

    companion object {
        const val VIP_LEVEL_KEY = "vip_level"
    }
    private lateinit var viewModel: VipViewModel

    /**
     * Built lazily, on first use by a lifecycle method or by onInitView. The first lambda gets an
     * action type, a position and an item. The second finds the list child tagged with the given
     * value, or null when the list is not inflated.
     */
    private val adapter by lazy {
        GiftAdapter(getPageName(), { type, index, item ->
            when (type) {
                0 -> {
                    // Navigation happens only while the page still has a view.
                    view?.let {
                        // 礼包详情
                        val bundle = Bundle()
                        bundle.putString("from", "game_gift_list")
                        bundle.putSerializable("gift_item", item)
                        bundle.putString("page_enter_from", "gift")
                        val page = GiftDetailFragment()
                        page.arguments = bundle
                        curNavController.navigate(page, "GiftDetailPage")
                    }
                }
                // Action types other than 0 and 2 are ignored.
                2 -> collectGift(index, item)
            }
        }) {
            rv_gift_list?.findViewWithTag<View>(it)
        }
    }

    /**
     * -1 means the arguments gave no level.
     */
    private var vipLevel: Int = -1

    override fun getInflateRes(): Int {
        return R.layout.union_drawer_layout_vip_gift
    }

    override fun getActionBarTitle(): String? {
        // The title shows 0 for an unknown level, so -1 gives 0.
        var level = 0
        if (vipLevel >= 0) {
            level = vipLevel
        }
        return getString(R.string.union_drawer_vip_gifts_page_title, level)
    }

    override fun onSearchIconClick() {
        // 跳转搜索界面
        view ?: return
        val bundle = Bundle()
        // Passes the same level on to the search page.
        bundle.putInt("vip_level", vipLevel)
        val page = GiftSearchPage()
        page.arguments = bundle
        curNavController.navigate(page, "GiftSearchPage")
    }

    override fun parseArgs(arguments: Bundle?) {
        super.parseArgs(arguments)
        // A missing Bundle or key both give -1.
        vipLevel = arguments?.getInt(VIP_LEVEL_KEY, -1) ?: -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(VipViewModel::class.java)
        // Starts loading from index 0, even when vipLevel is -1.
        viewModel.refreshPagedLists(vipLevel, 0)
    }

    override fun onPause() {
        super.onPause()
        adapter.onPause()
    }

    override fun onResume() {
        super.onResume()
        adapter.onResume(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.onDestroy()
    }

    override fun onInitView(view: View) {
        super.onInitView(view)
        showLoadingView()
        // Without a level the page stays blank, hides search, and never attaches the adapter or
        // the observers.
        if (vipLevel == -1) {
            setSearchIconVisibility(false)
            showBlankView()
            return
        }

        rv_gift_list.layoutManager = LinearLayoutManager(context)
        rv_gift_list.adapter = adapter
        // item changes are not animated
        rv_gift_list.itemAnimator = null

        // Views are touched only while the page is attached. true shows the content; false or null
        // shows the blank view.
        viewModel.loadingFlag.observe(this, Observer {
            if (this@VipGiftPage.view != null && isAdded) {
                if (it == true) {
                    showContentView()
                } else {
                    showBlankView()
                }
            }
        })
        viewModel.vipGiftsPagedList.observe(this, Observer {
            adapter.submitList(it)
        })
    }

    override fun getPageName(): String? {
        return "gift"
    }

    private fun collectGift(index: Int, giftItem: GiftItem) {
        // Each claim observes a new LiveData. actionClickable is set back to true whatever the
        // outcome.
        viewModel.collectGift(giftItem.id).observe(this, Observer {
            giftItem.actionClickable = true
            val cdKey = it.getData()
            if (it.isApiSuccess() && cdKey != null) {
                giftItem.cdKey = cdKey.cdKey
                // Only the local copy changes: one fewer left, and status 1, the value also set
                // for "already collected".
                giftItem.quantity--
                giftItem.status = 1
                // The code goes to the clipboard only when a context and clipboard service exist;
                // the toast is shown either way.
                val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip = ClipData.newPlainText("cdkey", cdKey.cdKey)
                clipboard?.setPrimaryClip(clip)
                ToastUtils.showToast(context, R.string.union_drawer_gift_cdkey_copy_notice)
            } else if (it.isNetworkError()) {
                ToastUtils.showToast(context, R.string.union_drawer_error_network)
            } else if (it?.body?.code == 5001) {
                // Sets the count to 0 so the row matches the server's answer.
                giftItem.quantity = 0
                ToastUtils.showToast(context, R.string.union_drawer_gift_collect_empty_notice)
            } else if (it?.body?.code == 5002) {
                giftItem.status = 1
                ToastUtils.showToast(context, R.string.union_drawer_gift_collect_collected_notice)
            } else if (it?.body?.code == 5003) {
                ToastUtils.showFormatToast(context, R.string.union_drawer_gift_collect_unsafe, it.body?.code)
            } else if (it?.body?.code == 5004) {
                ToastUtils.showFormatToast(context, R.string.union_drawer_gift_collect_level_not_enough, it.body?.code)
            } else if (it?.body?.code == 5005) {
                // Code 5005 shows no toast. In stand-alone mode it posts a login event carrying
                // the server message; otherwise it opens the visitor upgrade panel.
                val service = SdkCoreData.getInstance()
                if (service.isStandAlone) {
                    EventBus.getDefault().post(StandardAlonePhoneLoginEvent(it.body?.message))
                } else {
                    ServiceManager.get().getService(ITTAccountService::class.java).openVisitorUpgradePanel(context, 1, "other", false)
                }
            } else {
                ToastUtils.showToast(context, R.string.union_drawer_error_unknown)
            }
            // The row is redrawn after every outcome. The log records 1 only for API success, with
            // the server code and message.
            adapter.notifyItemChanged(index)
            DrawerAppLogUtils.reportGiftGet("gift", giftItem.id.toString(), giftItem.title, if (it.isApiSuccess()) 1 else 0, it?.body?.code, it?.body?.message)
        })
    }
}
