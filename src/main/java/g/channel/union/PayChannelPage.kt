/*
 * Drawer sub-page that lists payment channels passed through its arguments, lets the user pick
 * one, and then slides itself away. newInstance stores the channel list and a preselected index.
 * onInitView reads them back and shows a no-channel prompt when the list is missing or empty;
 * otherwise it binds a PayChannelAdapter and highlights the preselected row. show adds the page to
 * a container on the back stack and installs a back handler. Tapping a row, tapping the backdrop
 * or pressing back plays the slide-out animation, and the page is popped when that animation ends.
 */
package g.channel.union

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.View
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView

import com.bytedance.ugame.module.pay.api.PayConfig
import com.bytedance.ralrino.module.drawer.api.SubDrawerPage
import com.bytedance.ugame.module.drawer.api.utils.AnimationUtils
import com.bytedance.ugame.sdk.module.core.internal.SdkCoreData

@Deprecated("有关充值的类，1.3.0删除")
class PayChannelPage : SubDrawerPage() {
    /**
     * Assigned only when channels exist, so every use must check isInitialized or run inside that
     * branch.
     */
    private lateinit var adapter: PayChannelAdapter
    private var payChannels: ArrayList<PayConfig.PayChannel>? = null
    /**
     * Filled in by loadPayChannels from the arguments; it falls back to -1 when there are no
     * arguments.
     */
    private var selectedPosition = -1
    var listener: OnChannelSelectedListener? = null

    override fun getInflateRes(): Int {
        return R.layout.union_sdk_pay_core_layout_pay_channel
    }

    override fun onInitView(rootView: View) {
        payChannels = loadPayChannels()
        // Null covers both a missing list and an empty one.
        if (payChannels == null) {
            rootView.findViewById<TextView>(R.id.select_pay_channel_text)!!.text =
                SdkCoreData.appContext.getString(R.string.union_sdk_pay_core_no_pay_channel_text)
        } else {
            rootView.findViewById<TextView>(R.id.select_pay_channel_text)!!.text =
                SdkCoreData.appContext.getString(R.string.union_sdk_pay_core_select_pay_channel_text)
            adapter = PayChannelAdapter(context, payChannels!!)
            adapter.setSingleSelectMode(false)
            rootView.findViewById<ListView>(R.id.pay_channel_list)!!.adapter = adapter
            // A tap marks the row, reports its index to listener, then animates out; removal waits
            // for the animation's end.
            rootView.findViewById<ListView>(R.id.pay_channel_list)!!.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->
                    adapter.selectIndex(position)
                    adapter.notifyDataSetChanged()
                    listener?.onChannelSelected(position)
                    slideOutAnimation()
                }
        }

        rootView.findViewById<FrameLayout>(R.id.root_view)!!.setOnClickListener { slideOutAnimation() }
        // Reads the fragment's own view, so onInitView must run once that view is set; this starts
        // the slide-in on the panel.
        val payChannelRootView = view!!.findViewById<View>(R.id.pay_channel_root)!!
        payChannelRootView.animation = AnimationUtils.getPortraitSlideInAnim(1f, 300)
        // Highlights the preselected index; this does nothing when the adapter was never created.
        updateSelection()
    }


    private fun updateSelection() {
        // the adapter only exists when channels were passed in
        if (!::adapter.isInitialized) {
            return
        }
        adapter.selectIndex(selectedPosition)
        adapter.notifyDataSetChanged()
    }

    private fun slideOutAnimation() {
        val anim = AnimationUtils.getPortraitSlideOutAnim(1f, 300)
        anim.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {}
            // The pop is deferred to the animation end so that the slide-out stays visible.
            override fun onAnimationEnd(animation: Animation?) {popBackStack()}
            override fun onAnimationRepeat(animation: Animation?) {}
        })
        val view = this.view!!.findViewById<View>(R.id.pay_channel_root)!!
        view.animation = anim
        this.view!!.findViewById<View>(R.id.pay_channel_root)!!.requestFocus()
    }

    override fun getPageName(): String? {
        return null
    }

    private fun loadPayChannels(): ArrayList<PayConfig.PayChannel>? {
        // Sets selectedPosition as a side effect before the list is read, so updateSelection later
        // sees it.
        selectedPosition = arguments?.getInt(SELECTED_POSITION) ?: -1
        val list = arguments?.getParcelableArrayList<PayConfig.PayChannel>(AVAILABLE_CHANNELS)
        // An empty list is treated like no list: size 0 yields null and the no-channel text.
        return if (list != null && list.size > 0) list else null
    }

    interface OnChannelSelectedListener {
        fun onChannelSelected(position: Int)
    }


    fun show(containerId: Int, fragmentManager: FragmentManager?) {
        // With a null manager nothing is added, yet the back listener below is still installed.
        fragmentManager?.beginTransaction()?.let {
            it.add(containerId, this)
            it.addToBackStack(null)
            it.commit()
        }
        initBackListener()
    }

    private fun initBackListener() {
        // Back animates out instead of popping at once; popBackStack then runs from the animation
        // end.
        onBackListener = (object : SubDrawerPage.OnBackListener {
            override fun onBackPressed() {
                slideOutAnimation()
            }
        })
    }

    private fun popBackStack() {
        fragmentManager?.let {
            it.popBackStack()
        }
    }

    companion object {
        const val AVAILABLE_CHANNELS = "availablePayChannels"
        const val SELECTED_POSITION = "selectedPosition"
        fun newInstance(
            channels: ArrayList<PayConfig.PayChannel>?,
            selectedPosition: Int
        ): PayChannelPage {
            val payChannelPage = PayChannelPage()
            val bundle = Bundle()
            // Leaving the key out makes loadPayChannels return null. selectedPosition is always
            // stored, so it never falls back to getInt's default.
            if (channels != null) {
                bundle.putParcelableArrayList(AVAILABLE_CHANNELS, channels)
            }
            bundle.putInt(SELECTED_POSITION, selectedPosition)
            payChannelPage.arguments = bundle
            return payChannelPage
        }
    }
}
