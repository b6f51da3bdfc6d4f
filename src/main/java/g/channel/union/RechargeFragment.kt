/*
 * Runs a recharge page where the user picks one of six fixed amounts or types a custom amount,
 * chooses a pay channel and submits a recharge order. selectFixAmount and selectCustomAmount keep
 * isFixAmountSelected and isCustomAmountSelected mutually exclusive. Each selection change and
 * each keystroke goes through refreshSubmitButton, which recomputes payAmount and enables the
 * submit button only when it is positive. On submit, submitRecharge builds RechargeRequestParams,
 * applyPayChannel stamps the chosen channel on them, and PaySessionManager starts the recharge
 * with this fragment as the OrderResultListener. show must attach the page and store
 * resultCallback before onOrderResult can pop the page and forward userData on success.
 */
package g.channel.union

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import com.bumptech.glide.Glide
import com.bytedance.ugame.module.pay.api.PayConfig
import com.bytedance.ralrino.module.drawer.api.ActionBarPage
import com.bytedance.ralrino.module.drawer.api.SubDrawerPage
import com.bytedance.ralrino.module.paycore.bean.RechargeItem
import com.bytedance.ralrino.module.paycore.builder.BaseRequestParams
import com.bytedance.ralrino.module.paycore.builder.PayRequestParams
import com.bytedance.ralrino.module.paycore.builder.RechargeRequestParams
import com.bytedance.ugame.module.paycore.ui.viewmodel.RechargeViewModel
import com.bytedance.ugame.sdk.module.core.internal.GameSdkConfig
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData
import com.ralrino.ToastUtils

import java.util.Random

import kotlinx.android.synthetic.main.union_sdk_pay_core_layout_recharge.*

import org.json.JSONObject

@Deprecated("有关充值的类，1.3.0删除")
class RechargeFragment : ActionBarPage(), OrderResultListener {

    /**
     * Parent captured in onCreateView; its id is where the pay channel picker is shown, so the
     * picker cannot open when the view had no parent.
     */
    private var container: ViewGroup? = null
    private var amountAdapter: RechargeAdapter? = null
    /**
     * Filled in onCreate; the `as` cast requires availablePayChannel to actually be an ArrayList
     * at runtime.
     */
    private var payChannels: ArrayList<PayConfig.PayChannel>? = null
    /**
     * Index into payChannels; starts at 0, but the channel label and icon are only drawn by
     * refreshPayChannelView after the user picks in PayChannelPage.
     */
    private var selectedPayChannelPosition: Int = 0
    private var isFixAmountSelected: Boolean = false
    private var isCustomAmountSelected: Boolean = false
    private var viewModel: RechargeViewModel? = null
    private var resultCallback: PayMapCallback? = null
    private var mobileAccessToken: String? = null
    /**
     * -1 means no fixed amount is chosen; selectCustomAmount resets it to -1.
     */
    private var selectedFixAmountPosition = -1
    /**
     * Amount in the same units as RechargeItem.actualAmount or the typed number; -1 or any
     * non-positive value keeps the submit button disabled.
     */
    private var payAmount = -1

    /**
     * The same list instance is handed to the adapter, so the click positions it reports index
     * straight into this list.
     */
    private var rechargeItemList: ArrayList<RechargeItem> = ArrayList()
    private val random = Random()


    override fun getActionBarTitle(): String? {
        return SdkCoreData.appContext.getString(R.string.union_sdk_pay_core_recharge_title)
    }


    override fun getPageName(): String? {
        return ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when there are no arguments or no such key; passed unchanged into every
        // RechargeRequestParams built here.
        mobileAccessToken = arguments?.getString("mobile_access_token")
        payChannels = PayChannelManager.availablePayChannel as ArrayList<PayConfig.PayChannel>
        viewModel = ViewModelProviders.of(this).get(RechargeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.container = container
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onInitView(view: View) {

        // buildRechargeItems refills rechargeItemList before the adapter gets it, so adapter
        // positions and list positions match.
        amountAdapter = RechargeAdapter(buildRechargeItems())
        amountAdapter?.setItemClickListener(object : RechargeAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                selectFixAmount(position)
            }
        })
        rv_recharge_amount.adapter = amountAdapter
        // Three columns, so the six items lay out as two rows of three.
        rv_recharge_amount.layoutManager = GridLayoutManager(context, 3)

        text_custom_amount.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectCustomAmount()
            }
        })

        select_pay_channel_root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The current index is passed in so the picker can start from the active channel;
                // the listener writes the new index back and redraws the label.
                val channelPage = PayChannelPage.newInstance(payChannels, selectedPayChannelPosition)
                channelPage.listener = (object : PayChannelPage.OnChannelSelectedListener {
                    override fun onChannelSelected(position : Int) {
                        selectedPayChannelPosition = position
                        refreshPayChannelView()
                    }
                })
                if (null != container) {
                    channelPage.show(container!!.id, fragmentManager)
                }

            }
        })

        // Only onTextChanged matters: each edit re-runs refreshSubmitButton, so the button text
        // follows the typed amount.
        input_amount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshSubmitButton()
            }
        })

        // Clearing the text fires onTextChanged, so updatePayAmount sets payAmount to -1 and hides
        // this control again.
        hide_keyboard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                input_amount.setText("")
            }
        })

        // The click is logged after submitRecharge even when no params were built and no order
        // started.
        submit_order.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitRecharge()
                reportRechargeClick()
            }
        })


        // Both selection flags are still false here, so payAmount becomes -1 and the button starts
        // disabled.
        refreshSubmitButton()
    }

    private fun reportRechargeClick() {
        val obj = JSONObject()
        obj.put(KEY_PASSPORT_UID, GameSdkConfig.getsUserId())
        obj.put(KEY_SDK_OPEN_ID, GameSdkConfig.getUniqueId())
        SdkCoreData.getInstance().sendLog(EVENT_CLICK_RECHARGE, obj)
    }

    /**
     * The branch is chosen by which single flag is set; if neither or both are set, params stays
     * null and no recharge starts.
     */
    private fun submitRecharge() {
        var params: RechargeRequestParams? = null
        if (isFixAmountSelected && !isCustomAmountSelected) {
            // For example, position 3 sends the actualAmount and bytecoinAmount of the fourth item
            // built by buildRechargeItems.
            if (selectedFixAmountPosition >= 0 && selectedFixAmountPosition < rechargeItemList.size) {
                val rechargeItem = rechargeItemList[selectedFixAmountPosition]
                params = RechargeRequestParams(random.nextLong().toString(),
                        rechargeItem.actualAmount,
                        rechargeItem.bytecoinAmount,
                        mobileAccessToken)
                applyPayChannel(params)
            }
        } else if (!isFixAmountSelected && isCustomAmountSelected) {
            // The typed number is used for both amounts, so typing "30" sends 30 and 30; toInt
            // throws on text that is not a plain Int.
            params = RechargeRequestParams(random.nextLong().toString(),
                    input_amount.text.toString().toInt(), input_amount.text.toString().toInt(), mobileAccessToken)
            applyPayChannel(params)
        }

        if (null != params) {
            // This fragment is the listener, so the outcome comes back through onOrderResult.
            PaySessionManager.getInstance().startRecharge(activity, params, this)
        }
    }

    /**
     * Channel code 0 maps to Alipay through the app path and 1 to WeChat Pay through H5; any other
     * code or an out-of-range index leaves the params' channel fields as constructed.
     */
    private fun applyPayChannel(params: RechargeRequestParams) {
        if (null == this.payChannels) {
            return
        }

        // Local copy so the null check below smart-casts to a non-null list.
        val payChannels = this.payChannels

        if (null != payChannels && this.selectedPayChannelPosition >= 0 && this.selectedPayChannelPosition < payChannels.size) {
            val payRechargelChannel = payChannels[this.selectedPayChannelPosition]
            if (payRechargelChannel.payChannel == 0) {
                params.payChannel = BaseRequestParams.PAY_CHANNEL_ALIPAY
                params.paySubway = BaseRequestParams.PAY_SUBWAY_APP
            } else if (payRechargelChannel.payChannel == 1) {
                params.payChannel = BaseRequestParams.PAY_CHANNEL_WECHAT_PAY
                params.paySubway = BaseRequestParams.PAY_SUBWAY_H5
            }
        }
    }

    /**
     * For example, picking an item whose actualAmount is 200 sets payAmount to 200, enables the
     * button and formats 200 into the submit string; the text and colour are only set while the
     * fragment has a context.
     */
    private fun refreshSubmitButton() {
        updatePayAmount()
        if (this.payAmount <= 0) {
            submit_order.isEnabled = false
            if (context != null) {
                submit_order.text = context?.getString(R.string.union_sdk_pay_core_select_amount)
                submit_order.setTextColor(ContextCompat.getColor(context!!, R.color.union_sdk_pay_core_half_transparent))
            }

        } else {
            submit_order.isEnabled = true
            if (context != null) {
                submit_order.text = context!!.getString(R.string.union_sdk_pay_core_submit_order, this.payAmount)
                submit_order.setTextColor(ContextCompat.getColor(context!!, R.color.union_sdk_pay_core_transparent))
            }
        }
    }

    /**
     * The transaction goes on the back stack so popBackStack can remove this page; the callback
     * and back listener are set even when fragmentManager is null and nothing is added.
     */
    fun show(layoutId: Int, fragmentManager: FragmentManager?, resultCallback: PayMapCallback?) {
        this.resultCallback = resultCallback
        if (null != fragmentManager) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(layoutId, this)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
        setupBackListener()
    }

    private fun setupBackListener() {
        onBackListener = (object : SubDrawerPage.OnBackListener {
            override fun onBackPressed() {
                popBackStack()
            }
        })
    }

    /**
     * Used both for the back button and after a successful order.
     */
    private fun popBackStack() {
        fragmentManager?.popBackStack()
    }

    override fun getInflateRes(): Int {
        return R.layout.union_sdk_pay_core_layout_recharge
    }

    /**
     * Uses the same 0/1 channel codes as applyPayChannel, so the label shown matches what submit
     * will send.
     */
    private fun refreshPayChannelView() {
        if (null == this.payChannels || this.payChannels!!.isEmpty()) {
            return
        }

        if (this.selectedPayChannelPosition >= 0 && this.selectedPayChannelPosition < this.payChannels!!.size) {
            val payRechargelChannel = this.payChannels!![this.selectedPayChannelPosition]
            if (payRechargelChannel.payChannel == 0) {
                pay_channel_text.setText(R.string.union_sdk_pay_core_alipay)
                if (null != context) {
                    Glide.with(context!!)
                            .load(R.drawable.union_sdk_pay_core_icon_alipay)
                            .into(pay_channel_icon)
                }
            } else if (payRechargelChannel.payChannel == 1) {
                pay_channel_text.setText(R.string.union_sdk_pay_core_wechat_pay)
                if (null != context) {
                    Glide.with(context!!)
                            .load(R.drawable.union_sdk_pay_core_icon_wechat_pay)
                            .into(pay_channel_icon)
                }
            }
        }
    }

    /**
     * Swapping the custom input for its label and hiding the keyboard leave the typed text in
     * place, but updatePayAmount ignores it while the fixed flag is set.
     */
    private fun selectFixAmount(position: Int) {
        isFixAmountSelected = true
        isCustomAmountSelected = false
        selectedFixAmountPosition = position
        amountAdapter?.setSelectedPosition(selectedFixAmountPosition)
        text_custom_amount.visibility = View.VISIBLE
        input_recharge_amount.visibility = View.GONE
        refreshSubmitButton()
        hideKeyboard()
    }

    /**
     * -1 is passed to the adapter so no fixed item is marked as selected, and the keyboard opens
     * on the now visible input.
     */
    private fun selectCustomAmount() {
        isFixAmountSelected = false
        isCustomAmountSelected = true
        selectedFixAmountPosition = -1
        amountAdapter?.setSelectedPosition(selectedFixAmountPosition)
        text_custom_amount.visibility = View.GONE
        input_recharge_amount.visibility = View.VISIBLE
        refreshSubmitButton()
        showKeyboard()
    }


    /**
     * When only the fixed flag is set but the position is out of range, payAmount keeps its
     * previous value. For custom input, "50" gives 50 and shows hide_keyboard, while empty text
     * gives -1 and hides it.
     */
    private fun updatePayAmount() {
        if (!this.isCustomAmountSelected && !this.isFixAmountSelected) {
            this.payAmount = -1
        }

        if (!this.isCustomAmountSelected && this.isFixAmountSelected) {
            if (this.selectedFixAmountPosition >= 0 && this.selectedFixAmountPosition < this.rechargeItemList.size) {
                val item = this.rechargeItemList[this.selectedFixAmountPosition]
                this.payAmount = item.actualAmount
            }
        }

        if (this.isCustomAmountSelected && !this.isFixAmountSelected) {
            if ("" != input_amount.text.toString()) {
                hide_keyboard.visibility = View.VISIBLE
                this.payAmount = input_amount.text.toString().toInt()
            } else {
                hide_keyboard.visibility = View.GONE
                this.payAmount = -1
            }
        }
    }

    private fun showKeyboard() {
        input_amount.setFocusable(true)
        input_amount.setFocusableInTouchMode(true)
        input_amount.requestFocus()
        // Focus is requested before asking the input method manager, since showSoftInput targets
        // the focused view.
        val inputManager = input_amount.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(input_amount, 0)
    }

    private fun hideKeyboard() {
        input_amount.setFocusable(true)
        input_amount.setFocusableInTouchMode(true)
        input_amount.requestFocus()
        val inputManager = input_amount.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // HIDE_NOT_ALWAYS keeps the keyboard open if the user opened it explicitly.
        inputManager.hideSoftInputFromWindow(input_amount.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }


    private fun buildRechargeItems(): ArrayList<RechargeItem> {
        // Clearing first keeps repeated onInitView calls from appending a second set of items.
        this.rechargeItemList.clear()

        this.rechargeItemList.add(RechargeItem(10, false, 10, 0))
        this.rechargeItemList.add(RechargeItem(20, false, 20, 0))
        this.rechargeItemList.add(RechargeItem(50, false, 50, 0))
        this.rechargeItemList.add(RechargeItem(100, false, 110, 10))
        this.rechargeItemList.add(RechargeItem(200, true, 230, 30))
        this.rechargeItemList.add(RechargeItem(500, false, 560, 60))

        return this.rechargeItemList
    }

    /**
     * Status 0 is success, 1 is cancel, and any other code shows the network error toast.
     */
    override fun onOrderResult(statusCode: Int, msg: String?, userData: Map<String, String>?, requestParams: PayRequestParams?) {
        when (statusCode) {
            0 -> {
                ToastUtils.showToast(activity, SdkCoreData.appContext.getString(R.string.union_sdk_pay_core_recharge_success))
                // The page is popped before the callback runs, so the caller receives userData
                // after this page has been removed.
                popBackStack()
                this.resultCallback?.onResult(userData)
            }
            1 -> {
                ToastUtils.showToast(activity, SdkCoreData.appContext.getString(R.string.union_sdk_pay_core_recharge_cancel))
            }
            else -> {
                ToastUtils.showToast(activity, SdkCoreData.appContext.getString(R.string.union_sdk_pay_core_net_error))
            }
        }

    }

    /**
     * Keys and event name for the click_recharge log sent by reportRechargeClick.
     */
    companion object {
        const val KEY_PASSPORT_UID = "passport_uid"
        const val KEY_SDK_OPEN_ID = "sdk_open_id"
        const val EVENT_CLICK_RECHARGE = "click_recharge"
    }
}
