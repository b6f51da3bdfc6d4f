/*
 * Shows the list of gifts and lets the user collect a gift or open its details. A view model
 * fetches the list, and this page observes its list and error data to switch between the loading,
 * blank and content views. The adapter and this page share one mutable `gifts` list. Both click
 * handlers look up a gift by its index in that list. Collecting a gift changes that item in place
 * and then refreshes the whole adapter. `viewModel` is set in onCreate and must be set before
 * onInitView or any click uses it.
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
import com.bytedance.ugame.framework.module.network.ApiResponse
import com.bytedance.ugame.framework.module.spi.ServiceManager
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ralrino.module.drawer.api.getData
import com.bytedance.ralrino.module.drawer.api.isApiSuccess
import com.bytedance.ralrino.module.drawer.api.isNetworkError
import com.bytedance.ugame.module.drawer.api.accountpanel.StandardAlonePhoneLoginEvent
import com.bytedance.ralrino.module.drawer.api.utils.DrawerAppLogUtils
import com.bytedance.ralrino.module.drawer.bean.GiftItem
import com.bytedance.ugame.module.drawer.view_model.GameGiftViewModel
import com.bytedance.ugame.sdk.module.account.api.ITTAccountService
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.ToastUtils
import org.greenrobot.eventbus.EventBus

class GameGiftFragment : ActionBarPage() {
    /**
     * Changed only with clear and addAll, never replaced, so the adapter keeps reading the same
     * list object.
     */
    private val gifts = ArrayList<GiftItem>()

    companion object {
        const val TITLE_IMAGE_URL_KEY = "title_image_url"
    }

    private var imageUrl: String = ""
        set(value) {
            field = value
        }

    override fun getActionBarImgUrl() = imageUrl

    override fun getActionBarImgDrawableRes(): Int {
        return R.drawable.union_drawer_icon_gift_title
    }

    private lateinit var viewModel: GameGiftViewModel

    /**
     * Runs once the collect call returns. Whatever the outcome, it sets actionClickable back to
     * true on the item at `pos`.
     */
    private val onCollectClick: ((Int) -> Unit) = { pos ->
        val gift = gifts[pos]
        viewModel.collectGift(gift.id).observe(this, Observer<ApiResponse<DataResponse<CollectGiftResponse>>> { response ->
            gift.actionClickable = true
            val res = response.getData()
            val isSuccess = response.isApiSuccess() && res != null
            // This can be null when the body is missing. Unless it was a network error, a null
            // code falls to the unknown-error toast.
            val apiCode = response?.body?.code

            if (isSuccess) {
                gift.cdKey = res!!.cdKey
                // The count is lowered on this item only and not fetched again, so 3 left shows as
                // 2 after a success.
                gift.quantity = gift.quantity - 1
                gift.status = 1
                val cm = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                cm?.setPrimaryClip(ClipData.newPlainText("cdkey", res.cdKey))
                ToastUtils.showToast(context, R.string.union_drawer_gift_cdkey_copy_notice)
            } else {
                when {
                    response.isNetworkError() -> {
                        ToastUtils.showToast(context, R.string.union_drawer_error_network)
                    }
                    apiCode == 5001 -> {
                        // empty
                        gift.quantity = 0
                        ToastUtils.showToast(context, R.string.union_drawer_gift_collect_empty_notice)
                    }
                    apiCode == 5002 -> {
                        // already collected
                        gift.status = 1
                        ToastUtils.showToast(context, R.string.union_drawer_gift_collect_collected_notice)
                    }
                    apiCode == 5003 -> {
                        // unsafe
                        ToastUtils.showMessage(context, R.string.union_drawer_gift_collect_unsafe, apiCode)
                    }
                    apiCode == 5005 -> {
                        // In standalone mode this posts an event carrying the server message.
                        // Otherwise it opens the account service's visitor upgrade panel.
                        if (SdkCoreData.getInstance().isStandAlone) EventBus.getDefault().post(StandardAlonePhoneLoginEvent(response?.body?.message)) else {
                            ServiceManager.get().getService(ITTAccountService::class.java).openVisitorUpgradePanel(context, 1, "other", false)
                        }
                    }
                    else -> {
                        ToastUtils.showToast(context, R.string.union_drawer_error_unknown)
                    }
                }
            }
            // The gift's fields were changed in place, so the whole list is redrawn whatever the
            // result.
            adapter.notifyDataSetChanged()
            // The reported result is 1 whenever isApiSuccess is true, without the check on the
            // response data that isSuccess also makes.
            DrawerAppLogUtils.reportGiftGet("main", gift.id.toString(), gift.title, if (response.isApiSuccess()) 1 else 0, response?.body?.code, response?.body?.message)
        })
    }

    private val onDetailClick: ((Int) -> Unit) = { pos ->
        val bundle = Bundle().apply {
            putString("from", "game_gift_list")
            // The detail page gets the same item object that is at this position in the list.
            putSerializable("gift_item", gifts[pos])
            putString("page_enter_from", "gift")
        }
        val gd = GiftDetailFragment()
        gd.arguments = bundle
        curNavController.navigate(gd, "GiftDetailPage")
    }

    /**
     * Property initializers run in order, so both click handlers must stay declared above this
     * line or they would still be null here.
     */
    private val adapter = GiftListAdapter(gifts, onCollectClick, onDetailClick)

    override fun getInflateRes(): Int {
        return R.layout.union_drawer_fragment_game_gift
    }

    override fun parseArgs(args: Bundle?) {
        super.parseArgs(args)
        // A missing key or a missing bundle both leave an empty URL for getActionBarImgUrl.
        imageUrl = if (args?.containsKey(TITLE_IMAGE_URL_KEY) == true) {
            args.getString(TITLE_IMAGE_URL_KEY, "")
        } else {
            ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When attached to an activity, the view model is scoped to that activity. Other users of
        // GameGiftViewModel in that activity then share it, and it outlives this fragment.
        // Otherwise it is scoped to this fragment.
        viewModel = if (activity != null) {
            ViewModelProviders.of(activity!!)[GameGiftViewModel::class.java]
        } else {
            ViewModelProviders.of(this)[GameGiftViewModel::class.java]
        }
        mEnterTime = System.currentTimeMillis()
        adapter.reportSource = "main"
    }

    override fun onInitView(rootView: View) {
        super.onInitView(rootView)
        // The loading view stays up until one of the two observers below switches to the content
        // or blank view.
        showLoadingView()
        view!!.findViewById<RecyclerView>(R.id.rv_gift_list)!!.layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_gift_list)!!.adapter = adapter

        viewModel.giftLiveData.observe(this, Observer<GiftListResponse2> { response: GiftListResponse2? ->
            if (response == null || view == null || !isAdded) {
                // do nothing
            } else if (response.giftItemList.isEmpty()) {
                showBlankView()
            } else {
                showContentView()
                view!!.findViewById<RecyclerView>(R.id.rv_gift_list)!!.visibility = View.VISIBLE
                // Clearing first means only the latest response's gifts are shown, with no
                // duplicates from an earlier load.
                gifts.clear()
                // Gson builds each GiftItem without its constructor, so actionClickable starts false; the rows read it.
                gifts.addAll(response.giftItemList.onEach { it.actionClickable = true })
                adapter.notifyDataSetChanged()
            }
        })

        viewModel.errorLiveData.observe(this, Observer<String> { msg ->
            if (view == null || !isAdded) {
            } else {
                // Any error replaces the list with the blank view and shows the message text as a
                // toast.
                showBlankView()
                ToastUtils.showMessage(context, msg)
            }
        })
    }

    override fun getPageName(): String? {
        return "gift"
    }
}
