/*
 * Gift search page built on the shared search base page. It sets the gift hint and returns
 * non-empty suggestion names under their request id. Results appear in a lazily built GiftAdapter,
 * and the view model's loading flag drives the result state. A row click opens GiftDetailFragment.
 * A collect tap calls the view model, updates the item in place, copies the returned code, shows a
 * toast, posts an event and logs the outcome. The adapter also follows the page's resume, pause
 * and destroy.
 */
package g.channel.union

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ugame.module.drawer.api.accountpanel.StandardAlonePhoneLoginEvent
import com.bytedance.ralrino.module.drawer.api.getData
import com.bytedance.ralrino.module.drawer.api.isApiSuccess
import com.bytedance.ralrino.module.drawer.api.isNetworkError
import com.bytedance.ralrino.module.drawer.api.search.BaseSearchPage
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.bytedance.ugame.module.drawer.view_model.VipViewModel
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.ToastUtils
import org.greenrobot.eventbus.EventBus

class GiftSearchPage: BaseSearchPage() {
    private lateinit var viewModel: VipViewModel
    /**
     * Built on first access. The last lambda finds a row view by tag inside the result view and
     * yields null while getResultView() is null.
     */
    private val adapter by lazy {
        GiftAdapter(this.getPageName(), { type, position, item ->
            // A click opens the gift detail page, collect collects the gift
            when (type) {
                GiftAdapter.ACTION_CLICK -> {
                    // Navigation happens only while the fragment has a view, so a click that
                    // arrives after the view is gone is dropped.
                    if (view != null) {
                        val args = Bundle()
                        args.putString("from", "game_gift_list")
                        args.putSerializable("gift_item", item)
                        args.putString("page_enter_from", "gift")
                        val giftDetailFragment = GiftDetailFragment()
                        giftDetailFragment.arguments = args
                        curNavController.navigate(giftDetailFragment, "GiftDetailPage")
                    }
                }
                GiftAdapter.ACTION_COLLECT -> {
                    collectGift(position, item)
                }
            }
        }, { tag -> getResultView()?.findViewWithTag(tag) })
    }
    /**
     * Stays -1 when the arguments have no vip_level. onCreate passes it, with 0, to
     * refreshPagedLists, so it has to be parsed before onCreate runs.
     */
    private var vipLevel = -1

    override fun getPageName(): String? = "gift"

    override fun parseArgs(arguments: Bundle?) {
        super.parseArgs(arguments)
        vipLevel = arguments?.getInt("vip_level", -1) ?: -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(VipViewModel::class.java)
        viewModel.refreshPagedLists(vipLevel, 0)
        viewModel.getSearchSuggestions().observe(this, Observer { result ->
            result?.let {
                // Null and empty names are dropped: names "a", null and "" give ["a"]. The list
                // goes back with the request id so the base page can match it to its query.
                val suggestions = arrayListOf<String>().also { list ->
                    result.list.forEach { suggestion ->
                        suggestion.name?.let { name ->
                            if (name.isNotEmpty()) {
                                list.add(name)
                            }
                        }
                    }
                }
                notifySuggestionResult(result.reqId, suggestions)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        adapter.onResume(context)
    }

    override fun onInitView(view: View) {
        super.onInitView(view)
        mEditText.setHint(R.string.union_drawer_search_gift_hint)
    }

    override fun initResultView(resultView: RecyclerView) {
        resultView.layoutManager = LinearLayoutManager(context)
        // With no item animator, notifyItemChanged after a collect redraws the row in place
        // without animating.
        resultView.itemAnimator = null
        resultView.adapter = adapter

        // A null loading value counts as not loading.
        viewModel.loadingFlag.observe(this, Observer { loading ->
            notifySearchResult(loading == true)
        })
    }

    override fun fetchSearchSuggestion(reqId: Int, text: String) {
        viewModel.observeSearchSuggestions(this, text, reqId, 3)
    }

    override fun performSearch(text: String) {
        viewModel.searchGifts(text).observe(this, Observer { gifts ->
            adapter.submitList(gifts)
        })
    }

    private fun collectGift(position: Int, item: GiftItem) {
        viewModel.collectGift(item.id).observe(this, Observer {
            // Results that arrive after the fragment lost its view or was removed are ignored, so
            // no toast, clipboard write or row update touches a detached page.
            if (view == null || !isAdded) {
                return@Observer
            }
            // Reset on every result, success or failure, before the row is redrawn.
            item.actionClickable = true
            val data = it.getData()
            if (it.isApiSuccess() && data != null) {
                item.cdKey = data.cdKey
                // A success takes one off the remaining quantity and sets status 1, the same
                // status the 5002 branch sets.
                item.quantity -= 1
                item.status = 1
                // The code is copied as plain text labelled cdkey. A service that isn't a
                // ClipboardManager is skipped without error.
                context?.getSystemService(Context.CLIPBOARD_SERVICE)?.let {clipboardService ->
                    (clipboardService as? ClipboardManager)?.setPrimaryClip(ClipData.newPlainText("cdkey", data.cdKey))
                }
                ToastUtils.showToast(context, R.string.union_drawer_gift_cdkey_copy_notice)
                // Tells other EventBus subscribers the gift id and its code.
                EventBus.getDefault().post(GiftCollectedEvent(item.id, item.cdKey))
            } else {
                val errCode = it?.body?.code
                // Network errors are checked before the body code, so they never reach the code
                // branches.
                if (it.isNetworkError()) {
                    ToastUtils.showToast(context, R.string.union_drawer_error_network)
                } else when (errCode) {
                    // 5001 zeroes the quantity. 5003 and 5004 only pass the code into their
                    // toasts.
                    5001 -> {
                        item.quantity = 0
                        ToastUtils.showToast(context, R.string.union_drawer_gift_collect_empty_notice)
                    }
                    5002 -> {
                        item.status = 1
                        ToastUtils.showToast(context, R.string.union_drawer_gift_collect_collected_notice)
                    }
                    5003 -> {
                        ToastUtils.showToastWithArgs(context, R.string.union_drawer_gift_collect_unsafe, errCode)
                    }
                    5004 -> {
                        ToastUtils.showToastWithArgs(context, R.string.union_drawer_gift_collect_level_not_enough, errCode)
                    }
                    // When running standalone, posts a phone-login event carrying the body
                    // message. Otherwise opens the account service's visitor upgrade panel.
                    5005 -> {
                        if (SdkCoreData.getInstance().isStandAlone) {
                            EventBus.getDefault().post(StandardAlonePhoneLoginEvent(it?.body?.message))
                        } else {
                            ServiceManager.get().getService(ITTAccountService::class.java).openVisitorUpgradePanel(
                                    context, 1, "other", false)
                        }
                    }
                    else -> ToastUtils.showToast(context, R.string.union_drawer_error_unknown)
                }
            }
            // Runs for every outcome, network errors included, so the row always shows
            // actionClickable and any quantity or status change.
            adapter.notifyItemChanged(position)
            // Logs 1 for an API success and 0 otherwise, together with the body code and message,
            // either of which may be null.
            DrawerAppLogUtils.reportGiftGet("gift", item.id.toString(), item.title, if (it.isApiSuccess()) 1 else 0, it?.body?.code, it?.body?.message)
        })
    }

    override fun onPause() {
        super.onPause()
        adapter.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.onDestroy()
    }
}
